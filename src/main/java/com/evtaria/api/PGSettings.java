package com.evtaria.api;

/**
 * Settings handed to PGAgent.init: the configured sensor types as bit flags, the caller's source
 * and the state every configured sensor starts in.
 */
public final class PGSettings {
    private static final PGSettings INSTANCE = new PGSettings();

    public int sensors;
    public PGSourceType sourceType;
    public PGSensorState appSensorState = PGSensorState.SENSOR_STATE_DISABLED;

    private PGSettings() {
    }

    public static PGSettings getInstance() {
        return INSTANCE;
    }
}
