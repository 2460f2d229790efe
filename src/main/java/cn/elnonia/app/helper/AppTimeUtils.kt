package cn.elnonia.app.helper

import cn.elnonia.app.R

import com.britenia.ability.utils.ResUtil

import java.util.Locale

/**
 * Time spans as text, and values stamped with how long they stay valid.
 */
object AppTimeUtils {
    private const val SEPARATOR = ' '

    /** The span from start to end (ms), see getTimeSpanAuto(Long). */
    fun getTimeSpanAuto(start: Long, end: Long): String = getTimeSpanAuto(end - start)

    /** A span in ms as "HH:mm:ss", led by the days when there are any. */
    fun getTimeSpanAuto(millis: Long): String {
        val seconds = (millis / 1000).coerceAtLeast(0)
        val days = seconds / 86_400
        val clock = String.format(
            Locale.ROOT, "%02d:%02d:%02d", seconds % 86_400 / 3600, seconds % 3600 / 60, seconds % 60
        )
        return if (days > 0) ResUtil.getString(R.string.commons_day_format, days) + clock else clock
    }

    /** value led by its creation time and validity: "<created ms>-<seconds> value". */
    fun newStringWithDateInfo(saveTimeSeconds: Int, value: String): String =
        "${System.currentTimeMillis()}-$saveTimeSeconds$SEPARATOR$value"

    /** Whether a value made by newStringWithDateInfo has outlived its validity. */
    fun isDue(value: String): Boolean {
        val info = value.substringBefore(SEPARATOR, "").split('-')
        val created = info.getOrNull(0)?.toLongOrNull() ?: return false
        val seconds = info.getOrNull(1)?.toLongOrNull() ?: return false
        return System.currentTimeMillis() > created + seconds * 1000
    }
}
