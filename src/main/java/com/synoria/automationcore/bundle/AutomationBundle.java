/*
 * Wraps an Android Bundle that carries a profile UUID and the app's version code, stored under
 * keys prefixed by the core package name. Static helpers read these values back from bundles
 * received later. getBundleId parses the stored UUID string. When that string is missing it
 * derives a name-based UUID from a serialized form of the bundle's contents, so an unchanged
 * serialized form maps to the same id. isBundleValid checks that both keys are present unless
 * legacy bundles are allowed. The key names are built on first use because they need the
 * application context.
 */
package com.synoria.automationcore.bundle;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.synoria.automationcore.SynoriaApplication;
import com.synoria.automationcore.utility.LoggingUtils;
import com.twofortyfouram.assertion.Assertions;
import com.twofortyfouram.assertion.BundleAssertions;
import com.twofortyfouram.spackle.AppBuildInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.UUID;
import java.util.regex.Pattern;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public class AutomationBundle {

    /**
     * Empty until getBundleIdKey fills it in. The == "" test compares identity, which matches
     * because the field starts as that same literal.
     */
    @NonNull
    private static String BUNDLE_EXTRA_STRING_BUNDLE_ID = "";
    @NonNull
    private static String BUNDLE_EXTRA_INT_VERSION_CODE = "";

    public static String getBundleVersionKey() {
        // For example, core package name com.example gives "com.example.extra.INT_VERSION_CODE".
        if (BUNDLE_EXTRA_INT_VERSION_CODE == "") {
            BUNDLE_EXTRA_INT_VERSION_CODE = SynoriaApplication.getCorePackageName() + ".extra.INT_VERSION_CODE";
        }
        return BUNDLE_EXTRA_INT_VERSION_CODE;
    }

    public static String getBundleIdKey() {
        if (BUNDLE_EXTRA_STRING_BUNDLE_ID == "") {
            BUNDLE_EXTRA_STRING_BUNDLE_ID = SynoriaApplication.getCorePackageName() + ".extra.UUID_PROFILE_ID";
        }
        return BUNDLE_EXTRA_STRING_BUNDLE_ID;
    }


    private final UUID mId;
    private final int mVersionCode;
    private Bundle mBundle;

    public AutomationBundle(final Context context, final UUID id) {
        super();

        Assertions.assertNotNull(context, "context"); //$NON-NLS-1$

        // A null id gets a new random UUID, so each bundle created without an id is distinct.
        mId = (id == null) ? UUID.randomUUID() : id;

        mVersionCode = AppBuildInfo.getVersionCode(context);
        // Both setters below write into mBundle, so it must exist before they run.
        mBundle = new Bundle();
        setBundleId();
        setBundleVersionCode();
    }

    public Bundle getBundle() {
        // When setBundle stored null, a new empty Bundle is returned; writes to it are not kept
        // anywhere.
        if (mBundle != null) {
            return mBundle;
        }
        return new Bundle();
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public static UUID getBundleId(@Nullable Bundle bundle) {
        // A null bundle yields a random UUID that differs on every call.
        if (bundle == null) {
            return UUID.randomUUID();
        }

        String bundleIdString = bundle.getString(getBundleIdKey(), "");
        // Only a canonical 8-4-4-4-12 hex string is parsed. Anything else, including the empty
        // default for a missing key, falls through to the derived id.
        if (Pattern.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-" +
                "[a-fA-F0-9]{4}-[a-fA-F0-9]{12}", bundleIdString)) {
            return UUID.fromString(bundleIdString);
        } else {
            // ID is generated from the Bundle. This is a version 3 UUID.
            byte[] bundleBytes = bundleToByteArray(bundle);
            // If serialization failed with an I/O error, the id is random instead.
            if (bundleBytes != null) {
                return UUID.nameUUIDFromBytes(bundleBytes);
            } else {
                return UUID.randomUUID();
            }
        }
    }

    private void setBundleId() {
        mBundle.putString(getBundleIdKey(), mId.toString());
    }

    private void setBundleVersionCode() {
        mBundle.putInt(getBundleVersionKey(), mVersionCode);
    }

    /**
     * Get Bundle Version Code
     *
     * @param bundle
     * @return Bundle Version Code
     */
    public static Integer getBundleVersionCode(Bundle bundle) {
        // A missing key reads as 0, and a null bundle throws NullPointerException.
        return bundle.getInt(getBundleVersionKey(), 0);
    }

    /**
     * Writes each entry as its key, then its type name (with ".array" added for arrays), then its
     * value through the matching handler. Types without a handler, and null values (type "null"),
     * contribute only the key and type. Returns null on an I/O failure.
     */
    private static byte[] bundleToByteArray(Bundle bundle) {
        AndroidBundleSerializer serializer = new AndroidBundleSerializer();

        byte[] data = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // getSimpleName keeps array brackets, so an int array is written as "int[]" plus
                // ".array", which gives "int[].array".
                String type = (value == null) ? "null" : value.getClass().getSimpleName();
                if (value != null && value.getClass().isArray()) {
                    type += ".array";
                }
                oos.writeUTF(key);
                oos.writeUTF(type);
                // The handler is looked up by the same type string just written. The unchecked
                // cast lets each handler read its own value from the bundle by key.
                IDataTypeHandler<Object> handler = (IDataTypeHandler<Object>) serializer.dataTypeHandlers.get(type);
                if (handler != null) {
                    handler.write(oos, bundle, key);
                } else {
                    Log.v("DEBUG", key + '[' + type + ']');
                }
            }
            oos.flush();
            data = baos.toByteArray();
        } catch (IOException e) {
            Log.i("BundleToByteArray", "IOException");
        }
        return data;
    }

    public static boolean isBundleValid(@Nullable Bundle bundle, boolean allowLegacy) {
        boolean isValid = true;
        // A null bundle is always invalid. With allowLegacy set, any non-null bundle passes
        // without checks.
        if (bundle == null) {
            isValid = false;
        } else if (!allowLegacy) {
            // A missing version int or id string raises AssertionError, which is logged and turned
            // into false.
            try {
                BundleAssertions.assertHasInt(bundle, AutomationBundle.getBundleVersionKey());
                BundleAssertions.assertHasString(bundle, AutomationBundle.getBundleIdKey(), false, false);
            } catch (AssertionError e) {
                LoggingUtils.warn("Bundle invalid", e);
                isValid = false;
            }
        }
        return isValid;
    }
}
