package com.dallatro.androidtounity.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UmengNotificationServiceTest {

    @Test
    public void pushMessageReachesOnMessage() throws Exception {
        Intent message = new Intent().putExtra("body", "{\"display_type\":\"custom\",\"body\":{\"custom\":\"hello\"}}");
        Robolectric.buildService(UmengNotificationService.class, message).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 3000;
        boolean received = false;
        while (!received && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMNotificationService")) {
                received |= item.msg.equals("onMessage");
            }
        }
        assertTrue(received);
    }
}
