/*
 * Drives EditActivity, the Locale/Tasker condition editor, through Robolectric and checks both the
 * result it returns and its toolbar menu actions. open builds the ACTION_EDIT_CONDITION intent a
 * Tasker host would send, optionally with a saved bundle and blurb, and runs the activity to its
 * resumed state. Each test then changes widgets or taps menu items and reads the outcome from
 * shadows: the result intent after finish, started activities, the latest dialog or toast, and
 * shared preferences. The spinner positions, seek bar steps and strings asserted here pin the
 * mapping between widgets and bundle values, so a change to that mapping or to the text formats
 * fails these tests.
 */
package com.synoria.movement_detection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.DetectedActivity;
import com.mikepenz.aboutlibraries.ui.LibsActivity;
import com.synoria.automationcore.bundle.AutomationBundle;
import com.synoria.automationcore.utility.LoggingUtils;
import com.synoria.movement_detection.BundleValues;
import com.synoria.movement_detection.Host;
import com.synoria.movement_detection.R;
import com.synoria.movement_detection.data.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Keys under which the host passes a saved condition and its blurb in, and under which the
     * editor's result carries them back out.
     */
    private static final String EXTRA_BUNDLE = com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE;
    private static final String EXTRA_BLURB = com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    private static EditActivity open(Bundle saved) {
        // The intent declares Tasker's host capabilities through Host.TASKER; a blurb is added
        // only together with a saved bundle.
        Intent edit = new Intent(com.twofortyfouram.locale.api.Intent.ACTION_EDIT_CONDITION)
                .setClassName(Host.context(), EditActivity.class.getName())
                .putExtra(Host.HOST_CAPABILITIES, Host.TASKER);
        if (saved != null) {
            edit.putExtra(EXTRA_BUNDLE, saved).putExtra(EXTRA_BLURB, "saved");
        }
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible, so views and menus exist before get returns.
        return Robolectric.buildActivity(EditActivity.class, edit).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fetched anew at each use, because after invalidateOptionsMenu the toolbar may hold a rebuilt
     * menu.
     */
    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void newConditionReturnsTheChosenSettingsAndBlurb() {
        EditActivity editor = open(null);
        Spinner confidence = editor.findViewById(R.id.confidence);
        assertEquals("Movement", ((Toolbar) editor.findViewById(R.id.toolbar)).getTitle());
        // Defaults for a new condition: confidence spinner at position 2, and a zero delay shown
        // as "No delay".
        assertEquals(2, confidence.getSelectedItemPosition());
        assertEquals("No delay", text(editor, R.id.disable_delay_display));

        ((Spinner) editor.findViewById(R.id.activity)).setSelection(4);
        // Activity position 4 and confidence position 3 come back in the bundle below as WALKING
        // and 75.
        confidence.setSelection(3);
        ((CheckBox) editor.findViewById(R.id.motion_state)).setChecked(false);
        SeekBar delay = editor.findViewById(R.id.disable_delay);
        delay.setProgress(5);
        // The listener is called by hand with fromUser true, as a drag would; step 5 is then shown
        // as 1 min 30 sec and stored as 90 seconds.
        shadowOf(delay).getOnSeekBarChangeListener().onProgressChanged(delay, 5, true);
        assertEquals("1 min 30 sec", text(editor, R.id.disable_delay_display));
        // The result is read only after finish, so the editor is expected to build it while
        // finishing.
        editor.finish();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        Bundle bundle = result.getBundleExtra(EXTRA_BUNDLE);
        assertTrue(BundleValues.isBundleValid(bundle));
        assertEquals(DetectedActivity.WALKING, BundleValues.getActivityType(bundle));
        assertEquals(75, BundleValues.getConfidence(bundle));
        assertFalse(BundleValues.getInMovementState(bundle));
        assertEquals(90, BundleValues.getDisableDelay(bundle));
        assertEquals(4022, (int) AutomationBundle.getBundleVersionCode(bundle));
        // UUID.fromString throws on a string that is not a UUID, so this line is itself an
        // assertion.
        UUID.fromString(bundle.getString(AutomationBundle.getBundleIdKey()));
        // With the motion box unchecked the blurb starts with "Not", and the delay is written in
        // its short form, 1m 30s.
        assertEquals("Not Walking (off after 1m 30s)", result.getStringExtra(EXTRA_BLURB));
        // Tasker's relevant-variables key: two entries, each starting with the variable name
        // followed by a newline.
        String[] relevant = bundle.getStringArray("net.dinglisch.android.tasker.RELEVANT_VARIABLES");
        assertEquals(2, relevant.length);
        assertTrue(relevant[0].startsWith("%movement\n"));
        assertTrue(relevant[1].startsWith("%confidence\n"));
    }

    @Test
    public void savedConditionComesBackAndKeepsItsProfileId() {
        // Saved as RUNNING, not in motion, confidence 90 and a 300-second delay; the editor shows
        // these as activity position 5, confidence position 4, an unchecked box and seek bar step
        // 8, "5 min".
        Bundle saved = Host.condition(DetectedActivity.RUNNING, false, 90, 300);
        EditActivity editor = open(saved);
        assertEquals(5, ((Spinner) editor.findViewById(R.id.activity)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) editor.findViewById(R.id.confidence)).getSelectedItemPosition());
        assertFalse(((CheckBox) editor.findViewById(R.id.motion_state)).isChecked());
        assertEquals(8, ((SeekBar) editor.findViewById(R.id.disable_delay)).getProgress());
        assertEquals("5 min", text(editor, R.id.disable_delay_display));

        ((CheckBox) editor.findViewById(R.id.motion_state)).setChecked(true);
        editor.finish();
        Bundle result = shadowOf(editor).getResultIntent().getBundleExtra(EXTRA_BUNDLE);
        // Editing an existing condition keeps its bundle id, while the changed checkbox is written
        // through.
        assertEquals(AutomationBundle.getBundleId(saved), AutomationBundle.getBundleId(result));
        assertTrue(BundleValues.getInMovementState(result));
    }

    @Test
    public void invalidSavedBundleLeavesTheDefaults() {
        Bundle saved = Host.condition(DetectedActivity.RUNNING, false, 90, 300);
        // Without the confidence key the saved bundle is invalid, and the editor ignores all of
        // it.
        saved.remove(BundleValues.BUNDLE_EXTRA_INT_ACTIVITY_CONFIDENCE);
        EditActivity editor = open(saved);
        assertEquals(0, ((Spinner) editor.findViewById(R.id.activity)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) editor.findViewById(R.id.confidence)).getSelectedItemPosition());
        assertTrue(((CheckBox) editor.findViewById(R.id.motion_state)).isChecked());
        assertEquals(0, ((SeekBar) editor.findViewById(R.id.disable_delay)).getProgress());
        editor.finish();
        Bundle result = shadowOf(editor).getResultIntent().getBundleExtra(EXTRA_BUNDLE);
        // An invalid saved bundle yields a new id rather than the saved one.
        assertNotEquals(AutomationBundle.getBundleId(saved), AutomationBundle.getBundleId(result));
    }

    @Test
    public void loggingMenuWritesTheLogAndViewLogsShowsItsTail() throws Exception {
        EditActivity editor = open(null);
        Menu menu = menu(editor);
        // View logs is hidden on a fresh start; it shows once logging is on and lines have been
        // written.
        assertFalse(menu.findItem(R.id.view_logs).isVisible());

        // performIdentifierAction runs the same handler as a tap; here it turns logging on and
        // stores LoggingEnabled as true.
        menu.performIdentifierAction(R.id.enable_logging, 0);
        assertTrue(menu.findItem(R.id.enable_logging).isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("LoggingEnabled", false));
        // 100 lines of about 80 characters each come to far more than the 5000 characters the
        // dialog shows.
        for (int i = 0; i < 100; i++) {
            LoggingUtils.info("Reading number " + i + " of a long log, long enough to pass the dialog's limit");
        }
        editor.invalidateOptionsMenu();
        // Idling the main looper lets the menu rebuild asked for by invalidateOptionsMenu run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu(editor).findItem(R.id.view_logs).isVisible());

        menu(editor).performIdentifierAction(R.id.view_logs, 0);
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The dialog shows exactly the last 5000 characters: the newest line is in, the first is
        // cut.
        assertEquals(5000, shown.length());
        assertTrue(shown.contains("Reading number 99 of"));
        assertFalse(shown.contains("Reading number 0 of"));

        menu(editor).performIdentifierAction(R.id.enable_logging, 0);
        // The default here is true, so false proves the second tap stored LoggingEnabled as off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("LoggingEnabled", true));
    }

    @Test
    public void helpEmailCarriesTheLogsAndTheMovementTable() throws Exception {
        // Written before the editor opens; the CSV export below shows it as id 1, type 7
        // (DetectedActivity.WALKING) and confidence 80.
        DatabaseHandler.getInstance(Host.context()).addOrUpdateMovement(new DetectedActivity(DetectedActivity.WALKING, 80));
        EditActivity editor = open(null);
        menu(editor).performIdentifierAction(R.id.enable_logging, 0);
        LoggingUtils.info("Before the help request");

        // The contact item starts a chooser that wraps the email, so the email intent is read from
        // the chooser's EXTRA_INTENT.
        menu(editor).performIdentifierAction(R.id.contact_button, 0);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("<b>App Version: </b>4.0.2"));
        ArrayList<Uri> streams = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        for (Uri stream : streams) {
            names.add(new File(stream.getPath()).getName());
        }
        // List equality checks order: the log comes first and the database export second, which
        // the read of streams.get(1) relies on.
        assertEquals(List.of("log.txt", "movement_database.csv"), names);
        List<String> csv = Files.readAllLines(new File(streams.get(1).getPath()).toPath());
        assertEquals(List.of("id,movementType,movementConfidence", "1,7,80"), csv);
    }

    @Test
    public void aboutOtherAppsAndDelayHelpOpenTheirScreens() {
        EditActivity editor = open(null);
        assertEquals("About Movement", menu(editor).findItem(R.id.about_button).getTitle().toString());
        menu(editor).performIdentifierAction(R.id.about_button, 0);
        Intent about = shadowOf(editor).getNextStartedActivity();
        assertEquals(LibsActivity.class.getName(), about.getComponent().getClassName());
        // Runs AsyncTasks inline on the calling thread, so the about screen loads its library list
        // during setup instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LibsActivity aboutScreen = Robolectric.buildActivity(LibsActivity.class, about).setup().get();
        assertEquals("About Movement", aboutScreen.getSupportActionBar().getTitle());
        RecyclerView libraries = aboutScreen.findViewById(com.mikepenz.aboutlibraries.R.id.cardListView);
        // Idling the main looper delivers whatever the load posted, so the adapter holds more than
        // one library.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(libraries.getAdapter().getItemCount() > 1);

        menu(editor).performIdentifierAction(R.id.synoria_apps_button, 0);
        assertEquals("market://search?q=pub:ExampleDev", shadowOf(editor).getNextStartedActivity().getDataString());
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, so the second tap takes the failure path and shows the toast.
        shadowOf(editor.getApplication()).checkActivities(true);
        menu(editor).performIdentifierAction(R.id.synoria_apps_button, 0);
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());

        // Tapping the delay header opens a dialog whose message is the help_disable_delay string.
        editor.findViewById(R.id.disable_delay_header).performClick();
        String help = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals(editor.getString(R.string.help_disable_delay), help);
    }
}
