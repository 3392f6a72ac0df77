/*
 * Enum singleton that owns at most one SqliteStore, opened from a file named by the stored
 * "username" preference plus ".db". While the store is null (before init, after a failed open or
 * after close), the synchronized accessors return 0, null or false instead of failing. insertAsync
 * runs inserts on the executor that init creates, so init must be called first. The task takes the
 * same lock as close() before it touches the store.
 */
package com.evtaria.storage;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.evtaria.sensor.service.PreferenceReader;

/*
Singleton Db Manager:
- Manage access to the store
*/
public enum DatabaseManager {
    INSTANCE;  // our only instance!

    private static final String TAG = DatabaseManager.class.getSimpleName();   
    private SqliteStore store = null;  
    private ScheduledExecutorService executor;

    public interface ResultCallback {
        public void onResult(HashMap<String, Object> result);
      }

    /**
     * An existing store is reused and reopened. A failed open drops it, so the next call builds a
     * new SqliteStore. A null context returns false and leaves the store as it is.
     */
    private synchronized boolean openStore(Context context) {
        if (context == null) 
                    return false;
                
        String username = PreferenceReader.getString(context, "username");
        String sqfName = username + ".db";
            
        if (store == null) 
            store = new SqliteStore(context.getApplicationContext(), sqfName);  
 
        boolean ret = false;
        ret = store.open();
        if (!ret) 
            store = null;  // re-init if open failed            
        return ret;  
    }
    
    public synchronized int countByType(int type) {
        return (store != null)?store.countByType(type):0;
    }

    public synchronized int purgeBefore(long timestamp) {
        return (store != null)?store.deleteBefore(timestamp, 3):0;
    }

    public synchronized int insertEvent(String packetType, String packet) {
        return (store != null)?store.insertEvent(packetType, packet):0;
    }

    public synchronized Pair<Integer, String> getRange(long start, long end) {
        return (store != null)?store.getRange(start, end):null;
    }

    public synchronized void close() {
        if (store != null) {
            store.close();
            store = null; // so that next open forces instantiation
        }
            
    }

    public synchronized void insertAsync(JSONObject object, ResultCallback callback) {

    Runnable task = new Runnable() {
        @Override
        public void run() {
            // -1 stays the reported result when no store is open at the moment the task runs, so
            // callers can tell a skipped insert from a real id.
            Integer insertId = -1;
            // Locked like close(), so the store cannot be closed between the check and the insert.
            synchronized (DatabaseManager.this) {
                if (store != null) {
                    insertId = store.insertJson(object);
                }
            }
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("ret", insertId);
            // The callback runs on the executor thread after the lock has been released, so it can
            // call back into this manager without deadlocking.
            if (callback != null) {
                callback.onResult(result);
            }
        }
     };
     // With a zero delay and a single worker thread, queued inserts run one at a time in the order
     // they were submitted.
     executor.schedule(task, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * The executor is created before the store opens. The result is whatever openStore returns, so
     * false means inserts will report -1 until a later init succeeds.
     */
    public boolean init(Context context) {
        executor = Executors.newScheduledThreadPool(1); 
        return this.openStore(context);
    }

    public synchronized Pair<Integer, String> getRecord(int id) {
        return (store != null)?store.getRecord(id):null;
    }

    /**
     * close() runs first so no open connection is left holding the file when it is deleted.
     */
    public void deleteDatabase(Context context) {
        // first close db
        close();
        // then delete db file, named as openStore names it
        context.deleteDatabase(PreferenceReader.getString(context, "username") + ".db");
    }

    /**
     * True only when a store is open and count() finds at least one row.
     */
    public synchronized boolean hasData() {
        return (store != null) && (store.count() > 0);
    }

    public synchronized boolean hasEntryAt(long start) {
        return (store != null) && (store.hasEntryAt(start));
    }

    public synchronized Pair<Integer, String> getLastEvent(long before) {
        return (store != null)? store.getLastEvent(before, 1):null;
    }

    public synchronized String getSummary() {
        return (store != null)? store.getSummary():null;
    }

    public synchronized Pair<Integer, String> getEventAt(long at) {
        return (store != null)? store.getEventAt(at):null;
    }

    public synchronized void clearAll() {
        if (store != null)
            store.clearAll();
    }

}
