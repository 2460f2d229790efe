/*
 * Forwards text to the remote input box by wrapping it in a SimulationDto with touch type
 * inputBox, serialising it with Gson and sending the same JSON twice: once with only the message
 * argument and once on the session's message channel.
 */
package com.galnolix.sdk.util

import com.belbelio.armcloudsdk.config.SdkConfig
import com.belbelio.armcloudsdk.control.MessageControl
import com.belbelio.armcloudsdk.dto.SimulationDto
import com.belbelio.armcloudsdk.innerapi.ILocalInputManager
import com.blankj.utilcode.util.GsonUtils

class LocalInputSender:ILocalInputManager {
    override fun sendInputText(text: String) {
        SdkLog.d("发送剪贴板内容到输入框: $text")
        val data = SimulationDto(touchType = "inputBox", text = text)
        MessageControl.sendMessage(message = GsonUtils.toJson(data))
        MessageControl.sendMessage(SdkConfig.Session.messageChannel, GsonUtils.toJson(data))
    }
}
