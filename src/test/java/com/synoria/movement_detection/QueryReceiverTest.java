/*
 * Sends condition queries through Host and checks the result code and the returned variables. The
 * cases are stored readings, invalid input, a reading in progress, another action, the lowered
 * threshold and the disable delay. Readings are written straight to the database, so no
 * recognition update is needed.
 */
package com.synoria.movement_detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.location.DetectedActivity;
import com.synoria.automationcore.bundle.AutomationBundle;
import com.synoria.movement_detection.data.DatabaseHandler;
import com.synoria.movement_detection.service.ActivityRecognitionManagerService;
import com.synoria.movement_detection.utility.MovementUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class QueryReceiverTest {
    /**
     * These are the host protocol's condition results, the same mapping that HostExample prints.
     */
    private static final int SATISFIED = 16;
    private static final int UNSATISFIED = 17;
    private static final int UNKNOWN = 18;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps statics between tests, so the database singleton, the last activity,
        // the requery worker and the recognition flags are cleared first.
        Host.freshProcess();
    }

    private static void store(int activityType, int confidence) {
        // Stores one reading for an activity type. The threshold tests store the same type again
        // to change its confidence.
        DatabaseHandler.getInstance(Host.context()).addOrUpdateMovement(new DetectedActivity(activityType, confidence));
    }

    @Test
    public void storedReadingAnswersTheConditionAndStartsMonitoring() {
        store(DetectedActivity.WALKING, 80);
        store(DetectedActivity.STILL, 10);

        // Walking at 80 meets the 65 threshold of an in-movement condition.
        Host walking = Host.query(Host.condition(DetectedActivity.WALKING, true, 65, 0));
        assertEquals(SATISFIED, walking.resultCode);
        // The host advertises variable return, so the receiver returns the reading as %movement
        // and %confidence.
        Bundle variables = walking.resultExtras.getBundle(Host.VARIABLES);
        assertEquals("Walking", variables.getString("%movement"));
        assertEquals("80", variables.getString("%confidence"));

        // Still is stored at 10, below 65. By now the queries have also started the manager
        // service.
        assertEquals(UNSATISFIED, Host.query(Host.condition(DetectedActivity.STILL, true, 65, 0)).resultCode);
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ActivityRecognitionManagerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unknownForAnInvalidBundleAReadingInProgressOrAnotherAction() {
        store(DetectedActivity.WALKING, 80);
        Bundle invalid = Host.condition(DetectedActivity.WALKING, true, 65, 0);
        // Without the motion-state extra the bundle is invalid, so the answer is unknown rather
        // than unsatisfied.
        invalid.remove(BundleValues.BUNDLE_EXTRA_BOOLEAN_MOTION_STATE);
        assertEquals(UNKNOWN, Host.query(invalid).resultCode);

        Bundle valid = Host.condition(DetectedActivity.WALKING, true, 65, 0);
        // While a reading is in progress the receiver answers unknown. The flag is reset
        // afterwards so the next query is not affected.
        MovementUtils.setIsRecognizing(true);
        assertEquals(UNKNOWN, Host.query(valid).resultCode);
        MovementUtils.setIsRecognizing(false);

        Context context = Host.context();
        // This intent is addressed straight to the receiver with an action other than a condition
        // query, and it also gets unknown.
        Host otherAction = Host.query(new Intent(com.twofortyfouram.locale.api.Intent.ACTION_FIRE_SETTING)
                .setComponent(new ComponentName(context, QueryReceiver.class))
                .putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE, valid));
        assertEquals(UNKNOWN, otherAction.resultCode);
    }

    @Test
    public void withNoReadingOnlyANotInMovementConditionIsSatisfied() {
        // With no reading stored, a not-in-movement condition holds, and %movement comes back
        // empty.
        Host notWalking = Host.query(Host.condition(DetectedActivity.WALKING, false, 65, 0));
        assertEquals(SATISFIED, notWalking.resultCode);
        assertEquals("", notWalking.resultExtras.getBundle(Host.VARIABLES).getString("%movement"));
        // With no reading, an in-movement condition is unsatisfied.
        assertEquals(UNSATISFIED, Host.query(Host.condition(DetectedActivity.WALKING, true, 65, 0)).resultCode);
    }

    @Test
    public void thresholdIsLoweredAfterASatisfiedStateAndAfterOneOrTwoDisables() {
        // 65 % lowered by a quarter is 48 %.
        Bundle wasSatisfied = Host.condition(DetectedActivity.WALKING, true, 65, 0);
        store(DetectedActivity.WALKING, 80);
        // The satisfied state lowers the next threshold, so the later reading of 50 still
        // satisfies.
        assertEquals(SATISFIED, Host.query(wasSatisfied).resultCode);
        store(DetectedActivity.WALKING, 50);
        assertEquals(SATISFIED, Host.query(wasSatisfied).resultCode);

        Bundle wasDisabled = Host.condition(DetectedActivity.RUNNING, true, 65, 0);
        store(DetectedActivity.RUNNING, 50);
        // Running at 50 fails the first query. That disable lowers the threshold, so the same
        // reading then satisfies.
        assertEquals(UNSATISFIED, Host.query(wasDisabled).resultCode);
        assertEquals(SATISFIED, Host.query(wasDisabled).resultCode);

        Bundle disabledThrice = Host.condition(DetectedActivity.ON_BICYCLE, true, 65, 0);
        store(DetectedActivity.ON_BICYCLE, 40);
        // At 40 even the lowered threshold fails. After three disables in a row the threshold is
        // no longer lowered, so 50 fails too.
        for (int i = 0; i < 3; i++) {
            assertEquals(UNSATISFIED, Host.query(disabledThrice).resultCode);
        }
        store(DetectedActivity.ON_BICYCLE, 50);
        assertEquals(UNSATISFIED, Host.query(disabledThrice).resultCode);
    }

    @Test
    public void disableDelayKeepsTheConditionUntilItHasPassed() {
        // The condition has a 30 s disable delay.
        Bundle condition = Host.condition(DetectedActivity.WALKING, true, 65, 30);
        UUID profileId = AutomationBundle.getBundleId(condition);
        SharedPreferences states = Host.context().getSharedPreferences(Constants.PROFILE_STATES, Context.MODE_PRIVATE);
        store(DetectedActivity.WALKING, 80);
        assertEquals(SATISFIED, Host.query(condition).resultCode);

        store(DetectedActivity.WALKING, 10);
        // After a satisfied state, a failing reading does not drop the condition at once. The
        // receiver answers unknown and marks the profile, keyed by its bundle id, as in delay.
        assertEquals(UNKNOWN, Host.query(condition).resultCode);
        assertTrue(states.getBoolean(String.format(Constants.IN_DELAY, profileId), false));
        // Still inside the 30 s delay, so the answer is still unknown.
        assertEquals(UNKNOWN, Host.query(condition).resultCode);

        // 31 s later: the delay has passed.
        String changedAt = String.format(Constants.LAST_STATE_CHANGE_TIMESTAMP_KEY, profileId);
        // Moving the stored change time back 31000 ms puts it past the 30 s delay, so the failing
        // reading now gives unsatisfied.
        states.edit().putLong(changedAt, states.getLong(changedAt, 0) - 31000).commit();
        assertEquals(UNSATISFIED, Host.query(condition).resultCode);
    }
}
