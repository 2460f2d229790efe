package com.galnolix.armrtc.v2.innerapi

/**
 * The local-phone and cloud-phone sync switches are separate methods and take separate flags, so
 * each direction can be turned on or off on its own.
 */
interface IClipBoardServiceManager {

    /**
     * 启用本地云手机同步剪切板功能
     * @param isEnable true 启用，false 不启用
     */
    fun enableClipboardLocalPhoneSync(isEnable: Boolean)

    /**
     * @param isEnable true:启用云机同步，false： 不启用云机同步
     */
    fun enableClipboardCloudPhoneSync(isEnable: Boolean)

    /**
     * Non-null parameter: there is no way to pass null here to clear the listener.
     */
    fun setBoardSyncClipListener(iClipBoardListener: IClipBoardListener)

    /** 发送云机消息
     * @param data 消息内容
     */
    fun sendClipBoardMessage(data: String)
}
