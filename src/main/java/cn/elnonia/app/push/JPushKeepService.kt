/*
 * A started-only service whose whole behaviour is the restart flag it returns.
 */
package cn.elnonia.app.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * 推送保活服务：被拉起后只保持进程存活（被系统杀掉后按 START_STICKY 重建），不提供绑定，自身不做其他事。
 */
class JPushKeepService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    /**
     * Binding is refused.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
