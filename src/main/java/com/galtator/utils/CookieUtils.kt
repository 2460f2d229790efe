package com.galtator.utils

import android.webkit.CookieManager

import cn.elnonia.app.BuildConfig

/**
 * Cookies the app's H5 pages read.
 */
object CookieUtils {
    /** Sets key=value on the H5 server's domain; a null value is stored empty. */
    @JvmStatic
    fun setCookie(cookieManager: CookieManager, key: String, value: String?) {
        cookieManager.setCookie(BuildConfig.H5_SERVER_URL, "$key=${value.orEmpty()}")
    }
}
