/*
 * Runs the activity recognition services under Robolectric and checks two things: what reaches the
 * movement database, and how many Locale requery broadcasts go out. Each update is built as an
 * ActivityRecognitionResult and handed straight to the intent service. The test then reads back
 * the stored confidence per activity type through DatabaseHandler and counts REQUEST_QUERY
 * broadcasts recorded by the application's shadow. State carries between steps through that
 * database and the MovementUtils flags, so the order of deliveries and direct writes within a test
 * matters.
 */
package com.synoria.movement_detection.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.synoria.movement_detection.Host;
import com.synoria.movement_detection.data.DatabaseHandler;
import com.synoria.movement_detection.utility.MovementUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionServicesTest {
    /**
     * Broadcast action of the Locale plug-in API; requeries() counts sent intents with exactly
     * this action.
     */
    private static final String REQUEST_QUERY = "com.twofortyfouram.locale.intent.action.REQUEST_QUERY";

    private DatabaseHandler mDatabase;

    @Before
    public void setUp() throws Exception {
        // Host.freshProcess runs before the database handle is taken, so mDatabase comes from the
        // state that call leaves.
        Host.freshProcess();
        mDatabase = DatabaseHandler.getInstance(Host.context());
    }

    /** Delivers an update as Google Play services does, and waits for the requery it asks for. */
    private static void deliver(DetectedActivity... activities) throws Exception {
        // Arrays.asList keeps the order given to deliver, and both timestamps are taken at
        // delivery time.
        ActivityRecognitionResult result = new ActivityRecognitionResult(Arrays.asList(activities),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        Intent update = new Intent(Host.context(), ActivityRecognitionIntentService.class)
                .putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result);
        // handleIntent calls the service's intent handling directly on the test thread rather than
        // on a worker.
        Robolectric.buildIntentService(ActivityRecognitionIntentService.class, update).handleIntent();
        Host.awaitRequeries();
    }

    private int confidence(int activityType) {
        return mDatabase.getMovement(activityType).getActivity().getConfidence();
    }

    private static long requeries() {
        // The shadow keeps every broadcast sent since the test began, so this is a running total,
        // not a count per delivery.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> REQUEST_QUERY.equals(intent.getAction())).count();
    }

    @Test
    public void monitoringStaysOffWithoutGooglePlayServices() {
        Intent start = new Intent(Host.context(), ActivityRecognitionManagerService.class);
        Robolectric.buildIntentService(ActivityRecognitionManagerService.class, start).handleIntent();
        // Handling the manager's start intent is expected to leave monitoring off, the case where
        // Google Play services is not available.
        assertFalse(MovementUtils.isMonitoringActivity());
    }

    @Test
    public void updateIsStoredOneRowPerTypeOverZeroedRowsThenRequeried() throws Exception {
        // IN_VEHICLE is in neither update; the assertions expect its row zeroed, not removed, and
        // the dump to hold one row per type seen: WALKING, ON_FOOT and IN_VEHICLE make 3.
        mDatabase.addOrUpdateMovement(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90));
        deliver(new DetectedActivity(DetectedActivity.WALKING, 70), new DetectedActivity(DetectedActivity.ON_FOOT, 30));
        deliver(new DetectedActivity(DetectedActivity.WALKING, 60), new DetectedActivity(DetectedActivity.ON_FOOT, 40));

        assertEquals(60, confidence(DetectedActivity.WALKING));
        assertEquals(40, confidence(DetectedActivity.ON_FOOT));
        assertEquals(0, confidence(DetectedActivity.IN_VEHICLE));
        assertEquals(3, mDatabase.getDataDump().getCount());
        // One requery per delivered update.
        assertEquals(2, requeries());
        // The recognizing flag is expected back to false once both updates are handled.
        assertFalse(MovementUtils.getIsRecognizing());
    }

    @Test
    public void repeatOfTheLastFullConfidenceActivityIsSkipped() throws Exception {
        deliver(new DetectedActivity(DetectedActivity.STILL, 100));
        // STILL is overwritten to 5 after a full-confidence STILL update; the identical update
        // that follows leaves 5 in place and sends no requery, so it was dropped before any write.
        mDatabase.addOrUpdateMovement(new DetectedActivity(DetectedActivity.STILL, 5));
        deliver(new DetectedActivity(DetectedActivity.STILL, 100));
        assertEquals(5, confidence(DetectedActivity.STILL));
        assertEquals(1, requeries());

        // A full-confidence update of another type is not skipped: it is stored, the STILL row
        // drops to 0 and a second requery goes out.
        deliver(new DetectedActivity(DetectedActivity.WALKING, 100));
        assertEquals(100, confidence(DetectedActivity.WALKING));
        assertEquals(0, confidence(DetectedActivity.STILL));
        assertEquals(2, requeries());
    }
}
