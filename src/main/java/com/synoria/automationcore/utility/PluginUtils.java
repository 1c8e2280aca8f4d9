/*
 * Schedules requery broadcasts to the host automation app and keeps simple time-based checks in
 * the default shared preferences. Unless the trial has been marked expired, requestRequery queues
 * a task on one shared single-thread scheduler. When the task fires, it broadcasts the Locale API
 * ACTION_REQUEST_QUERY for this package's EditActivity, tagged with a Tasker pass-through message
 * ID that is kept in mMessageIds. setTimeStamp stores the current time under a key, and
 * isDelayComplete later compares the elapsed time with a delay. getHostApp reports the label of
 * the app that started an activity.
 */
package com.synoria.automationcore.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.synoria.automationcore.Constants;
import com.synoria.automationcore.SynoriaApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class PluginUtils {

    /**
     * One thread runs all scheduled requeries, so they fire one at a time in order of due time.
     */
    private static ScheduledExecutorService worker;

    public static ScheduledExecutorService getExecutor() {
        if (worker == null)
            worker = Executors.newSingleThreadScheduledExecutor();

        return worker;
    }

    /**
     * Pass-through IDs of every requery sent so far. getMessageIds returns this live list, not a
     * copy.
     */
    private static final List<Integer> mMessageIds = new ArrayList<>();

    /**
     * Synchronized because it is called from the scheduler thread.
     */
    private static synchronized void addMessageId(int messageId) {
        mMessageIds.add(messageId);
    }

    public static List<Integer> getMessageIds() {
        return mMessageIds;
    }

    public static void requestRequery(final long delayInSeconds, final String description) {

        String licenseKey = SynoriaApplication.getLicensePreferences().getString("key", "no_license");
        // Requeries are skipped only for a trial build whose license key has been set to
        // "expired"; every other case goes ahead.
        if(!SynoriaApplication.getFlavor().equalsIgnoreCase("trial") || !licenseKey.equals("expired")) {
            requestRequery(delayInSeconds, description, ".ui.EditActivity");
        }
    }

    private static void requestRequery(final long delayInSeconds, final String description, final String className) {
        Runnable task = new Runnable() {
            public void run() {
                LoggingUtils.debug("Requerying: " + description);
                // The full package name plus ".ui.EditActivity" names the edit activity the host
                // should query.
                String extraClass = SynoriaApplication.getFullPackageName() + className;
                LoggingUtils.info(extraClass);
                final Intent requeryIntent = new Intent(com.twofortyfouram.locale.api.Intent.ACTION_REQUEST_QUERY)
                        .putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_STRING_ACTIVITY_CLASS_NAME, extraClass);
                // The ID is attached to the intent and recorded before the broadcast goes out.
                addMessageId(TaskerPlugin.Event.addPassThroughMessageID(requeryIntent));
                SynoriaApplication.getAppContext().sendBroadcast(requeryIntent);
            }
        };

        // A delay of 0 runs the task as soon as the worker thread is free.
        getExecutor().schedule(task, delayInSeconds, TimeUnit.SECONDS);
        LoggingUtils.debug("Scheduled requery (" + description + ") in " + delayInSeconds + " seconds");
    }

    public static String getHostApp(Context context) {
        String callingApplicationLabel = "Unknown";
        // The context must be an Activity; any other Context throws ClassCastException here.
        final Activity activity = (Activity) context;
        if (activity != null) {
            try {
                // Looks up the label of the calling package. If the package can't be resolved, the
                // result stays "Unknown".
                callingApplicationLabel = context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(activity.getCallingPackage(), 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
            }

        }

        return callingApplicationLabel;
    }

    public static void setTimeStamp(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    private static Long getInterval(Context context, String key) {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key defaults to now, giving an interval of 0. For example, a stamp stored 3000
        // ms ago gives 3000.
        long then = prefs.getLong(key, now);

        return (now == then) ? 0 : now - then;
    }

    public static boolean isDelayComplete(Context context, String key, long delay) {
        // The public form never applies the post-reboot skip.
        return isDelayComplete(context, key, delay, false);
    }

    /**
     * Checks to see if an action should be performed.
     *
     * @param context   Context
     * @param key       The preference key to use
     * @param delay     How long to wait
     * @param resetOnBoot  Should the delay check be skipped once after a re-boot
     * @return True if the delay is complete
     */
    private static boolean isDelayComplete(Context context, String key, long delay, boolean resetOnBoot) {

        // Starts as true, so a key with no timestamp (interval 0) counts as complete.
        boolean delayComplete = true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (resetOnBoot && prefs.getBoolean(Constants.POST_REBOOT_DELAY_RESET, false)) {
            LoggingUtils.info("resetOnBoot & POST_REBOOT_DELAY_RESET");
            // we don't want to check delay - device was just rebooted
            // just clear value for subsequent checks
            prefs.edit().putBoolean(Constants.POST_REBOOT_DELAY_RESET, false).apply();
        } else {
            long interval = getInterval(context, key);
            if (interval != 0L) {
                // The interval is in milliseconds, so the delay must be too. With a delay of 5000
                // and a stamp 3000 ms old this is false; 2000 ms later it becomes true.
                delayComplete = (interval >= delay);
            }
            if(delayComplete) {
                LoggingUtils.info("allotted time has passed: " + key + " (" + delay + ")");
            }
        }

        return (delayComplete);
    }
}
