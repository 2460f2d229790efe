package cn.elnonia.app.aiassistant

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.galtator.MainApplication

/** 流式分支同样写 QA，问题另附脱敏版本。 */
internal suspend fun saveAiQaForStream(
    token: String?,
    qaId: String,
    clientSessionId: String,
    msgId: String,
    rawUserInput: String,
    controller: AiChatController,
    isVoice: Boolean,
    targetEquipmentId: String?,
    session: AiSessionBinding,
) {
    // targetEquipmentId takes precedence over the session's id, and an id that does not parse as
    // an integer is sent as null. Both the raw question and its maskPii version are sent.
    AiChatClient.saveAiQa(
        bizBaseUrl = AiChatConfig.BIZ_BASE_URL,
        token = token,
        qaId = qaId,
        userInfo = clientSessionId,
        msgId = msgId,
        question = rawUserInput,
        questionDesensitized = controller.maskPii(rawUserInput),
        isVoice = isVoice,
        source = "android",
        version = AppUtils.getAppVersionName(),
        channel = MainApplication.getChannelName(),
        equipment = DeviceUtils.getUniqueDeviceId(),
        equipmentId = (targetEquipmentId ?: session.equipmentId)?.toIntOrNull(),
        a2aScene = "ai_float",
        source2 = "float_ball",
    )
}
