package com.evtaria.sensor.service;

import android.content.Context;

import com.evtaria.sessionlog.ValueConverter;

/**
 * Hands out the SDK's shared services. PGAgent.init sets them up; until then there is no converter.
 */
public enum SensorServiceLocator {
    INSTANCE;

    private ValueConverter valueConverter;

    public synchronized void init(Context context) {
        if (valueConverter == null) {
            valueConverter = new ValueConverter(context.getApplicationContext());
        }
    }

    public synchronized ValueConverter getValueConverter() {
        return valueConverter;
    }
}
