/*
 * Keeps SDK events in one SQLite table and serves inserts, time-based reads, counts, pruning and a
 * summary. open must run first: it makes the value converter available and builds the
 * RecordGateway. Inserts and event reads go through the gateway, while counts, deletes and the
 * summary query the database directly on the plain type and time columns. Reads funnel through
 * select, which parses each row's data into a JSON object tagged with its id. Most methods are
 * synchronized on the store, so one store can be shared between threads.
 */
package com.evtaria.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import com.evtaria.sensor.service.SensorServiceLocator;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's event store: one "events" table of type, time and the event's JSON body, the body kept
 * encrypted. Reads that return events give a pair of their count and a JSON array of the bodies,
 * each with its row id as "id", oldest first unless said otherwise.
 */
final class SqliteStore {
    /**
     * Must match the table created in onCreate; the gateway uses it to learn each column's type.
     */
    static final TableSchema EVENTS = new TableSchema("events",
            new ColumnDef("_id", ColumnDef.ColumnType.INTEGER, false),
            new ColumnDef("type", ColumnDef.ColumnType.INTEGER, false),
            new ColumnDef("time", ColumnDef.ColumnType.LONG, false),
            new ColumnDef("data", ColumnDef.ColumnType.VARCHAR, true));
    private static final List<String> COLUMNS = Arrays.asList("_id", "type", "time", "data");
    /**
     * Rows with equal times are ordered by row id, so events stored in the same millisecond keep
     * their insert order.
     */
    private static final String ORDER = "time, _id";

    private final Context context;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;
    private RecordGateway gateway;

    SqliteStore(Context context, String name) {
        this.context = context;
        // onUpgrade does nothing, so raising the version alone would leave an existing table
        // unchanged.
        helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps row ids rising and never reuses the ids of deleted rows,
                // even after clearAll.
                db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, time LONG, data VARCHAR)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    synchronized boolean open() {
        try {
            // The locator is initialised here as well, so getValueConverter is not null even if
            // the store opens before PGAgent.init.
            SensorServiceLocator.INSTANCE.init(context);
            db = helper.getWritableDatabase();
            gateway = new RecordGateway(db, EVENTS, SensorServiceLocator.INSTANCE.getValueConverter());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    synchronized void close() {
        helper.close();
        db = null;
    }

    /** Stores a packet of the given numeric type now; returns its row id, or -1. */
    int insertEvent(String packetType, String packet) {
        try {
            // The type arrives as text and must parse as an integer: "4" stores type 4, while
            // "abc" stores nothing and returns -1. The stored time is always the insert time.
            return insert(Integer.parseInt(packetType), System.currentTimeMillis(), packet);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Stores an event object by its "type" and "time" (now when absent); returns its row id, or -1. */
    Integer insertJson(JSONObject object) {
        // A missing "type" is stored as 0. The event's own "time" wins over the current time, so
        // events built by PGAgent keep their creation time.
        return insert(object.optInt("type"), object.optLong("time", System.currentTimeMillis()), object.toString());
    }

    private synchronized int insert(int type, long time, String data) {
        ContentValues values = new ContentValues();
        values.put("type", (long) type);
        values.put("time", time);
        values.put("data", data);
        try {
            // The statement is closed in the finally block even when executeInsert throws. Any
            // error yields -1, and the row id is narrowed to int.
            SQLiteStatement statement = gateway.insert(values);
            try {
                return (int) statement.executeInsert();
            } finally {
                statement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private synchronized Pair<Integer, String> select(String where, List<String> filterColumns,
            List<Object> filterValues, String order, String limit) {
        JSONArray events = new JSONArray();
        try {
            RowCursor cursor = gateway.query(COLUMNS, where, filterColumns, filterValues, order, limit);
            try {
                for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                    // Each body is parsed back into JSON and given its row id under "id". A row
                    // that fails to parse stops the loop, and the events read before it are still
                    // returned.
                    events.put(new JSONObject((String) cursor.getValue("data")).put("id", cursor.getValue("_id")));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count is the array's length, so it always matches the JSON; an error before any row
        // gives (0, "[]").
        return new Pair<Integer, String>(events.length(), events.toString());
    }

    /** Events with start &lt;= time &lt; end. */
    Pair<Integer, String> getRange(long start, long end) {
        // The range is half-open: with start 1000 and end 2000, events at 1000 and 1999 are
        // included and one at 2000 is not.
        return select("time >= ? AND time < ?", Arrays.asList("time", "time"), Arrays.<Object>asList(start, end), ORDER, "0");
    }

    Pair<Integer, String> getRecord(int id) {
        return select("_id = ?", Arrays.asList("_id"), Arrays.<Object>asList(id), ORDER, "0");
    }

    /** The last `count` events before the given time, newest first. */
    Pair<Integer, String> getLastEvent(long before, int count) {
        // count is passed as the row limit, and the order is reversed so the newest events come
        // first.
        return select("time < ?", Arrays.asList("time"), Arrays.<Object>asList(before), "time DESC, _id DESC", String.valueOf(count));
    }

    Pair<Integer, String> getEventAt(long at) {
        return select("time = ?", Arrays.asList("time"), Arrays.<Object>asList(at), ORDER, "0");
    }

    boolean hasEntryAt(long at) {
        // True when at least one event has exactly this millisecond time.
        return getEventAt(at).first > 0;
    }

    synchronized int count() {
        return (int) DatabaseUtils.queryNumEntries(db, "events");
    }

    synchronized int countByType(int type) {
        return (int) DatabaseUtils.queryNumEntries(db, "events", "type = ?", new String[] {String.valueOf(type)});
    }

    /** Deletes the events older than the given time, but never the `keep` newest events. */
    synchronized int deleteBefore(long timestamp, int keep) {
        // Example: with 15 events, 12 older than the timestamp and keep set to 10, the 10 newest
        // include 7 of the old ones, so 5 rows are deleted and 5 is returned.
        return db.delete("events", "time < ? AND _id NOT IN (SELECT _id FROM events ORDER BY time DESC, _id DESC LIMIT ?)",
                new String[] {String.valueOf(timestamp), String.valueOf(keep)});
    }

    /** {"count": n, "first": time, "last": time, "types": {type: n, ...}} of all stored events. */
    synchronized String getSummary() {
        try {
            JSONObject types = new JSONObject();
            JSONObject summary = new JSONObject().put("count", count()).put("types", types);
            // The query gives one row per type, and first and last are folded across those rows
            // starting from MAX and MIN defaults. On an empty table there are no rows, so the
            // summary has count 0, empty types and no first or last.
            Cursor cursor = db.rawQuery("SELECT type, COUNT(*), MIN(time), MAX(time) FROM events GROUP BY type", null);
            try {
                while (cursor.moveToNext()) {
                    // Type keys become strings because JSON object names are text.
                    types.put(cursor.getString(0), cursor.getInt(1));
                    summary.put("first", Math.min(summary.optLong("first", Long.MAX_VALUE), cursor.getLong(2)));
                    summary.put("last", Math.max(summary.optLong("last", Long.MIN_VALUE), cursor.getLong(3)));
                }
            } finally {
                cursor.close();
            }
            return summary.toString();
        } catch (Exception e) {
            // Any failure returns null rather than a partial summary.
            return null;
        }
    }

    synchronized void clearAll() {
        // Removes every row but keeps the table.
        db.delete("events", null, null);
    }
}
