package cn.elnonia.app.aiassistant

import android.content.Context
import android.graphics.RectF
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.core.view.ViewCompat
import com.google.gson.reflect.TypeToken
import com.tencent.mars.xlog.Log
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class AiFloatWindow(
    private val context: Context,
    private val onClose: () -> Unit,
    initialEntryBounds: RectF? = null,
) {

    class ImeAwareAttachListener : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // Asks for insets once the view has a window, since a request made before attach has
            // no window to deliver them.
            ViewCompat.requestApplyInsets(v)
        }

        override fun onViewDetachedFromWindow(v: View) = Unit
    }

    internal data class CoachStep(
        val emoji: String,
        val title: String,
        val desc: String,
        val targetTag: String,
    )

    internal inner class AssistantInputWatcher(
        private val text: EditText,
        private val modeChip: Ref.ObjectRef<View>,
        private val plusButton: ImageView,
        private val micButton: ImageView,
        private val sendButton: ImageView,
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) = Unit

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) = Unit

        override fun afterTextChanged(s: Editable?) {
            draftInputText = s?.toString().orEmpty()
            if (draftInputText.isNotBlank()) {
                compactMenuVisible = false
                hideCompactMenuOverlay()
            }
            // Chips dim to 0.2 while a draft is present and return to full opacity when it is
            // blank.
            contentView?.findViewWithTag<View>("suggestion_chips")?.alpha =
                if (draftInputText.isBlank()) 1f else 0.2f
            updateExpandableInputViewport(text)
            updateInputActionVisibility(
                modeChip = modeChip.element
                    ?: throw UninitializedPropertyAccessException("lateinit property modeChip has not been initialized"),
                plusButton = plusButton,
                micButton = micButton,
                sendButton = sendButton,
                isEmpty = draftInputText.isBlank()
            )
        }
    }

    internal class LoadHistoryUpdatedAtDescending : Comparator<ChatHistorySession> {
        /**
         * Newest first; compareValues ranks null lowest, so sessions with a null updatedAt sort
         * last.
         */
        override fun compare(a: ChatHistorySession, b: ChatHistorySession): Int =
            compareValues(b.updatedAt, a.updatedAt)
    }

    internal class PersistHistoryUpdatedAtDescending : Comparator<ChatHistorySession> {
        override fun compare(a: ChatHistorySession, b: ChatHistorySession): Int =
            compareValues(b.updatedAt, a.updatedAt)
    }

    internal class HistorySessionListType : TypeToken<List<ChatHistorySession>>()

    /** 加载可用云机列表，使用加载序列号忽略过期的结果。 */
    private suspend fun loadDefaultDeviceOptionsBody(seq: Long) {
        val groupsResult = runCatching {
            withContext(Dispatchers.IO) {
                withTimeoutOrNull(20_000L) { AiDeviceCache.getDevices(force = true) }
            }
        }
        /**
         * A newer load has bumped defaultDeviceLoadSeq, so this result is dropped without touching
         * the loading flag, the error or the options.
         */
        if (seq != defaultDeviceLoadSeq) {
            Log.i(
                "AiFloatWindow",
                "loadDefaultDeviceOptions: ignore stale result seq=$seq current=$defaultDeviceLoadSeq",
            )
            return
        }

        val groups = groupsResult.getOrElse { e ->
            Log.e("AiFloatWindow", "loadDefaultDeviceOptions failed: ${e.message}", e)
            defaultDeviceLoadError = e.message?.takeIf(String::isNotBlank) ?: "云机列表加载失败"
            emptyList()
        } ?: run {
            defaultDeviceLoadError = "云机列表加载超时，请重试"
            emptyList()
        }
        defaultDeviceOptions = groups
            .flatMap { group -> group.userPads.filter { it.isAiUsable() }.map { it to (group.groupName ?: "") } }
        defaultDeviceLoading = false
        Log.i(
            "AiFloatWindow",
            "loadDefaultDeviceOptions done: seq=$seq groups=${groups.size} " +
                "options=${defaultDeviceOptions.size} error=${defaultDeviceLoadError.orEmpty()}",
        )

        /**
         * The picker is redrawn only if it is still the current state, so a late result does not
         * reopen it.
         */
        if (taskState == AiTaskState.DEFAULT_DEVICE || assistantUiState is AssistantUiState.DefaultDevicePicker) {
            panelCollapsedByUser = false
            showDefaultDevicePickerPanel(false)
        }
    }

    /** 登录态失效时提示用户，并恢复面板显示。 */
    private fun notifyLoginExpired() {
        Toast.makeText(context, "登录态失效,请重新登录", Toast.LENGTH_SHORT).show()
        cancelInFlight = false
        showPanel()
    }
}
