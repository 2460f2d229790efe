/*
 * Builds a SpannableString that colors every occurrence of each given keyword. Keywords are
 * handled in list order, and each one is searched for in the whole text.
 */
package cn.elnonia.app.helper

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

object SpannableUtils {

    /**
     * 根据关键词列表设置颜色
     * @param fullText 完整文本
     * @param keywords 关键词列表，Pair<关键词, 颜色>
     * @return SpannableString
     */
    fun setColorsForKeywords(
        fullText: String,
        keywords: List<Pair<String, Int>>
    ): SpannableString {
        val spannableString = SpannableString(fullText)

        for ((keyword, color) in keywords) {
            // 空关键词会在同一位置无限匹配
            if (keyword.isEmpty()) continue
            // The search moves past each match, so matches never overlap. For example, "aa" in
            // "aaa" is colored once, at index 0.
            var startIndex = 0

            while (true) {
                val index = fullText.indexOf(keyword, startIndex)
                if (index == -1) break

                spannableString.setSpan(
                    ForegroundColorSpan(color),
                    index,
                    index + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // 继续查找下一个同样的关键词
                startIndex = index + keyword.length
            }
        }

        return spannableString
    }
}
