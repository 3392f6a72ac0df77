/*
 * Checks the bound memory service through its remote interface, building a fresh service and
 * binder for each call through bind(). Three behaviours are covered: the native heap figure it
 * reports, the log level it writes to preferences, and the database export. The export test runs
 * under the DeviceDataDirectory shadow, so the service finds the app's databases under
 * Environment.getDataDirectory() as it would on a device.
 */
package com.dorvivia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Debug;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDataDirectory.class)
public class MemoryInfoServiceTest {

    /**
     * Robolectric creates the service, and asInterface wraps the IBinder from onBind, so calls go
     * through the same interface a client process would use.
     */
    private IRemoteService bind() {
        MemoryInfoService service = Robolectric.setupService(MemoryInfoService.class);
        return IRemoteService.Stub.asInterface(service.onBind(new Intent()));
    }

    @Test
    public void reportsNativeHeapInMegabytes() throws Exception {
        // Other threads allocate meanwhile, so the two reads agree in megabytes, not to the byte.
        assertEquals(Debug.getNativeHeapAllocatedSize() / 1048576.0, bind().getMemoryUsage(), 32);
    }

    @Test
    public void enableLogDbStoresLogLevelOne() throws Exception {
        bind().enableLogDB();
        Context app = RuntimeEnvironment.getApplication();
        // The default of 0 makes the test fail if the key was never written, since 1 is expected.
        assertEquals(1, app.getSharedPreferences("PGPrefFile", 0).getInt("loglevel", 0));
    }

    @Test
    public void exportsDatabasesToExternalStorage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two databases are created so the test can see whether the export copies more than the
        // one it names.
        SQLiteDatabase events = app.openOrCreateDatabase("events.db", 0, null);
        events.execSQL("CREATE TABLE t(v TEXT)");
        events.close();
        SQLiteDatabase logs = app.openOrCreateDatabase("logs", 0, null);
        logs.execSQL("CREATE TABLE logs(v TEXT)");
        logs.close();

        // Only "logs" is requested. The expected result is the path of its copy: the database name
        // plus ".sqlite", in a folder named com_jumpgames_rswJJ.
        String target = bind().exportDatabseToSdcard("logs");

        File copy = new File(target);
        assertEquals("logs.sqlite", copy.getName());
        assertTrue(Arrays.equals(Files.readAllBytes(app.getDatabasePath("logs").toPath()), Files.readAllBytes(copy.toPath())));
        assertEquals("com_jumpgames_rswJJ", copy.getParentFile().getName());
        // The folder must hold exactly two copies, events.sqlite and logs.sqlite. So the
        // "events.db" database is copied too, with its ".db" suffix replaced. Sorting makes the
        // check independent of list() order.
        String[] copies = copy.getParentFile().list();
        Arrays.sort(copies);
        assertEquals("[events.sqlite, logs.sqlite]", Arrays.toString(copies));
    }
}
