/*
 * Asks the server to cancel the given task with the signed-in user's token, then updates the float
 * window on the main thread. Success clears cancelInFlight, stops polling that task and shows a
 * stopped result. A business error toasts a mapped message and any other failure toasts a generic
 * one; both reopen the panel.
 */
package cn.elnonia.app.aiassistant

import android.widget.Toast
import cn.elnonia.app.workshop.review.BizApiException
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 调接口停止本窗口 taskId 对应的任务,成功后 UI 直接进入已停止状态。 */
internal suspend fun AiFloatWindow.requestCancelCurrentTask(taskId: Long) {
    val token = UserManager.getCurrentUserToken().orEmpty()
    // Without a token no request is sent, and cancelInFlight is left as it was on this path.
    if (token.isBlank()) {
        withContext(Dispatchers.Main) { promptLogin() }
        return
    }
    try {
        AiChatClient.cancelTask(AiChatConfig.BIZ_BASE_URL, token, taskId)
        Log.i("AiFloatWindow", "cancelTask 200 accepted, taskId=$taskId · UI 直接进入已停止状态")
        withContext(Dispatchers.Main) {
            cancelInFlight = false
            progressPoller.stop(taskId)
            aiReplyText = "已停止任务"
            showResultPanel()
        }
    } catch (e: BizApiException) {
        Log.w("AiFloatWindow", "cancelTask BizApiException code=${e.code} http=${e.httpCode}")
        withContext(Dispatchers.Main) {
            Toast.makeText(context, mapCancelError(e), Toast.LENGTH_SHORT).show()
            cancelInFlight = false
            showPanel()
        }
    } catch (e: Throwable) {
        Log.w("AiFloatWindow", "cancelTask 失败: ${e.message}")
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "网络错误,请重试", Toast.LENGTH_SHORT).show()
            cancelInFlight = false
            showPanel()
        }
    }
}
