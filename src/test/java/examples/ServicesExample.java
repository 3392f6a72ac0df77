/*
 * Drives two services under Robolectric, with DeviceDataDirectory registered as a shadow.
 * NativeService goes through create, start command and destroy, with the latest toast printed
 * after each step. MemoryInfoService is bound and reached through IRemoteService for its memory
 * usage, log switch and database export.
 */
package examples;

import android.content.Intent;

import com.dorvivia.server.DeviceDataDirectory;
import com.dorvivia.server.IRemoteService;
import com.dorvivia.server.MemoryInfoService;
import com.plugin.nativeandroid.NativeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Start of the two services: Android's part (start, stop, bind) under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDataDirectory.class)
public class ServicesExample {

    @Test
    public void run() throws Exception {
        // buildService only prepares the controller. The lifecycle runs through the calls below in
        // Android's order: create, startCommand, destroy.
        ServiceController<NativeService> nativeService = Robolectric.buildService(NativeService.class, new Intent());
        nativeService.create();
        // ShadowToast gives the text of the most recent toast, or null if none has been shown. If
        // a step shows no toast, the previous text prints again.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Flags 0 and start id 1, as for the first start of a service.
        nativeService.startCommand(0, 1);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        nativeService.destroy();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        MemoryInfoService memoryService = Robolectric.setupService(MemoryInfoService.class);
        // The binder returned by onBind is wrapped in the IRemoteService interface, so the calls
        // below go through the service's own binder.
        IRemoteService remote = IRemoteService.Stub.asInterface(memoryService.onBind(new Intent()));
        System.out.println("memory usage (MB): " + remote.getMemoryUsage());
        remote.enableLogDB();
        // The default of 0 is also printed if enableLogDB wrote no loglevel into PGPrefFile.
        System.out.println("loglevel after enableLogDB: "
                + RuntimeEnvironment.getApplication().getSharedPreferences("PGPrefFile", 0).getInt("loglevel", 0));
        // Creating and closing an empty database makes sure a database named example.db exists
        // before the export asks for it.
        RuntimeEnvironment.getApplication().openOrCreateDatabase("example.db", 0, null).close();
        System.out.println("exported to: " + remote.exportDatabseToSdcard("example.db"));
    }
}
