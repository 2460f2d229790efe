/*
 * Drives the review screen for one recording. A background thread polls draft-status while a
 * simulated progress bar runs. The parsed WorkflowDraft is then shown as steps, key pages,
 * parameters and an optional last-frame thumbnail. The poll handler writes the state and status
 * flags, and render() hides every region before showing those for the current state. Step renames
 * and deletions go to the server at once and trigger a fresh poll, while key-page edits and
 * success-criteria choices stay local until save. Network calls run on plain threads via
 * runBlocking, and each result is dropped if the activity is finishing or destroyed.
 */
package cn.elnonia.app.workshop.review

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.aiassistant.TaskProgressEvent
import cn.elnonia.app.aiassistant.TaskProgressPoller
import cn.elnonia.app.databinding.ActivityReviewPageBinding
import cn.elnonia.app.databinding.ItemReviewStepBinding
import cn.elnonia.app.workshop.RecordingEntryActivity
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.common.WsConfirmDialog
import cn.elnonia.app.workshop.params.ParamsConfigActivity
import cn.elnonia.app.workshop.params.ParamsConfigPolicy
import cn.elnonia.app.workshop.workflow.WorkflowListActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.galtator.user.UserManager
import com.galtator.utils.ex.PodsCache

import java.net.SocketTimeoutException

import kotlinx.coroutines.runBlocking

/**
 * AI 评审页。
 *
 * 生命周期：
 *  1. onCreate 拿 recording_id
 *  2. 渲染骨架屏 + 等待中文案（State=SKELETON）
 *  3. 起后台线程轮询 draft-status
 *  4. completed → 渲染 ready body + 解析 draft（State=READY）
 *  5. failed → 有草稿则进入可编辑的人工草稿（State=READY），否则错误提示（State=ERROR）
 *  6. in_progress / pending / assembling → 继续 sleep 重试
 */
class ReviewPageActivity : Activity() {

    companion object {
        private const val TAG = "ReviewPageActivity"

        /**
         * Required extra. A value of 0, which is also the default when the extra is absent, makes
         * onCreate go straight to the error state without polling.
         */
        const val EXTRA_RECORDING_ID = "recording_id"

        /**
         * 上一帧截图的本地缓存路径。
         * 可选，不传则 PiP 缩略图区域隐藏。
         */
        const val EXTRA_LAST_FRAME_PATH = "last_frame_path"

        /**
         * 为 true 时评审页挂为会话：返回键回到首页并保留编排进度，而不是直接退出。
         */
        const val EXTRA_ARM_SESSION = "arm_session"

        /**
         * Request code used when opening the anchor review screen; onActivityResult only accepts
         * results that carry this code.
         */
        private const val REQ_ANCHOR_REVIEW = 4101

        /**
         * Opens the review page from any Context; the new-task flag lets a non-activity context
         * start it. A null or blank frame path is not put into the intent, so the thumbnail stays
         * hidden.
         */
        fun start(
            context: Context, recordingId: Long, lastFramePath: String? = null,
            armSession: Boolean = false
        ) {
            val intent = Intent(context, ReviewPageActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(EXTRA_RECORDING_ID, recordingId)
                putExtra(EXTRA_ARM_SESSION, armSession)
                if (!lastFramePath.isNullOrBlank()) {
                    putExtra(EXTRA_LAST_FRAME_PATH, lastFramePath)
                }
            }
            context.startActivity(intent)
        }

        /**
         * Brings an already running review page to the front instead of creating a new one. The
         * existing instance receives the intent in onNewIntent, which marks polling for resumption
         * only when the id matches the active session. armSession is always true here.
         */
        fun resumeToFront(context: Context, recordingId: Long) {
            val intent = Intent(context, ReviewPageActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                putExtra(EXTRA_RECORDING_ID, recordingId)
                putExtra(EXTRA_ARM_SESSION, true)
            }
            context.startActivity(intent)
        }

        /** 常规轮询间隔 3 秒。 */
        private const val POLL_INTERVAL_MS = 3000L

        /**
         * 总超时：5 分钟。超过转 ERROR，由用户点击重试。
         */
        private const val POLL_TIMEOUT_MS = 5 * 60 * 1000L

        /** 超过 60s 仍未返回，轮询改 8s 一次。 */
        private const val POLL_SLOW_AFTER_MS = 60 * 1000L
        /**
         * Example of the interval switch: at 45 s elapsed the loop sleeps 3 s, and at 61 s it
         * sleeps 8 s. Past 300 s, the next loop pass ends polling with an error.
         */
        private const val POLL_SLOW_INTERVAL_MS = 8 * 1000L

        /**
         * 进度条自增天花板。编排未完成前不到 100%。
         */
        private const val PROGRESS_CEILING = 95f

        /** 进度条自增刷新间隔（~400ms），衰减曲线在其间持续逼近 PROGRESS_CEILING。 */
        private const val PROGRESS_TICK_MS = 400L
    }

    /**
     * Readable from outside, but written only in onCreate from the intent extra.
     */
    var recordingId: Long = 0L
        private set

    private lateinit var binding: ActivityReviewPageBinding
    /**
     * Created on the first READY render and reused afterwards, so later draft reloads refresh the
     * same list.
     */
    private var stepAdapter: StepListAdapter? = null
    /**
     * Read by render() to pick the visible regions, and by the progress ticker to decide whether
     * to keep running.
     */
    private var state = State.CONNECTING
    /**
     * Null until a draft has been parsed. The poll handler and updateStepSc replace it as a whole
     * rather than mutating it.
     */
    private var currentDraft: WorkflowDraft? = null

    private val gson = Gson()

    // 上一帧截图 Bitmap（从 last_frame_path 文件解码；null 则隐藏 PiP）
    private var lastFrameBitmap: Bitmap? = null

    /** 本地合成进度条（fake progress；不代表真实轮询进度）。 */
    private val progressHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null while a ticker is scheduled. startSynthProgress checks it to avoid stacking a
     * second ticker, and stopSynthProgress clears it so a later render can start one again.
     */
    private var progressTicker: Runnable? = null
    private var synthProgress = 0f                     // 当前展示百分比 0..100

    /**
     * 四个生命周期相位，决定骨架区文案：
     *  CONNECTING  Activity 刚起、还没拿到过轮询成功响应（连 BizService 阶段）。
     *  SKELETON    轮询已通、状态 pending/in_progress（编排中）。
     *  READY       已解析出可编辑 draft，下方切到真视图。
     *  ERROR       超时 / failed / 解析失败，骨架区切到错误提示，UI 不再渲染骨架 / 真视图区。
     */
    private enum class State { CONNECTING, SKELETON, READY, ERROR }

    /**
     * Shown in the banner for READY and ERROR, and inside the error text. In CONNECTING and
     * SKELETON the banner is overwritten by the progress text.
     */
    private var statusMessage: String = "正在连接 BizService..."  // 占位消息；轮询后改成状态文案
    /**
     * Only one test-run poller is kept; a new test run or onDestroy shuts down the previous one.
     */
    private var testRunPoller: TaskProgressPoller? = null
    private var testRunStatusLine: String? = null   // 横幅展示的单行状态文案
    /**
     * Last naming_status from the server, stored as pending when the field is missing. It is
     * copied into the session when the page is suspended to home.
     */
    private var currentNamingStatus: String = "pending"
    /**
     * Set only after a failed naming result. It makes the retry-naming button visible and, in
     * ERROR, hides the cancel-orchestration button in its place.
     */
    private var canRetryNaming = false
    /**
     * Set when a failed naming still returned a parsable draft; it switches the info text to the
     * manual-draft wording.
     */
    private var manualFallbackDraft = false
    private var armSession = false
    /**
     * Guard flags for cancel and discard. Each is set before its request starts and reset only on
     * failure, so another tap during or after a successful call does nothing.
     */
    private var cancellingOrchestration = false
    private var discardingDraft = false
    /**
     * Written from the UI thread and read by the polling thread on each loop pass.
     */
    @Volatile
    private var pollingActive = false
    /**
     * Identity of the one thread allowed to poll. A loop whose own thread no longer matches exits,
     * so restarting polling never leaves two loops applying responses.
     */
    @Volatile
    private var pollingThread: Thread? = null
    /**
     * Reset on every start, so the 5-minute timeout and the 60-second slow-down both count from
     * the latest restart, including restarts from refreshDraft.
     */
    private var pollingStartedAtMs = 0L
    /**
     * Set when the page goes to home or receives a matching resume intent, and consumed once by
     * onResume.
     */
    private var resumePollingWhenForeground = false
    /**
     * Set only by anchor-review results and success-criteria changes; it decides whether back asks
     * to save.
     */
    private var isDirty = false
    /**
     * Set after a successful save. It turns off the session-style back handling and the resume
     * logic in onResume.
     */
    private var savedDone = false

    /** 关键页编辑结果，按步骤 idx 索引。 */
    private val anchorEdits: MutableMap<Int, AnchorEdit> = LinkedHashMap()

    /**
     * Order matters: the session is marked and the progress is seeded from it before the first
     * render. A resumed session therefore starts the bar from the stored percentage, not from 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReviewPageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        recordingId = intent.getLongExtra(EXTRA_RECORDING_ID, 0L)
        // Without a recording id nothing else is set up: no click listeners, no layout manager and
        // no polling.
        if (recordingId == 0L) {
            state = State.ERROR
            statusMessage = "缺少 recording_id"
            render()
            return
        }
        armSession = intent.getBooleanExtra(EXTRA_ARM_SESSION, false)
        if (armSession) {
            WorkshopReviewSession.mark(recordingId)
        }
        seedSynthProgressFromElapsed()

        setupClickListeners()
        setupRecyclerView()
        // This render is soon replaced, because startDraftStatusPolling switches to SKELETON and
        // renders again.
        render()  // 初始 CONNECTING
        loadLastFrameBitmap()

        // 骨架页轮询 draft-status
        startDraftStatusPolling()
    }

    /** 打印一次 OSS 读取通道探测结果，日志 tag OssScopeProbe。 */
    private fun probeOssScope() {
        val url = "oss://demo-bucket/recordings/260/frames/6.png"
        val result = OssThumbSigner.selfTest(url)
        android.util.Log.i("OssScopeProbe", "关键页图片读取通道探测: $result")
    }

    /**
     * btnSave always saves and then finishes, the same call the save option in the back dialog
     * makes.
     */
    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.btnCancelOrchestration.setOnClickListener { onCancelOrchestrationClicked() }
        binding.btnEndOrchestration.setOnClickListener { onEndOrchestrationClicked() }
        binding.btnReRecord.setOnClickListener { onReRecordClicked() }
        binding.btnSave.setOnClickListener { callSaveWorkflow(finishAfter = true) }
        // 命名失败重试按钮
        binding.btnRetryNaming.setOnClickListener { onRetryNamingClicked() }
        // 测试运行
        binding.btnTestRun.setOnClickListener { onTestRunClicked() }
    }

    private fun setupRecyclerView() {
        binding.rvSteps.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Stopping the poll thread and the ticker keeps them from touching views after destruction.
     * Both bitmaps are recycled, and getMockBitmap would build a new mock bitmap if asked again.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopDraftStatusPolling()
        stopSynthProgress()
        testRunPoller?.shutdown()
        testRunPoller = null
        lastFrameBitmap?.recycle()
        lastFrameBitmap = null
        mockBitmap?.recycle()
        mockBitmap = null
    }

    /** 页面已在栈内时再收到相同 recording_id 的会话，标记回到前台后恢复轮询。 */
    override fun onNewIntent(intent: Intent?) {
        // setIntent keeps getIntent() in step for later reads. Polling itself restarts in
        // onResume, and an intent for a different recording id is not acted on here.
        super.onNewIntent(intent)
        if (intent == null) return
        setIntent(intent)
        val newRecordingId = intent.getLongExtra(EXTRA_RECORDING_ID, 0L)
        if (newRecordingId == recordingId &&
            WorkshopReviewSession.activeRecordingId == recordingId
        ) {
            armSession = intent.getBooleanExtra(EXTRA_ARM_SESSION, armSession)
            resumePollingWhenForeground = true
        }
    }

    override fun onResume() {
        super.onResume()
        // The body runs only for an armed, unsaved session that was flagged for resumption, so the
        // first resume after onCreate does nothing here.
        if (!armSession || savedDone || !resumePollingWhenForeground) return
        resumePollingWhenForeground = false
        // If the session has been cleared or now belongs to another recording, this page is stale
        // and closes itself.
        if (WorkshopReviewSession.activeRecordingId != recordingId) {
            finish()
            return
        }
        // Only the waiting states resume polling; a READY or ERROR page stays as it was. Progress
        // is restored from the session so the bar does not jump back to 0.
        if (state == State.CONNECTING || state == State.SKELETON) {
            synthProgress = WorkshopReviewSession.displayProgressPercent(recordingId).toFloat()
            startDraftStatusPolling()
        }
    }

    /**
     * Priority order: an armed unsaved session is suspended to home instead of closed. Otherwise,
     * unsaved local edits prompt save, discard or cancel, and in any other case default back
     * handling runs.
     */
    override fun onBackPressed() {
        if (armSession && !savedDone) {
            suspendReviewSessionToHome()
            return
        }
        if (isDirty) {
            WsConfirmDialog.Builder(this)
                .title("是否保存草稿？")
                .positive("保存") {
                    callSaveWorkflow(finishAfter = true)
                }
                .neutral("丢弃") {
                    finish()
                }
                .negative("取消")
                .show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Stores status and progress in the session before stopping the work. It then switches to the
     * home screen without finishing, so this instance stays in the back stack for resumeToFront.
     */
    private fun suspendReviewSessionToHome() {
        WorkshopReviewSession.mark(recordingId)
        WorkshopReviewSession.updateStatus(recordingId, currentNamingStatus)
        WorkshopReviewSession.updateProgress(recordingId, synthProgress.toInt())
        stopDraftStatusPolling()
        stopSynthProgress()
        resumePollingWhenForeground = true
        MainActivity.showWorkshopHome(this)
    }

    /**
     * Shared exit for cancel, discard and a cancelled server status. It clears the session, opens
     * the workflow list and finishes; the optional message is shown as a toast first.
     */
    private fun leaveReviewSession(message: String? = null) {
        stopDraftStatusPolling()
        stopSynthProgress()
        WorkshopReviewSession.clear(recordingId)
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
        WorkflowListActivity.start(this)
        finish()
    }

    /**
     * The guard flag blocks the dialog from reopening while a cancel request is in flight.
     */
    private fun onCancelOrchestrationClicked() {
        if (cancellingOrchestration) return
        WsConfirmDialog.Builder(this)
            .title("取消编排")
            .message("将终止本次 AI 编排，本次录制不会生成模板。确定继续？")
            .danger()
            .positive("终止编排") { cancelOrchestration() }
            .negative("继续等待")
            .show()
    }

    private fun onEndOrchestrationClicked() {
        if (discardingDraft) return
        WsConfirmDialog.Builder(this)
            .title("结束此次编排")
            .message("结束后将退出当前编排，并删除这次未保存的脚本草稿。确定结束？")
            .danger()
            .positive("删除草稿并退出") { discardDraftAndLeave() }
            .negative("继续编辑")
            .show()
    }

    /**
     * The token is checked before the guard flag is set, so a missing login leaves the button
     * usable. ctx holds the activity so the background lambda can pass it to the request.
     */
    private fun discardDraftAndLeave() {
        val token = UserManager.getCurrentUserToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(this, "登录态失效，请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        discardingDraft = true
        binding.btnEndOrchestration.isEnabled = false
        binding.btnEndOrchestration.text = "删除中…"
        val ctx = this
        Thread({
            val result = runCatching {
                runBlocking { discardDraftResult(token, ctx) }
            }
            runOnUiThread {
                // Results arriving after the activity is finishing or destroyed are dropped, which
                // also skips restoring the button.
                if (isFinishing || isDestroyed) return@runOnUiThread
                result.fold(
                    onSuccess = {
                        leaveReviewSession("已删除未保存草稿")
                    },
                    onFailure = { t ->
                        discardingDraft = false
                        binding.btnEndOrchestration.isEnabled = true
                        binding.btnEndOrchestration.text = "结束此次编排"
                        Log.e(TAG, "discard draft failed, recordingId=$recordingId", t)
                        Toast.makeText(
                            this,
                            "删除草稿失败：${discardDraftErrorMessage(t)}",
                            Toast.LENGTH_LONG
                        ).show()
                    },
                )
            }
        }, "ReviewDiscardDraft").start()
    }

    /**
     * Mirrors discardDraftAndLeave, using the cancel endpoint and cancel button. On success the
     * session is cleared through leaveReviewSession.
     */
    private fun cancelOrchestration() {
        val token = UserManager.getCurrentUserToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(this, "登录态失效，请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        cancellingOrchestration = true
        binding.btnCancelOrchestration.isEnabled = false
        binding.btnCancelOrchestration.text = "终止中…"
        val ctx = this
        Thread({
            val result = runCatching {
                runBlocking { cancelOrchestrationResult(token, ctx) }
            }
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                result.fold(
                    onSuccess = {
                        leaveReviewSession("已终止编排")
                    },
                    onFailure = { t ->
                        cancellingOrchestration = false
                        binding.btnCancelOrchestration.isEnabled = true
                        binding.btnCancelOrchestration.text = "取消编排"
                        Log.e(TAG, "cancel orchestration failed, recordingId=$recordingId", t)
                        Toast.makeText(
                            this,
                            "终止编排失败：${cancelOrchestrationErrorMessage(t)}",
                            Toast.LENGTH_LONG
                        ).show()
                    },
                )
            }
        }, "ReviewCancelOrchestration").start()
    }

    /**
     * Checks run in order, so a timeout wins over any server code. For example, httpCode 404 with
     * code UNKNOWN gives the not-ready text, while a 404 with any other code falls through to the
     * server message. That message is ignored when it is blank or reads No message available.
     */
    private fun cancelOrchestrationErrorMessage(t: Throwable): String {
        if (t is SocketTimeoutException || t.message?.contains("timeout", ignoreCase = true) == true) {
            return "服务端响应超时，任务尚未确认终止，请稍后重试"
        }
        // A failure that is not a BizApiException shows its own message, or the generic retry text
        // when it has none.
        val e = t as? BizApiException ?: return t.message ?: "请求失败，请稍后重试"
        return when {
            e.httpCode == 404 && e.code == "UNKNOWN" -> "终止编排服务暂未就绪，请稍后重试"
            e.isTokenExpired() || e.code == "2017" -> "登录态失效，请重新登录"
            e.httpCode == 409 -> "编排已完成，无法终止"
            e.httpCode == 403 || e.code == "FORBIDDEN" -> "无权终止该编排"
            else -> e.message?.takeIf { it.isNotBlank() && !it.equals("No message available", ignoreCase = true) }
                ?: "请求失败，请稍后重试"
        }
    }

    /**
     * Same shape as the cancel mapping but with draft-specific codes. Here any 404 means the draft
     * no longer exists, whatever the code.
     */
    private fun discardDraftErrorMessage(t: Throwable): String {
        if (t is SocketTimeoutException || t.message?.contains("timeout", ignoreCase = true) == true) {
            return "服务端响应超时，草稿尚未确认删除，请稍后重试"
        }
        val e = t as? BizApiException ?: return t.message ?: "请求失败，请稍后重试"
        return when {
            e.isTokenExpired() || e.code == "2017" -> "登录态失效，请重新登录"
            e.httpCode == 404 || e.code == "RECORDING_NOT_FOUND" -> "这次录制草稿不存在，可能已被清理"
            e.httpCode == 403 || e.code == "USER_NOT_OWNER" -> "无权删除该草稿"
            e.code == "WORKFLOW_ALREADY_SAVED" -> "该脚本已保存，不能按草稿删除"
            e.code == "WORKFLOW_DRAFT_NOT_DISCARDABLE" -> "当前脚本状态不能按草稿删除"
            else -> e.message?.takeIf { it.isNotBlank() && !it.equals("No message available", ignoreCase = true) }
                ?: "请求失败，请稍后重试"
        }
    }

    // ===== 骨架页轮询 draft-status =====

    /**
     * 启动后台轮询 draft-status。
     *
     * 流程：
     * 1. 设 pollingActive=true
     * 2. 起独立 Thread 跑 pollDraftStatusLoop
     * 3. completed → runOnUiThread + state=READY + parseDraftForReview + render
     * 4. failed → 有草稿进入 READY，否则 state=ERROR + statusMessage 显示错误
     * 5. 超时 5min → state=ERROR
     */
    private fun startDraftStatusPolling() {
        // Stopping first interrupts any previous loop, so only the thread created below can pass
        // the identity check in pollDraftStatusLoop.
        stopDraftStatusPolling()
        pollingActive = true
        pollingStartedAtMs = System.currentTimeMillis()
        state = State.SKELETON
        statusMessage = "正在查询 AI 编排状态..."
        // Rendering SKELETON here starts the ticker. If the token check below fails, it renders
        // ERROR, which stops the ticker again.
        render()

        val token = UserManager.getCurrentUserToken()
        // A missing token ends here in ERROR, and no polling thread is started.
        if (token.isNullOrBlank()) {
            state = State.ERROR
            statusMessage = "登录态失效，请重新登录"
            render()
            return
        }

        // Any exception escaping the loop, other than an interrupt from stopDraftStatusPolling,
        // switches the page to ERROR and shows the exception message or class name.
        pollingThread = Thread({
            runCatching {
                pollDraftStatusLoop(token)
            }.onFailure { t ->
                if (t is InterruptedException) return@onFailure
                Log.w(TAG, "pollDraftStatusLoop exception: ${t.message}")
                runOnUiThread {
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    state = State.ERROR
                    statusMessage = "轮询异常：${t.message ?: t.javaClass.simpleName}"
                    render()
                }
            }
        }, "ReviewDraftPoll")
        // pollingThread is assigned before start, so the new thread already sees itself as the
        // current poller on its first check.
        pollingThread?.start()
    }

    /**
     * Clearing the flag alone would wait out a sleep of up to 8 s; interrupting wakes the thread
     * at once.
     */
    private fun stopDraftStatusPolling() {
        pollingActive = false
        pollingThread?.interrupt()
        pollingThread = null
    }

    private fun pollDraftStatusLoop(token: String) {
        // The loop exits on any of three conditions: the flag was cleared, the thread was
        // interrupted, or a newer thread has replaced this one.
        while (pollingActive && !Thread.currentThread().isInterrupted &&
            pollingThread === Thread.currentThread()
        ) {
            val elapsed = System.currentTimeMillis() - pollingStartedAtMs
            // On timeout the error is shown on the UI thread and this loop returns. The user
            // restarts polling by tapping the error text.
            if (elapsed > POLL_TIMEOUT_MS) {
                runOnUiThread {
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    pollingActive = false
                    state = State.ERROR
                    statusMessage = "AI 命名耗时异常（超过 5 分钟），请点击重试"
                    render()
                    // Set after render(), because render() clears this listener every time it
                    // runs.
                    binding.tvError.setOnClickListener { onRetryClicked() }
                }
                return
            }

            // runBlocking runs the suspend request on this plain thread. The failure is caught, so
            // one network error does not end polling.
            val result = runCatching { runBlocking { pollDraftStatus(token, recordingId) } }
            // A restart during the request means this response is stale and must not be applied.
            if (pollingThread !== Thread.currentThread()) break
            result.fold(
                onSuccess = { data -> handleDraftStatusResponse(data) },
                onFailure = { t ->
                    // 网络错误：打印 + 重试（不立即终止，瞬时抖动容忍）
                    Log.w(TAG, "fetchDraftStatus failed: ${t.message}")
                    runOnUiThread {
                        if (isFinishing || isDestroyed) return@runOnUiThread
                        statusMessage = "查询失败：${t.message ?: "网络异常"}，继续重试..."
                        render()
                    }
                },
            )

            // A terminal status handled on the UI thread clears pollingActive. This check and the
            // while condition then stop the loop at the next chance, though one sleep may already
            // have started.
            if (!pollingActive) break
            // 超过 60s 未出结果改 8s 间隔。
            val interval = if (elapsed > POLL_SLOW_AFTER_MS) POLL_SLOW_INTERVAL_MS else POLL_INTERVAL_MS
            try {
                Thread.sleep(interval)
            } catch (_: InterruptedException) {
                break
            }
        }
    }

    // 根据响应中的 naming_status 驱动骨架区 / 错误区 / 真内容
    private fun handleDraftStatusResponse(root: JsonObject) {
        // Runs on the polling thread. Fields are read with JSON-null checks, and a draft is taken
        // only when it is a JSON object.
        val naming = root.get("naming_status")?.takeIf { !it.isJsonNull }?.asString
        val progress = root.get("progress")?.takeIf { !it.isJsonNull }?.asFloat
        val msg = root.get("message")?.takeIf { !it.isJsonNull }?.asString
        val draftRaw = root.get("draft")?.takeIf { it.isJsonObject }?.asJsonObject
        // 从 top-level 字段同步 workflowName / workflowVisibility（字段缺失时取 draft 内同名字段）
        (root.get("name") ?: draftRaw?.get("name"))?.takeIf { !it.isJsonNull }?.asString?.let { workflowName = it }
        (root.get("visibility") ?: draftRaw?.get("visibility"))?.takeIf { !it.isJsonNull }?.asString
            ?.let { workflowVisibility = it }

        Log.d(TAG, "draft-status: naming_status=$naming progress=$progress message=$msg hasDraft=${draftRaw != null}")

        // Every state change below happens on the UI thread, and responses arriving after finish
        // are ignored.
        runOnUiThread {
            if (isFinishing || isDestroyed) return@runOnUiThread
            // A missing status is stored as pending, while the when below receives null and takes
            // the unknown-status branch.
            currentNamingStatus = naming ?: "pending"
            if (armSession) {
                WorkshopReviewSession.updateStatus(recordingId, currentNamingStatus)
            }
            when (naming) {
                "completed" -> {
                    // The bar is set to 100 before render. render in READY or ERROR then puts
                    // statusMessage back into the banner.
                    pollingActive = false
                    stopSynthProgress()
                    synthProgress = 100f
                    applySynthProgress()
                    canRetryNaming = false
                    manualFallbackDraft = false
                    // A completed status without a parsable draft still ends in ERROR, and the
                    // retry-naming button stays hidden because canRetryNaming was just cleared.
                    if (draftRaw != null) {
                        val parsed = parseDraftForReview(draftRaw)
                        if (parsed != null) {
                            currentDraft = parsed
                            state = State.READY
                            statusMessage = "已加载 ${parsed.steps.size} 个步骤"
                        } else {
                            state = State.ERROR
                            statusMessage = "命名完成但 draft 解析失败"
                        }
                    } else {
                        state = State.ERROR
                        statusMessage = "命名完成但未返回 draft 数据"
                    }
                    render()
                }
                "failed" -> {
                    // Failed naming keeps the retry option either way. The draft decides between
                    // an editable manual draft (READY) and an error.
                    pollingActive = false
                    canRetryNaming = true
                    val parsed = draftRaw?.let { parseDraftForReview(it) }
                    if (parsed != null) {
                        currentDraft = parsed
                        manualFallbackDraft = true
                        state = State.READY
                        statusMessage = "AI 命名失败，已生成可编辑草稿；可人工修改保存，或重新命名"
                    } else {
                        manualFallbackDraft = false
                        state = State.ERROR
                        statusMessage = "AI 命名失败：${msg ?: "请重新命名或重新录制"}"
                    }
                    render()
                }
                "cancelled" -> {
                    // A server-side cancellation ends the session the same way a local cancel
                    // does.
                    pollingActive = false
                    stopSynthProgress()
                    leaveReviewSession("已终止编排")
                }
                "in_progress", "pending", "assembling" -> {
                    // Only the headline text changes here; statusMessage is left alone because in
                    // SKELETON the banner is rebuilt from orchBaseText, the percentage and the
                    // server message.
                    state = State.SKELETON
                    // Example: 50 s after the poll started gives AI编排中, and 70 s gives the
                    // long-running text; assembling wins regardless of time.
                    val withinSlow = System.currentTimeMillis() - pollingStartedAtMs <= POLL_SLOW_AFTER_MS
                    // 进度条已在跑，这里只刷主文案；超过 60s 的稳态提示复用同一条状态横幅。
                    orchBaseText = when {
                        naming == "assembling" -> "正在生成模板"
                        withinSlow -> "AI编排中"
                        else -> "步骤较多，AI 编排耗时较长，仍在处理…"
                    }
                    orchExtraText = msg
                    render()
                }
                else -> {
                    // An unknown status changes neither state nor pollingActive, so polling
                    // continues.
                    statusMessage = "未知状态：$naming"
                    render()
                }
            }
        }
    }

    /**
     * Wired only to the timeout error text; the restart also resets the timeout clock.
     */
    private fun onRetryClicked() {
        Log.i(TAG, "onRetryClicked: 重新启动轮询")
        startDraftStatusPolling()
    }

    /**
     * 命名失败重试入口按钮。
     *
     * 重新提交 AI 命名，成功后重启轮询；失败 toast 提示。
     */
    private fun onRetryNamingClicked() {
        val token = UserManager.getCurrentUserToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(this, "登录态失效，请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        // The button stays disabled while the request runs and is re-enabled whatever the result.
        // On success the failure flags are cleared before polling restarts from SKELETON, so the
        // next render drops the manual-draft wording.
        binding.btnRetryNaming.isEnabled = false
        statusMessage = "正在重新提交 AI 命名…"
        render()

        val ctx = this
        Thread({
            val result = runCatching { runBlocking { retryRecordingNaming(token, recordingId) } }
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                binding.btnRetryNaming.isEnabled = true
                result.fold(
                    onSuccess = {
                        canRetryNaming = false
                        manualFallbackDraft = false
                        startDraftStatusPolling()
                    },
                    onFailure = { t ->
                        statusMessage = "重新命名提交失败，请稍后再试"
                        Toast.makeText(this, "重新命名提交失败，请稍后再试", Toast.LENGTH_LONG).show()
                        Log.w(TAG, "retry naming failed: ${t.javaClass.simpleName}")
                        render()
                    },
                )
            }
        }, "ReviewNamingRetry").apply { start() }
    }

    /**
     * 解析 draft 对象 → WorkflowDraft；解析失败返回 null。
     */
    private fun parseDraftForReview(draftRaw: JsonObject): WorkflowDraft? {
        // Any Gson failure, not only a syntax error, becomes null, which callers treat as an
        // unparsable draft.
        val d = try {
            gson.fromJson(draftRaw, WorkflowDraft::class.java)
        } catch (t: Throwable) {
            Log.w(TAG, "draft parse failed: ${t.javaClass.simpleName}")
            null
        } ?: return null
        Log.d(TAG, "draft parsed: recordingId=${d.recordingId} workflowId=${d.workflowId} steps=${d.steps.size}")
        return d
    }

    // ===== 渲染 =====

    private var orchBaseText: String = "AI编排中"
    private var orchExtraText: String? = null

    /**
     * Each call first hides every state-dependent region and clears the error-text listener, then
     * shows only what the current state needs. Callers can therefore re-render after any field
     * change.
     */
    private fun render() {
        // 顶部 banner（仅 message 文字）
        binding.tvStatusBanner.text = statusMessage

        // 副标题：有草稿时显示步数
        val draft = currentDraft
        if (draft != null) {
            binding.tvSubtitle.text = "共 ${draft.steps.size} 步 · 确认后保存"
            binding.tvSubtitle.visibility = View.VISIBLE
        } else {
            binding.tvSubtitle.visibility = View.GONE
        }

        // 测试运行横幅
        val testLine = testRunStatusLine
        // The test-run banner does not depend on state; once a test run has produced a line, it
        // stays visible.
        if (testLine != null) {
            binding.testRunBanner.bannerRoot.visibility = View.VISIBLE
            binding.testRunBanner.tvBannerText.text = "⏯ $testLine"
        } else {
            binding.testRunBanner.bannerRoot.visibility = View.GONE
        }

        // 默认全部隐藏；按 state 显示对应区域
        binding.skeletonContainer.visibility = View.GONE
        binding.tvError.visibility = View.GONE
        binding.scrollReady.visibility = View.GONE
        binding.tvInfoText.visibility = View.GONE
        binding.nameRow.visibility = View.GONE
        binding.btnCancelOrchestration.visibility = View.GONE
        binding.btnEndOrchestration.visibility = View.GONE
        // 默认隐藏命名失败重试按钮
        binding.btnRetryNaming.visibility = View.GONE
        binding.tvError.setOnClickListener(null)   // 清理重试监听（超时时重新注册）

        when (state) {
            State.CONNECTING, State.SKELETON -> {
                binding.skeletonContainer.visibility = View.VISIBLE
                binding.actionsRow.visibility = View.GONE
                binding.btnCancelOrchestration.visibility = View.VISIBLE
                // startSynthProgress does nothing when a ticker already exists, so repeated
                // renders do not speed up the bar. applySynthProgress then overwrites the banner
                // text set above.
                startSynthProgress()
                applySynthProgress()
            }
            State.READY -> {
                // Leaving the waiting states stops the ticker, and the bar keeps its last value.
                stopSynthProgress()
                binding.actionsRow.visibility = View.VISIBLE
                binding.btnSave.visibility = View.VISIBLE
                binding.btnRetryNaming.visibility = if (canRetryNaming) View.VISIBLE else View.GONE
                // The delete-draft-and-leave button is offered only for armed sessions.
                binding.btnEndOrchestration.visibility = if (armSession) View.VISIBLE else View.GONE
                binding.scrollReady.visibility = View.VISIBLE
                binding.tvInfoText.visibility = View.VISIBLE
                binding.tvInfoText.text = if (manualFallbackDraft) {
                    "AI 命名未完成，以下是按原始操作生成的人工草稿。请逐步检查和修改，也可以重新命名。"
                } else {
                    "AI 已将你的操作整理为可复用的自动化流程，请确认各步骤是否正确。"
                }
                // 渲染工作流名称行（无名称时隐藏）
                renderNameRow()
                renderMarkPages()
                renderStepList()
                renderParams()
                renderPip()
            }
            State.ERROR -> {
                stopSynthProgress()
                binding.actionsRow.visibility = View.VISIBLE
                // Saving from ERROR is possible only while a draft from an earlier parse is still
                // held.
                binding.btnSave.visibility = if (currentDraft != null) View.VISIBLE else View.GONE
                binding.btnRetryNaming.visibility = if (canRetryNaming) View.VISIBLE else View.GONE
                // 不能重新命名时提供终止编排入口
                binding.btnCancelOrchestration.visibility = if (!canRetryNaming) View.VISIBLE else View.GONE
                binding.tvError.visibility = View.VISIBLE
                binding.tvError.text = "⚠ $statusMessage"
            }
        }
    }

    // ===== 本地合成进度条（fake progress）=====
    //
    // 规则：从会话记录的进度起步，按衰减自增 → 逼近 PROGRESS_CEILING(95) 但永不触顶；
    // 编排 completed 时直接置为 100。进度只前进不回退。

    private fun seedSynthProgressFromElapsed() {
        // Seeds from the session's stored percentage, so a page reopened for the same recording
        // continues from where it left off.
        synthProgress = WorkshopReviewSession.displayProgressPercent(recordingId).toFloat()
    }

    /**
     * The ticker reschedules itself every 400 ms. It stops rescheduling when the state leaves
     * CONNECTING/SKELETON or the activity ends, and in that case progressTicker stays set until
     * stopSynthProgress runs.
     */
    private fun startSynthProgress() {
        if (progressTicker != null) return
        val ticker = object : Runnable {
            override fun run() {
                if (isFinishing || isDestroyed) return
                if (state != State.SKELETON && state != State.CONNECTING) return
                // 衰减递增：离天花板越近增量越小，软性逼近，避免硬切。
                val remaining = PROGRESS_CEILING - synthProgress
                // Worked numbers: from 0 the step is 95 × 0.045, giving 4.275, and at 90 the
                // remaining 5 gives 0.225. At 94.9 the 0.2 floor applies and the cap holds the
                // value at 95, where later ticks leave it unchanged.
                val inc = maxOf(remaining * 0.045f, 0.2f)   // 每 tick 至少前进 0.2%
                synthProgress = (synthProgress + inc).coerceAtMost(PROGRESS_CEILING)
                applySynthProgress()
                progressHandler.postDelayed(this, PROGRESS_TICK_MS)
            }
        }
        progressTicker = ticker
        progressHandler.post(ticker)
    }

    private fun stopSynthProgress() {
        progressTicker?.let { progressHandler.removeCallbacks(it) }
        progressTicker = null
    }

    private fun applySynthProgress() {
        // toInt truncates, so 4.275 shows as 4%. For armed sessions the session copy is updated on
        // every tick.
        val pct = synthProgress.toInt().coerceIn(0, 100)
        if (armSession) {
            WorkshopReviewSession.updateProgress(recordingId, pct)
        }
        binding.pbOrchestrating.apply {
            isIndeterminate = false
            setProgress(pct, true)   // 动画插值，丝滑爬升
        }
        // 主文案 + 百分比，服务端附加消息另起一行。
        val extra = orchExtraText?.let { "\n$it" } ?: ""
        // Example: orchBaseText AI编排中, pct 37 and a server message give the headline followed by
        // (37%), with the message on a second line.
        binding.tvStatusBanner.text = "$orchBaseText ($pct%)$extra"
    }

    /**
     * An existing adapter is reused: its list contents are replaced and every row is refreshed,
     * because the new draft may differ in step count or order.
     */
    private fun renderStepList() {
        val draft = currentDraft ?: return
        val existing = stepAdapter
        if (existing != null) {
            // 重拉后同步数据并整表刷新
            existing.steps.clear()
            existing.steps.addAll(draft.steps)
            existing.notifyDataSetChanged()
        } else {
            val adapter = StepListAdapter(
                steps = draft.steps.toMutableList(),
                onEdit = { onEditStepClicked(it) },
                onDelete = { onDeleteStepClicked(it) },
                onSwitchSc = { onSwitchSuccessCriteria(it) },
                onDisableSc = { onDisableSuccessCriteria(it) },
            )
            stepAdapter = adapter
            binding.rvSteps.adapter = adapter
        }
    }

    /**
     * Rebuilt from scratch on each READY render; an empty schema hides both the header and the
     * container.
     */
    private fun renderParams() {
        val draft = currentDraft ?: return
        val container = binding.paramsContainer
        container.removeAllViews()

        if (draft.paramsSchema.isEmpty()) {
            binding.tvParamsHeader.visibility = View.GONE
            container.visibility = View.GONE
            return
        }
        binding.tvParamsHeader.visibility = View.VISIBLE
        container.visibility = View.VISIBLE

        for (p in draft.paramsSchema) {
            container.addView(buildParamRow(p))
        }
    }

    /**
     * Example: a required PII parameter labelled Phone of type string with default 1 shows Phone
     * plus the sensitive tag, then a line with field, type, required and default. A missing label
     * falls back to the name.
     */
    private fun buildParamRow(param: cn.elnonia.app.workshop.review.ParamSchema): View {
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = android.graphics.drawable.GradientDrawable().apply {
                cornerRadius = dp(12).toFloat()
                setColor(android.graphics.Color.WHITE)
            }
            setPadding(dp(14), dp(10), dp(14), dp(10))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = dp(6) }
        }
        row.addView(TextView(row.context).apply {
            val sensitiveTag = if (param.isPii) "  🔒 敏感" else ""
            text = (param.label ?: param.name) + sensitiveTag
            setTextColor(android.graphics.Color.parseColor("#332321"))
            textSize = 13f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        })
        row.addView(TextView(row.context).apply {
            text = "字段：${param.name} · 类型：${param.type}" +
                (if (param.required) " · 必填" else "") +
                (param.default?.let { " · 默认：$it" } ?: "")
            setTextColor(android.graphics.Color.parseColor("#8F7B77"))
            textSize = 11f
            setPadding(0, dp(4), 0, 0)
        })
        return row
    }

    // ===== PiP 缩略图（上一帧截图）=====

    /**
     * 用 Bitmap 设置 PiP 缩略图并显示，点击打开全屏预览。
     * 若 bmp 为空或已回收则隐藏 PiP（降级）。
     */
    private fun renderPip() {
        // Also guards against a recycled bitmap, which onDestroy produces. The click listener
        // captures this bitmap for the full-screen preview.
        val bmp = lastFrameBitmap
        if (bmp == null || bmp.isRecycled) {
            binding.pipThumbnail.visibility = View.GONE
            return
        }
        binding.pipThumbnail.setImageBitmap(bmp)
        binding.pipThumbnail.visibility = View.VISIBLE
        binding.pipThumbnail.setOnClickListener {
            showFullPreview(bmp)
        }
    }

    /**
     * The full-screen dialog holds only the ImageView; tapping the image or pressing back
     * dismisses it.
     */
    private fun showFullPreview(bmp: android.graphics.Bitmap) {
        android.util.Log.d(TAG, "showFullPreview")
        val img = android.widget.ImageView(this).apply {
            setImageBitmap(bmp)
            scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
            setBackgroundColor(android.graphics.Color.parseColor("#CC000000"))
            isClickable = true
            isFocusable = true
        }
        val dialog = android.app.AlertDialog.Builder(
            this,
            android.R.style.Theme_Black_NoTitleBar_Fullscreen,
        )
            .setView(img)
            .setCancelable(true)
            .create()
        img.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // ===== 关键页缩略条（标记关键页结果）=====

    /** 渲染关键页缩略条：有 mark_page → section 显示 + 缩略图；无则 section GONE。 */
    private fun renderMarkPages() {
        // Only steps flagged as mark pages appear. The strip is emptied first, so re-rendering
        // after an anchor edit does not duplicate thumbnails.
        val draft = currentDraft
        val strip = binding.markPageStrip
        strip.removeAllViews()
        val markPages = draft?.steps?.filter { it.isMarkPage } ?: emptyList()
        if (markPages.isEmpty()) {
            binding.markPagesSection.visibility = View.GONE
            return
        }
        binding.markPagesSection.visibility = View.VISIBLE
        for (step in markPages) {
            strip.addView(buildMarkThumb(step))
        }
    }

    /**
     * 构建单个关键页缩略 item。
     *
     * • 内嵌只读 AnchorEditorView，仅显示框位置
     * • Bitmap 来源：mockAnchorsInjected 或无 thumbUrl ? 本地 Mock 页面 Bitmap : OSS 加签拉取
     * • 角标显示状态（待保存 / 待规则 / ⚠改 / 已改 / ⚠ / ✓）
     */
    private fun buildMarkThumb(step: StepDraft): View {
        // The displayed box prefers the effective edit, so a returned edit or a manual anchor
        // source outranks the anchor's own box.
        val ma = step.anchor
        val edit = effectiveEdit(step)
        // ROI：优先本地编辑，编辑为空 → 用锚点自带框
        val effRoi = edit?.roi ?: ma?.roi

        val container = FrameLayout(this).apply {
            layoutParams = LinearLayout.LayoutParams(dp(96), dp(150)).also {
                it.marginEnd = dp(10)
            }
            background = android.graphics.drawable.GradientDrawable().apply {
                cornerRadius = dp(10).toFloat()
                setColor(android.graphics.Color.parseColor("#11000000"))
            }
        }

        val aev = AnchorEditorView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            editable = false         // 审稿页只读
            setRoi(effRoi)
            setStaticRoi(edit?.secondRoi)
        }
        loadThumbBitmap(ma, aev)
        container.addView(aev)

        // 角标：按编辑状态
        val (bg, fg) = when {
            edit != null && ma?.targetRuleId.isNullOrBlank() -> "待保存" to "#FFD9822B"
            ma?.targetRuleId.isNullOrBlank()                 -> "待规则" to "#FFD9822B"
            edit != null && edit.riskFlag                    -> "⚠改" to "#FFD9822B"
            edit != null                                     -> "已改" to "#FF22A06B"
            ma != null && ma.lowConfidence                   -> "⚠"  to "#FFD9822B"
            else                                             -> "✓"  to "#FF22A06B"
        }
        container.addView(TextView(this).apply {
            text = bg; setTextColor(0xFFFFFFFF.toInt()); textSize = 10f
            setPadding(dp(6), dp(2), dp(6), dp(2))
            background = android.graphics.drawable.GradientDrawable().apply {
                cornerRadius = dp(8).toFloat()
                setColor(android.graphics.Color.parseColor(fg))
            }
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ).apply { gravity = Gravity.TOP or Gravity.END; topMargin = dp(4); marginEnd = dp(4) }
        })

        // 步骤名标签（底部）
        container.addView(TextView(this).apply {
            // A blank name falls back to a 1-based number; for example, idx 2 shows 关键页 3.
            text = step.name.ifBlank { "关键页 ${step.idx + 1}" }
            setTextColor(0xFFFFFFFF.toInt()); textSize = 10f
            maxLines = 1; ellipsize = android.text.TextUtils.TruncateAt.END
            setPadding(dp(6), dp(2), dp(6), dp(3))
            setBackgroundColor(android.graphics.Color.parseColor("#99000000"))
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ).apply { gravity = Gravity.BOTTOM }
        })

        container.setOnClickListener { onMarkPageClicked(step) }
        return container
    }

    /** 加载底图到 AnchorEditorView。优先级：加签 OSS URL → 本地 Mock。 */
    private fun loadThumbBitmap(ma: StepAnchor?, aev: AnchorEditorView) {
        // Signing runs off the UI thread; if it returns null, nothing is loaded and the view keeps
        // no bitmap. The object key, or the raw URL when no key is derived, goes to OssGlideUrl
        // along with the signed URL.
        val rawUrl = ma?.thumbUrl
        if (mockAnchorsInjected || rawUrl.isNullOrBlank()) {
            aev.setBitmap(getMockBitmap())
            return
        }
        Thread({
            val signed = OssThumbSigner.presign(rawUrl)
            val objectKey = OssThumbSigner.objectKeyOf(rawUrl) ?: rawUrl
            runOnUiThread {
                if (!isFinishing && !isDestroyed && signed != null) {
                    // Glide.with(this) ties the request to this activity's lifecycle. The target
                    // only hands the bitmap to the editor view and does nothing on clear.
                    Glide.with(this).asBitmap()
                        .load(OssGlideUrl(signed, objectKey))
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                aev.setBitmap(resource)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
                }
            }
        }, "OssThumbSign").start()
    }

    /** 取（或创建并缓存）本地 Mock 页面 Bitmap。 */
    private var mockBitmap: Bitmap? = null
    /**
     * Cached across thumbnails, and rebuilt once the cached bitmap has been recycled.
     */
    private fun getMockBitmap(): Bitmap {
        val cached = mockBitmap
        if (cached != null && !cached.isRecycled) return cached
        return AnchorMockData.fakePageBitmap().also { mockBitmap = it }
    }

    /** 当前 step 的实际生效编辑（本地编辑优先 > 仅当 manual 来源时回落锚点自带框 > null）。*/
    private fun effectiveEdit(step: StepDraft): AnchorEdit? {
        // Resolution order: first a local edit from anchorEdits. Next, for a step whose
        // anchorSource is manual and whose anchor has a box, an edit built from the anchor.
        // Otherwise null. A step without an anchor never has an effective edit.
        val ma = step.anchor ?: return null
        anchorEdits[step.idx]?.let { return it }
        val roi = ma.roi ?: return null
        return if (step.anchorSource == "manual") {
            AnchorEdit(ma.targetRuleId, step.idx, roi, "manual", step.riskFlagDown)
        } else null
    }

    private fun onMarkPageClicked(step: StepDraft) {
        // A missing box is passed as a default AnchorRoi, and a missing workflow id as 0.
        val draft = currentDraft ?: return
        val ma = step.anchor ?: return
        // 带上当前生效的本地编辑
        val intent = AnchorReviewActivity.newIntent(
            this,
            step.idx,
            ma.targetRuleId,
            ma.thumbUrl,
            ma.roi ?: AnchorRoi(),
            ma.confidence,
            draft.gameId,
            draft.workflowId ?: 0L,
            step.name,
            mockAnchorsInjected,
            effectiveEdit(step),
        )
        Log.i(TAG, "[ANCHOR-DBG] openAnchor step=${step.idx} effEdit=${effectiveEdit(step)?.let { "roi=${it.roi} src=${it.source}" } ?: "NULL"} anchorRoi=${step.anchor?.roi} anchorSrc=${step.anchorSource} inMap=${anchorEdits.containsKey(step.idx)}")
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REQ_ANCHOR_REVIEW)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The returned edit replaces any earlier edit for the same step index. Only the key-page
        // strip is redrawn, since step rows do not show anchors.
        if (requestCode == REQ_ANCHOR_REVIEW && resultCode == RESULT_OK && data != null) {
            val edit = data.getParcelableExtra<AnchorEdit>("anchor_edit_result")
            if (edit != null) {
                anchorEdits[edit.stepIdx] = edit
                isDirty = true
                renderMarkPages()
                Log.i(TAG, "[ANCHOR-DBG] result stored stepIdx=${edit.stepIdx} roi=${edit.roi} source=${edit.source} risk=${edit.riskFlag}")
            }
        }
    }

    /**
     * 为 true 时关键页使用本地 Mock 底图，保存时不上传锚点。
     */
    private var mockAnchorsInjected = false

    // ===== 单步编辑 =====

    private fun onEditStepClicked(step: StepDraft) {
        // 标题用前端 idx 展示给用户，提交时用服务端编号 serverStepIdx
        val input = EditText(this).apply {
            setText(step.name)
            setSelection(text.length)
            // Names are capped at 30 characters in the field. The dialog closes in every case,
            // including after the empty-name and missing-index toasts, so the user must reopen it
            // to try again.
            filters = arrayOf(InputFilter.LengthFilter(30))
        }
        AlertDialog.Builder(this)
            .setTitle("修改步骤 ${step.idx + 1}")
            .setView(input)
            .setPositiveButton("保存") { dialog, _ ->
                val newName = input.text.toString().trim()
                if (newName.isEmpty()) {
                    Toast.makeText(this, "名称不能为空", Toast.LENGTH_SHORT).show()
                } else if (step.serverStepIdx == null) {
                    Toast.makeText(this, "步骤缺少服务端编号，请重新加载", Toast.LENGTH_SHORT).show()
                } else {
                    callPatchStepName(step.serverStepIdx!!, newName)
                }
                dialog.dismiss()
            }
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    // ===== 成功标志切换 / 禁用 =====

    private fun onSwitchSuccessCriteria(step: StepDraft) {
        val sc = step.successCriteria ?: return
        if (sc.candidates.isEmpty()) return
        // Each choice shows its text and its confidence to two decimals, so 0.873 shows as 0.87.
        // Picking one also clears a local disable.
        val items = sc.candidates.map { "${it.text}  (${"%.2f".format(it.confidence)})" }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("选择成功标志")
            .setItems(items) { _, which ->
                val chosen = sc.candidates[which].text
                updateStepSc(step.sourceIdx, sc.copy(selectedText = chosen, disabledLocal = false))
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun onDisableSuccessCriteria(step: StepDraft) {
        val sc = step.successCriteria ?: return
        // Disabling is local only and is sent as disabled at save.
        updateStepSc(step.sourceIdx, sc.copy(disabledLocal = true))
    }

    /**
     * Matches by sourceIdx, not by list position, so every step sharing that sourceIdx gets the
     * same criteria. The draft is copied rather than mutated, and the page is re-rendered.
     */
    private fun updateStepSc(sourceIdx: Int, newSc: SuccessCriteria) {
        val draft = currentDraft ?: return
        val newSteps = draft.steps.map {
            if (it.sourceIdx == sourceIdx) it.copy(successCriteria = newSc) else it
        }
        currentDraft = draft.copy(steps = newSteps)
        isDirty = true
        render()
    }

    // ===== 步骤名称提交 =====

    /**
     * 编辑步骤名称后提交到服务端。
     *
     * 处理：
     * - 成功：toast + 重新拉取草稿
     * - 版本冲突：toast 提示 + 重新拉取最新
     * - 登录态失效：toast + 不操作
     * - 其他：toast 透传错误
     */
    private fun callPatchStepName(stepIdx: Int, newName: String) {
        // The workflow id and the login are checked before any thread starts. A success and a
        // version conflict both reload through refreshDraft, whose next completed poll replaces
        // currentDraft.
        val workflowId = currentDraft?.workflowId ?: run {
            Toast.makeText(this, "workflow_id 未分配，无法保存", Toast.LENGTH_SHORT).show()
            return
        }
        val token = UserManager.getCurrentUserToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(this, "登录态失效，请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        Thread({
            val result = runCatching {
                runBlocking { patchStepNameResult(token, workflowId, stepIdx, newName) }
            }
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                result.fold(
                    onSuccess = {
                        Toast.makeText(this, "步骤名称已保存", Toast.LENGTH_SHORT).show()
                        // 重新拉取草稿，与服务端版本对齐
                        refreshDraft()
                    },
                    onFailure = { t -> handlePatchError(t) },
                )
            }
        }, "ReviewPatchStep").start()
    }

    private fun handlePatchError(t: Throwable) {
        // A token-expiry error only shows a toast; the draft is neither reloaded nor changed.
        val biz = t as? BizApiException
        when {
            biz?.isVersionConflict() == true -> {
                Toast.makeText(this, "工作流版本已变更（可能触发了自愈），正在重新加载", Toast.LENGTH_LONG).show()
                refreshDraft()
            }
            biz?.isTokenExpired() == true -> {
                Toast.makeText(this, "登录态失效，请重新登录", Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(this, WorkshopBusinessErrorText.withPrefix("保存失败", t), Toast.LENGTH_LONG).show()
            }
        }
    }

    // ===== 工作流命名（名称行 + 改名 Dialog）=====

    /** 当前草稿的工作流总名（来自 draft-status top-level.name 或 draft.name 兜底）。*/
    private var workflowName: String? = null
    /**
     * 当前草稿的 visibility（draft-status top-level.visibility 或 draft.visibility 兜底），目前仅记录。
     */
    private var workflowVisibility: String? = null
    /**
     * Both the name text and the edit button open the same dialog, using the name captured at
     * render time.
     */
    private fun renderNameRow() {
        val name = workflowName
        if (name.isNullOrBlank()) {
            binding.nameRow.visibility = android.view.View.GONE
            return
        }
        binding.nameRow.visibility = android.view.View.VISIBLE
        binding.tvWorkflowName.text = name
        binding.btnEditName.setOnClickListener { showEditNameDialog(name) }
        binding.tvWorkflowName.setOnClickListener { showEditNameDialog(name) }
    }

    /**
     * Input is single-line and capped at 50 characters. An unchanged name closes the dialog
     * without a request.
     */
    private fun showEditNameDialog(current: String) {
        val density = resources.displayMetrics.density
        val input = EditText(this).apply {
            setSingleLine()
            setText(current)
            setSelection(text.length)
            filters = arrayOf(InputFilter.LengthFilter(50))
        }
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Uses the rounding dp helper, with the density read once above.
            setPadding(dpWithDensity(density, 20), dpWithDensity(density, 8), dpWithDensity(density, 20), 0)
            addView(input)
        }
        AlertDialog.Builder(this)
            .setTitle("任务名称")
            .setView(container)
            .setPositiveButton("保存") { _, _ ->
                val newName = input.text.toString().trim()
                if (newName.isBlank()) {
                    Toast.makeText(this, "名称不能为空", Toast.LENGTH_SHORT).show()
                } else if (newName != current) {
                    callRenameWorkflow(newName)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun callRenameWorkflow(newName: String) {
        val wfId = currentDraft?.workflowId ?: run {
            Toast.makeText(this, "workflow_id 未分配，无法改名", Toast.LENGTH_SHORT).show()
            return
        }
        val token = UserManager.getCurrentUserToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(this, "登录态失效，请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        Thread({
            val result = runCatching {
                runBlocking { renameWorkflowResult(token, wfId, newName) }
            }
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                // On success only the local name and the name row are updated; no draft reload
                // follows.
                result.fold(
                    onSuccess = {
                        workflowName = newName
                        renderNameRow()
                        Toast.makeText(this, "已重命名", Toast.LENGTH_SHORT).show()
                    },
                    onFailure = { t ->
                        val biz = t as? BizApiException
                        val msg = when {
                            biz?.isNameTooLong() == true -> "名称不能超过 50 个字"
                            biz?.isTokenExpired() == true -> "登录态失效，请重新登录"
                            else -> "改名失败：${biz?.message ?: t.message}"
                        }
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                    },
                )
            }
        }, "ReviewRenameWorkflow").start()
    }

    // ===== 工作步骤删除 =====

    /** 删除单个步骤前的二次确认；点确认后调 callDeleteStep。*/
    private fun onDeleteStepClicked(step: StepDraft) {
        // 关键页步骤不允许删除
        if (step.isMarkPage) {
            // Mark-page steps are refused before any confirmation, with the reason text taken from
            // the mapper.
            showDeleteStepBlockedDialog(WorkflowStepDeleteErrorMapper.checkpoint())
            return
        }

        WsConfirmDialog.Builder(this)
            .title("删除步骤 ${step.idx + 1}")
            .message("确定删除「${step.name}」？此操作不可撤销。")
            .danger()
            .positive("删除") {
                // serverStepIdx 为 null 时阻断删除
                if (step.serverStepIdx == null) {
                    // The server index is checked only after confirmation, so a step without one
                    // gets a blocked dialog instead of a request.
                    showDeleteStepBlockedDialog(
                        WorkflowStepDeleteBlockedReason(
                            "暂不能删除该步骤",
                            "这个步骤缺少服务端编号，请重新加载后再试。",
                        )
                    )
                } else {
                    callDeleteStep(step.serverStepIdx!!)
                }
            }
            .negative("取消")
            .show()
    }

    /**
     * 删除服务端步骤，成功后复用 [refreshDraft] 重新拉取草稿。
     *
     * 失败统一弹出原因对话框；版本冲突时额外自动 [refreshDraft] 重拉。
     */
    private fun callDeleteStep(stepIdx: Int) {
        val workflowId = currentDraft?.workflowId ?: run {
            Toast.makeText(this, "workflow_id 未分配，无法删除", Toast.LENGTH_SHORT).show()
            return
        }
        val token = UserManager.getCurrentUserToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(this, "登录态失效，请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        Thread({
            val result = runCatching {
                runBlocking { deleteStepResult(token, workflowId, stepIdx) }
            }
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                result.fold(
                    onSuccess = {
                        Toast.makeText(this, "步骤已删除", Toast.LENGTH_SHORT).show()
                        refreshDraft()
                    },
                    onFailure = { t -> handleDeleteStepError(t) },
                )
            }
        }, "ReviewDeleteStep").start()
    }

    /**
     * Every failure shows the mapped reason dialog; only a version conflict also reloads the
     * draft.
     */
    private fun handleDeleteStepError(t: Throwable) {
        when {
            (t as? BizApiException)?.isVersionConflict() == true -> {
                showDeleteStepBlockedDialog(WorkflowStepDeleteErrorMapper.from(t))
                refreshDraft()
            }
            else -> {
                showDeleteStepBlockedDialog(WorkflowStepDeleteErrorMapper.from(t))
            }
        }
    }

    private fun showDeleteStepBlockedDialog(reason: WorkflowStepDeleteBlockedReason) {
        // Checked here because the error handlers reach this method after an asynchronous call.
        if (isFinishing || isDestroyed) return
        WsConfirmDialog.Builder(this)
            .title(reason.title)
            .message(reason.message)
            .singleButton()
            .positive("知道了") { }
            .show()
    }

    // ===== 重新录制 =====

    private fun onReRecordClicked() {
        WsConfirmDialog.Builder(this)
            .title("重新录制")
            .message("将丢弃当前录制内容，重新进入录制流程。确定继续？")
            .danger()
            .positive("重新录制") { launchRecordingFlow() }
            .negative("取消")
            .show()
    }

    /**
     * 申请一台录制用云机，成功后跳转 RecordingEntryActivity 并结束当前评审会话。
     * 失败 Toast 提示，不 finish ReviewPageActivity。
     */
    private fun launchRecordingFlow() {
        // The device is fetched on a background thread. On the UI thread a non-blank padCode is
        // then required, and PodsCache is made to hold that device, which is added only if no
        // entry has the same padCode. Finally the recording entry opens, the review session is
        // cleared and this page finishes.
        val ctx = this
        Thread({
            runCatching {
                val resp = runBlocking { findRecordingDevice() }
                runOnUiThread {
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    if (resp == null || resp.padCode.isNullOrBlank()) {
                        Toast.makeText(ctx, "暂无可用于录制的云机，请先续费或处理设备异常", Toast.LENGTH_SHORT).show()
                        return@runOnUiThread
                    }
                    // 补齐 PodsCache.cloudVMList，便于录制入口按 padCode 反查云机
                    if (PodsCache.getCloudVMList() == null) {
                        // Creates the cache list when absent, so the lookup below can add to it.
                        PodsCache.setCloudVMList(kotlin.collections.ArrayList())
                    }
                    val cloudList = PodsCache.getCloudVMList()!!
                    if (cloudList.none { it.padCode == resp.padCode }) {
                        cloudList.add(resp)
                    }
                    // 跳转录制入口 Activity，传入 equipmentId / padCode
                    RecordingEntryActivity.start(ctx, resp.equipmentId.toString(), resp.padCode)
                    // 新流程已接管录制，当前评审会话收尾退出
                    WorkshopReviewSession.clear(recordingId)
                    finish()
                }
            }.onFailure { t ->
                Log.w(TAG, "launchRecordingFlow 失败: ${t.message}")
                runOnUiThread {
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    Toast.makeText(ctx, WorkshopBusinessErrorText.withPrefix("启动录制失败", t), Toast.LENGTH_SHORT).show()
                }
            }
        }, "ReRecordLaunch").start()
    }

    // ====== 保存草稿 ======
    private fun callSaveWorkflow(finishAfter: Boolean) {
        // Pre-checks run in order: workflow id, token, rebinding of anchor edits to the current
        // steps, then a rule id and an image for each manual edit. Any failed check shows a toast
        // and leaves the local edits in place.
        val workflowId = currentDraft?.workflowId ?: run {
            Toast.makeText(this, "workflow_id 未分配，无法保存", Toast.LENGTH_SHORT).show()
            return
        }
        val token = UserManager.getCurrentUserToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(this, "登录态失效，请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        // 保存前按当前 draft 的步骤重新绑定关键页编辑。
        val rebound = AnchorEditRuleBinder.rebind(anchorEdits, currentDraft?.steps ?: emptyList())
        // The rebound map replaces the old one in place, so later saves start from the rebound
        // edits.
        anchorEdits.clear(); anchorEdits.putAll(rebound)
        // 仅对 manual 编辑要求：targetRuleId 必须非空（规则已生成）。
        val manualDrafts = anchorEdits.values.filter { it.source == "manual" }
        val missingRule = manualDrafts.firstOrNull { it.targetRuleId.isNullOrBlank() }
        if (missingRule != null) {
            Toast.makeText(this, "关键页规则尚未生成，当前编辑已保留但未上传；请重新录制后再保存", Toast.LENGTH_LONG).show()
            return
        }
        // 手改编辑必须已带关键页截图（anchorImageBase64），否则无法上传。
        val missingImg = manualDrafts.firstOrNull { it.anchorImageBase64.isNullOrBlank() }
        if (missingImg != null) {
            Toast.makeText(this, "关键页截图尚未加载完成，当前编辑未上传，请加载后重新框选", Toast.LENGTH_LONG).show()
            return
        }
        // 成功标志：每个 sourceIdx 只提交一次
        val seenSourceIdx = HashSet<Int>()
        // One entry per sourceIdx, and the first step wins; steps without criteria or with a
        // negative sourceIdx are skipped. Precedence is disabled, then the chosen text, then the
        // first candidate or an empty string. For example, two steps with sourceIdx 4 produce only
        // the first step's entry.
        val uploadSc = (currentDraft?.steps ?: emptyList()).mapNotNull { step ->
            val sc = step.successCriteria
            when {
                sc == null || step.sourceIdx < 0 || !seenSourceIdx.add(step.sourceIdx) -> null
                sc.disabledLocal -> mapOf("source_idx" to step.sourceIdx, "disabled" to true)
                sc.selectedText != null -> mapOf("source_idx" to step.sourceIdx, "selected_text" to sc.selectedText)
                else -> mapOf(
                    "source_idx" to step.sourceIdx,
                    "selected_text" to (sc.candidates.firstOrNull()?.text ?: ""),
                )
            }
        }
        val uploadAnchors = manualDrafts.map { it.toUploadMap() }
        val ctx = this
        // Anchors are flagged for upload only when manual edits exist and mock anchors are off;
        // the payload is passed either way.
        val shouldUploadAnchors = uploadAnchors.isNotEmpty() && !mockAnchorsInjected
        Thread({
            val result = runCatching {
                runBlocking {
                    saveWorkflowWithAnchors(
                        uploadAnchors = shouldUploadAnchors,
                        token         = token,
                        workflowId    = workflowId,
                        anchorPayload = uploadAnchors,
                        selections    = uploadSc,
                    )
                }
            }
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                result.fold(
                    onSuccess = {
                        savedDone = true
                        WorkshopReviewSession.clear(recordingId)
                        val anchorCnt = uploadAnchors.size
                        val msg = if (anchorCnt > 0) "保存成功（含 $anchorCnt 个标记页记号）" else "保存成功"
                        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                        if (finishAfter) {
                            // After a finishing save, parameters that ParamsConfigPolicy says need
                            // user input open the params screen with the schema as JSON. Otherwise
                            // home is shown, and this page finishes either way.
                            val savedDraft = currentDraft
                            val savedWorkflowId = savedDraft?.workflowId
                            if (savedDraft != null && savedWorkflowId != null &&
                                ParamsConfigPolicy.requiresUserConfiguration(savedDraft.paramsSchema)
                            ) {
                                ParamsConfigActivity.start(
                                    ctx,
                                    savedWorkflowId,
                                    gson.toJson(savedDraft.paramsSchema),
                                )
                            } else {
                                MainActivity.showWorkshopHome(ctx)
                            }
                            finish()
                        }
                    },
                    onFailure = { t ->
                        Toast.makeText(ctx, WorkshopBusinessErrorText.withPrefix("保存失败", t), Toast.LENGTH_LONG).show()
                    },
                )
            }
        }, "ReviewSaveWorkflow").start()
    }

    /**
     * Reuses the poll loop as a reload: the state returns to SKELETON, and the next completed
     * response replaces currentDraft. anchorEdits are kept across the reload.
     */
    private fun refreshDraft() {
        state = State.SKELETON
        statusMessage = "重新拉取最新工作流..."
        render()
        startDraftStatusPolling()
    }

    /**
     * 测试运行：
     *  - Step 1 下发测试运行 → 拿 task_id[]
     *  - Step 2 startTestRunPoller 轮询任务进度
     */
    private fun onTestRunClicked() {
        // The test run uses the draft captured here, so later edits do not affect the request in
        // flight.
        val draft = currentDraft ?: run {
            Toast.makeText(this, "等步骤加载完再测试", Toast.LENGTH_SHORT).show(); return
        }
        val workflowId = draft.workflowId ?: run {
            Toast.makeText(this, "workflow_id 尚未分配", Toast.LENGTH_SHORT).show(); return
        }
        val token = UserManager.getCurrentUserToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(this, "登录态失效", Toast.LENGTH_SHORT).show(); return
        }
        // Any earlier poller is shut down before the new request, and the new poller is created
        // only once task ids arrive.
        testRunPoller?.shutdown()
        testRunStatusLine = "下发中..."
        render()

        Thread({
            val result = runCatching { runBlocking { runTestTask(token, workflowId, draft) } }
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                result.fold(
                    onSuccess = { resp ->
                        val taskIds = resp.resolvedTaskIds
                        if (taskIds.isEmpty()) {
                            // An empty id list is not treated as an error; the first skip message,
                            // or a fallback text, is shown instead.
                            val skippedMsg = resp.skipped?.firstOrNull()?.message
                                ?: "下发成功但未返回 task_id"
                            testRunStatusLine = skippedMsg
                            render()
                            return@runOnUiThread
                        }
                        startTestRunPoller(taskIds)
                    },
                    onFailure = { t ->
                        testRunStatusLine = WorkshopBusinessErrorText.withPrefix("下发失败", t)
                        render()
                    },
                )
            }
        }, "ReviewTestRun").start()
    }

    private fun startTestRunPoller(taskIds: List<Long>) {
        val p = TaskProgressPoller().also { testRunPoller = it }
        testRunStatusLine = "已下发 ${taskIds.size} 个 task，等待执行..."
        render()
        // The callbacks are the event handler, an error callback with a reason, and a
        // slow-response callback that appends its note to whatever line is current.
        p.start(
            taskIds,
            { ev -> onTestRunEvent(ev) },
            { _, reason ->
                testRunStatusLine = "进度查询异常：$reason"; render()
            },
            { _ ->
                testRunStatusLine = "$testRunStatusLine · 等待响应（>30s 无 step_result）"
                render()
            },
        )
    }

    private fun onTestRunEvent(ev: TaskProgressEvent) {
        testRunStatusLine = when (ev) {
            is TaskProgressEvent.TaskRunning ->
                "执行中（dispatch=${ev.dispatchStatus}）"
            is TaskProgressEvent.StepResult -> {
                val name = ev.stepName?.takeIf { it.isNotBlank() } ?: "步骤 ${ev.stepIdx}"
                val total = ev.totalSteps
                val current = ev.currentStep
                // Example: currentStep 3 with totalSteps 8 appends 3/8, while a zero or missing
                // total omits the count.
                val progress = if (total != null && total > 0 && current != null) " · $current/$total" else ""
                "$name → ${stepStatusLabel(ev.status)}$progress"
            }
            is TaskProgressEvent.TaskFinal -> {
                // Example: elapsedMs 125000 gives 125 s, shown as 2m5s; a missing value shows
                // 0m0s.
                val sec = (ev.elapsedMs ?: 0L) / 1000
                val min = sec / 60
                val s = sec % 60
                val statusLabel = when (ev.finalStatus.lowercase()) {
                    "success" -> "全部完成"
                    "failed" -> "执行失败"
                    "aborted" -> "已中止"
                    "partial" -> "部分完成"
                    "cancelled" -> "已取消"
                    else -> ev.finalStatus
                }
                android.util.Log.i("ReviewPageActivity", "test-run TaskFinal status=${ev.finalStatus} reason=${ev.reason}")
                // A reason is appended only for failed, partial and aborted finals, after
                // WorkshopBusinessErrorText turns it into a message.
                val reasonHint = if (ev.finalStatus.lowercase() in setOf("failed", "partial", "aborted")
                        && !ev.reason.isNullOrBlank()) "：${WorkshopBusinessErrorText.message(ev.reason, "执行异常，请稍后重试")}" else ""
                "$statusLabel · ${ev.successfulSteps ?: 0}/${ev.totalSteps ?: 0} 步 · ${min}m${s}s$reasonHint"
            }
            is TaskProgressEvent.DispatchUnknown ->
                "任务下发状态异常${ev.reason?.let { "（${WorkshopBusinessErrorText.message(it, "请稍后重试")}）" } ?: ""}"
        }
        render()
    }

    /**
     * Status matching ignores case, and unknown statuses are shown as received.
     */
    private fun stepStatusLabel(status: String): String = when (status.lowercase()) {
        "success" -> "✓ 成功"
        "failed" -> "× 失败"
        "skipped" -> "↷ 跳过"
        else -> status
    }

    /**
     * Matching here is case-sensitive, unlike stepTypeLabelCn. A null result makes the row show
     * its number instead.
     */
    private fun stepEmojiForType(type: String): String? = when (type) {
        "tap"         -> "👆"
        "launch"      -> "🚀"
        "text"        -> "⌨"
        "input_text"  -> "⌨"
        "key"         -> "🔑"
        "swipe"       -> "👉"
        "long_press"  -> "👇"
        "wait"        -> "⏳"
        "screenshot"  -> "📸"
        "if"          -> "❓"
        "loop"        -> "🔁"
        else          -> null
    }

    /**
     * Matching ignores case and accepts both long_press and longpress; any other type gets the
     * generic step label.
     */
    private fun stepTypeLabelCn(type: String): String = when (type.lowercase()) {
        "launch"      -> "启动应用"
        "tap"         -> "点击"
        "text", "input_text" -> "输入文本"
        "key"         -> "按键"
        "swipe"       -> "滑动"
        "long_press", "longpress" -> "长按"
        "wait"        -> "等待"
        "screenshot"  -> "截图"
        "if"          -> "条件判断"
        "loop"        -> "循环"
        else          -> "步骤"
    }

    /**
     * 异步解码 last_frame_path 到 lastFrameBitmap；仅在 READY 态时立即渲染 PiP。
     */
    private fun loadLastFrameBitmap() {
        // Runs once from onCreate. Decoding happens on a thread; if the page is gone by then, the
        // bitmap is recycled. If the draft is not READY yet, a later render draws the PiP.
        val path = intent.getStringExtra(EXTRA_LAST_FRAME_PATH)
        if (path.isNullOrBlank()) {
            Log.d(TAG, "loadLastFrameBitmap: 无 last_frame_path，跳过 PiP")
            return
        }
        Thread({
            val bmp = runCatching {
                val f = java.io.File(path)
                if (!f.exists()) {
                    Log.w(TAG, "loadLastFrameBitmap: 文件不存在 $path")
                    return@runCatching null
                }
                android.graphics.BitmapFactory.decodeFile(path)
            }.onFailure { t ->
                Log.w(TAG, "loadLastFrameBitmap: 解码失败 ${t.message}")
            }.getOrNull()
            if (bmp != null) {
                runOnUiThread {
                    if (isFinishing || isDestroyed) { bmp.recycle(); return@runOnUiThread }
                    lastFrameBitmap = bmp
                    Log.d(TAG, "loadLastFrameBitmap: 已加载 ${bmp.width}x${bmp.height}")
                    if (state == State.READY) {
                        renderPip()
                    }
                }
            }
        }, "ReviewLoadLastFrame").apply { start() }
    }

    /**
     * dp truncates while dpWithDensity rounds: at density 2.625, 20 dp becomes 52 with dp but 53
     * with dpWithDensity.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
    private fun dpWithDensity(d: Float, v: Int): Int = (v * d + 0.5f).toInt()

    // ===== StepListAdapter =====

    private inner class StepListAdapter(
        val steps: MutableList<StepDraft>,
        val onEdit: (StepDraft) -> Unit,
        val onDelete: (StepDraft) -> Unit,
        val onSwitchSc: (StepDraft) -> Unit,
        val onDisableSc: (StepDraft) -> Unit,
    ) : RecyclerView.Adapter<StepViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val b = ItemReviewStepBinding.inflate(inflater, parent, false)
            return StepViewHolder(b)
        }

        // Listeners are rebound on each bind and look up the step by the holder's current adapter
        // position at click time, so a click uses the row's present data.
        override fun onBindViewHolder(holder: StepViewHolder, position: Int) {
            holder.bind(steps[position])
            holder.stepBinding.btnEdit.setOnClickListener { onEdit(steps[holder.bindingAdapterPosition]) }
            holder.stepBinding.btnDelete.setOnClickListener { onDelete(steps[holder.bindingAdapterPosition]) }
            holder.stepBinding.btnScSwitch.setOnClickListener {
                onSwitchSc(steps[holder.bindingAdapterPosition])
            }
            holder.stepBinding.btnScDisable.setOnClickListener {
                onDisableSc(steps[holder.bindingAdapterPosition])
            }
        }

        override fun getItemCount(): Int = steps.size
    }

    private inner class StepViewHolder(val stepBinding: ItemReviewStepBinding) :
        RecyclerView.ViewHolder(stepBinding.root) {

        fun bind(step: StepDraft) {
            // A schema-invalid step gets the warning background, a red title and the warning line.
            val invalid = step.isSchemaInvalid()
            stepBinding.stepRoot.setBackgroundResource(
                if (invalid) R.drawable.bg_review_step_invalid else R.drawable.bg_review_step_normal
            )

            // 标题
            // tvStepIcon: emoji if type map, else fall back to number
            val emoji = stepEmojiForType(step.type)
            // Example: type tap shows its emoji, while an unmapped type at idx 4 shows 5.
            stepBinding.tvStepIcon.text = emoji ?: (step.idx + 1).toString()
            // tvStepName: 「类型 · 名称」，名称为空或形如 step_N 时只显示类型
            val typeCn = stepTypeLabelCn(step.type)
            val nameTrimmed = step.name.trim()
            // Placeholder names such as step_3 or Step12, matched ignoring case, are not
            // meaningful, so only the type label is shown, for example 4. 点击.
            val isMeaningful = nameTrimmed.isNotBlank() &&
                !Regex("^step_?\\d+$", RegexOption.IGNORE_CASE).matches(nameTrimmed)
            val combined = if (isMeaningful) "$typeCn · $nameTrimmed" else typeCn
            stepBinding.tvStepName.text = "${step.idx + 1}. $combined"
            stepBinding.tvStepName.setTextColor(
                android.graphics.Color.parseColor(if (invalid) "#D75C3A" else "#332321")
            )

            // 警告
            if (invalid) {
                stepBinding.tvWarning.text = "⚠ AI 命名异常（schema 校验失败，请手动修改）"
                stepBinding.tvWarning.visibility = View.VISIBLE
            } else {
                stepBinding.tvWarning.visibility = View.GONE
            }

            // 原始事件描述
            if (step.rawEventDesc != null) {
                stepBinding.tvRawEvent.text = "原始：${step.rawEventDesc}"
                stepBinding.tvRawEvent.visibility = View.VISIBLE
            } else {
                stepBinding.tvRawEvent.visibility = View.GONE
            }

            // Fallback 标签
            if (step.isFallbackName) {
                // A missing grid is shown as unknown.
                stepBinding.tvFallback.text = "（fallback 文案 · 位置 ${step.fallbackGrid ?: "unknown"}）"
                stepBinding.tvFallback.visibility = View.VISIBLE
            } else {
                stepBinding.tvFallback.visibility = View.GONE
            }

            // 成功标志
            val sc = step.successCriteria
            if (sc != null && !sc.disabledLocal) {
                // Display follows the same order as save: the chosen text, else the first
                // candidate, else empty. A disabled criterion shows the closed text instead.
                val selected = sc.selectedText ?: sc.candidates.firstOrNull()?.text ?: ""
                stepBinding.tvSuccessCriteria.text = "成功标志：出现「$selected」"
                stepBinding.rowSuccessCriteria.visibility = View.VISIBLE
            } else if (sc != null && sc.disabledLocal) {
                stepBinding.tvSuccessCriteria.text = "成功标志：已关闭（不校验）"
                stepBinding.rowSuccessCriteria.visibility = View.VISIBLE
            } else {
                stepBinding.rowSuccessCriteria.visibility = View.GONE
            }
        }
    }
}
