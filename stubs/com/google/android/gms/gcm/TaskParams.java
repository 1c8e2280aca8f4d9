package com.google.android.gms.gcm;

/**
 * Stand-in for a scheduled task's parameters (see GcmTaskService): the tag it was scheduled with.
 */
public class TaskParams {
    private final String mTag;

    public TaskParams(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
