// Stand-in for AndroidKTX (com.lxj.androidktx.core): the general extensions the app calls.
package com.lxj.androidktx.core

import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.json.JSONObject

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun Any.dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Fragment.toast(msg: CharSequence?) {
    val ctx = context ?: return
    Toast.makeText(ctx.applicationContext, msg ?: "", Toast.LENGTH_SHORT).show()
}

/** Posts [action] to the main thread, after [delay] ms. */
fun Any.post(delay: Long = 0L, action: () -> Unit) {
    mainHandler.postDelayed(action, delay)
}

/** Runs [action] now when on the main thread, else posts it there. */
fun Any.runOnUIThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
}

fun String?.isJsonObject(): Boolean {
    if (this.isNullOrBlank() || !trim().startsWith("{")) return false
    return try {
        JSONObject(this)
        true
    } catch (e: Exception) {
        false
    }
}
