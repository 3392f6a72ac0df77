/*
 * Stand-in for Amazon Device Messaging's handler base (see ADM.java): a service that turns each ADM
 * intent into a call of the app's message, registration or unregistration method.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra("error")) {
                onRegistrationError(intent.getStringExtra("error"));
            } else if (intent.hasExtra("unregistered")) {
                onUnregistered(intent.getStringExtra("unregistered"));
            } else {
                onRegistered(intent.getStringExtra("registration_id"));
            }
        } else {
            onMessage(intent);
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
