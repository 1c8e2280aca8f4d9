package com.synoria.movement_detection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.synoria.movement_detection.service.ActivityRecognitionIntentService;
import com.synoria.movement_detection.ui.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start: plays the plug-in host (Tasker) and Google Play services for the app under
 * Robolectric, through the app's own classes as its manifest joins them.
 * Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void runHostSession() {
        Context context = Host.context();

        // The host opens the editor for a new condition; the user picks Walking, 50 %, in
        // movement, a 30 s delay, and leaves.
        Intent edit = new Intent(com.twofortyfouram.locale.api.Intent.ACTION_EDIT_CONDITION)
                .setClassName(context, EditActivity.class.getName())
                .putExtra(Host.HOST_CAPABILITIES, Host.TASKER);
        Activity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        ((Spinner) editor.findViewById(R.id.activity)).setSelection(4);
        ((Spinner) editor.findViewById(R.id.confidence)).setSelection(1);
        ((CheckBox) editor.findViewById(R.id.motion_state)).setChecked(true);
        ((SeekBar) editor.findViewById(R.id.disable_delay)).setProgress(2);
        editor.finish();
        Intent result = shadowOf(editor).getResultIntent();
        Bundle condition = result.getBundleExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE);
        System.out.println("Editor bundle: " + condition);
        System.out.println("Editor blurb:  " + result.getStringExtra(com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB));

        // Google Play services delivers an activity update.
        ActivityRecognitionResult update = new ActivityRecognitionResult(Arrays.asList(
                new DetectedActivity(DetectedActivity.WALKING, 70),
                new DetectedActivity(DetectedActivity.ON_FOOT, 70),
                new DetectedActivity(DetectedActivity.STILL, 30)),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        Intent delivery = new Intent(context, ActivityRecognitionIntentService.class)
                .putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", update);
        Robolectric.buildIntentService(ActivityRecognitionIntentService.class, delivery).handleIntent();
        System.out.println("Activity update delivered: " + update.getProbableActivities());

        // The host queries the condition with the saved bundle.
        Host host = Host.query(condition);
        System.out.println("Query result code: " + host.resultCode + " (16 satisfied, 17 unsatisfied, 18 unknown)");
        System.out.println("Returned variables: " + host.resultExtras.getBundle(Host.VARIABLES));
    }
}
