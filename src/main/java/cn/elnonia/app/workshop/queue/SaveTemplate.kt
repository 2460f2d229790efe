/*
 * Creates a new template when existing is null, or updates the given one. Both paths send the
 * name, the ordered workflow ids and a failure policy. On success the resulting id is tracked and
 * the dialog returns to the library. On failure a prefixed error toast is shown.
 */
package cn.elnonia.app.workshop.queue

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import com.blankj.utilcode.util.ToastUtils

/** 创建或更新编排模板，成功后返回模板库。 */
internal suspend fun QueueTemplateDialog.saveTemplate(
    existing: AiChatClient.QueueTemplate?,
    token: String,
    name: String,
    afterIds: List<Long>,
    action: String
) {
    runCatching {
        // Each branch yields the template id that onSuccess receives.
        if (existing == null) {
            // edFailContinue chooses the policy string: true sends "continue", false sends "stop".
            AiChatClient.createQueueTemplate(
                AiChatConfig.BIZ_BASE_URL, token,
                name, afterIds, if (edFailContinue) "continue" else "stop"
            )
        } else {
            AiChatClient.updateQueueTemplate(
                AiChatConfig.BIZ_BASE_URL, token, existing.id,
                name, afterIds, if (edFailContinue) "continue" else "stop"
            )
            // The update call's return value is not used; the id already held is tracked instead.
            existing.id
        }
    }.onSuccess { id ->
        trackResult(action, id, true)
        ToastUtils.showShort("已保存")
        showLibrary()
    }.onFailure {
            // For a failed create, existing is null, so the tracked id is null.
            trackResult(action, existing?.id, false, analyticsErrorCode(it))
            ToastUtils.showShort(WorkshopBusinessErrorText.withPrefix("保存失败", it))
        }
}
