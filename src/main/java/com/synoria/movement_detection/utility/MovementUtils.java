/*
 * Static helpers for an activity-detection feature: two process-wide flags with plain getters and
 * setters, a lookup from detected activity type codes to display names, and a formatter that turns
 * a delay in seconds into minute and second text. Both text methods read their strings and format
 * patterns from the given context's resources, so they need a valid context.
 */
package com.synoria.movement_detection.utility;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;
import com.synoria.movement_detection.R;

import java.util.concurrent.TimeUnit;

public class MovementUtils {
    /**
     * Static, so every caller in the process shares this flag and the one below; only their
     * setters change them.
     */
    private static boolean isMonitoringActivity = false;
    private static boolean mIsRecognizing = false;

    public static boolean isMonitoringActivity() {
        return isMonitoringActivity;
    }

    public static void setMonitoringActivity(boolean monitor) {
        isMonitoringActivity = monitor;
    }

    public static boolean getIsRecognizing() {
        return mIsRecognizing;
    }

    public static void setIsRecognizing(boolean recognizing) {
        mIsRecognizing = recognizing;
    }

    /**
     * Types not listed, such as UNKNOWN or 6, give "Unknown"; that and "Tilting" are literal strings,
     * not localized resources.
     */
    public static String getName(Context context, int detectedActivityType) {
        // Every listed type except TILTING reads its name from a string resource.
        String name;
        switch (detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                name = context.getResources().getString(R.string.activities_vehicle);
                break;
            case DetectedActivity.ON_BICYCLE:
                name = context.getResources().getString(R.string.activities_bicycle);
                break;
            case DetectedActivity.ON_FOOT:
                name = context.getResources().getString(R.string.activities_on_foot);
                break;
            case DetectedActivity.RUNNING:
                name = context.getResources().getString(R.string.activities_running);
                break;
            case DetectedActivity.STILL:
                name = context.getResources().getString(R.string.activities_still);
                break;
            case DetectedActivity.TILTING:
                name = "Tilting";
                break;
            case DetectedActivity.WALKING:
                name = context.getResources().getString(R.string.activities_walking);
                break;
            default:
                name = "Unknown";
        }

        return name;
    }

    public static String getFormattedDelayTime(Context context, long delay, boolean shortFormat) {
        String delayTime;

        // A zero delay gets a fixed resource string and skips the formatting below.
        if (delay == 0) {
            delayTime = context.getResources().getString(R.string.no_delay);
        } else {
            long minutes = 0L;
            long seconds = 0L;

            // Delay is treated as seconds. At 60 or more it splits into whole minutes plus
            // leftover seconds.
            if (delay >= 60) {
                // SECONDS.toSeconds is the identity, so this is delay minus its whole minutes in
                // seconds, the remainder mod 60: 125 gives 125 - 120 = 5.
                long secondDiff = (TimeUnit.SECONDS.toSeconds(delay) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(delay)));

                // An exact minute count, such as 120, leaves seconds at zero, which selects the
                // minutes-only format below.
                if (secondDiff == 0L) {
                    minutes = TimeUnit.SECONDS.toMinutes(delay);
                } else {
                    minutes = TimeUnit.SECONDS.toMinutes(delay);
                    seconds = secondDiff;
                }
            } else {
                // Below 60, including negative values, the whole delay becomes the seconds and
                // minutes stay zero.
                seconds = TimeUnit.SECONDS.toSeconds(delay);
            }

            if (minutes == 0L && seconds != 0L) {
                if (shortFormat)
                    delayTime = String.format(context.getResources().getString(R.string.short_time_format_seconds), seconds);
                else
                    delayTime = String.format(context.getResources().getString(R.string.long_time_format_seconds), seconds);
            } else if (minutes != 0L && seconds == 0L) {
                if (shortFormat)
                    delayTime = String.format(context.getResources().getString(R.string.short_time_format_minutes), minutes);
                else
                    delayTime = String.format(context.getResources().getString(R.string.long_time_format_minutes), minutes);
            } else {
                // Since delay is nonzero, this branch is reached only when both parts are nonzero,
                // such as 125 giving 2 minutes and 5 seconds.
                if (shortFormat)
                    delayTime = String.format(context.getResources().getString(R.string.short_time_format_minutes_seconds), minutes, seconds);
                else
                    delayTime = String.format(context.getResources().getString(R.string.long_time_format_minutes_seconds), minutes, seconds);
            }
        }

        return delayTime;
    }
}
