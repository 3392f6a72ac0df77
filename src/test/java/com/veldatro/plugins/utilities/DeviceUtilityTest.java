/*
 * Checks the device and app details DeviceUtility reads, comparing the hashed ids with digests
 * computed here and polling the advertising id until it is no longer the text "null".
 */
package com.veldatro.plugins.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilityTest {

    /**
     * Hex digest of the text's default-charset bytes, zero-padded to length digits. BigInteger
     * drops leading zero bytes, so without the padding an MD5 that begins with a 0 byte would
     * print only 30 digits instead of 32.
     */
    private static String hex(String algorithm, String text, int length) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes());
        return String.format("%0" + length + "x", new BigInteger(1, digest));
    }

    @Test
    public void readsDeviceAndAppDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID makes its MD5 and SHA-1 hashes predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f");
        assertEquals("0a1b2c3d4e5f", DeviceUtility.getAndroidId(app));
        assertEquals(hex("MD5", "0a1b2c3d4e5f", 32), DeviceUtility.getAndroidIdMD5(app));
        assertEquals(hex("SHA-1", "0a1b2c3d4e5f", 40), DeviceUtility.getODIN1(app));
        assertEquals(Build.MANUFACTURER, DeviceUtility.getDeviceManufacturer());
        assertEquals(Build.MODEL, DeviceUtility.getDeviceModel());
        assertEquals("1.0", DeviceUtility.getBuildVersion(app));
        assertEquals("RSW Plugins", DeviceUtility.getApplicationName(app));

        // getAdvertiserId returns the string "null" until the id has been fetched in the
        // background. It is polled up to 100 times, 50 ms apart, with the main looper idled each
        // time.
        String advertiserId = DeviceUtility.getAdvertiserId(app);
        for (int i = 0; i < 100 && advertiserId.equals("null"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            advertiserId = DeviceUtility.getAdvertiserId(app);
        }
        assertNotEquals("null", advertiserId);
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), advertiserId);
    }
}
