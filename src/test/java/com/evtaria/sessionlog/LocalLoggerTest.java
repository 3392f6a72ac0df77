/*
 * Checks that the stored log level decides what LocalLogger.INSTANCE writes to its database. The
 * level is first set through MemoryInfoService.enableLogDB and later through setEnabled, and
 * open() must be called again after each change before writes follow it. Writes land in the
 * background, so rows() polls the logs and httplog tables before reading them.
 */
package com.evtaria.sessionlog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dorvivia.server.IRemoteService;
import com.dorvivia.server.MemoryInfoService;
import com.evtaria.sensor.service.PreferenceReader;
import com.evtaria.sensor.service.SensorServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalLoggerTest {

    /** The rows of a log table once there are `count` of them. */
    private static List<String> rows(String sql, int count) throws Exception {
        // Wraps the query in COUNT(*) so any SELECT can be awaited, polling up to 200 times at 10
        // ms. It then returns the first column of each row, whether or not the count was reached.
        for (int i = 0; i < 200 && DatabaseUtils.longForQuery(LocalLogger.INSTANCE.database, "SELECT COUNT(*) FROM (" + sql + ")", null) < count; i++) {
            Thread.sleep(10);
        }
        List<String> rows = new ArrayList<String>();
        Cursor cursor = LocalLogger.INSTANCE.database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void levelFromPreferencesDecidesWhatIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalLogger log = LocalLogger.INSTANCE;
        log.open(app);
        log.verbose("T", "not stored while disabled");
        // enableLogDB writes loglevel 1. The following open() makes the logger pick up that level.
        IRemoteService.Stub.asInterface(Robolectric.setupService(MemoryInfoService.class).onBind(new Intent())).enableLogDB();
        log.open(app);
        log.verbose("T", "stored");
        log.logHttp("GET /profile -> 200");
        SensorServiceLocator.INSTANCE.init(app);
        // One 201 entry carries text encoded by the shared ValueConverter and another carries
        // plain JSON. All three entries are counted, and both 201 entries produce messages (_201_1
        // and _201_2), so either form of data is accepted.
        String appType = SensorServiceLocator.INSTANCE.getValueConverter().encodeText("{\"appType\":1}");
        assertEquals(3, log.handleServerLog("[{\"type\":101},{\"type\":201,\"data\":\"" + appType + "\"},{\"type\":201,\"data\":\"{\\\"appType\\\":2}\"}]"));
        assertEquals(0, log.handleServerLog("not json"));

        List<String> messages = rows("SELECT message FROM logs WHERE level < 3 AND tag != 'HOO' ORDER BY message", 4);
        assertEquals(1, rows("SELECT message FROM logs WHERE tag = 'HOO'", 1).size());
        assertEquals("[LOG_SERVER_EVENT_101, LOG_SERVER_EVENT_201_1, LOG_SERVER_EVENT_201_2, stored]", messages.toString());
        assertEquals("[GET /profile -> 200]", rows("SELECT log FROM httplog", 1).toString());

        log.setEnabled(app, true);
        // Enabling sets loglevel 4. At that level verbose, HTTP and server-log writes are all
        // refused, and handleServerLog returns 0.
        assertEquals(4, PreferenceReader.readInt(app, "loglevel", 0));
        log.verbose("T", "dropped at release");
        log.logHttp("dropped at release");
        assertEquals(0, log.handleServerLog("[{\"type\":101}]"));
        log.setEnabled(app, false);
        log.open(app);
        // After disabling and reopening, the empty object "{}" still counts, so two entries are
        // reported.
        assertEquals(2, log.handleServerLog("[{\"type\":101},{}]"));
        // Gives any background writes time to land, so the counts below would include rows the
        // level should have blocked.
        Thread.sleep(100);
        assertEquals(5, rows("SELECT message FROM logs WHERE level < 3", 5).size());
        assertEquals(1, rows("SELECT log FROM httplog", 1).size());
    }
}
