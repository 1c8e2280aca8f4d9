package com.twofortyfouram.assertion;

/**
 * Stand-in for android-assertion 1.x (not served; the served 2.0.0 breaks the Locale SDK): the
 * argument checks that the SDK, spackle, the plug-in API and the app call. Each throws
 * AssertionError when its check fails.
 */
public final class Assertions {

    public static void assertNotNull(Object object, String name) {
        if (object == null) {
            throw new AssertionError(name + " must not be null");
        }
    }

    public static void assertNotEmpty(String string, String name) {
        if (string == null || string.isEmpty()) {
            throw new AssertionError(name + " must not be empty");
        }
    }

    public static void assertInRangeInclusive(int value, int min, int max, String name) {
        if (value < min || value > max) {
            throw new AssertionError(name + " must be in [" + min + ", " + max + "], was " + value);
        }
    }
}
