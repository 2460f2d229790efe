package com.galnolix.armrtc.v2

import android.app.ActivityManager

object PlatFormUtil {
    /**
     * True while this app's process is the one in the foreground, so a recovered stream is shown to
     * the same user session that started it.
     */
    fun isSameConference(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }
}
