/*
 * Pairs each discover tab with the textType it filters by and its display label.
 */
package cn.elnonia.app.discover

/** 发现页分类 Tab。 */
enum class DiscoverCategory(val textType: String, val label: String) {
    ACTIVITY("activity", "活动"),
    GAME("game", "游戏"),
    NOTICE("notice", "公告");

    companion object {
        val TABS = listOf(GAME, ACTIVITY, NOTICE)

        /**
         * A null or unknown textType gets a fixed fallback label.
         */
        fun labelOf(textType: String?): String =
            TABS.firstOrNull { it.textType == textType }?.label ?: "资讯"
    }
}
