package com.synoria.movement_detection.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.synoria.automationcore.utility.LoggingUtils;
import com.synoria.automationcore.utility.PluginUtils;
import com.synoria.movement_detection.MovementApplication;
import com.synoria.movement_detection.data.DatabaseHandler;
import com.synoria.movement_detection.utility.MovementUtils;

import java.util.List;

/**
 * Requesting activity updates returns a list of probable user activities,
 * along with a corresponding confidence value for each activity.
 * This is returned as an Intent (by the PendingIntent) to ActivityRecognitionIntentService,
 * which stores the probable activities and requests a requery unless the same activity
 * was already detected with full confidence.
 */
public class ActivityRecognitionIntentService extends IntentService {
    /**
     * Static, so the last stored result is kept across service instances for as long as the
     * process lives.
     */
    private static DetectedActivity mLastMostLikelyActivity;
    private static DatabaseHandler mDatabaseHandler;

    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");

        mDatabaseHandler = DatabaseHandler.getInstance(MovementApplication.getAppContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // If the Intent contains an update
        if (ActivityRecognitionResult.hasResult(intent)) {

            // Get the update
            ActivityRecognitionResult activityRecognitionData = ActivityRecognitionResult.extractResult(intent);

            // Get the Activity object with the greatest likelihood
            DetectedActivity currentMostLikelyActivity = activityRecognitionData.getMostProbableActivity();

            // Work is skipped only when the previous and current most likely activities have the
            // same type and both have confidence 100. A first result (no previous) or any lower
            // confidence is always stored.
            if(currentMostLikelyActivity.getConfidence() != 100
                || null == mLastMostLikelyActivity
                || mLastMostLikelyActivity.getConfidence() != 100
                || currentMostLikelyActivity.getType() != mLastMostLikelyActivity.getType()) {
                MovementUtils.setIsRecognizing(true);
                // The table is cleared first so that activities missing from this result don't
                // keep old rows.
                mDatabaseHandler.clearAllMovements();
                List<DetectedActivity> activities = activityRecognitionData.getProbableActivities();
                for (DetectedActivity activity : activities) {
                    LoggingUtils.debug("Raw Activity: " + MovementUtils.getName(MovementApplication.getAppContext(), activity.getType()) + " (" + activity.getConfidence() + "%)");
                    mDatabaseHandler.addOrUpdateMovement(activity);
                }
                // The flag is reset only if nothing between here and the matching set call throws.
                MovementUtils.setIsRecognizing(false);

                // Updated only after storing, so a skipped result never replaces the saved one.
                mLastMostLikelyActivity = currentMostLikelyActivity;

                // Delay 0: ask for a requery right away so conditions see the new rows.
                PluginUtils.requestRequery(0L, "Movement Intent Handling");
            }
        }
    }
}
