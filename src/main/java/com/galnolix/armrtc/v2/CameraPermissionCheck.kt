package com.galnolix.armrtc.v2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

// ====================================================================
// Permission getter 内部 helper class
// ====================================================================

/**
 * 摄像头 permission getter。
 *
 * `Context.checkCallingOrSelfPermission` 返回 int 常量，与 `PERMISSION_GRANTED`
 * 比较后封装为 `() -> Boolean`。
 */
internal class CameraPermissionCheck(private val context: Context) : () -> Boolean {
    /**
     * Checked on every invoke, so runtime grants or revocations are seen; any result other than
     * PERMISSION_GRANTED yields false.
     */
    override fun invoke(): Boolean =
        context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
}
