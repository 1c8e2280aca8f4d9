package com.synoria.movement_detection;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.synoria.automationcore.SynoriaApplication;
import com.synoria.automationcore.bundle.AutomationBundle;
import com.synoria.automationcore.utility.LoggingUtils;
import com.twofortyfouram.assertion.Assertions;
import com.twofortyfouram.assertion.BundleAssertions;

import java.util.UUID;

/**
 * App key-values for setting/getting Bundle extras from Activities/Receivers
 */
public class BundleValues {
    /**
     * Type of (location/activity/driving) movement to monitor for
     */
    @NonNull
    public static final String BUNDLE_EXTRA_INT_ACTIVITY_TYPE = SynoriaApplication.getCorePackageName()
            + ".extra.INT_ACTIVITY_TYPE";

    /**
     * Boolean flag determining whether or not user is in a moving state
     */
    @NonNull
    public static final String BUNDLE_EXTRA_BOOLEAN_MOTION_STATE = SynoriaApplication.getCorePackageName()
            + ".extra.BOOLEAN_MOTION_STATE";

    /**
     * int percentage (0-100)
     * determining the level of confidence of the user being in the specified state
     */
    @NonNull
    public static final String BUNDLE_EXTRA_INT_ACTIVITY_CONFIDENCE = SynoriaApplication.getCorePackageName()
            + ".extra.INT_ACTIVITY_CONFIDENCE";

    /**
     * Time in seconds that the condition stays satisfied after its requirements stop being met
     */
    @NonNull
    private static final String BUNDLE_EXTRA_LONG_DISABLE_DELAY = SynoriaApplication.getCorePackageName()
            + ".extra.LONG_SMOOTHING_TIME";

    /**
     * @param bundle a bundle received from the Activity/Receiver
     *               that contains the extra for the activity type
     * @return Constant corresponding to the desired state that is being monitored for.
     * Examples include walking/running/in a vehicle
     */
    public static int getActivityType(Bundle bundle) {
        // Returns -1 when the extra is absent. isBundleValid rejects bundles without it, so
        // callers that check validity first never get this default.
        return bundle.getInt(BUNDLE_EXTRA_INT_ACTIVITY_TYPE, -1);
    }

    /**
     * @param bundle a bundle received from the Activity/Receiver
     *               that contains the extra for the movement state (moving yes/no)
     * @return Boolean representation of the desired state (moving, or stationary)
     */
    public static boolean getInMovementState(Bundle bundle) {
        // A missing extra reads as true, which is the moving state.
        return bundle.getBoolean(BUNDLE_EXTRA_BOOLEAN_MOTION_STATE, true);
    }

    /**
     * @param bundle a bundle received from the Activity/Receiver
     *               that contains the extra for the confidence that the desired state is met (0-100)
     * @return Integer percentage value of the desired state the user must be in/or not in.
     * A value of 75 indicates the user should have a 75% likelyhood of being in the desired state.
     */
    public static int getConfidence(Bundle bundle) {
        // A missing extra reads as -1.
        return bundle.getInt(BUNDLE_EXTRA_INT_ACTIVITY_CONFIDENCE, -1);
    }

    /**
     * @param bundle a bundle received from the Activity/Receiver
     *               that contains the extra for the disable delay value;
     *               representing the time in seconds that the condition stays satisfied after
     *               its requirements stop being met
     * @return long number of seconds
     */
    public static long getDisableDelay(Bundle bundle) {
        // A missing delay reads as 0 s. The key string says smoothing time, not disable delay.
        // Changing that string would make bundles generated earlier fail isBundleValid.
        return bundle.getLong(BUNDLE_EXTRA_LONG_DISABLE_DELAY, 0);
    }

    /**
     * Check for important parameters in the bundle so we don't have to pass
     * them around and do checks all the time
     *
     * @param bundle to check
     * @return true if valid, false otherwise
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean isBundleValid(@Nullable final Bundle bundle) {
        // The core fields are checked before any movement extra, so a bundle without them is
        // rejected straight away.
        if (!AutomationBundle.isBundleValid(bundle, true)) {
            return false;
        }

        // All four extras must be present with the right type. If any one is missing or mistyped,
        // the whole bundle is invalid. The failure is logged and returned as false, not thrown.
        try {
            BundleAssertions.assertHasInt(bundle, BUNDLE_EXTRA_INT_ACTIVITY_TYPE);

            BundleAssertions.assertHasBoolean(bundle, BUNDLE_EXTRA_BOOLEAN_MOTION_STATE);

            BundleAssertions.assertHasInt(bundle, BUNDLE_EXTRA_INT_ACTIVITY_CONFIDENCE);

            BundleAssertions.assertHasLong(bundle, BUNDLE_EXTRA_LONG_DISABLE_DELAY);

        } catch (AssertionError e) {
            LoggingUtils.warn("Bundle invalid", e);
            return false;
        }

        return true;
    }

    /**
     * Generate this plugin's configuration Bundle
     *
     * @param context        application context
     * @param movementType   type of movement to monitor for;
     * @param isInMovement   flag for the desired state of movement
     * @param confidence     confidence percentage (0-100) the user must have to trigger the condition
     * @param disableDelay   Time in seconds that this condition stays satisfied after it stops being met
     * @param configActionId UUID for this Automation's action
     * @return Bundle of the saved automation
     */
    @NonNull
    public static Bundle generateBundle(
            @NonNull final Context context,
            @NonNull final int movementType,
            @NonNull final boolean isInMovement,
            @NonNull final int confidence,
            final long disableDelay,
            final UUID configActionId) {
        Assertions.assertNotNull(context, "movementType");
        Assertions.assertNotNull(context, "isInMovement");
        Assertions.assertNotNull(context, "confidence");

        // The movement extras go on top of the core bundle built from the context and action id.
        // That way the core validity check and AutomationBundle.getBundleId both work on the
        // result.
        final Bundle result = new AutomationBundle(context, configActionId).getBundle();

        // All four keys are always written, which is exactly what isBundleValid later requires.
        // The confidence, for example 65, is stored unscaled.
        result.putInt(BUNDLE_EXTRA_INT_ACTIVITY_TYPE, movementType);
        result.putBoolean(BUNDLE_EXTRA_BOOLEAN_MOTION_STATE, isInMovement);
        result.putInt(BUNDLE_EXTRA_INT_ACTIVITY_CONFIDENCE, confidence);
        result.putLong(BUNDLE_EXTRA_LONG_DISABLE_DELAY, disableDelay);

        return result;
    }
}
