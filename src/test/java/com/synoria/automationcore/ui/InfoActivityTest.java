/*
 * Covers the info screen in two cases, and Robolectric's shadow package manager decides which case
 * the activity sees. With no launcher activity registered for the host's package, the screen
 * stays, and each button and menu item is checked by the intent it starts. With one registered,
 * the activity starts the host instead of showing its content.
 */
package com.synoria.automationcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.mikepenz.aboutlibraries.ui.LibsActivity;
import com.synoria.automationcore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void withNoHostItShowsTheInfoScreenAndItsStoreButtonsAndMenu() {
        // setup() takes the activity through create, start, resume and visible, so the views and
        // the toolbar's menu exist before anything is clicked.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        Toolbar toolbar = info.findViewById(R.id.toolbar);
        assertEquals("Movement Detection", toolbar.getTitle());
        assertEquals(info.getString(R.string.info_description, "Movement Detection"),
                ((TextView) info.findViewById(R.id.info_description)).getText().toString());

        // Each store button opens the host's store page. getNextStartedActivity consumes intents
        // in order, so each check reads the intent from the click just before it.
        info.findViewById(R.id.locale_store_listing).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.twofortyfouram.locale",
                shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.tasker_store_listing).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=net.dinglisch.android.taskerm",
                shadowOf(info).getNextStartedActivity().getDataString());

        Menu menu = toolbar.getMenu();
        // Menu actions are fired by item id on the toolbar's menu, with no view to click.
        menu.performIdentifierAction(R.id.contact_button, 0);
        // As on the trial screen, contact wraps the e-mail in a chooser.
        Intent email = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Help request for Movement Detection", email.getStringExtra(Intent.EXTRA_SUBJECT));
        menu.performIdentifierAction(R.id.about_button, 0);
        assertEquals(LibsActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.synoria_apps_button, 0);
        assertEquals("market://search?q=pub:ExampleDev", shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void withLocaleInstalledItOpensLocale() {
        ResolveInfo locale = new ResolveInfo();
        locale.activityInfo = new ActivityInfo();
        locale.activityInfo.packageName = "com.twofortyfouram.locale";
        locale.activityInfo.name = "com.twofortyfouram.locale.ui.Main";
        // Registers a launcher activity for the host's package, so a launcher query restricted to
        // that package finds it when the activity starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(locale.activityInfo.packageName), locale);

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals("com.twofortyfouram.locale", started.getComponent().getPackageName());
        // The host is started in a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the host is opened, the info content is not shown.
        assertNull(info.findViewById(R.id.info_description));
    }
}
