/*
 * Runs a floating AI assistant that appears as a draggable ball and expands into a bottom card
 * panel, or into the runtime v2 panel when that is enabled. The views go into the host activity's
 * decor view in IN_APP mode and into TYPE_APPLICATION_OVERLAY windows otherwise. present() sets
 * assistantUiState and taskState together, and render() rebuilds the card body from that state.
 * Typed, tapped or spoken input goes through send() into AiChatController, whose progress,
 * resolved and error callbacks lead back into present(), confirmations, default-device picking,
 * workflow runs or TaskProgressPoller tracking. Finished turns are stored per user as JSON history
 * in MMKV. Voice callbacks are filtered by VoiceInputGate tickets, and after dispose() the show
 * and expand entry points return early.
 */
package cn.elnonia.app.aiassistant

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import cn.elnonia.app.R
import cn.elnonia.app.aiassistant.runtimev2.RuntimeAssistantStyle
import cn.elnonia.app.aiassistant.runtimev2.RuntimeFloatPanel
import cn.elnonia.app.aiassistant.runtimev2.RuntimeTaskOwner
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.mine.LoginActivity
import cn.elnonia.app.workshop.review.BizApiException
import cn.elnonia.app.workshop.workflow.WorkflowListActivity
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mars.xlog.Log
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * hostActivity may be null. In that case, and whenever hostMode is not IN_APP, the views become
 * overlay windows managed through windowManager. scope runs device loading, task cancellation and
 * progress polling, while chatController owns the conversation session and the feedback for it.
 */
class AiFloatWindow(
    internal val context: Context,
    private val chatController: AiChatController,
    private val scope: CoroutineScope,
    private val hostMode: FloatHostMode,
    private val hostActivity: Activity?,
) {

    /** 悬浮窗当前所处的任务阶段。 */
    enum class AiTaskState { IDLE, LISTENING, THINKING, CONFIRMING, RESULT, DEFAULT_DEVICE, HISTORY }

    /** 语音票据：每次开始/结束收音换新票，旧票据的回调一律丢弃。 */
    internal class VoiceInputGate {
        /**
         * The counter only grows, so a ticket stays valid until the next next() or invalidate().
         * For example, next() returns 1 and valid(1) is true, but after invalidate() the counter
         * is 2 and valid(1) is false.
         */
        private var current = 0L
        fun next(): Long = ++current
        fun invalidate() { current++ }
        fun valid(ticket: Long): Boolean = ticket == current
    }

    /**
     * Asking for insets on attach makes the apply-insets listener that buildPanel installs run as
     * soon as the panel enters a window, so the card is padded for the keyboard and system bars
     * from the first frame.
     */
    class ImeAwareAttachListener : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            ViewCompat.requestApplyInsets(v)
        }

        override fun onViewDetachedFromWindow(v: View) = Unit
    }

    /**
     * targetTag must equal the tag of a view inside contentView ("suggestion_chips", "mic_button",
     * "device_chip"). showCoach finds that view by tag and outlines it while the step is on
     * screen.
     */
    internal data class CoachStep(
        val emoji: String,
        val title: String,
        val desc: String,
        val targetTag: String,
    )

    /**
     * Being an inner class, it writes the outer draftInputText and calls the panel's helpers.
     * modeChip is read through the Ref on every change, and a null element throws instead of being
     * skipped.
     */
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

        /**
         * The draft is saved on every edit so a rebuilt composer can restore it. Any non-blank
         * text closes the compact menu, fades the suggestion chips to 0.2 alpha and swaps the
         * chip, plus and mic buttons for the send button.
         */
        override fun afterTextChanged(s: Editable?) {
            draftInputText = s?.toString().orEmpty()
            if (draftInputText.isNotBlank()) {
                compactMenuVisible = false
                hideCompactMenuOverlay()
            }
            // The chips only exist in the Launcher body that render draws; in any other state the
            // lookup finds nothing and the alpha change is skipped.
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

    /**
     * Both arguments are swapped in compareValues, so newer sessions come first: updatedAt 200
     * sorts before 100. loadHistory uses this order.
     */
    internal class LoadHistoryUpdatedAtDescending : Comparator<ChatHistorySession> {
        override fun compare(a: ChatHistorySession, b: ChatHistorySession): Int =
            compareValues(b.updatedAt, a.updatedAt)
    }

    /**
     * Same newest-first order as the loading comparator; persistTurn uses it before cutting the
     * list to MAX_HISTORY.
     */
    internal class PersistHistoryUpdatedAtDescending : Comparator<ChatHistorySession> {
        override fun compare(a: ChatHistorySession, b: ChatHistorySession): Int =
            compareValues(b.updatedAt, a.updatedAt)
    }

    /**
     * The subclass keeps the generic List<ChatHistorySession> type at runtime so Gson can build
     * session objects instead of raw maps.
     */
    internal class HistorySessionListType : TypeToken<List<ChatHistorySession>>()

    /** 加载可用云机列表，使用加载序列号忽略过期的结果。 */
    private suspend fun loadDefaultDeviceOptionsBody(seq: Long) {
        /**
         * There are three outcomes: a list, null when the 20-second timeout runs out
         * (withTimeoutOrNull returns null rather than throwing), or a failure caught by
         * runCatching. The fetch runs on the IO dispatcher and always forces a refresh.
         */
        val groupsResult = runCatching {
            withContext(Dispatchers.IO) {
                withTimeoutOrNull(20_000L) { AiDeviceCache.getDevices(force = true) }
            }
        }
        /**
         * The sequence number is checked only after the suspension. If
         * showDefaultDevicePickerPanel(true) started a newer load meanwhile, this result is
         * dropped and defaultDeviceLoading stays true until the newer load finishes. For example,
         * with loads 1 and 2 in flight, load 1 finishing last is ignored.
         */
        if (seq != defaultDeviceLoadSeq) {
            Log.i(
                "AiFloatWindow",
                "loadDefaultDeviceOptions: ignore stale result seq=$seq current=$defaultDeviceLoadSeq",
            )
            return
        }

        /**
         * On failure the exception text (or a generic message when it is blank) becomes the error
         * and the list is empty. That empty list is non-null, so the following elvis only runs for
         * the timeout's null result.
         */
        val groups = groupsResult.getOrElse { e ->
            Log.e("AiFloatWindow", "loadDefaultDeviceOptions failed: ${e.message}", e)
            defaultDeviceLoadError = e.message?.takeIf(String::isNotBlank) ?: "云机列表加载失败"
            emptyList()
        } ?: run {
            defaultDeviceLoadError = "云机列表加载超时，请重试"
            emptyList()
        }
        /**
         * Each group is flattened into (pad, groupName) pairs, keeping only pads where
         * isAiUsable() is true. A null group name becomes "", which the picker shows as "未分组".
         */
        defaultDeviceOptions = groups
            .flatMap { group -> group.userPads.filter { it.isAiUsable() }.map { it to (group.groupName ?: "") } }
        defaultDeviceLoading = false
        Log.i(
            "AiFloatWindow",
            "loadDefaultDeviceOptions done: seq=$seq groups=${groups.size} " +
                "options=${defaultDeviceOptions.size} error=${defaultDeviceLoadError.orEmpty()}",
        )

        /**
         * The picker is redrawn only if the user is still on it. Passing false shows the new data
         * without starting another load.
         */
        if (taskState == AiTaskState.DEFAULT_DEVICE || assistantUiState is AssistantUiState.DefaultDevicePicker) {
            showDefaultDevicePickerPanel(false)
        }
    }

    /** 登录态失效时提示用户，并恢复面板显示。 */
    private fun notifyLoginExpired() {
        Toast.makeText(context, "登录态失效,请重新登录", Toast.LENGTH_SHORT).show()
        // Clearing the flag re-enables the stop button, because stopCurrent refuses a second
        // server cancel while it is set.
        cancelInFlight = false
        showPanel()
    }

    private val style = RuntimeAssistantStyle(context)
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The WindowManager comes from the host activity when there is one, so overlay windows are
     * tied to that activity's context.
     */
    private val windowManager = (hostActivity ?: context).getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * The ball size sets the overlay window size, the clamp range in placeBall and the edge-snap
     * midpoint.
     */
    private val ballSize = style.dp(56)

    internal var taskState = AiTaskState.IDLE
    internal var assistantUiState: AssistantUiState = AssistantUiState.Collapsed
    internal val voiceInputGate = VoiceInputGate()
    internal val progressPoller = TaskProgressPoller(scope)
    /**
     * Set by stopCurrent while a server cancel is pending; it blocks repeated stop taps for the
     * same task.
     */
    internal var cancelInFlight = false
    /**
     * Holds the text that showResultPanel displays. trackTasks and the PickDevice branch write it
     * before the result or picker is shown.
     */
    internal var aiReplyText = ""
    /**
     * Survives the panel being torn down, because buildComposer seeds the new EditText from it.
     */
    internal var draftInputText = ""
    internal var compactMenuVisible = false
    /**
     * Set when the user collapses the panel. While it is true, present() only stores background
     * updates instead of popping the panel open.
     */
    internal var panelCollapsedByUser = false
    /**
     * Each reload increments this value, and loadDefaultDeviceOptionsBody drops any result whose
     * sequence number no longer matches.
     */
    internal var defaultDeviceLoadSeq = 0L
    internal var defaultDeviceLoadError: String? = null
    internal var defaultDeviceOptions: List<Pair<CloudVM, String>> = emptyList()
    internal var defaultDeviceLoading = false

    /** 面板卡片（输入框、内容区所在的视图）；收起时为 null。 */
    internal var contentView: View? = null
    /**
     * The full-screen dim layer that holds the card. panelVisible is derived from whether this
     * layer has a parent.
     */
    private var panelView: FrameLayout? = null
    private var ballView: ImageView? = null
    private var ballParams: WindowManager.LayoutParams? = null
    private var bodyColumn: LinearLayout? = null
    private var inputView: EditText? = null
    private var deviceChip: TextView? = null
    private var compactMenu: View? = null
    private var coachView: View? = null
    /**
     * render skips rebuilding when the state's renderKey equals this value and force is false.
     * Setting it to null guarantees the next render rebuilds.
     */
    private var lastRenderKey: String? = null
    private var disposed = false

    private var chatJob: Job? = null
    /**
     * Non-null only while a server task is being tracked; it holds the first tracked id. It makes
     * stopCurrent request a server cancel instead of cancelling chatJob.
     */
    private var currentTaskId: Long? = null
    private var lastCommand = ""
    /**
     * Null until the first turn is persisted. startNewChat clears it so the next turn starts a new
     * history entry.
     */
    private var historySessionId: String? = null
    /** 选定设备后要重发的指令（PickDevice 等）。 */
    private var resendAfterPick: String? = null
    /**
     * These are the handlers for the Confirming buttons. confirm() sets them, and clearPending
     * clears them before each send or workflow run so stale buttons cannot fire old actions.
     */
    private var onConfirm: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    private var onOption: ((ClarificationOption) -> Unit)? = null

    private var voiceSession: AiVoiceSession? = null
    /**
     * The pending auto-send runnable, kept so a newer partial result or stopVoice can cancel it.
     */
    private var voiceAutoSend: Runnable? = null
    private var runtimePanel: RuntimeFloatPanel? = null

    /**
     * A view added through WindowManager gets the window's view root as its parent rather than a
     * ViewGroup, so this check covers both host modes. removeFromHost and placeBall rely on the
     * same distinction.
     */
    private val panelVisible: Boolean get() = panelView?.parent != null

    // ---------------------------------------------------------------- host window

    /** 收起为悬浮球。 */
    fun showCollapsed() {
        // Teardown order: the runtime panel, the menu and coach overlays go first, then the panel
        // layer is dropped. The next showPanel builds a fresh panel, and the null render key makes
        // it redraw fully.
        if (disposed) return
        closeRuntimePanel()
        hideCompactMenuOverlay()
        removeCoach()
        panelView?.let { removeFromHost(it) }
        panelView = null
        contentView = null
        lastRenderKey = null
        panelCollapsedByUser = true
        if (ballView == null) attachBall()
        ballView?.visibility = View.VISIBLE
        // The external ball shows its one-time guide the first time it appears.
        if (hostMode == FloatHostMode.SYSTEM_OVERLAY && !VMOSMMKV.Default.aiFloatBallExternalGuideShown) {
            VMOSMMKV.Default.aiFloatBallExternalGuideShown = true
            expandPanelForGuide()
        }
    }

    /** 宿主 Activity 重新可见时补显悬浮球；面板展开或已显示时不动。 */
    fun showCollapsedIfNeeded() {
        // A missing ball also counts as not attached, so the ball is created here. A ball left in
        // a detached host is removed and rebuilt in place.
        if (disposed || panelVisible || runtimePanel?.visible == true) return
        if (ballView?.isAttachedToWindow != true) {
            ballView?.let { removeFromHost(it) }
            ballView = null
            showCollapsed()
        }
    }

    /** 展开面板并播放新手引导。 */
    fun expandPanelForGuide() {
        if (disposed) return
        panelCollapsedByUser = false
        // When the runtime panel takes over, the classic card and its coach steps are skipped
        // entirely.
        if (showRuntimePanel()) return
        if (assistantUiState == AssistantUiState.Collapsed) assistantUiState = AssistantUiState.Launcher()
        showPanel()
        // The coach tour plays until the user passes its last step, which sets the acknowledged
        // flag in showCoach.
        if (!VMOSMMKV.Default.aiFloatBallExternalGuideAcknowledged) showCoach(0)
    }

    /** 把文字填进 runtime 面板输入框。 */
    fun editRuntimeDraft(draft: String) {
        runtimePanel?.edit(draft)
    }

    /** 旋转后把悬浮球夹回屏内。 */
    fun repositionAfterRotation() {
        if (disposed) return
        val ball = ballView ?: return
        // Posting waits for the layout after rotation so screenSize reports the new bounds; the
        // stored position is then clamped into them. For example, a stored x of 2000 on a
        // 1080-pixel width becomes 1080 minus ballSize.
        ball.post { placeBall(VMOSMMKV.Default.aiFloatBallX, VMOSMMKV.Default.aiFloatBallY) }
        panelView?.requestLayout()
    }

    fun dispose() {
        // The flag is set first so asynchronous callbacks that arrive later, such as a voice
        // session becoming ready, are ignored. Clearing the main handler also removes any pending
        // auto-send.
        disposed = true
        stopVoice()
        voiceSession?.release()
        voiceSession = null
        chatJob?.cancel()
        progressPoller.stopAll()
        mainHandler.removeCallbacksAndMessages(null)
        closeRuntimePanel()
        panelView?.let { removeFromHost(it) }
        ballView?.let { removeFromHost(it) }
        panelView = null
        ballView = null
        contentView = null
    }

    private fun screenSize(): Pair<Int, Int> {
        val decor = hostActivity?.window?.decorView
        // The decor size is used only once it has been laid out (width above zero); before that,
        // and in overlay mode, the display metrics apply.
        if (hostMode == FloatHostMode.IN_APP && decor != null && decor.width > 0) return decor.width to decor.height
        val metrics = context.resources.displayMetrics
        return metrics.widthPixels to metrics.heightPixels
    }

    private fun addToHost(view: View, fullScreen: Boolean) {
        val decor = hostActivity?.window?.decorView as? ViewGroup
        // In IN_APP mode the view becomes a decor child that either fills the window or is
        // ball-sized. The ball is then positioned through its x and y properties in placeBall.
        if (hostMode == FloatHostMode.IN_APP && decor != null) {
            decor.addView(view, if (fullScreen) FrameLayout.LayoutParams(-1, -1) else FrameLayout.LayoutParams(ballSize, ballSize))
            return
        }
        val params = WindowManager.LayoutParams(
            if (fullScreen) WindowManager.LayoutParams.MATCH_PARENT else ballSize,
            if (fullScreen) WindowManager.LayoutParams.MATCH_PARENT else ballSize,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            // The ball never takes focus; the panel does, so its input can raise the keyboard.
            if (fullScreen) WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT,
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            // Resize mode, together with the insets padding from buildPanel, keeps the card above
            // the keyboard.
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        }
        // Only the ball's params are kept; placeBall updates their x and y to move the overlay
        // window.
        if (!fullScreen) ballParams = params
        // A failed addView is logged and swallowed, leaving the view unattached, so panelVisible
        // stays false.
        runCatching { windowManager.addView(view, params) }
            .onFailure { Log.w(TAG, "addView failed: ${it.message}") }
    }

    private fun removeFromHost(view: View) {
        val parent = view.parent
        // A ViewGroup parent means a decor child and any other parent means an overlay window; a
        // detached view is left alone.
        if (parent is ViewGroup) parent.removeView(view)
        else if (parent != null) runCatching { windowManager.removeViewImmediate(view) }
    }

    private fun attachBall() {
        val ball = ImageView(context).apply {
            setImageResource(R.drawable.ai_ball_orb)
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = "AI 助手"
            elevation = style.dp(6).toFloat()
        }
        ball.setOnTouchListener(BallDragListener())
        ballView = ball
        addToHost(ball, fullScreen = false)
        val (w, h) = screenSize()
        val d = VMOSMMKV.Default
        // The first placement goes to the right edge with a 12dp margin, at three fifths of the
        // height. For example, with a 1080x2400 screen, a 168px ball and a 36px margin, the ball
        // lands at x=876, y=1440.
        if (!d.aiFloatBallPositionInitialized) {
            d.aiFloatBallX = w - ballSize - style.dp(12)
            d.aiFloatBallY = h * 3 / 5
            d.aiFloatBallPositionInitialized = true
        }
        placeBall(d.aiFloatBallX, d.aiFloatBallY)
    }

    /** 放置悬浮球（夹在屏内）并记住位置。 */
    private fun placeBall(x: Int, y: Int) {
        val ball = ballView ?: return
        val (w, h) = screenSize()
        // coerceAtLeast(0) keeps the range valid when the screen is narrower than the ball, so
        // coerceIn never receives an inverted range.
        val cx = x.coerceIn(0, (w - ballSize).coerceAtLeast(0))
        val cy = y.coerceIn(0, (h - ballSize).coerceAtLeast(0))
        val params = ballParams
        // Overlay windows move by updating their LayoutParams, while decor children move through
        // their x and y properties.
        if (params != null && ball.parent !is ViewGroup) {
            params.x = cx
            params.y = cy
            runCatching { windowManager.updateViewLayout(ball, params) }
        } else {
            ball.x = cx.toFloat()
            ball.y = cy.toFloat()
        }
        // The clamped position is saved, and the drag listener reads it back as its starting point
        // and when snapping.
        VMOSMMKV.Default.aiFloatBallX = cx
        VMOSMMKV.Default.aiFloatBallY = cy
    }

    /** 拖动悬浮球，松手吸附到最近的左右边；未拖动视为点击展开。 */
    private inner class BallDragListener : View.OnTouchListener {
        private var downX = 0f
        private var downY = 0f
        private var startX = 0
        private var startY = 0
        private var dragging = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX; downY = event.rawY
                    startX = VMOSMMKV.Default.aiFloatBallX; startY = VMOSMMKV.Default.aiFloatBallY
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    // A drag starts once the horizontal plus vertical movement exceeds 6dp;
                    // anything smaller is treated as a tap on release.
                    if (!dragging && abs(dx) + abs(dy) > style.dp(6)) dragging = true
                    // The ball moves relative to its saved position at ACTION_DOWN, using raw
                    // screen coordinates so moving the view does not disturb the deltas.
                    if (dragging) placeBall(startX + dx.toInt(), startY + dy.toInt())
                }
                MotionEvent.ACTION_UP -> {
                    if (dragging) {
                        val (w, _) = screenSize()
                        val x = VMOSMMKV.Default.aiFloatBallX
                        // Snapping goes by the ball's centre. For example, with w=1080 and
                        // ballSize=168, x=400 gives a centre of 484, which is below 540, so the
                        // ball snaps to 0.
                        placeBall(if (x + ballSize / 2 < w / 2) 0 else w - ballSize, VMOSMMKV.Default.aiFloatBallY)
                    } else {
                        // performClick is called so accessibility click handling still runs, even
                        // though the panel is opened directly.
                        v.performClick()
                        expandPanel()
                    }
                }
            }
            // Every event is consumed, so the ball never passes touches to views beneath it.
            return true
        }
    }

    private fun expandPanel() {
        panelCollapsedByUser = false
        if (showRuntimePanel()) return
        // Only a collapsed state is replaced, by a launcher that keeps the typed draft. Any other
        // state, such as a pending result, is shown again as it was.
        if (assistantUiState == AssistantUiState.Collapsed) {
            assistantUiState = AssistantUiState.Launcher(draftInputText)
            taskState = AiTaskState.IDLE
        }
        showPanel()
    }

    // ---------------------------------------------------------------- runtime v2 panel

    private fun showRuntimePanel(): Boolean {
        if (!RuntimeTaskOwner.newTasksEnabled()) return false
        // The runtime panel is built once and cached. If building it throws, the failure is logged
        // and the caller falls back to the classic card.
        val panel = runtimePanel ?: runCatching {
            RuntimeFloatPanel(context, scope, ::startRuntimeVoice, ::showCollapsed)
        }.onFailure { Log.w(TAG, "runtime panel unavailable: ${it.message}") }.getOrNull()?.also { runtimePanel = it }
            ?: return false
        // The view is added and activated only if it is not already visible, so repeated taps do
        // not add it twice.
        if (!panel.visible) {
            ballView?.visibility = View.GONE
            addToHost(panel.view, fullScreen = true)
            panel.activate()
        }
        return true
    }

    private fun closeRuntimePanel() {
        val panel = runtimePanel ?: return
        // The draft is kept when closing, and removal is still attempted; it does nothing if the
        // view is already detached.
        if (panel.visible) panel.close(clearDraft = false)
        removeFromHost(panel.view)
    }

    private fun startRuntimeVoice() {
        // The ticket is taken before the session's asynchronous init. It is checked again when the
        // session is ready and on every partial result, while error toasts are not filtered.
        val ticket = voiceInputGate.next()
        withVoiceSession { session ->
            if (!voiceInputGate.valid(ticket)) return@withVoiceSession
            session.start(object : AiVoiceSession.Callbacks {
                override fun onPartial(text: String) { if (voiceInputGate.valid(ticket)) runtimePanel?.edit(text) }
                override fun onError(message: String) { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
            })
        }
    }

    // ---------------------------------------------------------------- panel

    internal fun showPanel() {
        if (disposed) return
        panelCollapsedByUser = false
        // The panel views are built only once and reused until showCollapsed or dispose drops
        // them.
        if (panelView == null) buildPanel()
        ballView?.visibility = View.GONE
        render(force = true)
    }

    internal fun showResultPanel() {
        // Clearing the task id means the stop path no longer targets the finished server task.
        currentTaskId = null
        present(
            AssistantUiState.Result(command = lastCommand, content = aiReplyText, isActionResult = true),
            AiTaskState.RESULT,
        )
    }

    internal fun promptLogin() {
        notifyLoginExpired()
        val activity = hostActivity
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (activity != null) LoginActivity.startSelf(activity)
        else context.startActivity(Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * HTTP codes are checked first, so a 404 or 409 gets a fixed message even when the exception
     * carries its own text.
     */
    internal fun mapCancelError(e: BizApiException): String = when {
        e.httpCode == 404 -> "任务不存在或已结束"
        e.httpCode == 409 -> "任务已结束，无需停止"
        e.message.isNotBlank() -> "停止失败：${e.message}"
        else -> "停止失败（${e.code}），请重试"
    }

    /** 状态有变化且面板可见时重绘；收起时仅记下状态。 */
    internal fun renderCapsuleIfVisible() {
        if (panelVisible) render(force = true)
    }

    private fun present(state: AssistantUiState, task: AiTaskState) {
        // A state equal to the shown one is not redrawn; any other state is, even under the same
        // render key (new progress lines, another confirmation).
        val changed = state != assistantUiState
        assistantUiState = state
        taskState = task
        when {
            // When the panel is hidden and was not collapsed by the user, a new state opens it.
            // When the user collapsed it, the state is only stored and appears on the next expand.
            panelVisible -> render(force = changed)
            !panelCollapsedByUser && !disposed -> showPanel()
        }
    }

    private fun buildPanel() {
        val panel = FrameLayout(context).apply {
            // The semi-transparent layer is clickable so outside taps collapse the panel, but only
            // when the current state allows that.
            setBackgroundColor(0x66000000)
            isClickable = true
            setOnClickListener { if (assistantUiState.canCollapseByOutsideTap) showCollapsed() }
            addOnAttachStateChangeListener(ImeAwareAttachListener())
        }
        ViewCompat.setOnApplyWindowInsetsListener(panel) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars())
            // The top and bottom padding take the larger of the keyboard and system bar insets,
            // lifting the bottom-anchored card above the keyboard.
            v.setPadding(0, bars.top, 0, bars.bottom)
            insets
        }
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = style.shape(style.color(R.color.runtime_sheet), 24)
            setPadding(style.dp(12), style.dp(8), style.dp(12), style.dp(12))
            // The card consumes its own taps, so they close the compact menu instead of reaching
            // the dim layer and collapsing the panel.
            isClickable = true
            setOnClickListener { hideCompactMenuOverlay() }
        }
        val header = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(ImageView(context).apply { setImageResource(R.drawable.ai_ball_orb) }, LinearLayout.LayoutParams(style.dp(32), style.dp(32)))
            addView(label("AI 助手", 16f).apply { setPadding(style.dp(8), 0, 0, 0) }, LinearLayout.LayoutParams(0, -2, 1f))
            addView(style.iconButton("clock", "历史对话", { showHistoryList() }))
            addView(style.iconButton("down", "收起", { showCollapsed() }))
        }
        val chip = label("", 12f, style.muted).apply {
            tag = "device_chip"
            setPadding(style.dp(10), style.dp(6), style.dp(10), style.dp(6))
            background = style.ripple(style.color(R.color.runtime_card), 12)
            setOnClickListener { showDefaultDevicePickerPanel(true) }
        }
        deviceChip = chip
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        bodyColumn = column
        val maxBody = style.dp(360)
        val scroll = object : ScrollView(context) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                // The body height is capped at the smaller of 360dp and the space offered; a zero
                // size, as in an unspecified spec, falls back to 360dp. For example, 300dp
                // available gives 300dp.
                val limit = minOf(maxBody, MeasureSpec.getSize(heightMeasureSpec).takeIf { it > 0 } ?: maxBody)
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST))
            }
        }.apply { addView(column, FrameLayout.LayoutParams(-1, -2)) }
        card.addView(header, LinearLayout.LayoutParams(-1, -2))
        card.addView(chip, LinearLayout.LayoutParams(-2, -2).apply { bottomMargin = style.dp(6) })
        card.addView(scroll, LinearLayout.LayoutParams(-1, -2))
        card.addView(buildComposer(), LinearLayout.LayoutParams(-1, -2).apply { topMargin = style.dp(8) })
        panel.addView(card, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM).apply {
            setMargins(style.dp(12), style.dp(12), style.dp(12), style.dp(12))
        })
        panelView = panel
        contentView = card
        addToHost(panel, fullScreen = true)
    }

    private fun buildComposer(): View {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = XiaoAiInputBorderDrawable(style.dp(22).toFloat(), style.dp(2).toFloat())
            setPadding(style.dp(4), style.dp(2), style.dp(4), style.dp(2))
        }
        val modeChip = Ref.ObjectRef<View>()
        modeChip.element = label("AI", 12f, style.accent).apply {
            tag = "mode_chip"
            setPadding(style.dp(8), 0, style.dp(4), 0)
        }
        val input = EditText(context).apply {
            hint = "说说要让云机做什么…"
            textSize = 15f
            background = null
            maxLines = 4
            imeOptions = EditorInfo.IME_ACTION_SEND
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            // The draft is set before the watcher is attached, so seeding does not trigger it.
            // That is why the button visibility is set explicitly before returning.
            setText(draftInputText)
        }
        inputView = input
        val plus = style.iconButton("plus", "更多", { toggleCompactMenu() })
        val mic = style.iconButton("mic", "语音输入", { toggleVoice() }).apply { tag = "mic_button" }
        val send = style.iconButton("send", "发送", { sendInput() }, primary = true)
        input.addTextChangedListener(AssistantInputWatcher(input, modeChip, plus, mic, send))
        // The editor action is handled only for IME_ACTION_SEND; other actions return false and
        // keep their default behaviour.
        input.setOnEditorActionListener { _, actionId, _ -> (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) sendInput() } }
        row.addView(modeChip.element)
        row.addView(input, LinearLayout.LayoutParams(0, -2, 1f))
        row.addView(plus); row.addView(mic); row.addView(send)
        updateInputActionVisibility(modeChip.element, plus, mic, send, draftInputText.isBlank())
        return row
    }

    internal fun updateExpandableInputViewport(text: EditText) {
        // The field grows to four lines, then scrolls to keep the caret in view.
        text.post { text.bringPointIntoView(text.selectionEnd.coerceAtLeast(0)) }
    }

    /**
     * An empty field shows the mode chip, plus and mic buttons and hides send; any text shows only
     * send.
     */
    internal fun updateInputActionVisibility(
        modeChip: View,
        plusButton: ImageView,
        micButton: ImageView,
        sendButton: ImageView,
        isEmpty: Boolean,
    ) {
        modeChip.visibility = if (isEmpty) View.VISIBLE else View.GONE
        plusButton.visibility = if (isEmpty) View.VISIBLE else View.GONE
        micButton.visibility = if (isEmpty) View.VISIBLE else View.GONE
        sendButton.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    private fun toggleCompactMenu() {
        // The menu is inserted at the top of the body column. render removes every body view,
        // which is why it calls hideCompactMenuOverlay first to keep the flag in sync.
        if (compactMenuVisible) { hideCompactMenuOverlay(); return }
        val column = bodyColumn ?: return
        compactMenuVisible = true
        val menu = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = style.shape(style.color(R.color.runtime_card), 16)
            addView(style.button("新对话") { hideCompactMenuOverlay(); startNewChat() })
            addView(style.button("历史对话") { hideCompactMenuOverlay(); showHistoryList() })
            addView(style.button("默认云机") { hideCompactMenuOverlay(); showDefaultDevicePickerPanel(true) })
        }
        compactMenu = menu
        column.addView(menu, 0)
    }

    internal fun hideCompactMenuOverlay() {
        compactMenuVisible = false
        compactMenu?.let { (it.parent as? ViewGroup)?.removeView(it) }
        compactMenu = null
    }

    private fun label(text: String, size: Float = 14f, color: Int = style.ink): TextView = TextView(context).apply {
        this.text = text
        textSize = size
        setTextColor(color)
    }

    /**
     * Lines are made selectable so the user can copy replies and progress text.
     */
    private fun LinearLayout.line(text: String, size: Float = 14f, color: Int = style.ink) =
        addView(label(text, size, color).apply { setTextIsSelectable(true) }, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = style.dp(6) })

    private fun LinearLayout.action(text: String, primary: Boolean = false, block: () -> Unit) =
        addView(style.button(text, primary, block), LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = style.dp(6) })

    // ---------------------------------------------------------------- render

    private fun render(force: Boolean = false) {
        val column = bodyColumn ?: return
        val state = assistantUiState
        // The device chip text is refreshed on every call, even when the body rebuild is skipped.
        deviceChip?.text = "默认云机：" + AiDefaultDevice.currentDisplayName.ifBlank { "未选择" }
        val key = state.renderKey
        if (!force && key == lastRenderKey) return
        lastRenderKey = key
        hideCompactMenuOverlay()
        column.removeAllViews()
        when (state) {
            AssistantUiState.Collapsed -> Unit
            is AssistantUiState.Launcher -> {
                column.line("你好，我可以帮你操作云机、执行工作流。", 15f)
                val chips = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; tag = "suggestion_chips" }
                // Suggestion buttons send their text straight away, without going through the
                // input field.
                state.suggestions.forEach { text -> chips.action(text) { send(text) } }
                column.addView(chips, LinearLayout.LayoutParams(-1, -2))
            }
            is AssistantUiState.Listening -> {
                column.line("正在听…", 15f, style.accent)
                column.line(state.partialText.ifBlank { "请说出你的需求" }, 15f)
                // The button sends the partial text held by the state this render drew.
                column.action("说完了", true) { finishVoice(state.partialText) }
                column.action("取消") { stopVoice(); present(AssistantUiState.Launcher(), AiTaskState.IDLE) }
            }
            is AssistantUiState.Thinking -> {
                if (state.command.isNotBlank()) column.line(state.command, 13f, style.muted)
                column.line(state.statusText, 15f, style.accent)
                state.detailText?.let { column.line(it, 13f, style.muted) }
                // Only the last eight progress lines are shown, so the capped scroll area does not
                // fill with old steps.
                state.progressLines.takeLast(8).forEach { column.line(it, 13f) }
                column.addView(style.stopButton("停止") { stopCurrent() })
            }
            is AssistantUiState.StreamingResult -> {
                column.line(state.title, 15f, style.accent)
                column.line(state.visibleContent)
            }
            is AssistantUiState.Result -> {
                if (state.command.isNotBlank()) column.line(state.command, 13f, style.muted)
                column.line(state.title, 15f, style.accent)
                column.line(state.content)
                // Action results, such as finished tasks, get no like or dislike buttons.
                if (!state.isActionResult) renderFeedback(column)
                column.action("继续提问") { present(AssistantUiState.Launcher(), AiTaskState.IDLE) }
            }
            is AssistantUiState.Error -> {
                if (state.command.isNotBlank()) column.line(state.command, 13f, style.muted)
                column.line(state.message, 15f, style.color(R.color.runtime_danger))
                state.detailLines.forEach { column.line(it, 13f, style.muted) }
                if (state.command.isNotBlank()) column.action("重试", true) { send(state.command) }
            }
            is AssistantUiState.Confirming -> {
                column.line(state.title, 15f, style.accent)
                if (state.summary.isNotBlank()) column.line(state.summary)
                state.lines.forEach { column.line(it, 13f, style.muted) }
                // When there are options they replace the confirm button. Cancel falls back to the
                // launcher if no handler is set, but confirm() always sets one.
                state.options.forEach { option -> column.action(option.label) { onOption?.invoke(option) } }
                if (state.options.isEmpty()) column.action(state.confirmLabel, true) { onConfirm?.invoke() }
                column.action(state.cancelLabel) { onCancel?.invoke() ?: present(AssistantUiState.Launcher(), AiTaskState.IDLE) }
            }
            is AssistantUiState.DefaultDevicePicker -> {
                column.line("选择 AI 默认云机", 15f, style.accent)
                when {
                    state.loading -> column.line("正在读取云机…", 13f, style.muted)
                    state.error != null -> {
                        column.line(state.error, 13f, style.color(R.color.runtime_danger))
                        column.action("重试") { showDefaultDevicePickerPanel(true) }
                    }
                    state.options.isEmpty() -> column.line("当前账号下没有可用云机", 13f, style.muted)
                }
                state.options.forEach { (vm, group) ->
                    val name = vm.padName?.takeIf { it.isNotBlank() } ?: vm.padCode ?: vm.equipmentId.toString()
                    // The current default device is drawn as the primary button so the user can
                    // see the active choice.
                    column.action("${group.ifBlank { "未分组" }} · $name", vm.equipmentId == AiDefaultDevice.currentEquipmentId) { pickDefaultDevice(vm) }
                }
            }
            is AssistantUiState.HistoryList -> {
                column.line("历史对话", 15f, style.accent)
                if (state.sessions.isEmpty()) column.line("还没有对话记录", 13f, style.muted)
                state.sessions.forEach { session ->
                    column.action(session.title.ifBlank { "对话" }) { present(AssistantUiState.HistoryDetail(session), AiTaskState.HISTORY) }
                }
                column.action("新对话", true) { startNewChat() }
            }
            is AssistantUiState.HistoryDetail -> {
                // persistTurn appends a question and then an answer, so even indexes are questions
                // (accent colour) and odd indexes are answers.
                state.session.messages.forEachIndexed { i, text ->
                    column.line(text, 14f, if (i % 2 == 0) style.accent else style.ink)
                }
                column.action("返回") { showHistoryList() }
            }
        }
    }

    private fun renderFeedback(column: LinearLayout) {
        // After either feedback button is tapped, the forced render asks the controller again and
        // shows the thank-you line when it reports feedback.
        val given = chatController.feedbackForCurrentTurn()
        if (given != null) {
            column.line("感谢反馈", 12f, style.muted)
            return
        }
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        row.addView(style.button("有帮助") { chatController.sendFeedback("like"); render(force = true) })
        row.addView(style.button("没帮助") { chatController.sendFeedback("dislike"); render(force = true) })
        column.addView(row)
    }

    // ---------------------------------------------------------------- coach guide

    private val coachSteps = listOf(
        CoachStep("💬", "直接说需求", "输入或点选示例，AI 帮你操作云机、执行工作流", "suggestion_chips"),
        CoachStep("🎙", "语音输入", "点麦克风说话，停顿后自动发送", "mic_button"),
        CoachStep("📱", "默认云机", "没有打开云机时，AI 在默认云机上执行", "device_chip"),
    )

    private fun showCoach(index: Int) {
        removeCoach()
        val panel = panelView ?: return
        // Moving past the last step records the acknowledgement, so the tour does not play again.
        val step = coachSteps.getOrNull(index) ?: run {
            VMOSMMKV.Default.aiFloatBallExternalGuideAcknowledged = true
            return
        }
        val target = contentView?.findViewWithTag<View>(step.targetTag)
        // The target's background is replaced with an accent outline; the step button clears it
        // before moving on.
        target?.background = style.shape(0, 12, style.accent)
        val last = index == coachSteps.lastIndex
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = style.shape(style.color(R.color.runtime_card), 16, style.accent)
            setPadding(style.dp(14), style.dp(10), style.dp(14), style.dp(10))
            isClickable = true
            line("${step.emoji} ${step.title}", 15f)
            line(step.desc, 13f, style.muted)
            action(if (last) "知道了" else "下一步", true) {
                target?.background = null
                showCoach(index + 1)
            }
        }
        coachView = card
        // The coach card is added to the dim layer at the top, above the bottom card, and
        // removeCoach takes it off again.
        panel.addView(card, FrameLayout.LayoutParams(-1, -2, Gravity.TOP).apply { setMargins(style.dp(24), style.dp(48), style.dp(24), 0) })
    }

    private fun removeCoach() {
        coachView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        coachView = null
    }

    // ---------------------------------------------------------------- chat

    private fun sendInput() {
        // Surrounding whitespace is trimmed, and empty input is ignored.
        val text = inputView?.text?.toString()?.trim().orEmpty()
        if (text.isNotEmpty()) send(text)
    }

    private fun send(text: String, isVoice: Boolean = false, workflowRouting: Boolean = true) {
        // Without a token nothing is sent; the login screen opens instead.
        if (UserManager.getCurrentUserToken().isNullOrBlank()) { promptLogin(); return }
        removeCoach()
        lastCommand = text
        draftInputText = ""
        // Clearing the field also fires the watcher, which restores the empty-input buttons.
        inputView?.setText("")
        currentTaskId = null
        progressPoller.stopAll()
        clearPending()
        // Polling and pending confirmation handlers are cleared before Thinking is shown, and the
        // previous job is cancelled only after that, so old callbacks cannot replace the new
        // state.
        present(AssistantUiState.Thinking(command = text, statusText = phaseText(ThinkingPhase.UNDERSTANDING)), AiTaskState.THINKING)
        chatJob?.cancel()
        chatJob = chatController.send(
            userInput = text,
            allowSessionCreate = true,
            useLocalWorkflowRouting = workflowRouting,
            isVoice = isVoice,
            onProgress = { stage ->
                val phase = if (stage == AiChatProgressStage.EXECUTING) ThinkingPhase.EXECUTING else ThinkingPhase.RETURNING
                val current = assistantUiState as? AssistantUiState.Thinking
                if (current != null) present(current.copy(phase = phase, statusText = phaseText(phase)), AiTaskState.THINKING)
            },
            onResolved = { intent, action -> onResolved(text, intent, action) },
            onError = { message -> present(AssistantUiState.Error(command = text, message = message), AiTaskState.RESULT) },
        )
    }

    private fun phaseText(phase: ThinkingPhase): String = when (phase) {
        ThinkingPhase.UNDERSTANDING -> "正在理解你的需求…"
        ThinkingPhase.EXECUTING -> "正在执行操作…"
        ThinkingPhase.RETURNING -> "正在整理结果…"
    }

    private fun stopCurrent() {
        val taskId = currentTaskId
        // When a server task is tracked, a tap sends one cancel request and repeated taps are
        // ignored until the flag is reset. Otherwise the local job is cancelled and the result
        // shows as stopped.
        if (taskId != null) {
            if (cancelInFlight) return
            cancelInFlight = true
            scope.launch { requestCancelCurrentTask(taskId) }
            return
        }
        chatJob?.cancel()
        present(AssistantUiState.Result(command = lastCommand, content = "已停止"), AiTaskState.RESULT)
    }

    private fun startNewChat() {
        // Cancelling, stopping polling, resetting the session and dropping the history id together
        // make the next turn start a fresh history entry.
        chatJob?.cancel()
        progressPoller.stopAll()
        chatController.resetSession()
        historySessionId = null
        present(AssistantUiState.Launcher(), AiTaskState.IDLE)
    }

    private fun clearPending() {
        onConfirm = null; onCancel = null; onOption = null
    }

    private fun showReply(command: String, text: String, title: String = "整理好了", isAction: Boolean = false) {
        aiReplyText = text
        // The turn is saved before it is shown, so history also includes replies that are
        // immediately replaced by task tracking.
        persistTurn(command, text)
        present(AssistantUiState.Result(command = command, title = title, content = text, isActionResult = isAction), AiTaskState.RESULT)
    }

    private fun confirm(
        title: String,
        summary: String,
        lines: List<String> = emptyList(),
        options: List<ClarificationOption> = emptyList(),
        confirmLabel: String = "确认",
        cancelLabel: String = "取消",
        onOption: ((ClarificationOption) -> Unit)? = null,
        onConfirm: (() -> Unit)? = null,
    ) {
        clearPending()
        this.onOption = onOption
        this.onConfirm = onConfirm
        // Cancel always answers the last command with "已取消" and saves that as a turn.
        this.onCancel = { showReply(lastCommand, "已取消") }
        present(AssistantUiState.Confirming(title, summary, lines, options, confirmLabel, cancelLabel), AiTaskState.CONFIRMING)
    }

    private fun deviceName(vm: CloudVM): String = vm.padName?.takeIf { it.isNotBlank() } ?: vm.padCode ?: vm.equipmentId.toString()

    private fun onResolved(command: String, intent: IntentResult, action: ResolveAction) {
        val text = intent.primaryText.orEmpty()
        when (action) {
            is ResolveAction.ShowReply -> {
                // The reply joins the primary text, steps and result items, dropping blanks, and
                // falls back to "好的". If task ids came back, trackTasks then replaces the shown
                // reply with progress.
                val body = (listOf(text) + intent.normalizedSteps + intent.normalizedResultItems).filter { it.isNotBlank() }
                showReply(command, body.joinToString("\n").ifBlank { "好的" }, intent.title ?: "整理好了")
                intent.resolvedTaskIds.takeIf { it.isNotEmpty() }?.let { trackTasks(command, it) }
            }
            is ResolveAction.ShowError ->
                present(AssistantUiState.Error(command = command, message = intent.displayErrorText ?: "处理失败，请重试"), AiTaskState.RESULT)
            is ResolveAction.OpenWorkshop -> {
                showReply(command, action.replyText)
                // The reply is saved, the workflow list opens and the assistant collapses to the
                // ball.
                WorkflowListActivity.start(context)
                showCollapsed()
            }
            is ResolveAction.HintNotFound ->
                showReply(command, action.replyText.ifBlank { "没有找到「${action.rawHint}」对应的云机" }, "没有找到云机")
            is ResolveAction.PickFromCandidates -> confirm(
                "选择云机", action.replyText,
                options = action.candidates.map { ClarificationOption(deviceName(it), it.equipmentId.toString()) },
                onOption = { option ->
                    action.candidates.firstOrNull { it.equipmentId.toString() == option.value }?.let(AiInstanceContext::setCurrent)
                    send(command, workflowRouting = false)
                },
            )
            is ResolveAction.PickDevice -> {
                // The command is kept so pickDefaultDevice can resend it once a default device is
                // chosen.
                resendAfterPick = command
                aiReplyText = action.replyText
                showDefaultDevicePickerPanel(true)
            }
            is ResolveAction.ClarifyWithOptions -> confirm(
                intent.title ?: "请选择", text, options = action.options, confirmLabel = action.confirmText,
                onOption = { send(it.value, workflowRouting = false) },
            )
            is ResolveAction.RangeConfirm -> {
                val current = action.currentDevice
                // The current-device option appears only when a current device is known, and the
                // all-devices option only when the list is not empty. The chosen option's value
                // text is sent as the next message.
                val options = listOfNotNull(
                    current?.let { ClarificationOption("仅当前云机：${deviceName(it)}", "仅在当前云机「${deviceName(it)}」上执行") },
                    ClarificationOption("全部 ${action.devices.size} 台云机", "在全部云机上执行").takeIf { action.devices.isNotEmpty() },
                )
                confirm(intent.title ?: "确认执行范围", action.replyText, options = options, onOption = { send(it.value, workflowRouting = false) })
            }
            is ResolveAction.LightConfirmCurrentDevice -> confirmOnDevices(intent, action.replyText, listOf(action.device), "在「${deviceName(action.device)}」上执行")
            is ResolveAction.ConfirmExecute -> confirmOnDevices(intent, action.replyText, listOf(action.device), "在「${deviceName(action.device)}」上执行")
            is ResolveAction.ConfirmMultiExecute -> confirmOnDevices(intent, action.replyText, action.devices, "在${action.scopeLabel}上执行")
            is ResolveAction.ConfirmGroupExecute -> confirmOnDevices(intent, action.replyText, action.devices, "在分组「${action.groupName}」上执行")
            is ResolveAction.ConfirmLlmContinuation -> confirm(
                intent.title ?: "请确认", text, intent.normalizedSteps,
                confirmLabel = action.confirmText, cancelLabel = action.cancelText,
                onConfirm = { send(action.confirmText, workflowRouting = false) },
            )
            is ResolveAction.NoMatchedWorkflow -> showReply(command, action.replyText)
            is ResolveAction.MatchedWorkflows -> confirm(
                "找到可执行的工作流", action.replyText,
                options = action.candidates.map { ClarificationOption(it.name, it.workflowId.toString()) },
                cancelLabel = "不用了",
                onOption = { option -> option.value.toLongOrNull()?.let { runWorkflow(command, it, option.label) } },
            )
        }
    }

    private fun confirmOnDevices(intent: IntentResult, replyText: String, devices: List<CloudVM>, scopeText: String) = confirm(
        intent.title ?: "确认执行", replyText.ifBlank { intent.primaryText.orEmpty() },
        lines = devices.take(10).map(::deviceName) + listOfNotNull("等 ${devices.size} 台".takeIf { devices.size > 10 }),
        confirmLabel = intent.confirmText ?: intent.actionLabel ?: "确认执行",
        cancelLabel = intent.cancelText ?: intent.cancelLabel ?: "取消",
        onConfirm = {
            devices.singleOrNull()?.let(AiInstanceContext::setCurrent)
            send("确认，$scopeText", workflowRouting = false)
        },
    )

    /** 在当前云机上下发匹配到的工作流，并轮询任务进度。 */
    private fun runWorkflow(command: String, workflowId: Long, name: String) {
        clearPending()
        present(AssistantUiState.Thinking(command = command, statusText = "正在下发「$name」…", phase = ThinkingPhase.EXECUTING), AiTaskState.THINKING)
        chatController.runMatchedWorkflow(
            workflowId = workflowId,
            onSuccess = { result ->
                val skipped = result.skipped.orEmpty().mapNotNull { it.message ?: it.reasonCode }
                if (result.resolvedTaskIds.isEmpty()) showReply(command, (listOf("「$name」已下发") + skipped).joinToString("\n"), "任务已下发", true)
                else trackTasks(command, result.resolvedTaskIds)
            },
            onError = { message -> present(AssistantUiState.Error(command = command, message = message), AiTaskState.RESULT) },
        )
    }

    private fun trackTasks(command: String, taskIds: List<Long>) {
        // Only the first id is kept, and that is the id stopCurrent uses when the user stops the
        // task.
        currentTaskId = taskIds.first()
        val lines = mutableListOf<String>()
        // Every update copies lines, so each new line produces a different state and present()
        // redraws the body.
        fun update(status: String) = present(
            AssistantUiState.Thinking(command, status, ThinkingPhase.EXECUTING, "任务 ${taskIds.joinToString()}", lines.toList()),
            AiTaskState.THINKING,
        )
        update("任务执行中…")
        progressPoller.start(
            taskIds,
            onEvent = { event ->
                when (event) {
                    is TaskProgressEvent.TaskRunning -> { lines += "任务已开始（${event.dispatchStatus}）"; update("任务执行中…") }
                    is TaskProgressEvent.StepResult -> {
                        // Step indexes are shown from one. For example, stepIdx 0 named "登录" with
                        // status ok becomes "步骤 1 登录：ok".
                        lines += "步骤 ${event.stepIdx + 1}${event.stepName?.let { " $it" }.orEmpty()}：${event.status}${event.error?.let { "（$it）" }.orEmpty()}"
                        update(if (event.totalSteps != null && event.currentStep != null) "执行中 ${event.currentStep}/${event.totalSteps}" else "任务执行中…")
                    }
                    is TaskProgressEvent.TaskFinal -> if (event.isTerminal) {
                        aiReplyText = (lines + "结果：${event.finalStatus}" +
                            listOfNotNull(event.successfulSteps?.let { "成功步骤 $it/${event.totalSteps ?: "?"}" }, event.reason)).joinToString("\n")
                        showResultPanel()
                    }
                    is TaskProgressEvent.DispatchUnknown -> {
                        aiReplyText = "任务下发状态未知${event.reason?.let { "：$it" }.orEmpty()}，请稍后在任务列表查看"
                        showResultPanel()
                    }
                }
            },
            onError = { _, message ->
                currentTaskId = null
                present(AssistantUiState.Error(command = command, message = message, detailLines = lines.toList()), AiTaskState.RESULT)
            },
            onWaiting = { lines += "云机暂无新进度，仍在等待…"; update("任务执行中…") },
        )
    }

    // ---------------------------------------------------------------- default device

    internal fun showDefaultDevicePickerPanel(reload: Boolean) {
        if (reload) {
            // The new sequence number makes any earlier load's result stale. Loading is marked
            // before the picker is drawn, so the first frame shows the loading text.
            val seq = ++defaultDeviceLoadSeq
            defaultDeviceLoading = true
            defaultDeviceLoadError = null
            scope.launch { loadDefaultDeviceOptionsBody(seq) }
        }
        // Clearing the key makes the picker redraw even when present() sees an equal state and
        // does not force a render.
        lastRenderKey = null
        present(
            AssistantUiState.DefaultDevicePicker(defaultDeviceLoading, defaultDeviceOptions, defaultDeviceLoadError),
            AiTaskState.DEFAULT_DEVICE,
        )
    }

    private fun pickDefaultDevice(vm: CloudVM) {
        AiDefaultDevice.set(vm)
        Toast.makeText(context, "已设置为默认云机：${deviceName(vm)}", Toast.LENGTH_SHORT).show()
        val pending = resendAfterPick
        resendAfterPick = null
        // A command held for a device choice is resent with local routing off; otherwise the
        // launcher is shown.
        if (pending != null) send(pending, workflowRouting = false) else present(AssistantUiState.Launcher(), AiTaskState.IDLE)
    }

    // ---------------------------------------------------------------- history

    private fun historyKey(): String = "aiFloatChatHistory_" + UserManager.getCurrentUserInfo()?.userId.orEmpty()

    /**
     * A missing value or unparsable JSON yields an empty list instead of an error, and the result
     * is sorted newest first.
     */
    private fun loadHistory(): List<ChatHistorySession> = runCatching {
        gson.fromJson<List<ChatHistorySession>>(VMOSMMKV.default().decodeString(historyKey()).orEmpty(), HistorySessionListType().type)
    }.getOrNull().orEmpty().sortedWith(LoadHistoryUpdatedAtDescending())

    private fun persistTurn(question: String, answer: String) {
        // Blank questions are not stored.
        if (question.isBlank()) return
        val sessions = loadHistory().toMutableList()
        val id = historySessionId ?: UUID.randomUUID().toString().also { historySessionId = it }
        val old = sessions.firstOrNull { it.id == id }
        sessions.removeAll { it.id == id }
        // The session keeps the title taken from its first question (at most 30 characters), gets
        // a new timestamp and appends the question and answer.
        sessions += ChatHistorySession(id, old?.title ?: question.take(30), System.currentTimeMillis(), old?.messages.orEmpty() + question + answer)
        // Only the twenty newest sessions are kept; a 21st pushes out the oldest one.
        val kept = sessions.sortedWith(PersistHistoryUpdatedAtDescending()).take(MAX_HISTORY)
        VMOSMMKV.default().encode(historyKey(), gson.toJson(kept))
    }

    private fun showHistoryList() {
        present(AssistantUiState.HistoryList(loadHistory()), AiTaskState.HISTORY)
    }

    // ---------------------------------------------------------------- voice

    private fun toggleVoice() {
        // A second tap while listening finishes with the partial text shown at that moment.
        if (taskState == AiTaskState.LISTENING) { finishVoice((assistantUiState as? AssistantUiState.Listening)?.partialText.orEmpty()); return }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "请先开启麦克风权限", Toast.LENGTH_SHORT).show()
            // Permission can only be requested with a host activity; without one, only the toast
            // is shown.
            hostActivity?.let { ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.RECORD_AUDIO), REQ_RECORD_AUDIO) }
            return
        }
        val ticket = voiceInputGate.next()
        present(AssistantUiState.Listening(), AiTaskState.LISTENING)
        // The callback checks both the ticket and the LISTENING state, since the user may have
        // cancelled while the session was still initialising.
        withVoiceSession { session ->
            if (voiceInputGate.valid(ticket) && taskState == AiTaskState.LISTENING) session.start(VoiceRecognitionCallbacks(this, ticket))
        }
    }

    private fun withVoiceSession(block: (AiVoiceSession) -> Unit) {
        // The session is created lazily and reused. An init error resets a listening UI back to
        // the launcher.
        val session = voiceSession ?: AiVoiceSession(context).also { voiceSession = it }
        session.ensureInit(
            onReady = { if (!disposed) block(session) },
            onError = { message ->
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                if (taskState == AiTaskState.LISTENING) { stopVoice(); present(AssistantUiState.Launcher(), AiTaskState.IDLE) }
            },
        )
    }

    /** 识别文字停顿 [VOICE_AUTO_SEND_MS] 后自动发送。 */
    internal fun scheduleVoiceAutoSend(text: String) {
        // Each call cancels the previous timer, so sending happens 1.5 seconds after the last
        // non-blank partial result. Blank text only cancels, and the runnable checks that
        // listening is still active.
        voiceAutoSend?.let(mainHandler::removeCallbacks)
        if (text.isBlank()) return
        val runnable = Runnable { if (taskState == AiTaskState.LISTENING) finishVoice(text) }
        voiceAutoSend = runnable
        mainHandler.postDelayed(runnable, VOICE_AUTO_SEND_MS)
    }

    private fun finishVoice(text: String) {
        stopVoice()
        // Blank recognised text returns to the launcher instead of sending an empty command.
        if (text.isBlank()) present(AssistantUiState.Launcher(), AiTaskState.IDLE) else send(text, isVoice = true)
    }

    private fun stopVoice() {
        // The ticket is invalidated first so late recognition callbacks are dropped. taskState is
        // reset without present(), which leaves callers to show the next state.
        voiceInputGate.invalidate()
        voiceAutoSend?.let(mainHandler::removeCallbacks)
        voiceAutoSend = null
        voiceSession?.stop()
        if (taskState == AiTaskState.LISTENING) taskState = AiTaskState.IDLE
    }

    /**
     * MAX_HISTORY caps the stored sessions, VOICE_AUTO_SEND_MS is the silence delay before
     * auto-send, and REQ_RECORD_AUDIO is the request code passed to requestPermissions.
     */
    private companion object {
        const val TAG = "AiFloatWindow"
        const val MAX_HISTORY = 20
        const val VOICE_AUTO_SEND_MS = 1_500L
        const val REQ_RECORD_AUDIO = 4701
    }
}
