/*
 * Extends the Android Application class and stores itself in a static field during onCreate.
 * Static helpers then reach a Context through that field and lazily create two shared services:
 * encrypted license preferences and an analytics tracker. Startup reads the saved license key and
 * runs license setup only for the trial flavor when no key is stored. It then starts Crashlytics
 * with a device identifier and turns on debug logging when the user preference is set or the
 * version name contains "beta". The static getters go through mApp, so they can only be used after
 * onCreate has assigned it.
 */
package com.synoria.automationcore;

import android.app.Application;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import ch.qos.logback.classic.Level;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.synoria.automationcore.utility.LicenseUtils;
import com.synoria.automationcore.utility.LoggingUtils;
import com.securepreferences.SecurePreferences;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public abstract class SynoriaApplication extends Application {

    /**
     * Null until onCreate runs; getAppContext and everything built on it dereference this field.
     */
    private static SynoriaApplication mApp;
    private Tracker mTracker;
    private static SecurePreferences mLicensePreferences;

    @SuppressWarnings("SameReturnValue")
    public static String getFlavor() {
        // Returns a fixed flavor name, so the "trial" comparisons in onCreate and getDeviceId_2
        // test against this value.
        return "purchase";
    }

    public static SecurePreferences getLicensePreferences() {
        // Created from the application context on the first call; later calls return the same
        // instance.
        if (mLicensePreferences == null) {
            mLicensePreferences = new SecurePreferences(getAppContext());
        }
        return mLicensePreferences;
    }

    public static String getCorePackageName() {
        return getAppContext().getString(R.string.core_package_name);
    }

    public static String getFullPackageName() {
        return getAppContext().getPackageName();
    }

    public static SynoriaApplication getApplication() {
        return mApp;
    }

    public static Context getAppContext() {
        // Goes through mApp, so a call made before onCreate assigns it throws
        // NullPointerException.
        return getApplication().getBaseContext();
    }

    /**
     * Obtain Analytics Tracker
     *
     * @return ga tracker
     */
    public final synchronized Tracker getTracker() {
        // The method is synchronized, so concurrent first calls build one tracker. The tracking id
        // comes from a string resource.
        if (mTracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(getAppContext());
            mTracker = ga.newTracker(getString(R.string.ga_tracking_id));

        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoggingUtils.debug("Starting app");
        // Must be assigned before getLicensePreferences and getDeviceId_2 below, because both
        // reach the context through mApp.
        mApp = this;

        String savedKey = getLicensePreferences().getString("key", "no_license");
        if (getFlavor().equalsIgnoreCase("trial")) {

            // The license helper is instantiated only when no key was ever stored (the default
            // "no_license" comes back) and that value differs from the device id.
            if (!savedKey.equalsIgnoreCase(getDeviceId_2()) && savedKey.equalsIgnoreCase("no_license")) {
                LicenseUtils.getInstance();
            }
        }

        Fabric.with(this, new Crashlytics());
        // Marks crash reports as non-debug and tags them with getDeviceId_2, which is "n/a" unless
        // the flavor is trial.
        Crashlytics.getInstance().core.setBool(Constants.IS_DEBUG, false);
        Crashlytics.getInstance().core.setUserIdentifier(SynoriaApplication.getDeviceId_2());


        if (forceLogging(this)) {
            enableDebugging();
        }
        boolean loggingEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.LOGGING_ENABLED, false);
        // Either the saved LoggingEnabled preference (default false) or a beta version name sets
        // logback to DEBUG. Either one also turns on loader and fragment manager debug logging.
        if (loggingEnabled || forceLogging(this)) {
            LoggingUtils.configureLogging(Level.DEBUG);
            enableDebugging();
        }


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LoggingUtils.debug("Terminating App");
    }

    private static void enableDebugging() {
        LoaderManager.enableDebugLogging(true);
        FragmentManager.enableDebugLogging(true);
    }

    public static String getFileDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean forceLogging(Context context) {
        String versionName = getVersionName(context);
        // The check ignores case. For example, version name "2.1-Beta3" lowercases to "2.1-beta3",
        // contains "beta", and forces logging.
        return versionName.toLowerCase(Locale.US).contains("beta");
    }

    private static String getVersionName(Context context) {
        String versionName = "Unknown";
        // UnsupportedOperationException leaves the result as "Unknown". Any other failure, such as
        // a missing package, is rethrown wrapped in a RuntimeException.
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (UnsupportedOperationException e) {
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return versionName;
    }

    /**
     * Identify the device
     *
     * @return deviceId/IMEI or serial number on trial builds, otherwise n/a
     */
    public static String getDeviceId_2() {
        String deviceId = "n/a";
        if (getFlavor().equalsIgnoreCase("trial")) {
            TelephonyManager telephonyManager = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            // getDeviceId can return null, for example on a device without telephony; the build
            // serial number is used in that case.
            if (deviceId == null){
                deviceId = Build.SERIAL;
            }
        }

            return deviceId;
    }
}
