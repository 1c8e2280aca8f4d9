/*
 * For the trial flavor only, checks whether this device has a paid license in a remote Azure
 * Mobile Services table and records the result under "key" in the license preferences. The single
 * instance is built on the first getInstance call. Its constructor skips the lookup when the
 * stored key already equals the device ID; otherwise it opens the table and starts getUserLicense.
 * That task queries in the background, then on the main thread either stores the device ID as the
 * key or calls handleExpired, which writes "expired" and opens DeadTrialActivity. PluginUtils
 * reads the same "expired" value to stop requeries.
 */
package com.synoria.automationcore.utility;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.synoria.automationcore.SynoriaApplication;
import com.synoria.automationcore.R;
import com.synoria.automationcore.data.UserLicense;
import com.synoria.automationcore.ui.DeadTrialActivity;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;

import java.net.MalformedURLException;
import java.util.Date;

public class LicenseUtils {

    private static final String FULL_PACKAGE_NAME = SynoriaApplication.getFullPackageName();

    private MobileServiceTable<UserLicense> mUserLicenseTable;
    private UserLicense mUserLicense;
    private String mDeviceId;

    private LicenseUtils() {

        // Non-trial builds never open a client, so the fields stay null and nothing is queried.
        if (SynoriaApplication.getFlavor().equalsIgnoreCase("trial")) {
            mDeviceId = SynoriaApplication.getDeviceId_2();
            Context context = SynoriaApplication.getAppContext();
            String key = SynoriaApplication.getLicensePreferences().getString("key", "no_license");
            // A key equal to the device ID was written after an earlier successful check, so no
            // network call is made.
            if (!key.equalsIgnoreCase(mDeviceId)) {
                try {
                    MobileServiceClient mobileServiceClient =
                            new MobileServiceClient(context.getString(R.string.azure_service_url),
                                    context.getString(R.string.azure_service_key),
                                    context);

                    mUserLicenseTable = mobileServiceClient.getTable(UserLicense.class);

                    if (mUserLicense == null) {
                        getUserLicense();
                    }

                } catch (MalformedURLException e) {
                    // With a bad service URL no table is created and no license lookup runs.
                    e.printStackTrace();
                }
            }
        }
    }

    public static LicenseUtils getInstance() {
        return LicenseHolder.INSTANCE;
    }

    /**
     * Holder-class idiom: the JVM initialises INSTANCE, and so runs the constructor, once, on the
     * first getInstance call.
     */
    private static class LicenseHolder {
        private static final LicenseUtils INSTANCE = new LicenseUtils();
    }

    private void getUserLicense() {

        if (SynoriaApplication.getFlavor().equalsIgnoreCase("trial")) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {

                    try {

                        // Matches on both device ID and package name; get() blocks this background
                        // thread until the query returns.
                        MobileServiceList<UserLicense> results = mUserLicenseTable.where()
                                .field("deviceidentifier").eq(mDeviceId)
                                .and().field("packagename").eq(FULL_PACKAGE_NAME)
                                .execute().get();

                        // Only the first match is used. Its lastSeen is stamped and written back
                        // before success is reported.
                        if (results != null && results.size() > 0) {
                            mUserLicense = results.get(0);
                            LoggingUtils.info("purchase date: " + mUserLicense.paidDate);
                            mUserLicense.lastSeen = new Date();

                            mUserLicenseTable.update(mUserLicense);

                            return true;
                        }

                    } catch (Exception exception) {
                        // Any failure, including a network error, falls through to false and so
                        // ends in handleExpired.
                        LoggingUtils.error(exception.getMessage(), exception);
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean isLicensedUser) {
                    super.onPostExecute(isLicensedUser);

                    // Runs on the main thread. A row found without a paidDate is handled the same
                    // as no row at all.
                    if (!isLicensedUser) {
                        handleExpired();
                    } else {
                        if (isUnlocked()) {
                            SynoriaApplication.getLicensePreferences().edit().putString("key", mDeviceId).commit();
                        } else {
                            handleExpired();
                        }
                    }
                }
            }.execute();
        }
    }

    private void handleExpired() {
        // prevent user from hitting this code again if expired
        SynoriaApplication.getLicensePreferences().edit().putString("key", "expired").commit();

        Intent intent = new Intent(SynoriaApplication.getAppContext(), DeadTrialActivity.class);
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SynoriaApplication.getAppContext().startActivity(intent);
    }

    private boolean isUnlocked() {
        // Non-trial flavors are always unlocked; a trial build needs a fetched license with a paid
        // date.
        return !SynoriaApplication.getFlavor().equalsIgnoreCase("trial") ||
                (mUserLicense != null && mUserLicense.paidDate != null);
    }

}
