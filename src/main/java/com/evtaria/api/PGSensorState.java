package com.evtaria.api;

/**
 * State of one sensor type: not configured for the app, or configured and switched off or on.
 */
public enum PGSensorState {
    SENSOR_STATE_NOT_AVAILABLE,
    SENSOR_STATE_DISABLED,
    SENSOR_STATE_ENABLED
}
