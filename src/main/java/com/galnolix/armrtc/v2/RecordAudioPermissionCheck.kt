package com.galnolix.armrtc.v2

import android.content.Context
import android.content.pm.PackageManager

// ====================================================================
// Permission getter 内部 helper class
// ====================================================================

/**
 * 麦克风 permission getter. 底层 `checkCallingOrSelfPermission` 封装的 boolean 查询。
 */
internal class RecordAudioPermissionCheck(private val context: Context) : () -> Boolean {
    /**
     * Evaluated on each call; during an IPC call it also passes when the calling process holds the
     * permission.
     */
    override fun invoke(): Boolean = context.checkCallingOrSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
}
