/*
 * Checks that NativeService shows a toast at each lifecycle step: "Timer Start" on create, "Timer
 * Working" on every start command and "Timer End" on destroy.
 */
package com.plugin.nativeandroid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeServiceTest {

    @Test
    public void toastsEachLifecycleStep() {
        ServiceController<NativeService> service = Robolectric.buildService(NativeService.class, new Intent());
        service.create();
        assertEquals("Timer Start", ShadowToast.getTextOfLatestToast());
        // Start ids 1 and 2 give two start commands. With the create toast that makes three toasts
        // before destroy.
        service.startCommand(0, 1);
        assertEquals("Timer Working", ShadowToast.getTextOfLatestToast());
        service.startCommand(0, 2);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Timer Working", ShadowToast.getTextOfLatestToast());
        service.destroy();
        assertEquals("Timer End", ShadowToast.getTextOfLatestToast());
    }
}
