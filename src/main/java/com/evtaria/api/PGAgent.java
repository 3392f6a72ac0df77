/*
 * Records analytics events for the host app. init wires the services and creates a session manager
 * whose listener turns session start, resume and end into stored events. Every public recorder
 * builds a JSON event through event() and hands it to DatabaseManager through store(). init must
 * run before the session, sensor and key methods, because they read the static fields it sets.
 * Timed events keep their start time in a shared map between logEvent and endTimedEvent, and
 * getUserProfile fetches a profile on a worker thread and answers on the main thread.
 */
package com.evtaria.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evtaria.sensor.service.SensorServiceLocator;
import com.evtaria.sessionlog.LocalLogger;
import com.evtaria.sessionlog.SessionListener;
import com.evtaria.sessionlog.SessionTracker;
import com.evtaria.storage.DatabaseManager;
import com.veldatro.plugins.utilities.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics SDK's entry point. After init, every session step and logged event is stored as a
 * JSON event in DatabaseManager: {"type", "time", "name", "values", "duration", ...}.
 */
public final class PGAgent {
    /**
     * Codes written to each stored event's "type" field; the store keeps them in its integer type
     * column and counts events by them.
     */
    public static final int TYPE_SESSION_START = 1;
    public static final int TYPE_SESSION_RESUME = 2;
    public static final int TYPE_SESSION_END = 3;
    public static final int TYPE_EVENT = 4;
    public static final int TYPE_TIMED_EVENT_END = 5;
    public static final int TYPE_EXTERNAL_USER_ID = 6;
    public static final int TYPE_FB_TOKEN = 7;

    private static final String SDK_VERSION = "1.0.0";
    private static final String TAG = "PGAgent";

    /**
     * Set only by init and read by the other static methods; before init they are null, so calls
     * such as startSession or getConfiguredSensors throw NullPointerException.
     */
    private static PGSettings settings;
    private static String apiKey;
    private static Application application;
    private static SessionTracker.SessionManager sessions;
    /** Start time (SystemClock.elapsedRealtime) of each running timed event, by name. */
    private static final Map<String, Long> timedEvents = new HashMap<String, Long>();
    /** State set by sensor() for each sensor type. */
    private static final Map<Integer, PGSensorState> sensorStates = new HashMap<Integer, PGSensorState>();

    private PGAgent() {
    }

    public static synchronized void init(Application app, String key, PGSettings pgSettings) {
        application = app;
        apiKey = key;
        settings = pgSettings;
        // Cleared so that a second init does not carry over sensor switches or running timed
        // events from the earlier setup.
        sensorStates.clear();
        timedEvents.clear();
        SensorServiceLocator.INSTANCE.init(app);
        LocalLogger.INSTANCE.open(app);
        DatabaseManager.INSTANCE.init(app);
        // The listener maps each session callback to one stored event that carries the session id,
        // plus the duration when the session ends.
        sessions = new SessionTracker.SessionManager(app, true, new SessionListener() {
            @Override
            public void onSessionStarted(String sessionId) {
                store(event(TYPE_SESSION_START, null, "session", sessionId));
            }

            @Override
            public void onSessionEnded(String sessionId, long sessionDuration) {
                store(event(TYPE_SESSION_END, null, "session", sessionId, "duration", sessionDuration));
            }

            @Override
            public void onSessionResumed(String sessionId) {
                store(event(TYPE_SESSION_RESUME, null, "session", sessionId));
            }
        });
        // pgSettings must not be null, here or later, because sensorState and getConfiguredSensors
        // read it.
        LocalLogger.INSTANCE.info(TAG, "Initialised for source " + pgSettings.sourceType);
    }

    /** A new event of the type, now, with the name and the key, value pairs given (nulls left out). */
    private static JSONObject event(int type, String name, Object... extras) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type).put("time", System.currentTimeMillis()).putOpt("name", name);
            // Extras are read as key, value pairs, so their count must be even; putOpt skips a
            // pair whose value is null. Example: event(TYPE_SESSION_END, null, "session", "s1",
            // "duration", 900L) gives type 3, the current time, session "s1" and duration 900,
            // with no name.
            for (int i = 0; i < extras.length; i += 2) {
                event.putOpt((String) extras[i], extras[i + 1]);
            }
        } catch (JSONException e) {
            // only non-finite numbers are refused
        }
        return event;
    }

    private static void store(JSONObject event) {
        LocalLogger.INSTANCE.verbose(TAG, "Event " + event);
        DatabaseManager.INSTANCE.insertAsync(event, null);
    }

    public static void setInfoLogStatus(Context context, boolean enabled) {
        LocalLogger.INSTANCE.setEnabled(context, enabled);
    }

    public static void startSession(Context context) {
        // The context must be an Activity; anything else fails the cast with ClassCastException.
        sessions.activityStarted((Activity) context);
    }

    public static void endSession(Context context) {
        sessions.activityStopped((Activity) context);
    }

    public static void setContinueSessionMillis(long millis) {
        sessions.setSessionTimeout(millis);
    }

    public static void shareExternalUserId(String externalUserId) {
        store(event(TYPE_EXTERNAL_USER_ID, null, "userId", externalUserId));
    }

    public static void shareFBToken(String accessToken, List<String> permissions) {
        // The permissions list is copied into a JSON array stored under "permissions".
        store(event(TYPE_FB_TOKEN, null, "token", accessToken, "permissions", new JSONArray(permissions)));
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null, false);
    }

    public static void logEvent(String eventName, boolean isTimedEvent) {
        logEvent(eventName, null, isTimedEvent);
    }

    public static void logEvent(String eventName, Map<String, String> values) {
        logEvent(eventName, values, false);
    }

    /** A timed event runs until endTimedEvent with the same name, which stores its duration. */
    public static void logEvent(String eventName, Map<String, String> values, boolean isTimedEvent) {
        if (isTimedEvent) {
            synchronized (timedEvents) {
                // Starting the same name again replaces its start time, so the later call's start
                // is the one measured. The map is locked on itself because these methods are not
                // synchronized on the class.
                timedEvents.put(eventName, SystemClock.elapsedRealtime());
            }
        }
        // "timed" appears only for timed events, and "values" only when a map is given; a call
        // with neither stores just type, time and name.
        store(event(TYPE_EVENT, eventName, "timed", isTimedEvent ? Boolean.TRUE : null,
                "values", values == null ? null : new JSONObject(values)));
    }

    /** Does nothing for a name that has no running timed event. */
    public static void endTimedEvent(String eventName) {
        Long start;
        synchronized (timedEvents) {
            // Removing the start time turns a second endTimedEvent for the same name into a no-op.
            start = timedEvents.remove(eventName);
        }
        if (start != null) {
            // elapsedRealtime is monotonic, so wall-clock changes do not affect the duration; a
            // start of 10000 and an end of 12500 give 2500 ms.
            store(event(TYPE_TIMED_EVENT_END, eventName, "duration", SystemClock.elapsedRealtime() - start));
        }
    }

    public static int getConfiguredSensors() {
        return settings.sensors;
    }

    public static synchronized void sensor(int sensorType, boolean on) {
        sensorStates.put(sensorType, on ? PGSensorState.SENSOR_STATE_ENABLED : PGSensorState.SENSOR_STATE_DISABLED);
    }

    /** NOT_AVAILABLE unless the type's flag is among the configured sensors. */
    public static synchronized PGSensorState sensorState(Context context, int sensorType) {
        // sensorType is a bit flag tested against the configured mask. With sensors 5 (binary
        // 101), type 4 passes and type 2 yields NOT_AVAILABLE.
        if ((settings.sensors & sensorType) == 0) {
            return PGSensorState.SENSOR_STATE_NOT_AVAILABLE;
        }
        PGSensorState state = sensorStates.get(sensorType);
        // A type never switched through sensor() falls back to the app-wide default state from the
        // settings.
        return state != null ? state : settings.appSensorState;
    }

    public static String getSDKVersion(Context context) {
        return SDK_VERSION;
    }

    public static String getAPIKey(Context context) {
        return apiKey;
    }

    /**
     * Loads the profile of the API key's user from the profile server (the evtaria_profile_url
     * setting) off the main thread, and answers on the main thread.
     */
    public static void getUserProfile(final Activity activity, final PGUserProfileCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject profile = null;
                int code;
                String message;
                try {
                    // The base URL comes from a string resource found by name. If none exists,
                    // getIdentifier gives 0 and getString throws, which ends as code -1. A null
                    // key is sent as the text "null".
                    String url = context.getString(context.getResources().getIdentifier("evtaria_profile_url", "string", context.getPackageName()))
                            + "?key=" + URLEncoder.encode(String.valueOf(apiKey), "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    code = connection.getResponseCode();
                    message = connection.getResponseMessage();
                    // Status codes of 400 and above carry their body on the error stream. Either
                    // stream may be null, which reads as an empty body.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String body = in == null ? "" : Util.readDataFromInputStream(in);
                    connection.disconnect();
                    LocalLogger.INSTANCE.logHttp("GET " + url + " -> " + code + " " + body);
                    // Only status 200 yields a profile, with code 0 and no message. Any other
                    // status passes its HTTP code and message with a null profile, and a body that
                    // is not JSON falls into the catch.
                    if (code == HttpURLConnection.HTTP_OK) {
                        profile = new JSONObject(body);
                        code = 0;
                        message = null;
                    }
                } catch (Exception e) {
                    // Any failure, whether network or parse, reports -1 with the exception's text
                    // as the message.
                    code = -1;
                    message = e.toString();
                }
                final JSONObject result = profile;
                final int errorCode = code;
                final String errorMessage = message;
                // Results are copied into finals and posted to the main looper, so the callback
                // always runs on the UI thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUserProfileLoaded(result, errorCode, errorMessage);
                    }
                });
            }
        }).start();
    }
}
