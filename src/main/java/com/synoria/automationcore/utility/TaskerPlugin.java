package com.synoria.automationcore.utility;

import android.content.Intent;
import android.os.Bundle;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The parts of Tasker's extensions to the plug-in protocol that the plug-in uses: the host's
 * capability flags, variables returned from a query, and the pass-through data of a requery.
 */
public class TaskerPlugin {
    private static final String EXTRAS_PREFIX = "net.dinglisch.android.tasker.extras.";
    private static final String EXTRA_HOST_CAPABILITIES = EXTRAS_PREFIX + "HOST_CAPABILITIES";
    private static final String EXTRA_VARIABLES_BUNDLE = EXTRAS_PREFIX + "VARIABLES";
    private static final String EXTRA_PASS_THROUGH_DATA = EXTRAS_PREFIX + "PASS_THROUGH_DATA";
    private static final String PASS_THROUGH_MESSAGE_ID = EXTRAS_PREFIX + "PASS_THROUGH_MESSAGE_ID";

    private static final int CAPABILITY_CONDITION_RETURN_VARIABLES = 4;
    private static final int CAPABILITY_RELEVANT_VARIABLES = 16;

    /**
     * Message ids count up from a random start, so each requery carries a fresh one.
     */
    private static final AtomicInteger sMessageId = new AtomicInteger(new Random().nextInt(Integer.MAX_VALUE / 2));

    public static boolean hostSupportsRelevantVariables(Bundle hostExtras) {
        return hostSupports(hostExtras, CAPABILITY_RELEVANT_VARIABLES);
    }

    /**
     * Puts the variables where the host reads the variables returned by a query.
     */
    public static void addVariableBundle(Bundle resultExtras, Bundle variables) {
        resultExtras.putBundle(EXTRA_VARIABLES_BUNDLE, variables);
    }

    /**
     * False when the host sent no extras or no capability flags.
     */
    private static boolean hostSupports(Bundle hostExtras, int capability) {
        return hostExtras != null && (hostExtras.getInt(EXTRA_HOST_CAPABILITIES, 0) & capability) != 0;
    }

    public static class Condition {
        public static boolean hostSupportsVariableReturn(Bundle hostExtras) {
            return hostSupports(hostExtras, CAPABILITY_CONDITION_RETURN_VARIABLES);
        }
    }

    public static class Event {
        /**
         * Adds a fresh message id to the intent's pass-through data and returns it.
         */
        public static int addPassThroughMessageID(Intent requestQueryIntent) {
            Bundle passThroughData = requestQueryIntent.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
            if (passThroughData == null) {
                passThroughData = new Bundle();
            }
            int messageId = sMessageId.incrementAndGet();
            passThroughData.putInt(PASS_THROUGH_MESSAGE_ID, messageId);
            requestQueryIntent.putExtra(EXTRA_PASS_THROUGH_DATA, passThroughData);
            return messageId;
        }
    }
}
