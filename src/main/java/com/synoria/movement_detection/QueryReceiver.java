package com.synoria.movement_detection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.DetectedActivity;
import com.synoria.automationcore.bundle.AutomationBundle;
import com.synoria.automationcore.utility.LoggingUtils;
import com.synoria.movement_detection.data.DatabaseHandler;
import com.synoria.movement_detection.data.Movement;
import com.synoria.movement_detection.service.ActivityRecognitionManagerService;
import com.synoria.movement_detection.utility.MovementUtils;

import java.util.UUID;

/**
 * Query receiver to receive a bundle received from a Condition Action
 */
public class QueryReceiver extends com.synoria.automationcore.receiver.QueryReceiver {

    /**
     * @param context The context the plug-in is running in.
     * @param intent  The intent of the plugin, including the {@link com.twofortyfouram.locale.api.Intent#EXTRA_BUNDLE}
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);

        // A null or invalid bundle gets the unknown result, and the condition is not evaluated.
        Bundle bundle = getScrubbedBundle();
        if (bundle == null || !BundleValues.isBundleValid(bundle)) {
            setResultCode(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_UNKNOWN);
        } else {
            Crashlytics.getInstance().core.setString(Constants.BUNDLE_DESCRIPTION, bundle.toString());

            if (MovementUtils.getIsRecognizing()) {
                //if a reading is currently being taken, don't return Activity info
                setResultCode(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_UNKNOWN);
            } else {
                int desiredMovement = bundle.getInt(BundleValues.BUNDLE_EXTRA_INT_ACTIVITY_TYPE);
                boolean desiredActive = bundle.getBoolean(BundleValues.BUNDLE_EXTRA_BOOLEAN_MOTION_STATE);
                // The default applies only when the key is missing, and isBundleValid has already
                // ruled that out.
                int desiredConfidence = bundle.getInt(BundleValues.BUNDLE_EXTRA_INT_ACTIVITY_CONFIDENCE,
                        Constants.DEFAULT_DESIRED_CONFIDENCE);

                DatabaseHandler db = DatabaseHandler.getInstance(MovementApplication.getAppContext());
                // Returns the last stored reading for this activity type, or null if none has been
                // stored.
                Movement movement = db.getMovement(desiredMovement);
                long desiredDelay = BundleValues.getDisableDelay(bundle);

                if (movement != null) {
                    DetectedActivity activity = movement.getActivity();
                    UUID profileKey = AutomationBundle.getBundleId(bundle);
                    // Both state keys are scoped to this saved condition through its bundle id.
                    String profileStateKey = String.format(Constants.LAST_PROFILE_STATE_KEY, profileKey);
                    String profileDisabledState = String.format(Constants.JUST_DISABLED_KEY, profileKey);
                    SharedPreferences sp = context.getSharedPreferences(Constants.PROFILE_STATES, Context.MODE_PRIVATE);
                    // These read as false and 0 when nothing has been stored for this profile.
                    boolean lastState = sp.getBoolean(profileStateKey, false);
                    int justDisabled = sp.getInt(profileDisabledState, 0);

                    //Require a lower confidence when this profile was recently satisfied/disabled.
                    if (lastState) {
                        LoggingUtils.debug(profileKey + " Satisfied, lower confidence required");
                        // The double product is truncated back to int. For example, 65 becomes 48,
                        // and becomes 36 if the profile was also just disabled.
                        desiredConfidence *= .75;
                    }
                    // Only a count of 1 or 2 lowers the threshold. A count of 0 or above 2 leaves
                    // it unchanged.
                    if (justDisabled > 0 && justDisabled <= 2) {
                        LoggingUtils.debug(profileKey + " Recently Disabled, lower confidence required");
                        desiredConfidence *= .75;
                    }

                    Bundle taskerBundle = new Bundle();
                    taskerBundle.putString("%movement", MovementUtils.getName(context, activity.getType()));
                    taskerBundle.putString("%confidence", String.valueOf(activity.getConfidence()));
                    //if the user is supposed to be active, and they are currently very likely to in that active state,
                    // or if they are not supposed to be active and currently are not at a high enough confidence level
                    if ((desiredActive && movement.getIsActive() && activity.getConfidence() >= desiredConfidence)
                            || !desiredActive && (!movement.getIsActive() || activity.getConfidence() < desiredConfidence)) {
                        handleSatisfied(context, intent, bundle, taskerBundle);
                    } else {
                        handleUnsatisfied(context, intent, bundle, taskerBundle, desiredDelay);
                    }
                } else {
                    // With no stored reading, only a stationary condition is satisfied, and both
                    // variables are set empty.
                    Bundle taskerBundle = new Bundle();
                    taskerBundle.putString("%movement", "");
                    taskerBundle.putString("%confidence", "");
                    if (!desiredActive) {
                        handleSatisfied(context, intent, bundle, taskerBundle);
                    } else {
                        handleUnsatisfied(context, intent, bundle, taskerBundle, desiredDelay);
                    }
                }
            }
        }

        // Runs on every path, including invalid bundles and readings in progress.
        updateMonitorService();
    }

    /**
     * Start the Activity Recognition monitoring service
     */
    protected static void updateMonitorService() {
        Intent monitoringIntent = new Intent(MovementApplication.getAppContext(),
                ActivityRecognitionManagerService.class);
        MovementApplication.getAppContext().startService(monitoringIntent);
    }
}
