/*
 * Defines string constants for event names and for the keys of values attached to those events.
 * They are grouped as const vals in companion objects, so callers read them as
 * EventMessageConstants.Actions.X or EventMessageConstants.Extras.X without any instance. Some
 * values differ from their constant names, so code that matches on raw strings must use the value.
 */
package com.galtator.conf

interface EventMessageConstants {
    /**
     * Event names; if two values here were equal, a receiver comparing strings could not tell
     * those events apart.
     */
    interface Actions {
        companion object {
            // 打开半屏侧滑
            const val OPEN_DRAWER = "OPEN_DRAWER"

            //跳转扩容页面
            const val CLOUD_SPACE_EXPAND_SUCCESS = "CLOUD_SPACE_EXPAND_SUCCESS"
            /**
             * "userInfoUpdate" is a separate string from UPDATE_USER_INFO's
             * "update_userInfo_finish", so the two are different events.
             */
            const val USER_INFO_UPDATE = "userInfoUpdate"
            const val USER_LOGOUT = "userLogout"
            /**
             * The value is "userLogin", not the constant's name, so string matching must use
             * "userLogin".
             */
            const val USER_LOGIN_SUCCESS = "userLogin"
            const val USER_LOGIN_CANCEL = "userCancel"
            const val BUY_CLOUD_VM_SUCCESS = "BUY_CLOUD_VM_SUCCESS"
            /**
             * The name says refresh, but the string is "createCvmSuccess".
             */
            const val REFRESH_CVM_DATA = "createCvmSuccess"
            const val PREORDER_SUCCESS = "PREORDER_SUCCESS"
            /**
             * The value "WX_PAY_FINISH" does not match the constant name WX_PAY_RESULT.
             */
            const val WX_PAY_RESULT = "WX_PAY_FINISH"
            /**
             * Unlike most entries in this group, the value ends in _KEY.
             */
            const val WX_PAY_CODE_KEY = "WX_PAY_CODE_KEY"
            const val WX_PAY_MESSAGE_KEY = "WX_PAY_MESSAGE_KEY"
            const val CVM_UPLOAD_CLEAN_SELECTED_ITEM = "cvm_upload_clean_selected_item"
            const val UPDATE_USER_INFO = "update_userInfo_finish"
            /**
             * These three batch strings differ only in their verb: start, stop, uninstall.
             */
            const val BATCH_START_APP = "BATCH_START_APP"
            const val BATCH_STOP_APP = "BATCH_STOP_APP"
            const val BATCH_UNINSTALL_APP = "BATCH_UNINSTALL_APP"

            // 上传类型选择
            const val SELECT_UPLOAD_TYPE = "select_upload_type"
            // 发送待上传文件类型
            const val SEND_NEED_UPLOAD_LIST = "SEND_NEED_UPLOAD_LIST"
            // 切换代理弹窗
            const val REFRESH_PROXY_STATE = "REFRESH_PROXY_STATE"

            // 扩容成功 刷新详情
            const val BACKUP_EXPANSION_SUCCESS = "BACKUP_EXPANSION_SUCCESS"
            // 长按选中列表
            const val LONG_CLICK_UPLOADED_ITEM = "longClickUploadedItem"
            // 取消选中
            const val CANCEL_SELECT = "cancelSelect"
            // 完成上传选中界面
            const val FINISH_UPLOADS_ACTIVITY = "finish_uploads_activity"
            // 刷新操作台数据
            const val REFRESH_CVM_ACTIVITY_DATA = "REFRESH_CVM_ACTIVITY_DATA"
            // 购买容量完成 -> 刷新容量
            const val BUY_STORAGE_FINISH = "buy_storage_finish"

            // 抖音一键新机
            const val BYTEDANCE_REBOOT_CVM_ACTION = "BYTEDANCE_REBOOT_CVM_ACTION"

            // 更新视频画质
            const val UPDATE_VIDEO_QUALITY_ACTION = "update_video_quality_action"

            // 删除云机
            const val DELETE_CVM_ACTION = "delete_cvm_action"
            // 重置云机
            const val RESET_CVM_ACTION = "reset_cvm_action"
            // 重启云机
            const val REBOOT_CVM_ACTION = "reboot_cvm_action"

            // 关机并生成备份
            const val SHUTDOWN_AND_BACKUP_CVM_ACTION = "shutdown_backup_cvm_action"

            // 重启恢复成功 -> 显示重启按钮
            const val REBOOT_CVM_BY_RESTORE_ACTION = "reboot_cvm_by_restore_action"

            // 关机
            const val SHUTDOWN_CVM_ACTION = "shutdown_cvm_action"
            // 恢复
            const val RECOVER_CVM_ACTION = "recovery_cvm_action"
            // 切换首页底部Tab显示隐藏
            const val TOGGLE_HOME_BOTTOM_TAB_VISIBILITY = "toggle_home_bottom_tab_visibility"
        }
    }

    /**
     * Keys for values carried with events, kept in a separate namespace from Actions.
     */
    interface Extras {
        companion object {
            // list扩展
            const val CVM_DATA_EXTRA = "cvm_data_extra"
            const val GROUP_MANAGE_PAD_ARRAY_EXTRA = "group_manage_pad_array_extra"
            const val UPLOAD_TYPE_INDEX = "upload_type_index"


            // Activity相互传参Key
            const val BYTEDANCE_REBOOT_POD_KEY = "BYTEDANCE_REBOOT_POD_ID_KEY"

            // 待上传列表
            const val NEED_UPLOAD_KEY = "NEED_UPLOAD_KEY"

            // 首页底部Tab显示隐藏扩展
            const val TOGGLE_HOME_BOTTOM_SHOW_TAB_EXTRA = "toggle_home_bottom_show_tab_extra"
            /**
             * Paired with TOGGLE_HOME_BOTTOM_SHOW_TAB_EXTRA under the same toggle_home_ prefix.
             */
            const val TOGGLE_HOME_CVM_MENU_TOP_HEIGHT_EXTRA = "toggle_home_cvm_menu_top_height_extra"
        }
    }
}
