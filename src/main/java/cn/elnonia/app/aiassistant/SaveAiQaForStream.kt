/*
 * Records one question-and-answer pair from the streaming path through AiChatClient.saveAiQa. It
 * sends the raw question, a copy masked by maskPii, the app version, channel, device id and a
 * fixed entry page and position.
 */
package cn.elnonia.app.aiassistant

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.galtator.MainApplication

/** 流式分支同样写 QA，问题另附脱敏版本。 */
internal suspend fun AiChatController.saveQaPair(
    token: String,
    qaId: String,
    clientSessionId: String,
    msgId: String,
    userInput: String,
    isVoice: Boolean,
    targetEquipmentId: String?,
    session: AiSessionBinding,
) {
    // The cloud phone id uses targetEquipmentId first, then the session's equipmentId. A
    // non-numeric id such as "abc" becomes null through toIntOrNull.
    AiChatClient.saveAiQa(
        bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
        token = token,
        qaId = qaId,
        sessionId = clientSessionId,
        msgId = msgId,
        questionRaw = userInput,
        questionMasked = maskPii(userInput),
        isVoice = isVoice,
        clientType = "android",
        appVersion = AppUtils.getAppVersionName(),
        channel = MainApplication.getChannelName(),
        deviceId = DeviceUtils.getUniqueDeviceId(),
        cloudPhoneId = (targetEquipmentId ?: session.equipmentId).toIntOrNull(),
        entryPage = "ai_float",
        entryPos = "float_ball",
    )
}
