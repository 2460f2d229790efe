/*
 * Fills the home strip with up to five of the user's own workflows, ordered by last_run_at. It
 * shows a hint when the list is empty or the load fails.
 */
package cn.elnonia.app.workshop.workflow

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig

import com.tencent.mars.xlog.Log

import kotlinx.coroutines.launch

fun WorkflowListFragment.loadHomeStrip(token: String) {
    lifecycleScope.launch {
        try {
            val result = AiChatClient.fetchWorkflows(
                AiChatConfig.BIZ_BASE_URL, token,
                1, 5, "last_run_at",
                "",
                "mine",
            )
            // Only the fragment's state is checked here; there is no request generation, unlike
            // the list fetch.
            if (isFinishing || isDestroyed) return@launch
            stripItems.clear()
            // take(5) keeps the strip at five items even if the server returns more than
            // requested.
            stripItems.addAll(result.items.take(5))
            stripAdapter?.notifyDataSetChanged()

            if (stripItems.isEmpty()) {
                binding.tvStripHint.text = "暂无可用模板"
                binding.tvStripHint.isVisible = true
            } else {
                binding.tvStripHint.isVisible = false
            }
        } catch (t: Throwable) {
            if (isFinishing || isDestroyed) return@launch
            Log.w("WorkflowListFragment", "loadHomeStrip failed: ${t.message}")
            binding.tvStripHint.text = "加载失败，点「刷新」重试"
            binding.tvStripHint.isVisible = true
        }
    }
}
