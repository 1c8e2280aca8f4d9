package com.synoria.automationcore.bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Handlers for the value types that plug-in bundles carry, keyed by the value's simple class
 * name, as AutomationBundle.bundleToByteArray looks them up.
 */
public class AndroidBundleSerializer {

    public final Map<String, IDataTypeHandler<?>> dataTypeHandlers = new HashMap<>();

    public AndroidBundleSerializer() {
        dataTypeHandlers.put("String", (IDataTypeHandler<String>) (out, bundle, key) -> out.writeUTF(bundle.getString(key)));
        dataTypeHandlers.put("Integer", (IDataTypeHandler<Integer>) (out, bundle, key) -> out.writeInt(bundle.getInt(key)));
        dataTypeHandlers.put("Long", (IDataTypeHandler<Long>) (out, bundle, key) -> out.writeLong(bundle.getLong(key)));
        dataTypeHandlers.put("Boolean", (IDataTypeHandler<Boolean>) (out, bundle, key) -> out.writeBoolean(bundle.getBoolean(key)));
    }
}
