// Stand-in for AndroidKTX's PinyinUtils (com.lxj.androidktx.util): Chinese characters to pinyin through ICU's Han-Latin transform.
package com.lxj.androidktx.util

import android.icu.text.Transliterator

object PinyinUtils {
    private val toPinyin: Transliterator? by lazy {
        try {
            Transliterator.getInstance("Han-Latin; Latin-ASCII")
        } catch (e: Exception) {
            null
        }
    }

    /** Returns [ccs] with each Chinese character spelled in pinyin (no tone marks); other characters stay. */
    @JvmStatic
    fun ccs2Pinyin(ccs: String?): String {
        if (ccs.isNullOrEmpty()) return ""
        return toPinyin?.transliterate(ccs) ?: ccs
    }
}
