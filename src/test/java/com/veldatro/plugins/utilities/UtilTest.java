/*
 * Tests Util's zip, file, serialization, preference and JSON helpers on a temp folder and the
 * Robolectric app's files directory. Most assertions check the fallback value a helper returns for
 * missing, null or wrong-typed input.
 */
package com.veldatro.plugins.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void extractsZipEntriesButNoneOutsideTheFolder() throws Exception {
        File root = Files.createTempDirectory("zip").toFile();
        File zip = new File(root, "bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/level1.txt"));
            out.write("level one".getBytes());
            // An entry named with ../ would land beside the target folder; extraction must skip it
            // and still report success.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("outside".getBytes());
        }
        File target = new File(root, "out");
        assertTrue(Util.extractZipFile(zip.getPath(), target.getPath(), 4));
        assertEquals("level one", Util.readFile(new File(target, "assets/level1.txt").getPath()));
        assertFalse(new File(root, "escaped.txt").exists());
        // A zip file that does not exist makes extraction return false.
        assertFalse(Util.extractZipFile(new File(root, "none.zip").getPath(), target.getPath(), 4));
    }

    @Test
    public void filePreferenceAndJsonHelpersFallBackToDefaults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Util.serializeObject(app, "saved", "object.bin");
        assertEquals("saved", Util.deserializeObject(app, "object.bin"));
        assertNull(Util.deserializeObject(app, "never-written.bin"));
        File file = new File(app.getFilesDir(), "deep/dir/note.txt");
        assertTrue(Util.writeFile(file.getPath(), "a\nb"));
        // readFile drops the line break, so "a\nb" reads back as "ab".
        assertEquals("ab", Util.readFile(file.getPath()));
        Util.deleteDirectory(new File(app.getFilesDir(), "deep").getPath());
        assertFalse(new File(app.getFilesDir(), "deep").exists());
        assertFalse(Util.deleteFile(null));

        Util.putIntInPrefrences(app, "prefs", "level", 7);
        assertEquals(7, Util.getIntFromPrefrences(app, "prefs", "level", 0));
        assertEquals(3, Util.getIntFromPrefrences(app, "prefs", "missing", 3));
        // The key now holds a string, so the float read falls back to its default of 1.5.
        Util.putStringInPrefrences(app, "prefs", "level", "text");
        assertEquals(1.5f, Util.getFloatFromPrefrences(app, "prefs", "level", 1.5f), 0f);

        JSONObject json = new JSONObject("{\"n\":4,\"s\":\"x\"}");
        assertEquals(4, Util.getIntValueFromJson(json, "n"));
        // Reading a string value as an int gives -1, and so does reading a missing key as a
        // double.
        assertEquals(-1, Util.getIntValueFromJson(json, "s"));
        assertEquals(-1.0, Util.getDoubleValueFromJson(json, "missing"), 0);
        assertNull(Util.getStringFromJson(null, "s"));
        assertNull(Util.readValueFromMetaData(app, "no_such_key"));
        assertFalse(Util.isStringValid(null));
        assertFalse(Util.isStringValid(""));
        assertTrue(Util.isStringValid("hello"));
    }
}
