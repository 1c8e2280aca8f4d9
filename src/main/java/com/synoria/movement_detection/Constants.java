package com.synoria.movement_detection;

/**
 * Extends the core constants, so both sets resolve through this class. The 30000 ms interval is 30
 * seconds.
 */
public class Constants extends com.synoria.automationcore.Constants {
    /**
     * Client must request location updates to determine if this condition should be met.
     * Interval constant in milliseconds
     */
    public static final long DEFAULT_MONITORING_INTERVAL = 30000;

    /**
     * If not otherwise specified, this is the default confidence level we require to mark an activity as 'current'
     */
    public static final int DEFAULT_DESIRED_CONFIDENCE = 65;
}
