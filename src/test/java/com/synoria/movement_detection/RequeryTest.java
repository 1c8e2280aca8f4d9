/*
 * Checks both ways of asking the host to requery. Each way broadcasts a request that names the
 * editor activity, with its own pass-through message id. requestRequery hands the broadcast to the
 * worker executor, so the test waits for that first; the scheduled service's broadcast is
 * delivered by idling the main looper.
 */
package com.synoria.movement_detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.TaskParams;
import com.synoria.automationcore.receiver.RequeryService;
import com.synoria.automationcore.utility.PluginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequeryTest {
    private static final String EDITOR = "com.synoria.movement_detection.ui.EditActivity";

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked: it must be a request-query action that names the
        // editor.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.twofortyfouram.locale.intent.action.REQUEST_QUERY", last.getAction());
        assertEquals(EDITOR, last.getStringExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY"));
        return last;
    }

    private static int messageId(Intent requery) {
        return requery.getBundleExtra("net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA")
                .getInt("net.dinglisch.android.tasker.extras.PASS_THROUGH_MESSAGE_ID");
    }

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    @Test
    public void requestRequeryAndTheScheduledTaskAskTheHostToQueryTheEditor() throws Exception {
        PluginUtils.requestRequery(0, "test");
        Host.awaitRequeries();
        // PluginUtils keeps each message id it sends.
        int requested = messageId(lastBroadcast());
        assertTrue(PluginUtils.getMessageIds().contains(requested));

        RequeryService service = Robolectric.buildService(RequeryService.class).create().get();
        // 0 is GcmNetworkManager's success result. The task's tag names the editor activity to
        // requery.
        assertEquals(0, service.onRunTask(new TaskParams(EDITOR)));
        shadowOf(Looper.getMainLooper()).idle();
        // Message ids count up from a random start, so the second request carries a different id.
        assertNotEquals(requested, messageId(lastBroadcast()));
    }
}
