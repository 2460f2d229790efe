package cn.elnonia.app.workshop.review

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

import com.google.gson.JsonObject

/**
 * 拉取录制的草稿状态，原样返回 JsonObject 交调用方判断。
 */
suspend fun pollDraftStatus(token: String, recordingId: Long): JsonObject =
    AiChatClient.fetchDraftStatus(AiChatConfig.BIZ_BASE_URL, token, recordingId)
