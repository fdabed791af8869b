/*
 * Robolectric tests of NotificationService. In the first, a reply typed into a notification's
 * first action reaches the service through the intent that action wraps. The service then replaces
 * the notification's text with a confirmation and later removes the notification. In the second, a
 * sticky restart with a null intent still returns START_STICKY. Notifications are posted and read
 * back through the shadowed NotificationManager under Util.NOTIFICATION_TAG.
 */
package com.dallatro.androidtounity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = CApplication.class)
public class NotificationServiceTest {

    /**
     * Finds the active notification with Util's tag and the given id, and returns null once it has
     * been cancelled; the final assertNull relies on that null.
     */
    private static Notification shown(NotificationManager manager, int id) {
        for (StatusBarNotification n : shadowOf(manager).getActiveNotifications()) {
            if (Util.NOTIFICATION_TAG.equals(n.getTag()) && n.getId() == id) {
                return n.getNotification();
            }
        }
        return null;
    }

    @Test
    public void replyFromTheNotificationIsConfirmedThenCleared() throws Exception {
        Context app = CApplication.mInstance;
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.notify(Util.NOTIFICATION_TAG, 7, Util.createBaseNotificationBuilder(app, 7).setContentText("hi").build());

        // the user types a reply: the action's intent, with the text added, starts NotificationService
        Notification.Action reply = shown(manager, 7).actions[0];
        // The PendingIntent is never sent: the shadow hands back the intent it wraps, so the test
        // can add the reply text and start the service itself.
        Intent intent = shadowOf(reply.actionIntent).getSavedIntent();
        Bundle text = new Bundle();
        text.putCharSequence("key_text_reply", "ok");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), intent, text);
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);

        // The confirmation may arrive on another thread, so this polls for up to 3000 ms, sleeping
        // 50 ms and idling the main looper each round so that work posted to it runs.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end
                && !"回复成功".equals(shown(manager, 7).extras.getString(Notification.EXTRA_TEXT))) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("回复成功", shown(manager, 7).extras.getString(Notification.EXTRA_TEXT));
        // Advancing the paused main looper's clock by 2000 ms runs whatever was posted with a
        // delay up to that, without real waiting; the notification must be gone afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shown(manager, 7));
    }

    @Test
    public void aStickyRestartWithoutAnIntentKeepsTheServiceRunning() {
        // after the system kills the process it starts a sticky service again with no intent
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // A null intent must not throw and must still return START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }
}
