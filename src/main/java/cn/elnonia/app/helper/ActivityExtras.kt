package cn.elnonia.app.helper

import android.app.Activity
import android.content.Intent
import android.os.Parcelable

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher

/**
 * Input and result of activities started through StartActivityForResultContract: both travel as
 * one Parcelable under the key "_extra_".
 */
private const val EXTRA_KEY = "_extra_"

/** The input this activity was started with, or null. */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Activity.getExtra(activity: Activity = this): T? =
    activity.intent?.getParcelableExtra<Parcelable>(EXTRA_KEY) as T?

/** Sets this activity's result with output under "_extra_" for the caller's registerResult. */
fun Activity.setResult(resultCode: Int, output: Parcelable?) {
    setResult(resultCode, Intent().putExtra(EXTRA_KEY, output))
}

/**
 * Registers a launcher that starts activityClass with an input of type I; callback gets the
 * result code and the output that activity set with setResult (null when none).
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <I : Parcelable, O> ComponentActivity.registerResult(
    activityClass: Class<*>,
    callback: (resultCode: Int, output: O?) -> Unit
): ActivityResultLauncher<I> = registerForActivityResult(StartActivityForResultContract<I>(activityClass)) { result ->
    callback(result.resultCode, result.data?.getParcelableExtra<Parcelable>(EXTRA_KEY) as O?)
}
