/*
 * Receives the host's query-condition broadcasts and keeps per-profile state, so subclasses can
 * answer satisfied or unsatisfied. An optional delay can hold off the unsatisfied answer.
 * onReceive rejects other actions with an unknown result, sends at most one analytics event per
 * day, and stores the plugin bundle for subclasses to read through getScrubbedBundle. The
 * satisfied and unsatisfied handlers keep four values per profile UUID in the profileStates
 * preferences: an enabled flag, the last change time, a disable count and an in-delay flag. With a
 * disable delay, the first unsatisfied query starts a timer and requests a requery. The condition
 * reports unsatisfied only after that time has passed.
 */
package com.synoria.automationcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.synoria.automationcore.Constants;
import com.synoria.automationcore.SynoriaApplication;
import com.synoria.automationcore.bundle.AutomationBundle;
import com.synoria.automationcore.utility.LoggingUtils;
import com.synoria.automationcore.utility.PluginUtils;
import com.synoria.automationcore.utility.TaskerPlugin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class QueryReceiver extends BroadcastReceiver {
    /**
     * Reset to null at the start of each onReceive, so it only ever holds the bundle from the
     * current broadcast.
     */
    private Bundle mBundle;

    protected Bundle getScrubbedBundle() {
        return mBundle;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mBundle = null;

        if (!com.twofortyfouram.locale.api.Intent.ACTION_QUERY_CONDITION.equals(intent
                .getAction())) {
            LoggingUtils.error(String.format(Locale.US, "Received unexpected Intent action %s", intent.getAction()));
            setResultCode(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_UNKNOWN);
            return;
        }

        trackQueryEvent(context, "Ongoing");
        // Can be null when the intent has no bundle extra; it also stays null after a wrong
        // action.
        mBundle = intent
                .getBundleExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE);


    }

    protected final void trackQueryEvent(Context context, final String action) {
        final String category = "Query";
        // At most one query event is sent per day.
        final long dailyMillis = DateUtils.DAY_IN_MILLIS; // period needed between analytics
        // The result depends on the LAST_QUERY_ANALYTIC timestamp and a one-day period. That same
        // key is stamped below before the hit is sent.
        boolean shouldSendAnalytics = PluginUtils.isDelayComplete(context, Constants.LAST_QUERY_ANALYTIC, dailyMillis);
        if (shouldSendAnalytics) {
            LoggingUtils.info("Daily Analytics for Query");
            Tracker tracker = SynoriaApplication.getApplication().getTracker();
            Map<String, String> event = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .set("cd", "")
                    .build();
            PluginUtils.setTimeStamp(context, Constants.LAST_QUERY_ANALYTIC);
            tracker.send(event);
        }

    }

    protected void handleSatisfied(Context context, Intent pluginIntent, Bundle stateBundle, Bundle varBundle) {
        // Delegates with an empty profile name, so the log line shows the profile UUID.
        handleSatisfied(context, pluginIntent, stateBundle, varBundle, "");
    }


    private void handleSatisfied(Context context, Intent pluginIntent, Bundle stateBundle, Bundle varBundle, String profileName) {
        // Variables are added to the result extras only when the host's extras report
        // variable-return support and a non-null variable bundle is given.
        if (TaskerPlugin.Condition.hostSupportsVariableReturn(pluginIntent.getExtras())
                && varBundle != null) {
            TaskerPlugin.addVariableBundle(getResultExtras(true),
                    varBundle);
        }

        // All four keys below depend on this UUID, so a profile's state carries over between
        // queries only if its bundle yields the same id each time.
        UUID profileId = AutomationBundle.getBundleId(stateBundle);
        String profileStateKey = String.format(Constants.LAST_PROFILE_STATE_KEY, profileId);
        String stateTimestampKey = String.format(Constants.LAST_STATE_CHANGE_TIMESTAMP_KEY, profileId);
        String justDisabledKey = String.format(Constants.JUST_DISABLED_KEY, profileId);
        String inDelayKey = String.format(Constants.IN_DELAY, profileId);

        SharedPreferences prefs = context.getSharedPreferences(
                Constants.PROFILE_STATES, Context.MODE_PRIVATE);

        // Marks the profile enabled, stamps the time, resets the disable count and clears any
        // pending delay, so a later unsatisfied query starts a new delay.
        prefs.edit().putBoolean(profileStateKey, true)
                .putLong(stateTimestampKey, System.currentTimeMillis())
                .putInt(justDisabledKey, 0)
                .putBoolean(inDelayKey, false).apply();

        LoggingUtils.info("Satisfied: " + ((profileName.isEmpty()) ? profileId : profileName));
        setResultCode(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_SATISFIED);
    }

    protected void handleUnsatisfied(Context context, Intent pluginIntent, Bundle stateBundle, Bundle varBundle, long disableDelaySeconds) {
        // Delegates with UNKNOWN as the result to report while a delay starts, and with an empty
        // profile name.
        handleUnsatisfied(context, pluginIntent, stateBundle, varBundle, disableDelaySeconds, com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_UNKNOWN, "");
    }


    private void handleUnsatisfied(Context context, Intent pluginIntent, Bundle stateBundle, Bundle varBundle,
                                   long disableDelaySeconds, int reqQueryResultCode, String profileName) {
        if (TaskerPlugin.Condition.hostSupportsVariableReturn(pluginIntent.getExtras())
                && varBundle != null) {
            TaskerPlugin.addVariableBundle(getResultExtras(true),
                    varBundle);
        }

        UUID profileId = AutomationBundle.getBundleId(stateBundle);
        String profileStateKey = String.format(Constants.LAST_PROFILE_STATE_KEY, profileId);
        String stateTimestampKey = String.format(Constants.LAST_STATE_CHANGE_TIMESTAMP_KEY, profileId);
        String justDisabledKey = String.format(Constants.JUST_DISABLED_KEY, profileId);
        String inDelayKey = String.format(Constants.IN_DELAY, profileId);

        SharedPreferences prefs = context.getSharedPreferences(
                Constants.PROFILE_STATES, Context.MODE_PRIVATE);
        // Without stored state the profile counts as not enabled, with no delay pending and a
        // count of 0.
        boolean isEnabled = prefs.getBoolean(profileStateKey, false);
        int justDisabled = prefs.getInt(justDisabledKey, 0);
        boolean inDelay = prefs.getBoolean(inDelayKey, false);


        boolean enableDelayNeeded = disableDelaySeconds > 0;
        long currentTime = System.currentTimeMillis();
        // A missing timestamp defaults to now, which gives an elapsed time of 0 seconds.
        long lastStateChangeTimestamp = prefs.getLong(stateTimestampKey, currentTime);
        long elapsedTimeFromLastStateChange = (currentTime - lastStateChangeTimestamp) / 1000;
        // Integer seconds are compared. For a 30 s delay, a change 12 s ago gives 30 > 12, so a
        // delay is still required; after 30 s, 30 > 30 is false, so it is not.
        boolean isDelayRequired = disableDelaySeconds > elapsedTimeFromLastStateChange;

        // Only an enabled profile with a positive delay that is not yet delaying starts the delay
        // here. The requery is asked for one second past the delay, and the timestamp is reset, so
        // the next query finds the full delay elapsed.
        if (isEnabled && enableDelayNeeded && !inDelay) {
            // Start the disable delay and ask to be queried again once it has passed
            PluginUtils.requestRequery(disableDelaySeconds + 1, "Unsatisfied, too soon");
            prefs.edit().putLong(stateTimestampKey, System.currentTimeMillis())
                    .putBoolean(inDelayKey, true).apply();
            LoggingUtils.info("Delaying (" + disableDelaySeconds + " s): " + ((profileName.isEmpty()) ? profileId : profileName));
            setResultCode(reqQueryResultCode);
        } else if (isEnabled && isDelayRequired) {
            //DELAY
            setResultCode(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_UNKNOWN);
        } else {
            // Reached when the profile is not enabled, when no delay applies, or when the delay
            // has elapsed. The count grows on every such query until handleSatisfied resets it to
            // 0.
            LoggingUtils.info("Unsatisfied: " + ((profileName.isEmpty()) ? profileId : profileName));
            justDisabled++;
            prefs.edit().putBoolean(profileStateKey, false)
                    .putLong(stateTimestampKey, System.currentTimeMillis())
                    .putInt(justDisabledKey, justDisabled)
                    .putBoolean(inDelayKey, false).apply();
            setResultCode(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_UNSATISFIED);
        }
    }
}
