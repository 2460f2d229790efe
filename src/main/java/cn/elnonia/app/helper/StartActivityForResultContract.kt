/*
 * Turns an activity-result launch into an Intent for a given activity class that carries one
 * Parcelable input, and returns the raw ActivityResult.
 */
package cn.elnonia.app.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

class StartActivityForResultContract<T : Parcelable>(
    private val activityClass: Class<*>
) : ActivityResultContract<T, ActivityResult>() {

    override fun createIntent(context: Context, input: T): Intent {
        val intent = Intent(context, activityClass).apply {
            // The target activity must read its input with this same "_extra_" key.
            putExtra("_extra_", input)
        }
        if (context !is Activity) {
            // 如果不是Activity context,加上Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    /**
     * The result code and data intent are passed through without change, so callers must check the
     * code themselves.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}
