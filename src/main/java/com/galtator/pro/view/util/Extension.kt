/*
 * Extensions for a coroutine scope that ends when a dialog is dismissed, and for turning sp and dp
 * sizes into pixels.
 */
package com.galtator.pro.view.util

import android.content.Context

import com.galtator.pro.view.BaseAlertDialogKt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Each read makes a new scope and adds another dismiss listener, so read it once and keep the
 * result.
 */
val BaseAlertDialogKt.dialogLifecycleScope: CoroutineScope
    get() {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        this.addDialogDismissListener {
            scope.cancel()
        }
        return scope
    }


fun Int.sp(context: Context): Float {
    return (this * context.resources.displayMetrics.scaledDensity + 0.5f)
}

/**
 * dp转px
 *
 * @param context 上下文对象
 * @return 尺寸单位
 */
fun Int.dp(context: Context): Float {
    return (this * context.resources.displayMetrics.density + 0.5f)
}
