/*
 * Deletes a queue template through the chat client. It then records the result for analytics and
 * shows a toast. Only a successful delete returns the dialog to the template library; a failure
 * leaves the current view in place.
 */
package cn.elnonia.app.workshop.queue

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import com.blankj.utilcode.util.ToastUtils

/** 删除模板并回到列表。 */
internal suspend fun QueueTemplateDialog.confirmDeleteTemplate(
    token: String,
    template: AiChatClient.QueueTemplate
) {
    // Any exception thrown by the delete call is routed to onFailure instead of escaping the
    // coroutine.
    runCatching {
        AiChatClient.deleteQueueTemplate(AiChatConfig.BIZ_BASE_URL, token, template.id)
    }.onSuccess {
        trackResult("delete", template.id, true)
        ToastUtils.showShort("已删除")
        showLibrary()
    }.onFailure {
            // The analytics error code is derived from the caught throwable.
            trackResult("delete", template.id, false, analyticsErrorCode(it))
            ToastUtils.showShort(WorkshopBusinessErrorText.withPrefix("删除失败", it))
        }
}
