/*
 * Bridges clipboard text between the SDK's room-message channel and one registered listener.
 * Construction subscribes onRoomMessage to MessageControl. Incoming JSON is parsed as
 * MessageReceivedDto and kept only when its key is "clipboard" and
 * CloudConfig.Settings.enableCloudToRealPhone is true; its data field is then parsed again as
 * ClipBoardDto, and the content goes to the listener. Outgoing text is wrapped in a SimulationDto
 * with touchType "clipboard" and sent through MessageControl. The two enable methods only set the
 * shared CloudConfig flags, and only the cloud-to-phone flag is read here.
 */
package com.galnolix.sdk.util

import com.belbelio.armcloudsdk.config.CloudConfig
import com.belbelio.armcloudsdk.control.MessageControl
import com.belbelio.armcloudsdk.dto.ClipBoardDto
import com.belbelio.armcloudsdk.dto.MessageReceivedDto
import com.belbelio.armcloudsdk.dto.SimulationDto
import com.belbelio.armcloudsdk.innerapi.IClipBoardListener
import com.belbelio.armcloudsdk.innerapi.IClipBoardServiceManager
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson

/**
 * Syncs clipboard content between the local phone and the cloud phone through room messages.
 */
internal class ClipBoardService : IClipBoardServiceManager {
    private var clipListener: IClipBoardListener? = null

    companion object {
        const val TAG = "ClipBoardService"
    }

    init {
        MessageControl.observerRoomMessage(this::onRoomMessage)
    }

    /**
     * Because runCatching is inline, the early returns leave this whole method. Malformed JSON or
     * a failed parse is caught and logged through errorTag instead of reaching the observer.
     */
    private fun onRoomMessage(roomMessage: Pair<String?, String>) {
        runCatching {
            val gson = Gson()
            val messageReceivedDto = gson.fromJson(roomMessage.second, MessageReceivedDto::class.java)
            if (messageReceivedDto.key != "clipboard") return
            if (!CloudConfig.Settings.enableCloudToRealPhone) {
                SdkLogger.infoTag(TAG, "enableCloudToRealPhone: ${CloudConfig.Settings.enableCloudToRealPhone}")
                return
            }
            val payload = GsonUtils.fromJson(messageReceivedDto.data, ClipBoardDto::class.java)
            // With no listener set yet, the parsed content is dropped.
            clipListener?.onClipBoardMessageReceived(payload.content)
        }.onFailure { e ->
            SdkLogger.errorTag(TAG, "error: ${e.message}")
        }
    }


    override fun enableClipboardCloudPhoneSync(enable: Boolean) {
        CloudConfig.Settings.enableCloudToRealPhone = enable
    }

    override fun enableClipboardLocalPhoneSync(enable: Boolean) {
        CloudConfig.Settings.enableRealPhoneToCloud = enable
    }

    /**
     * The same JSON is sent twice: once with sendMessage's default target and once to
     * CloudConfig.Settings.messageTarget.
     */
    override fun sendClipBoardMessage(data: String) {
        SdkLogger.debug("发送剪贴板内容: $data")
        val clipboard = SimulationDto(
            touchType = "clipboard",
            text = data
        )
        val clipboardJson = GsonUtils.toJson(clipboard)
        MessageControl.sendMessage(message = clipboardJson)
        val msg = GsonUtils.toJson(clipboard)
        MessageControl.sendMessage(CloudConfig.Settings.messageTarget, msg)
    }


    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    override fun setBoardSyncClipListener(iClipBoardListener: IClipBoardListener) {
        this.clipListener = iClipBoardListener
    }


}
