/*
 * Checks session start, resume and timeout through SessionTracker.SessionManager. A real activity
 * is driven through its lifecycle, and the manager sees it through the application's lifecycle
 * callbacks. A 300 ms timeout is set, and two gaps are tested. A 150 ms gap keeps the same session
 * id and reports a resume. A gap of more than 400 ms ends the session and starts one with a new
 * id. The listener records calls in order and keeps the reported duration.
 */
package com.evtaria.sessionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    @Test
    public void startsResumesAndEndsSessionsByTimeout() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // A one-element array lets the anonymous listener store the duration, because a local long
        // captured by it cannot be reassigned.
        final long[] duration = new long[1];
        SessionTracker.SessionManager sessions = new SessionTracker.SessionManager(RuntimeEnvironment.getApplication(), true, new SessionListener() {
            public void onSessionStarted(String id) { calls.add("started " + id); }
            public void onSessionEnded(String id, long ms) { calls.add("ended " + id); duration[0] = ms; }
            public void onSessionResumed(String id) { calls.add("resumed " + id); }
        });
        sessions.setSessionTimeout(300);
        // The activity's own start and stop reach the manager through the lifecycle callbacks.
        org.robolectric.android.controller.ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        String first = sessions.getSessionId();
        Thread.sleep(20);
        activity.pause().stop();
        // 150 ms of looper time is under the 300 ms timeout, so restarting continues the first
        // session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        activity.restart().start();
        assertEquals(first, sessions.getSessionId());
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The real sleep of 400 ms plus 150 ms of looper time exceeds the timeout. The next start
        // is expected to report the end of the old session followed by a new one.
        Thread.sleep(400);
        activity.restart().start();

        assertEquals("[started " + first + ", resumed " + first + ", ended " + first + ", started " + sessions.getSessionId() + "]", calls.toString());
        assertNotEquals(first, sessions.getSessionId());
        assertTrue(duration[0] >= 20);
    }
}
