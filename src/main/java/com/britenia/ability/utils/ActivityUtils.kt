package com.britenia.ability.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.tencent.mars.xlog.Log

/**
 * Activity starts that never throw: a start with no matching activity is logged and dropped.
 */
object ActivityUtils {
    private const val TAG = "ActivityUtils"

    @JvmStatic
    fun resolveActivity(context: Context?, intent: Intent?): Boolean {
        if (context == null || intent == null) return false
        return intent.resolveActivity(context.packageManager) != null
    }

    @JvmStatic
    fun safeStartActivity(context: Context?, intent: Intent?): Boolean {
        if (context == null || intent == null) return false
        // Starting from a non-activity context needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            Log.e(TAG, "safeStartActivity failed: $intent, $e")
            false
        }
    }
}
