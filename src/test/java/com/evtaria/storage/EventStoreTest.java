/*
 * Exercises the event store at two levels. DatabaseManager.INSTANCE is checked for async inserts,
 * type counts, time-range reads, purging, clearing and file deletion. RecordGateway is checked
 * over a plain in-memory SQLite table, with columns marked for encryption that must be stored
 * unreadable and decoded on read. names() turns a JSON event array into its space-separated names
 * for compact comparisons.
 */
package com.evtaria.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtaria.sessionlog.ValueConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    /**
     * optString yields "" for an event without a name, and trim() removes the trailing space, so
     * an empty array gives "".
     */
    private static String names(String events) throws Exception {
        JSONArray array = new JSONArray(events);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            names.append(array.getJSONObject(i).optString("name")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void storesCountsReadsPurgesAndDeletesEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseManager db = DatabaseManager.INSTANCE;
        assertTrue(db.init(app));
        // Capacity 8 exceeds the five callbacks, so add() never fails for lack of room.
        final BlockingQueue<Object> ids = new ArrayBlockingQueue<Object>(8);
        for (int i = 1; i <= 5; i++) {
            // Events e1 to e4 are type 4 and e5 is type 5, with times 1000 to 5000 ms, one per
            // second.
            JSONObject event = new JSONObject().put("type", i == 5 ? 5 : 4).put("time", i * 1000L).put("name", "e" + i);
            db.insertAsync(event, result -> ids.add(result.get("ret")));
        }
        for (int i = 1; i <= 5; i++) {
            // Each poll waits up to 5 s. The returned row ids must be 1 to 5 in insert order.
            assertEquals(i, ids.poll(5, TimeUnit.SECONDS));
        }
        // A type that is not a number is rejected with -1 rather than stored.
        assertEquals(-1, db.insertEvent("not a type", "{}"));

        assertEquals(4, db.countByType(4));
        assertEquals(1, db.countByType(5));
        // The range 2000 to 4000 returns e2 and e3 but not e4 at 4000, so the start is inclusive
        // and the end exclusive.
        assertEquals("e2 e3", names(db.getRange(2000, 4000).second));
        assertEquals("e3", names(db.getRecord(3).second));
        // At 3500 the latest event at or before that time is e3, at 3000.
        assertEquals("e3", names(db.getLastEvent(3500).second));
        assertTrue(db.hasEntryAt(2000));
        assertFalse(db.hasEntryAt(2500));
        // The first element is a count: exactly one event lies at 5000.
        assertEquals(Integer.valueOf(1), db.getEventAt(5000).first);
        JSONObject summary = new JSONObject(db.getSummary());
        // The summary holds the count, first and last times, and per-type counts under "types",
        // here 5, 1000, 5000, then 4 and 1.
        assertEquals("5 1000 5000 4 1", summary.getInt("count") + " " + summary.getLong("first") + " " + summary.getLong("last")
                + " " + summary.getJSONObject("types").getInt("4") + " " + summary.getJSONObject("types").getInt("5"));

        // Events before 4500 go, but the three newest stay.
        assertEquals(2, db.purgeBefore(4500));
        assertEquals("e3 e4 e5", names(db.getRange(0, Long.MAX_VALUE).second));
        db.clearAll();
        assertFalse(db.hasData());
        // The store's file is expected under the name "null.db". It stays after clearAll() and is
        // removed only by deleteDatabase().
        assertTrue(app.getDatabasePath("null.db").exists());
        db.deleteDatabase(app);
        assertFalse(app.getDatabasePath("null.db").exists());
        // Counting after the file is gone gives 0 rather than failing.
        assertEquals(0, db.countByType(4));
    }

    @Test
    public void encryptedColumnsAreStoredEncryptedAndReadBackDecoded() throws Exception {
        // create(null) gives an in-memory database, so no file is left behind. The encrypted
        // columns are VARCHAR or BLOB, because their stored form is not the plain number.
        SQLiteDatabase sql = SQLiteDatabase.create(null);
        sql.execSQL("CREATE TABLE t(n INTEGER, l LONG, r REAL, s VARCHAR, en VARCHAR, el VARCHAR, er VARCHAR, es VARCHAR, eb BLOB)");
        TableSchema schema = new TableSchema("t",
                new ColumnDef("n", ColumnDef.ColumnType.INTEGER, false), new ColumnDef("l", ColumnDef.ColumnType.LONG, false),
                new ColumnDef("r", ColumnDef.ColumnType.REAL, false), new ColumnDef("s", ColumnDef.ColumnType.VARCHAR, false),
                new ColumnDef("en", ColumnDef.ColumnType.INTEGER, true), new ColumnDef("el", ColumnDef.ColumnType.LONG, true),
                new ColumnDef("er", ColumnDef.ColumnType.REAL, true), new ColumnDef("es", ColumnDef.ColumnType.VARCHAR, true),
                new ColumnDef("eb", ColumnDef.ColumnType.BLOB, true));
        RecordGateway gateway = new RecordGateway(sql, schema, new ValueConverter(RuntimeEnvironment.getApplication()));
        byte[] blob = {1, 2, 3, 4};
        ContentValues values = new ContentValues();
        values.put("n", 7L);
        values.put("l", 8L);
        values.put("r", 1.5);
        values.put("s", "plain");
        values.put("en", 42);
        values.put("el", 43L);
        values.put("er", 2.5);
        values.put("es", "secret text");
        values.put("eb", blob);
        gateway.insert(values).executeInsert();
        // A second row with different text means the query below must select by value rather than
        // take the only row.
        values.put("es", "other text");
        gateway.insert(values).executeInsert();

        Cursor raw = sql.rawQuery("SELECT en, el, er, es, eb FROM t", null);
        raw.moveToFirst();
        String stored = raw.getString(0) + raw.getString(1) + raw.getString(2) + raw.getString(3);
        // The plain values must not appear in the stored text of any encrypted column.
        assertFalse(stored.contains("42") || stored.contains("43") || stored.contains("2.5") || stored.contains("secret"));
        assertFalse(Arrays.equals(blob, raw.getBlob(4)));
        raw.close();

        // The selection names "es" as the column its argument belongs to, and the test expects
        // exactly the matching row back, whose stored value is encrypted.
        RowCursor row = gateway.query(Arrays.asList("n", "l", "r", "s", "en", "el", "er", "es", "eb"), "es = ?",
                Collections.singletonList("es"), Collections.<Object>singletonList("secret text"), null);
        assertTrue(row.moveToFirst());
        // Types follow the column definitions, not the put() calls. "n" was put as 7L but INTEGER
        // reads back as Integer 7, LONG gives Long and REAL gives Double.
        assertEquals(Arrays.<Object>asList(7, 8L, 1.5, "plain", 42, 43L, 2.5, "secret text"), Arrays.asList(row.getValue("n"),
                row.getValue("l"), row.getValue("r"), row.getValue("s"), row.getValue("en"), row.getValue("el"), row.getValue("er"), row.getValue("es")));
        assertArrayEquals(blob, (byte[]) row.getValue("eb"));
        assertFalse(row.moveToNext());
        row.close();
        sql.close();
    }
}
