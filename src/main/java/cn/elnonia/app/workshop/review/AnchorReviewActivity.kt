package cn.elnonia.app.workshop.review

import android.content.Intent
import android.os.Build
import android.os.Parcelable

/**
 * Below API 33 the untyped call is used, and an extra of the wrong type becomes null.
 */
private inline fun <reified T : Parcelable> Intent.getParcelableExtraCompat(key: String): T? =
    if (Build.VERSION.SDK_INT >= 33) {
        getParcelableExtra(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableExtra<Parcelable>(key) as? T
    }
