package com.galtator.conf

/**
 * Cmp module MMKV 键值常量
 */
interface MMKVKeys {
    /**
     * Per-device keys are built as prefix + "_" + id. For example, buildCVMAudioOpenKey(42) gives
     * "is_cvm_audio_open_prefix_42", and id -1 gives "..._-1". The id is not checked, so every Int
     * gets its own entry.
     */
    companion object {
        // ====================== 通用配置 key 声明 ======================
        const val HOME_CVM_LIST_SPAN_COUNT = "home_cvm_list_span_count"  // 首页 云机列表 布局方式
        const val HOME_CVM_SORT_TYPE = "home_cvm_sort_type"  // 首页 云机列表 排序方式
        const val SHOW_BACK_UP_DIALOG = "SHOW_BACK_UP_DIALOG"
        const val SAVE_GROUP = "save_group"  // 保存云机分组信息 group ids
        const val GROUP_ID = "GROUP_ID"  // 当前是哪个分组
        const val CVM_STATUS_CONFIG_LIST = "cvm_status_config_list"  // 首页云机列表 按钮是否展示
        const val DEVICE_TRANSFER_POPUP_NO_REMIND = "device_transfer_popup_no_remind"  // 设备转移 是否不再提示 popup
        const val DEVICE_TRANSFER_CLEAR_DATA = "device_transfer_clear_data"  // 设备转移 清除数据
        /**
         * The stored key is "only_show_boot_pod", not the constant name. Changing any value here,
         * including the "screenshot" wording inside CVM_VIDEO_QUALITY_PREFIX, leaves data saved
         * under the old key unread.
         */
        const val USER_SETTINGS_ONLY_BOOT = "only_show_boot_pod"  // 设置 仅显示开机的云机 key
        const val SHOW_SWITCH_CVM_TIPS_DIALOG = "show_switch_cvm_tips_dialog"  // 切换云机提示弹窗 是否不再提示

        // ====================== 前缀声明 ======================
        // 声音 前缀 -> 云机id = uId
        const val IS_CVM_AUDIO_OPEN_PREFIX = "is_cvm_audio_open_prefix"

        // 清晰度 前缀 -> 云机id = uId
        const val CVM_VIDEO_QUALITY_PREFIX = "cvm_screenshot_quality_prefix"

        // 是否全屏 前缀 -> 云机id = uId
        const val IS_CVM_FULLSCREEN_RENDERER_PREFIX = "is_cvm_fullscreen_renderer_prefix"

        // 是否隐藏导航按钮 前缀 -> 云机id = uId
        const val IS_CVM_HIDE_NAV_BTN_PREFIX = "is_cvm_hide_nav_btn_prefix"

        // ====================== 前缀拼接 key ======================
        // 声音 前缀 -> 云机id = uId
        fun buildCVMAudioOpenKey(key: Int): String = "${IS_CVM_AUDIO_OPEN_PREFIX}_$key" // 是否开启声音

        // 清晰度 前缀 -> 云机id = uId
        fun buildCVMVideoQualityKey(key: Int): String = "${CVM_VIDEO_QUALITY_PREFIX}_$key" // 清晰度

        // 是否显示全屏 前缀 -> 云机id = uId
        fun buildCVMFullscreenRendererKey(key: Int): String = "${IS_CVM_FULLSCREEN_RENDERER_PREFIX}_$key" // 是否显示全屏

        // 是否隐藏导航 前缀 -> 云机id = uId
        fun buildCVMHideNavBtnKey(key: Int): String = "${IS_CVM_HIDE_NAV_BTN_PREFIX}_$key" // 是否隐藏导航
    }
}
