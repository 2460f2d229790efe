/*
 * Fetches the draft status of a recording on the fragment's lifecycle scope and stores a non-blank
 * naming_status in WorkshopReviewSession. On success or failure, the loading flag is then cleared
 * and the hero review entry is re-rendered.
 */
package cn.elnonia.app.workshop.workflow

import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.workshop.review.WorkshopReviewSession

import com.tencent.mars.xlog.Log

import kotlinx.coroutines.launch

fun WorkflowListFragment.fetchHeroReviewStatus(token: String, recordingId: Long) {
    lifecycleScope.launch {
        try {
            val json = AiChatClient.fetchDraftStatus(
                AiChatConfig.BIZ_BASE_URL,
                token,
                recordingId,
            )
            // A missing or JSON-null field becomes null, so the session keeps its previous status.
            val status = json.get("naming_status")?.takeUnless { it.isJsonNull }?.asString
            if (!status.isNullOrBlank()) {
                WorkshopReviewSession.updateStatus(recordingId, status)
            }
        } catch (t: Throwable) {
            Log.w("WorkflowListFragment", "fetchHeroReviewStatus failed: ${t.message}")
        } finally {
            heroReviewStatusLoading = false
            // The coroutine can outlive the fragment's view, so rendering is skipped once the view
            // is gone.
            if (view != null) {
                renderHeroReviewEntry()
            }
        }
    }
}
