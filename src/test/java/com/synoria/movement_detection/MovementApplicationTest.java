/*
 * Checks both ways the application's start turns on file logging: a saved preference, and a
 * version name that marks a beta build. Each test starts the app, logs one line, and reads log.txt
 * from the files directory.
 */
package com.synoria.movement_detection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import com.synoria.automationcore.utility.LoggingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MovementApplicationTest {

    private static String startAndLog(Application app) throws Exception {
        // onCreate is called again on the test application, so it reads the preference or version
        // name that was set just before.
        app.onCreate();
        LoggingUtils.info("After the start");
        return Files.readString(new File(app.getFilesDir(), "log.txt").toPath());
    }

    @Test
    public void startWithLoggingSavedOnWritesTheLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LoggingEnabled", true).commit();
        assertTrue(startAndLog(app).contains("INFO - After the start"));
    }

    @Test
    public void betaVersionForcesLogging() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the version name is changed, and nothing in this test sets the logging preference.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.1-Beta2";
        assertTrue(startAndLog(app).contains("INFO - After the start"));
    }
}
