/*
 * String tags that trigger a view refresh after rotation, a definition change, first entry, or an
 * explicit request for the latest UI.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class RefreshUiType {
    companion object {
        const val TYPE_ROTATE = "rotate"   //屏幕方向 调整视图
        /**
         * Same string as CallBackMessageType.TYPE_DEFINITION.
         */
        const val TYPE_DEFINITION = "definition"//切换清晰度  调整视图
        const val TYPE_FIRST_JOIN_UI = "firstJoinUi"//首次进入应用
        const val TYPE_REQUEST_REFRESH_UI = "updateH5"//请求最新UI（未知），建议使用CallBack的方式刷新UI
    }
}
