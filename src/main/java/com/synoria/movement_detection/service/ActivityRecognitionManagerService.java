/*
 * Starts activity recognition by connecting a Play services client and, once it connects,
 * registering a pending intent that delivers updates to ActivityRecognitionIntentService.
 * onHandleIntent acts only while MovementUtils reports that monitoring is off: it clears the
 * in-progress flag and calls setupActivityMonitor, which connects only if Play services are
 * available and no connect is already pending. The connect callback requests updates, which sets
 * the monitoring flag once the request returns without an exception, and then disconnects the
 * client. The static in-progress flag is shared by every instance; a connection failure clears it
 * and the monitoring flag so a later intent can try again.
 */
package com.synoria.movement_detection.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.synoria.automationcore.SynoriaApplication;
import com.synoria.automationcore.utility.LoggingUtils;
import com.synoria.movement_detection.Constants;
import com.synoria.movement_detection.utility.MovementUtils;

/**
 * Intentservice that registers for activity recognition updates.
 */
public class ActivityRecognitionManagerService extends IntentService {
    /**
     * Each instance builds its own client, so its callbacks request updates and disconnect through
     * that client. The pending intent is shared; each constructor call replaces it.
     */
    private GoogleApiClient mActivityRecognitionClient;
    /**
     * True from the connect() call until the connect or failure callback runs, so a second
     * setupActivityMonitor call in between does not connect again.
     */
    private static boolean mInProgress;
    private static PendingIntent mActivityRecognitionPendingIntent;

    public ActivityRecognitionManagerService() {
        super("ActivityRecognitionManagerService");

        mActivityRecognitionClient = new GoogleApiClient.Builder(SynoriaApplication.getAppContext())
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(getConnectionCallbacks())
                .addOnConnectionFailedListener(getConnectionFailureCallback())
                .build();

        // Get a PendingIntent that Location Services issues when client is ready for an activity update
        Intent activityDetectionIntent = new Intent(SynoriaApplication.getAppContext(), ActivityRecognitionIntentService.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused with its extras replaced, so repeated construction keeps a single registration
        // target.
        mActivityRecognitionPendingIntent = PendingIntent.getService(SynoriaApplication.getAppContext(), 0,
                activityDetectionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The base call still queues the intent for onHandleIntent; only the restart mode is
        // changed, asking the system to recreate the service if its process is killed while
        // started.
        return START_STICKY;
    }

    private GoogleApiClient.OnConnectionFailedListener getConnectionFailureCallback() {
        return new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // Clearing both flags lets the next intent pass both the monitoring check in
                // onHandleIntent and the in-progress guard in setupActivityMonitor.
                mInProgress = false;
                MovementUtils.setMonitoringActivity(false);
            }
        };
    }

    private GoogleApiClient.ConnectionCallbacks getConnectionCallbacks() {
        return new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle dataBundle) {
                // requestUpdates checks the connection itself, so this call is harmless if the
                // client has already dropped.
                requestUpdates();

                // The client is disconnected as soon as the request has been issued; a failure
                // here is reported to Crashlytics, not rethrown, so the flag below is still
                // cleared.
                if(mActivityRecognitionClient.isConnected()) {
                    try {
                        mActivityRecognitionClient.disconnect();
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }

                mInProgress = false;
            }

            @Override
            public void onConnectionSuspended(int flag) {
            }
        };
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(null != intent) {
            if(!MovementUtils.isMonitoringActivity()) {
                // Not monitoring yet, start connecting the client
                mInProgress = false;
                setupActivityMonitor();
            }
        }
    }

    public void requestUpdates() {
        try {
            if (mActivityRecognitionClient.isConnected()) {
                // Updates are requested every 30 seconds.
                ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                        mActivityRecognitionClient,
                        Constants.DEFAULT_MONITORING_INTERVAL,
                        mActivityRecognitionPendingIntent);
                // Reached only when the request call returns normally; if it throws, the
                // monitoring flag keeps its previous value.
                MovementUtils.setMonitoringActivity(true);
            }
        } catch(IllegalStateException ex) {
            // An IllegalStateException is only logged as a warning, while any other exception goes
            // to Crashlytics; neither is rethrown.
            LoggingUtils.warn("Activity updates request failed", ex);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    private boolean servicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SynoriaApplication.getAppContext());

        // Any other code, such as missing, disabled or update-required, yields false and blocks
        // connecting.
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            // Google Play services was not available for some reason
            return false;
        }
    }

    public void setupActivityMonitor() {
        if (servicesAvailable() && !mInProgress) {
            // Skipping a client that is already connected or connecting avoids a duplicate
            // connect() and leaves the in-progress flag as it is.
            if(!mActivityRecognitionClient.isConnected() && !mActivityRecognitionClient.isConnecting()) {
                mInProgress = true;
                try {
                    mActivityRecognitionClient.connect();
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        }
    }
}
