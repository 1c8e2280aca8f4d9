package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit type (crash reporting is not served): what Fabric.with registers.
 */
public abstract class Kit {
}
