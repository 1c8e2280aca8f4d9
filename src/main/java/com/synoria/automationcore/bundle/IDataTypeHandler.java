package com.synoria.automationcore.bundle;

import android.os.Bundle;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes one type of Bundle value to a stream.
 */
public interface IDataTypeHandler<T> {
    void write(ObjectOutputStream out, Bundle bundle, String key) throws IOException;
}
