package com.twofortyfouram.assertion;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Stand-in for android-assertion 1.x (not served): checks on a plug-in Bundle's extras. Each
 * throws AssertionError when its check fails.
 */
public final class BundleAssertions {

    public static void assertSerializable(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null && !(value instanceof Serializable)) {
                throw new AssertionError(key + " is not Serializable");
            }
        }
    }

    public static void assertHasInt(Bundle bundle, String key) {
        assertHasType(bundle, key, Integer.class);
    }

    public static void assertHasLong(Bundle bundle, String key) {
        assertHasType(bundle, key, Long.class);
    }

    public static void assertHasBoolean(Bundle bundle, String key) {
        assertHasType(bundle, key, Boolean.class);
    }

    public static void assertHasString(Bundle bundle, String key, boolean isNullAllowed, boolean isEmptyAllowed) {
        if (!bundle.containsKey(key)) {
            throw new AssertionError(key + " is missing");
        }
        Object value = bundle.get(key);
        if (value == null) {
            if (!isNullAllowed) {
                throw new AssertionError(key + " must not be null");
            }
            return;
        }
        assertHasType(bundle, key, String.class);
        if (!isEmptyAllowed && ((String) value).isEmpty()) {
            throw new AssertionError(key + " must not be empty");
        }
    }

    private static void assertHasType(Bundle bundle, String key, Class<?> type) {
        if (!type.isInstance(bundle.get(key))) {
            throw new AssertionError(key + " must hold a " + type.getSimpleName());
        }
    }
}
