/*
 * Holds one detected activity, built from a stored type and confidence or from a live detection,
 * and counts as active only while that confidence is above zero.
 */
package com.synoria.movement_detection.data;

import com.google.android.gms.location.DetectedActivity;

/**
 * POJO Class for movement data
 */
public class Movement {
    private DetectedActivity mActivity;

    public Movement(int type, int confidence) {
        mActivity = new DetectedActivity(type, confidence);
    }

    public Movement(DetectedActivity activity) {
        mActivity = activity;
    }

    public DetectedActivity getActivity() {
        return mActivity;
    }

    public void setActivity(DetectedActivity activity) {
        mActivity = activity;
    }

    public boolean getIsActive() {
        // A confidence of 0, which clearAllMovements sets on every row, reads as inactive.
        return mActivity.getConfidence() > 0;
    }
}
