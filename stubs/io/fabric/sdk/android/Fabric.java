package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Fabric crash-reporting host (not served): keeps the kits the app registers, so
 * that each kit's getInstance finds the registered one.
 */
public final class Fabric {
    private static final List<Kit> sKits = new ArrayList<>();

    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            sKits.removeIf(registered -> registered.getClass() == kit.getClass());
            sKits.add(kit);
        }
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : sKits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
