/*
 * Stand-in for Google Play services' GoogleCloudMessaging, a push service that is not rebuilt here.
 * register hands out a registration id made from the sender and the device and keeps it in the
 * app's preferences; unregister drops it; getMessageType reads the type from the received intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("google_cloud_messaging", Context.MODE_PRIVATE);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = String.join(",", senderIds) + "/" + device + "/" + context.getPackageName();
        String id = "APA91" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        prefs().edit().putString("registration_id", id).commit();
        return id;
    }

    public void unregister() throws IOException {
        if (prefs().getString("registration_id", null) == null) {
            throw new IOException("NOT_REGISTERED");
        }
        prefs().edit().remove("registration_id").commit();
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
