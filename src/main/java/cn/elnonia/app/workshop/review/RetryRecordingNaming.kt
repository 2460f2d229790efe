package cn.elnonia.app.workshop.review

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

/** 重新触发录制的命名 */
suspend fun retryRecordingNaming(token: String, recordingId: Long): Boolean =
    AiChatClient.retryRecordingNaming(AiChatConfig.BIZ_BASE_URL, token, recordingId)
