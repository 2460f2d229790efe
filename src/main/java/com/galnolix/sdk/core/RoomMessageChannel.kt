/*
 * Connects a message listener to the room messaging layer in both directions. Incoming room
 * messages arrive through the observer registered at construction and are parsed as JSON. Only
 * those whose key is "message" reach the current listener. Outgoing calls put the fields in a JSON
 * map, nest that map as a JSON string inside a SimulationDto, and send the result twice.
 */
package com.galnolix.sdk.core

import com.belbelio.armcloudsdk.config.SdkConfig
import com.belbelio.armcloudsdk.control.MessageControl
import com.belbelio.armcloudsdk.dto.MessageReceivedDto
import com.belbelio.armcloudsdk.dto.SimulationDto
import com.belbelio.armcloudsdk.innerapi.IMessageChannel
import com.galnolix.armrtc.v2.innerapi.IMessageChannel.IMessageReceiver
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson

/**
 * 房间消息通道
 */
class RoomMessageChannel: IMessageChannel {
    private var messageReceiver: IMessageReceiver? = null
    init {
        // Registered once per instance. A cast or JSON error is logged and that message is
        // dropped, and messages that arrive while no listener is set are ignored.
        MessageControl.observerRoomMessage {
            try {
                val gson = Gson()
                val messageDto = gson.fromJson(it.second as String, MessageReceivedDto::class.java)
                when (messageDto.key) {
                    "message" -> {
                        messageReceiver?.onReceiveMessage(messageDto.data)
                    }

                    else -> {
                    }
                }
            } catch (e: Throwable) {
                SdkLogger.error(TAG, "error: ${e.message}")
            }
        }
    }

    override fun sendMessage(
        dataType: Int,
        data: String,
        binderService: String,
        packageName: String
    ) {
        val message = HashMap<String,Any>()
        message["type"] = "message"
        message["dataType"] = dataType
        message["data"] = data
        message["binderService"] = binderService
        message["packageName"] = packageName
        val simulationDto = SimulationDto(
            touchType = "eventSdk",
            content = GsonUtils.toJson(message)
        )
        // 先发送给配置的目标，再按默认目标发送
        MessageControl.sendMessage(SdkConfig.Message.target,GsonUtils.toJson(simulationDto))
        MessageControl.sendMessage(message = GsonUtils.toJson(simulationDto))
    }

    override fun setMessageListener(listener: IMessageReceiver?) {
        // Only one listener is kept, so a new one replaces the old, and passing null stops
        // delivery.
        messageReceiver = listener
    }

    companion object {
        const val TAG = "MessageChannel"
    }
}
