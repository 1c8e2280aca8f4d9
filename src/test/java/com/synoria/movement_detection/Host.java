package com.synoria.movement_detection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.synoria.automationcore.utility.PluginUtils;
import com.synoria.movement_detection.data.DatabaseHandler;
import com.synoria.movement_detection.service.ActivityRecognitionIntentService;
import com.synoria.movement_detection.utility.MovementUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The plug-in host's side of the tests, and a fresh process's static state (Robolectric keeps
 * statics from one test to the next).
 */
public final class Host {
    public static final String HOST_CAPABILITIES = "net.dinglisch.android.tasker.extras.HOST_CAPABILITIES";
    public static final String VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    /** Returns condition variables (4) and shows relevant variables (16), as Tasker does. */
    public static final int TASKER = 4 | 16;

    public int resultCode;
    public Bundle resultExtras;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void freshProcess() throws Exception {
        PluginUtils.getExecutor().shutdownNow();
        for (Field field : new Field[]{DatabaseHandler.class.getDeclaredField("sInstance"),
                ActivityRecognitionIntentService.class.getDeclaredField("mLastMostLikelyActivity"),
                PluginUtils.class.getDeclaredField("worker")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        MovementUtils.setIsRecognizing(false);
        MovementUtils.setMonitoringActivity(false);
    }

    public static Bundle condition(int activityType, boolean inMovement, int confidence, long delaySeconds) {
        return BundleValues.generateBundle(context(), activityType, inMovement, confidence, delaySeconds, null);
    }

    /** Sends the query as an ordered broadcast, as the host does, and keeps its answer. */
    public static Host query(Intent query) {
        final Host host = new Host();
        context().sendOrderedBroadcast(query.putExtra(HOST_CAPABILITIES, TASKER), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                host.resultCode = getResultCode();
                host.resultExtras = getResultExtras(true);
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    public static Host query(Bundle condition) {
        return query(new Intent(com.twofortyfouram.locale.api.Intent.ACTION_QUERY_CONDITION)
                .setPackage(context().getPackageName())
                .putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE, condition));
    }

    /** Runs what the requery worker has scheduled to run by now, then delivers its broadcasts. */
    public static void awaitRequeries() throws Exception {
        PluginUtils.getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
