/*
 * Reacts to start commands that carry a notification id and, when the intent holds inline-reply
 * results, takes the text under "key_text_reply". A worker thread waits one second and logs that
 * text, then posts a "reply succeeded" notification on the main looper and cancels it two seconds
 * later. The id lives in a field that onStartCommand writes and the worker thread reads later, so
 * the worker uses whatever id the latest command stored.
 */
package com.dallatro.androidtounity

import android.app.NotificationManager
import android.app.RemoteInput
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.util.Log

class NotificationService : Service() {
    /**
     * Used as the id for both notify and cancel, paired with the same tag, so the cancel removes
     * exactly the notification that was posted.
     */
    private var notificationId = 0

    private fun onReply() {
        val notificationManager =
            applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val runner = Handler(mainLooper)


        runner.post {
            val builder = Util.createBaseNotificationBuilder(CApplication.mInstance, notificationId)
            builder.setContentText("回复成功")

            val notification = builder.build()

            // Notifying with a tag and id already on screen replaces that notification instead of
            // adding a second one.
            notificationManager.notify(
                Util.NOTIFICATION_TAG,
                notificationId,
                notification
            )
        }

        // This uses the same main-looper Handler as the notify above, so the cancel comes about
        // two seconds after it.
        runner.postDelayed({
            notificationManager.cancel(Util.NOTIFICATION_TAG, notificationId)
        }, 2000)

    }

    private fun reply(reply: String?) {
        val t = Thread {
            SystemClock.sleep(1000)
            // A null reply throws here on the worker thread, so onReply is never reached.
            Log.e("reply", "reply: ${reply!!}")
            onReply()
        }
        t.start()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("NotificationService", "onStartCommand")
        // Falls back to id 0 when the extra is missing, or the intent is, as on a sticky restart.
        notificationId = intent?.getIntExtra(Util.NOTIFICATION_ID, 0) ?: 0

        val remoteInput = intent?.let { RemoteInput.getResultsFromIntent(it) }
        if (remoteInput != null) {
            reply(remoteInput.getString("key_text_reply"))
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
