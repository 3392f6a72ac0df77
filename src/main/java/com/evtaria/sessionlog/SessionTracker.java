package com.evtaria.sessionlog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * Forwards activity start and stop callbacks to a SessionManager.
 */
public final class SessionTracker implements Application.ActivityLifecycleCallbacks {

    public static final class SessionManager {

        private SharedPreferences prefs;
        // The session timeout in milliseconds
        private long sessionTimeout;
        // Whether the functionality is enabled
        public boolean enabled = false;
        // Reference to the application
        private Application application;
        private SessionListener listener;

        /**
         * Tracks a session by the activity startings and stoppings. A session ends when all activities have stopped and
         * the timeout has already passed
         *
         * @param app      Reference to the application
         * @param forceNew Whether session tracking is enabled
         * @param listener callback that will be called on session start, end and resume
         */
        public SessionManager(Application app, boolean forceNew, SessionListener listener) {
            this.listener = listener;
            // Default timeout of 10 seconds.
            this.sessionTimeout = 10000l;
            application = app;
            prefs = application.getSharedPreferences("sessions", Context.MODE_PRIVATE);
            enabled = false;

            // Tracking turns on only when forceNew is true and the API level is 14 or higher,
            // where lifecycle callbacks exist. Otherwise no callbacks are registered.
            if (forceNew)
                enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

            activities = new ArrayList<Context>();

            // Initialize the tracker
            if (enabled) {
                new SessionTracker(application, this);
            }
        }

        // The last session id
        public final String getSessionId() {
            return prefs.getString("session_id", null);
        }

        private String logTag = "PG_Session";
        ArrayList<Context> activities;

        /**
         * Set the session timeout. If an activity is stopped and started with in the timeout period the same session
         * continues
         *
         * @param timeout Timeout in milliseconds
         */
        public final void setSessionTimeout(long timeout) {
            sessionTimeout = timeout;
        }

        /**
         * Session decisions happen only when the first activity starts. Example: start 1000, end
         * 61000, return at 75000 with a 10000 timeout. The gap 14000 exceeds the timeout, so the
         * old session is reported ended with duration 60000 and a new one starts. A gap within the
         * timeout resumes the stored id.
         */
        public final void activityStarted(Activity act) {
            if (activities.size() == 0) {
                // There are no active activities
                long sessionEnd = prefs.getLong("end_time", 0);
                boolean continueSession = false;
                if (sessionEnd != 0) {
                    long sessionStart = prefs.getLong("start_time", 0);
                    if (sessionStart != 0) {
                        // Already finished a session, check
                        // timeout
                        long now = Calendar.getInstance().getTimeInMillis();
                        if (now - sessionEnd > sessionTimeout) {
                            // Invalidate the old end
                            prefs.edit().putLong("end_time", 0).commit();
                            String sessionId = prefs.getString("session_id", null);
                            if (sessionId == null) {
                                sessionId = UUID.randomUUID().toString();
                            }
                            // With no stored id, a random one is reported for the ended session.
                            listener.onSessionEnded(sessionId, sessionEnd - sessionStart);

                        } else {
                            continueSession = true;

                        }
                    }
                }

                if (!continueSession) {
                    long now = Calendar.getInstance().getTimeInMillis();
                    prefs.edit().putLong("start_time", now).commit();
                    prefs.edit().putLong("end_time", 0).commit();
                    String newSessionId = UUID.randomUUID().toString();
                    prefs.edit().putString("session_id", newSessionId).commit();
                    listener.onSessionStarted(newSessionId);

                } else {
                    String sessionId = prefs.getString("session_id", null);
                    if (sessionId == null) {
                        LocalLogger.INSTANCE.error(logTag, "Session Id is missing, creating new one");
                        sessionId = UUID.randomUUID().toString();
                        prefs.edit().putString("session_id", sessionId).commit();
                    }
                    listener.onSessionResumed(sessionId);
                }

            }

            // An activity is counted once, so repeated starts need a single stop.
            if (!activities.contains(act)) {
                activities.add(act);
            }
        }

        public final void markSessionEnd() {
            long now = Calendar.getInstance().getTimeInMillis();
            prefs.edit().putLong("end_time", now).commit();
        }

        /**
         * Removal runs 100 ms later on the main thread. If another activity starts in between, the
         * list is not empty and no end is stamped.
         */
        public final void activityStopped(Activity act) {
            // do the end-detection after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRemovalTask(this, act), 100);
        }

        /**
         * The next activity start measures the timeout from this moment.
         */
        public final void clearActivitiesAndEnd() {
            activities.clear();
            markSessionEnd();
        }

    }

    private SessionManager sessions;

    SessionTracker(Application application, SessionManager sessions) {
        this.sessions = sessions;
        if (application == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;

        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(final Activity act) {
        sessions.activityStopped(act);

    }

    @Override
    public void onActivityResumed(final Activity act) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(final Activity act) {
        sessions.activityStarted(act);

    }

}
