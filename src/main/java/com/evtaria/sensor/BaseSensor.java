package com.evtaria.sensor;

import android.content.Context;
import android.os.Bundle;

import com.evtaria.api.PGEventListener;
import com.evtaria.api.PGSensorState;

/**
 * Base for all sensors. Subclasses supply lifecycle, type and name, while both processCommand
 * overloads do nothing unless overridden.
 */
public abstract class BaseSensor {
    /** Initialization.*/
    public abstract void init(Context context);
    /** Returns sensor state. **/
    public abstract PGSensorState sensorState(Context context);
    /** Start this sensor. */
    public abstract void start();
    /** Destroy this sensor. */
    public abstract void destroy();
    /** Returns sensor's type. */
    public abstract int getType();
    /** Returns sensor's name. */
    public abstract String getName();
    /** Sensor parsing the commands **/
    public void processCommand(String command, Context context, Bundle bundle, PGEventListener listener) {}
    public void processCommand(String command) {}
}
