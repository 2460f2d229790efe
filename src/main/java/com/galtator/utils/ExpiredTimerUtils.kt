package com.galtator.utils

import android.widget.TextView

import cn.elnonia.app.BuildConfig
import cn.elnonia.app.R

import com.britenia.ability.utils.ResUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A clock that follows the server's: the offset to the local clock comes from the Date header
 * of the API server's reply, so expiry times shown do not depend on the phone's clock.
 */
object ExpiredTimerUtils {
    @Volatile
    private var offsetMillis = 0L
    @Volatile
    private var synced = false

    /** Server time now, as far as it was synced; else the local time. */
    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis() + offsetMillis

    /** Reads the server time once (again each time with force); failures keep the old offset. */
    suspend fun syncServerTime(force: Boolean) {
        if (synced && !force) return
        withContext(Dispatchers.IO) {
            runCatching {
                val request = Request.Builder().url(BuildConfig.SERVER_URL).head().build()
                OkHttpClient().newCall(request).execute().use { response ->
                    response.headers.getDate("Date")?.let {
                        offsetMillis = it.time - System.currentTimeMillis()
                        synced = true
                    }
                }
            }
        }
    }

    /**
     * Shows how long remains until expireTime in textView in normalColor, or that it has expired
     * in expiredColor.
     */
    @JvmStatic
    fun setExpiredDes(expireTime: Long, textView: TextView, expiredColor: Int, normalColor: Int) {
        val remaining = expireTime - currentTimeMillis()
        if (remaining <= 0) {
            textView.text = ResUtil.getString(R.string.device_has_expired)
            textView.setTextColor(expiredColor)
        } else {
            textView.text = ResUtil.getString(
                R.string.commons_cvm_remaining_time,
                FormatterUtils.formatTimeMillisWithDDhhmm(
                    remaining,
                    ResUtil.getString(R.string.commons_day_format),
                    ResUtil.getString(R.string.commons_hour_format),
                    ResUtil.getString(R.string.commons_minute_format)
                )
            )
            textView.setTextColor(normalColor)
        }
    }
}
