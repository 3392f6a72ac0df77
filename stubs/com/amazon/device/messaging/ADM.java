/*
 * Stand-in for Amazon Device Messaging (ADM), a push service that is not rebuilt here. Registering
 * hands out an id kept in the app's preferences and tells the app through the broadcast that its
 * manifest's ADM receiver takes, as the real service does.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("amazon_device_messaging", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return prefs().getString("registration_id", null);
    }

    public void startRegister() {
        String id = "amzn1.adm-registration." + UUID.randomUUID();
        prefs().edit().putString("registration_id", id).commit();
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName()).putExtra("registration_id", id));
    }

    public void startUnregister() {
        String old = getRegistrationId();
        prefs().edit().remove("registration_id").commit();
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName()).putExtra("unregistered", old));
    }
}
