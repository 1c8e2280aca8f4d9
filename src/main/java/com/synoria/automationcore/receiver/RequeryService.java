/*
 * A GCM task service. When a scheduled task runs, it broadcasts the host's request-query intent so
 * the host queries the plugin condition again. Each run adds a pass-through message id to the
 * intent through TaskerPlugin and records that id in a static list shared by all instances.
 */
package com.synoria.automationcore.receiver;

import android.content.Intent;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.synoria.automationcore.SynoriaApplication;
import com.synoria.automationcore.utility.LoggingUtils;
import com.synoria.automationcore.utility.TaskerPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles requery requests
 */
public class RequeryService extends GcmTaskService {

    /**
     * Only changed through the synchronized addMessageId, which adds one entry per task run.
     */
    private static final List<Integer> mMessageIds = new ArrayList<>();


    @Override
    public int onRunTask(TaskParams taskParams) {
        LoggingUtils.debug("Requerying: " + taskParams.getTag());
        // The task tag is passed unchanged as the activity class name extra, so scheduling must
        // use the value the host expects there.
        String extraClass = taskParams.getTag();
        Intent requeryIntent = new Intent(com.twofortyfouram.locale.api.Intent.ACTION_REQUEST_QUERY)
                .putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_STRING_ACTIVITY_CLASS_NAME, extraClass);
        int messageID = TaskerPlugin.Event.addPassThroughMessageID(requeryIntent);
        addMessageId(messageID);
        // Sent through the application context, so it relies on SynoriaApplication.onCreate having
        // set the static instance.
        SynoriaApplication.getAppContext().sendBroadcast(requeryIntent);

        // Returns 0, the GcmNetworkManager success result, so the task is not retried.
        return 0;
    }

    private static synchronized void addMessageId(int messageID) {
        mMessageIds.add(messageID);
    }

}
