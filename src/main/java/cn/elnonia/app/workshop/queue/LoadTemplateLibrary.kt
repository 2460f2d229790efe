/*
 * Fetches the user's queue templates and rebuilds the list container. It shows one row per
 * template, or a centered empty-state message when there are none. The loading hint is hidden only
 * after the fetch returns.
 */
package cn.elnonia.app.workshop.queue

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

/** 拉取模板列表渲染行，或展示空态。 */
internal suspend fun QueueTemplateDialog.loadTemplateLibrary(
    token: String,
    hint: TextView,
    listBox: LinearLayout
) {
    // This call is not wrapped, so if it throws, the exception reaches the caller. The hint then
    // stays visible and the old rows are kept.
    val list = AiChatClient.listQueueTemplates(AiChatConfig.BIZ_BASE_URL, token)
    hint.visibility = View.GONE
    // Clearing first means a reload replaces the rows instead of appending duplicates.
    listBox.removeAllViews()
    if (list.isEmpty()) {
        listBox.addView(TextView(ctx).apply {
            text = "还没有编排模板\n把「日常→深渊→材料」这类常跑时序存起来，换云机一键跑"
            setTextColor(muted)
            textSize = 13f
            gravity = Gravity.CENTER
            setLineSpacing(0f, 1.3f)
            setPadding(dp(10), dp(30), dp(10), dp(30))
        })
    } else {
        // Rows are added in the order the server returns them.
        list.forEach { listBox.addView(templateRow(it)) }
    }
}
