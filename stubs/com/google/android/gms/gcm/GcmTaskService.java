package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' scheduled-task service (play-services-gcm is not served).
 * Google Play services runs a scheduled task by calling onRunTask; here the tests and the start
 * example call it as it would.
 */
public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
