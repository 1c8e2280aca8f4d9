/*
 * Handlers for the plugin's shared menu items. They open the publisher's store listing, toggle
 * logging, show the about screen with library licenses, and set the title of the About item and
 * the visibility of the View Logs item. toggleLogging keeps the item's checked state, the
 * LOGGING_ENABLED preference and the live logback setup in step through LoggingUtils.
 */
package com.synoria.automationcore.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import ch.qos.logback.classic.Level;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.synoria.automationcore.Constants;
import com.synoria.automationcore.SynoriaApplication;
import com.synoria.automationcore.R;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import java.io.File;
import java.util.Locale;

public class NavigationUtils {

    public static void viewSynoriaApps(Context context) {
        // A market: URI is handled by the store app. If no app can handle it, startActivity throws
        // and a toast is shown instead.
        Uri uri = Uri.parse("market://search?q=pub:ExampleDev");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    public static void toggleLogging(Context context, MenuItem item) {

        // When logging is forced on, the tap does nothing, and the item and preference stay
        // unchanged.
        if(SynoriaApplication.forceLogging(context)) {
            return;
        }

        // Flips the item's checked state; the new state is saved to the LOGGING_ENABLED
        // preference and applied right away.
        boolean enableLogging;
        if (!item.isChecked())
            enableLogging = true;
        else
            enableLogging = false;

        item.setChecked(enableLogging);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(Constants.LOGGING_ENABLED, enableLogging).apply();

        // Turning logging on always uses the DEBUG level.
        if (enableLogging)
            LoggingUtils.configureLogging(Level.DEBUG);
        else
            LoggingUtils.disableLogging();
    }

    public static void viewAbout(Context context) {
        // Passes the app's string resource fields so the library can read its definitions from
        // them. The Play Services entry gets its license text from GooglePlayServicesUtil.
        new LibsBuilder()
                .withActivityTitle(getAboutTitle(context))
                .withFields(R.string.class.getFields())
                .withAboutIconShown(true)
                .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                .withAboutVersionShownName(true)
                .withLicenseShown(true)
                .withActivityTheme(R.style.Theme_Synoria)
                .withLibraryModification("GooglePlayServices", Libs.LibraryFields.LICENSE_DESCRIPTION, GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(context))
                .start(context);
    }

    public static void initAboutMenuItem(Context context, Menu menu) {
        // The menu must contain about_button, or findItem returns null.
        MenuItem about = menu.findItem(R.id.about_button);
        about.setTitle(getAboutTitle(context));
    }

    /**
     * The View Logs item shows only when there is a log.txt for its handler to read.
     */
    public static void initViewLogsItem(Context context, Menu menu) {
        MenuItem viewLogs = menu.findItem(R.id.view_logs);
        viewLogs.setVisible(new File(context.getFilesDir(), "log.txt").exists());
    }


    private static String getAboutTitle(Context context) {
        String aboutText = context.getString(R.string.about_button_text);
        // about_button_text is a format string whose placeholder takes the plugin name.
        return String.format(Locale.getDefault(), aboutText, context.getString(R.string.plugin_name));
    }

}
