package com.dorvivia.server;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test host: Robolectric keeps an app's databases outside the device's /data tree; this gives
 * Environment.getDataDirectory a folder whose data/&lt;package&gt; is the app's data folder, as on a device.
 */
@Implements(Environment.class)
public class DeviceDataDirectory extends ShadowEnvironment {
    @Implementation
    protected static File getDataDirectory() throws IOException {
        File appData = RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile().getParentFile();
        File root = Files.createTempDirectory("device-data").toFile();
        File link = new File(root, "data/" + RuntimeEnvironment.getApplication().getPackageName());
        link.getParentFile().mkdirs();
        Files.createSymbolicLink(link.toPath(), appData.toPath());
        return root;
    }
}
