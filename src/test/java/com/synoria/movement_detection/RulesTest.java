/*
 * Checks several rules directly: how a bundle's id is found, which bundles are valid, the two
 * forms of the delay text, and when a stored timestamp counts as a finished delay.
 */
package com.synoria.movement_detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.synoria.automationcore.bundle.AutomationBundle;
import com.synoria.automationcore.utility.PluginUtils;
import com.synoria.movement_detection.utility.MovementUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void bundleIdIsTheStoredOneOrComesFromTheContents() {
        UUID stored = UUID.randomUUID();
        // A bundle built with an id returns that id.
        assertEquals(stored, AutomationBundle.getBundleId(BundleValues.generateBundle(Host.context(), 7, true, 65, 0, stored)));

        Bundle first = Host.condition(7, true, 65, 30);
        Bundle same = Host.condition(7, true, 65, 30);
        Bundle other = Host.condition(7, true, 65, 45);
        for (Bundle bundle : new Bundle[]{first, same, other}) {
            // When the stored id does not parse as a UUID, the id comes from the bundle's
            // contents. Equal contents give equal ids and a different delay gives a different one,
            // even with a null extra added to each bundle.
            bundle.putString(AutomationBundle.getBundleIdKey(), "not-a-uuid");
            bundle.putString("com.example.NOTE", null);
        }
        assertEquals(AutomationBundle.getBundleId(first), AutomationBundle.getBundleId(same));
        assertNotEquals(AutomationBundle.getBundleId(first), AutomationBundle.getBundleId(other));
    }

    @Test
    public void bundleIsInvalidWithoutAnyOfItsFourExtras() {
        assertTrue(BundleValues.isBundleValid(Host.condition(7, true, 65, 30)));
        assertFalse(BundleValues.isBundleValid(null));
        // Each of the four extras is removed in turn. The key is the assertion message, so a
        // failure names the missing extra.
        for (String key : new String[]{BundleValues.BUNDLE_EXTRA_INT_ACTIVITY_TYPE, BundleValues.BUNDLE_EXTRA_BOOLEAN_MOTION_STATE,
                BundleValues.BUNDLE_EXTRA_INT_ACTIVITY_CONFIDENCE, "com.synoria.automationcore.extra.LONG_SMOOTHING_TIME"}) {
            Bundle bundle = Host.condition(7, true, 65, 30);
            bundle.remove(key);
            assertFalse(key, BundleValues.isBundleValid(bundle));
        }
        Bundle intDelay = Host.condition(7, true, 65, 30);
        // The delay must be a long, so the same value put as an int makes the bundle invalid.
        intDelay.putInt("com.synoria.automationcore.extra.LONG_SMOOTHING_TIME", 30);
        assertFalse(BundleValues.isBundleValid(intDelay));
    }

    @Test
    public void delayTextInBothForms() {
        Context context = Host.context();
        // Each row holds seconds, the short form and the long form. For example, 125 s is 2 min
        // and 5 s, and 0 has its own text in both forms.
        String[][] cases = {{"0", "No delay", "No delay"}, {"45", "45s", "45 sec"}, {"120", "2m", "2 min"}, {"125", "2m 5s", "2 min 5 sec"}};
        for (String[] delay : cases) {
            assertEquals(delay[1], MovementUtils.getFormattedDelayTime(context, Long.parseLong(delay[0]), true));
            assertEquals(delay[2], MovementUtils.getFormattedDelayTime(context, Long.parseLong(delay[0]), false));
        }
    }

    @Test
    public void delayIsCompleteWhenNeverStartedOrLongEnoughAgo() {
        Context context = Host.context();
        // A key that was never set counts as complete.
        assertTrue(PluginUtils.isDelayComplete(context, "lastCheck", 60000));
        PluginUtils.setTimeStamp(context, "lastCheck");
        // Right after setTimeStamp, less than 60000 ms has passed.
        assertFalse(PluginUtils.isDelayComplete(context, "lastCheck", 60000));
        // setTimeStamp writes to the default preferences, so moving the stamp back 61000 ms there
        // completes the 60000 ms delay.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("lastCheck", System.currentTimeMillis() - 61000).commit();
        assertTrue(PluginUtils.isDelayComplete(context, "lastCheck", 60000));
    }
}
