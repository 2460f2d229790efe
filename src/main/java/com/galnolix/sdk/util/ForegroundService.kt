/*
 * Android service that, on the start action, posts a low-importance notification and promotes
 * itself to the foreground, and on the stop action removes that notification and stops itself.
 * onStartCommand routes by intent action; an unknown action does nothing but still returns
 * START_STICKY. onDestroy repeats the stop steps so the notification is removed however the
 * service ends.
 */
package com.galnolix.sdk.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat

/*
 * 前台服务
 */
class ForegroundService: Service() {

    companion object {
        private const val CHANNEL_ID = "ForegroundServiceChannel"
        private const val NOTIFICATION_ID = 1
        const val ACTION_START = "start"
        const val ACTION_STOP = "stop"
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForegroundAndSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY lets the system recreate the service after killing it; a restart like that
        // delivers a null intent, which lands in START_NOT_STICKY.
        return if (intent != null && intent.action != null) {
            when (intent.action) {
                ACTION_START -> {
                    startForegroundNotification()
                }
                ACTION_STOP -> {
                    stopForegroundAndSelf()
                }
            }
            START_STICKY
        } else START_NOT_STICKY
    }

    private fun startForegroundNotification() {
        //通知栏
        createNotificationChannel()
        val notification = buildNotification()
        // Reusing the fixed NOTIFICATION_ID means a repeated start replaces the existing
        // notification instead of adding a second one.
        startForeground(NOTIFICATION_ID, notification)
    }

    private fun createNotificationChannel() {
        // Creating a channel with an id that already exists does not add a second channel, so
        // repeated starts share one.
        val serviceChannel = NotificationChannel(CHANNEL_ID, "Foreground Service Channel", NotificationManager.IMPORTANCE_LOW)
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(serviceChannel)
    }

    private fun buildNotification(): Notification {
        var notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Remote Device")
            .setContentText("Remote Device")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
        return notification.build()
    }

    private fun stopForegroundAndSelf() {
        stopForeground(true) // 移除通知
        stopSelf()
    }

}
