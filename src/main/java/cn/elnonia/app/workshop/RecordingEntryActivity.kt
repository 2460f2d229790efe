/*
 * Runs a multi-page recording entry screen inside a ViewFlipper. The pages are: pick an app
 * installed on a cloud phone, read instructions, a timed connecting animation, a ready page and a
 * live recording panel. goTo stores the Step, shows the flipper child at the step's index and runs
 * onStepVisible to set up that page. With a pad code extra, selecting an app or finishing the
 * connecting animation hands off to CvmGalnoLixActivity and finishes this activity. Otherwise
 * startRecording wires an EventBuffer, WalFileLogger, ScreenshotJob with OCR and a
 * RecordingController, and confirmFinalize stops them, packs the WAL root on a worker thread,
 * uploads the zip and opens the review page. UI work runs on the main thread through one Handler,
 * and OCR runs on an IO coroutine scope.
 */
package cn.elnonia.app.workshop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.activity.CvmGalnoLixActivity
import cn.elnonia.app.databinding.ActivityRecordingEntryBinding
import cn.elnonia.app.databinding.ItemGameTileBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.onboarding.OnboardingManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.GetAppsReq
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.ocr.MlKitOcrEngine
import cn.elnonia.app.workshop.recording.EventBuffer
import cn.elnonia.app.workshop.recording.FinalizeMeta
import cn.elnonia.app.workshop.recording.RecordEvent
import cn.elnonia.app.workshop.recording.RecordingArchiver
import cn.elnonia.app.workshop.recording.RecordingController
import cn.elnonia.app.workshop.recording.RecordingMeta
import cn.elnonia.app.workshop.recording.RecordingUploader
import cn.elnonia.app.workshop.recording.ScreenshotJob
import cn.elnonia.app.workshop.recording.WalFileLogger
import cn.elnonia.app.workshop.review.ReviewPageActivity
import cn.elnonia.app.workshop.tracking.WorkshopTracker

import com.google.gson.Gson
import com.tencent.mars.xlog.Log

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 录制入口 Activity。
 *
 * 流程：选择应用 → 横竖屏说明 → 连接云手机 → 录制准备 → 录制中
 */
class RecordingEntryActivity : Activity() {

    // ── 状态机 ───────────────────────────────────────────────────────────────
    private enum class Step(val index: Int) {
        /**
         * Each index must match the ViewFlipper child order, because goTo uses it as
         * displayedChild and the view lookup helpers read getChildAt(0) through getChildAt(4).
         */
        PICK_GAME(0), INSTRUCTION(1), CONNECTING(2), READY(3), RECORDING(4)
    }

    /**
     * Assigned in onCreate before any setup runs; every view helper dereferences it.
     */
    private lateinit var binding: ActivityRecordingEntryBinding
    /**
     * Changed only by goTo.
     */
    private var step: Step = Step.PICK_GAME

    // ── 录制编排器和事件缓冲 ──────────────────────────────────────────────
    private var eventBuffer: EventBuffer? = null
    /**
     * Stays null until startRecording runs and is cleared in onDestroy. The recording-page
     * handlers return early while it is null, so their buttons do nothing before recording starts.
     */
    private var recorder: RecordingController? = null
    /** 实例 ID（由启动 Intent 传入）*/
    private var instanceId: String? = null

    /**
     * One tile in the picker. The adapter highlights by pkg, so two entries sharing a package are
     * highlighted together.
     */
    data class Game(
        val name: String,
        val pkg: String,
        val landscape: Boolean,
        val emoji: String = "🎮",
    )

    // 主线程 Handler：用于连接动画、录制计时与 UI 回调
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Stores the selection, highlights by package with a full rebind, tracks the choice, then
     * hands off at once. It does not call updateStep1Cta, so the next-step button reflects the
     * selection only when the picker is shown again through goTo.
     */
    private val gameAdapter: GameTileAdapter = GameTileAdapter { game ->
        selectedGame = game
        gameAdapter.selectedPkg = game.pkg
        gameAdapter.notifyDataSetChanged()
        WorkshopTracker.track(
            TRACKER_MODULE,
            "record_app_select",
            mapOf(
                "record_session_id" to recordSessionId,
                "instance_id" to instanceId,
                "app_package" to game.pkg,
                "app_name" to game.name,
                "orientation" to if (game.landscape) "landscape" else "portrait",
            ),
        )
        // 选中应用后直接跳云手机录制页
        launchCloudPhoneWithRecording()
    }

    /**
     * Read by the step labels and the handoff; stays null until a tile is tapped.
     */
    private var selectedGame: Game? = null

    /** 从 intent 提取 padCode 跳转到真实云手机录制页 */
    private fun launchCloudPhoneWithRecording() {
        // Read from the launching intent on every call, not cached.
        val padCode = intent.getStringExtra(EXTRA_PAD_CODE)
        if (!padCode.isNullOrBlank()) {
            // When no session id was passed, a fresh one is built from wall-clock milliseconds,
            // e.g. "rec-" followed by the current time.
            val sid = recordSessionId ?: "rec-${System.currentTimeMillis()}"
            CvmGalnoLixActivity.startWithRecording(this, padCode, sid, selectedGame?.pkg, selectedGame?.name)
            // Finishing after the launch keeps back navigation from returning to the picker.
            finish()
        } else {
            // Without a pad code the user stays on the picker, with the tapped tile still
            // highlighted.
            Toast.makeText(this, "无法获取云机信息", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reads the extras, wires every page's listeners once, then shows the picker.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecordingEntryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 读取 instanceId（从调用方 Intent 传入）
        instanceId = intent.getStringExtra(EXTRA_INSTANCE_ID)?.takeIf { it.isNotBlank() }
        // A blank session id is treated as absent, so the handoffs fall back to a generated id.
        recordSessionId = intent.getStringExtra(EXTRA_RECORD_SESSION_ID)?.takeIf { it.isNotBlank() }

        // All pages are wired up front, before any page is shown; setupStep1 also starts the
        // installed-app request.
        setupStep1()
        setupStep2()
        setupStep3()
        setupStep4()
        setupStep5()

        // Called last so onStepVisible works on fully configured views.
        goTo(Step.PICK_GAME)
    }

    /**
     * Clearing all Handler callbacks stops the REC timer, the progress ticks and any pending
     * connecting handoff, so none of them touch views after destruction. Both coroutine scopes are
     * cancelled, which drops unfinished OCR and app-list work.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        ocrScope?.cancel()
        ocrScope = null
        screenshotJob?.shutdown()
        screenshotJob = null
        // Called whether or not recording ever started.
        ocrEngine.release()
        recorder = null
        eventBuffer = null
        walLogger = null
        appsScope?.cancel()
        appsScope = null
    }

    // ── 状态流转 ─────────────────────────────────────────────────────────────
    private fun goTo(next: Step) {
        // The flipper switches before onStepVisible, so page setup edits the visible page. Calling
        // goTo with the current step reruns that setup, e.g. it restarts the connecting animation.
        step = next
        binding.viewFlipper.displayedChild = next.index
        onStepVisible(next)
    }

    /**
     * Each page redraws the progress dots with its own index. CONNECTING resets the bar to 0 and
     * restarts the animation on every entry.
     */
    private fun onStepVisible(s: Step) {
        when (s) {
            Step.PICK_GAME -> {
                populateDots(step1Dots(), current = 0)
                updateStep1Cta()
            }
            Step.INSTRUCTION -> {
                populateDots(step2Dots(), current = 1)
                selectedGame?.name
                step2Cta().text = "明白了，连接云手机 →"
            }
            Step.CONNECTING -> {
                populateDots(step3Dots(), current = 2)
                // Falls back to a generic label when nothing is selected.
                step3GameLabel().text = "启动 ${selectedGame?.name ?: "游戏"}"
                step3Progress().progress = 0
                // 显示实例 ID（如有）
                if (instanceId != null) {
                    step3InstanceCard().visibility = View.VISIBLE
                    step3InstanceLabel().text = "实例 ID: $instanceId"
                } else {
                    step3InstanceCard().visibility = View.GONE
                }
                // Schedules either the cloud-phone handoff or the move to READY.
                startFakeConnecting()
            }
            Step.READY -> {
                // 无 padCode 时由 startFakeConnecting 5 秒后自动跳到此 step
            }
            Step.RECORDING -> {
                // Refreshes at once instead of waiting up to a second for the timer's first tick.
                updateRecordingPanelStats()
                refreshPauseResumeButton()
            }
        }
    }

    // ── Step1 ────────────────────────────────────────────────────────────────
    private fun setupStep1() {
        // Back on the first page closes the activity.
        step1Back().setOnClickListener { finish() }
        // Three tiles per row.
        step1GameGrid().layoutManager = GridLayoutManager(this, 3)
        step1GameGrid().adapter = gameAdapter
        // The request runs once, from onCreate; returning to the picker later does not reload the
        // list.
        loadInstalledApps()
    }

    /** 应用列表请求的协程作用域（主线程），onDestroy 时取消 */
    private var appsScope: CoroutineScope? = null

    /** 从 API 动态加载云手机已装应用列表 */
    private fun loadInstalledApps() {
        // Without a pad code no request is sent; the grid is emptied and the user is told to
        // leave.
        val padCode = intent.getStringExtra(EXTRA_PAD_CODE)
        if (padCode.isNullOrBlank()) {
            Log.w(TAG, "loadInstalledApps: 无 padCode")
            gameAdapter.submitList(emptyList())
            showToast("无法获取云机信息，请退出重试")
            return
        }
        // Created lazily and reused. Dispatchers.Main lets the coroutine update the adapter
        // directly, and SupervisorJob keeps one failed child from cancelling the scope.
        val scope = appsScope ?: CoroutineScope(Dispatchers.Main + SupervisorJob()).also { appsScope = it }
        scope.launch {
            // Queries installed apps for a one-element pad list.
            val resp = httpCall2(false) {
                getListInstalledApp(GetAppsReq(listOf(padCode)))
            }
            // A failed response and an empty or null list lead to the same empty grid and toast.
            if (resp.isBad || resp.data.isNullOrEmpty()) {
                Log.w(TAG, "loadInstalledApps: API 失败或空")
                gameAdapter.submitList(emptyList())
                showToast("未查询到云机已安装应用")
                return@launch
            }
            // Entries without a non-blank name and package are dropped, e.g. a named item with a
            // blank package is skipped. Every kept entry is portrait with a phone emoji.
            val games = resp.data!!.mapNotNull { item ->
                val name = item.appName?.takeIf { it.isNotBlank() }
                val pkg = item.packageName?.takeIf { it.isNotBlank() }
                if (name != null && pkg != null) Game(name = name, pkg = pkg, landscape = false, emoji = "📱") else null
            }
            gameAdapter.submitList(games)
            // Covers the case where every returned item was filtered out.
            if (games.isEmpty()) {
                showToast("云机暂无可录制的应用")
            }
        }
    }

    /**
     * The click listener is reassigned on each call, so it always moves to INSTRUCTION.
     */
    private fun updateStep1Cta() {
        val cta = step1Cta()
        val g = selectedGame
        if (g != null) {
            cta.visibility = View.VISIBLE
            cta.text = "已选「${g.name}」，下一步 →"
            cta.setOnClickListener { goTo(Step.INSTRUCTION) }
        } else {
            cta.visibility = View.GONE
        }
    }

    // ── Step2 ────────────────────────────────────────────────────────────────
    private fun setupStep2() {
        // Back returns to the picker; the selection is kept.
        step2Back().setOnClickListener { goTo(Step.PICK_GAME) }
        // Entering CONNECTING starts the animation through onStepVisible.
        step2Cta().setOnClickListener { goTo(Step.CONNECTING) }
    }

    // ── Step3 ────────────────────────────────────────────────────────────────
    private fun setupStep3() {
        // Only the pending handoff is removed here. The progress tick runnable is cleared with all
        // other callbacks in onDestroy after finish.
        step3Cancel().setOnClickListener {
            connectingFakeRunnable?.let { handler.removeCallbacks(it) }
            finish()
        }
    }

    /** 伪"连接中"动画：有 padCode 时约 2.5 秒进度条 33→66→99 后自动跳云手机录制页，否则 5 秒后跳 Step4 */
    private var connectingFakeRunnable: Runnable? = null
    /**
     * Removing the previous handoff first keeps repeated entries into CONNECTING from scheduling
     * two handoffs.
     */
    private fun startFakeConnecting() {
        connectingFakeRunnable?.let { handler.removeCallbacks(it) }

        val padCode = intent.getStringExtra(EXTRA_PAD_CODE)
        if (!padCode.isNullOrBlank()) {
            // 2.5 秒动画后自动跳真实云手机录制页，取消按钮可中途退出
            // fake progress ticks 0→33→66→99
            val tick = object : Runnable {
                // Each entry creates a new runnable, so the counter starts at zero every time.
                var tick = 0
                override fun run() {
                    // Posted at once and then every 800 ms: tick 1 gives 33, tick 2 gives 66, tick
                    // 3 gives 99 at about 1600 ms, then it stops reposting.
                    tick++
                    val pct = (tick * 33).coerceAtMost(100)
                    step3Progress().progress = pct
                    if (tick < 3) handler.postDelayed(this, 800)
                }
            }
            handler.post(tick)
            // This handoff passes only the pad code and session id, without the selected package
            // or name.
            val runnable = Runnable {
                CvmGalnoLixActivity.startWithRecording(
                    this, padCode,
                    recordSessionId ?: "rec-${System.currentTimeMillis()}",
                )
                finish()
            }
            connectingFakeRunnable = runnable
            // Fires at 2500 ms, after the bar has reached 99.
            handler.postDelayed(runnable, 2500)
        } else {
            // 无 padCode，退化为假动画
            val tick = object : Runnable {
                var tick = 0
                override fun run() {
                    // Ticks at 0, 1000, 2000, 3000 and 4000 ms give 20, 40, 60, 80 and 100, then
                    // it stops.
                    tick++
                    val pct = (tick * 20).coerceAtMost(100)
                    step3Progress().progress = pct
                    if (tick < 5) handler.postDelayed(this, 1000)
                }
            }
            handler.post(tick)
            val runnable = Runnable {
                // Runs at 5000 ms, after the bar is full.
                goTo(Step.READY)
            }
            connectingFakeRunnable = runnable
            handler.postDelayed(runnable, 5000)
        }
    }

    // ── Step4 ────────────────────────────────────────────────────────────────
    private fun setupStep4() {
        // Cancel on the ready page closes the activity.
        step4Cancel().setOnClickListener { finish() }
        // Each press builds a fresh buffer, logger, scope, screenshot job and controller.
        step4StartRec().setOnClickListener {
            startRecording()
        }
        // Collapsing hides the panel content and shows ▲; expanding shows ▼.
        step4CollapseToggle().setOnClickListener {
            val content = step4PanelContent()
            if (content.visibility == View.VISIBLE) {
                content.visibility = View.GONE
                step4CollapseToggle().text = "▲"
            } else {
                content.visibility = View.VISIBLE
                step4CollapseToggle().text = "▼"
            }
        }
    }

    // ── Step5 ────────────────────────────────────────────────────────────────
    private fun setupStep5() {
        // 模拟点击
        step5SimulateTap().setOnClickListener {
            // Ignored unless a controller exists and is recording.
            simulateTap()
        }
        // ⏹ 停止录制 → 打包 → 上传 → 跳转审核页
        step5StopBtn().setOnClickListener {
            // Reported before finalizing, so it fires even when finalize returns early.
            Reporter.fire(REvent.ON_CLICK_AI_WORKFLOW_RECORD("stop"))
            // The same path the controller's limit callback uses.
            confirmFinalize()
        }
        // ⏸/▶ 暂停/继续
        step5PauseResumeBtn().setOnClickListener {
            togglePauseResume()
        }
        // 折叠/展开控制条
        step5CollapseToggle().setOnClickListener {
            // Hides only the control row; the timer and stats stay visible.
            val controls = step5Controls()
            if (controls.visibility == View.VISIBLE) {
                controls.visibility = View.GONE
                step5CollapseToggle().text = "▲"
            } else {
                controls.visibility = View.VISIBLE
                step5CollapseToggle().text = "▼"
            }
        }
    }

    // ── OCR ─────────────────────────────────────────────────────────────────
    private val ocrEngine = MlKitOcrEngine()
    /** OCR 协程作用域（IO 线程）*/
    private var ocrScope: CoroutineScope? = null

    // ── WAL 与截图 ───────────────────────────────────────────────────────────
    /** 当前 WalFileLogger（录制启动时创建）*/
    private var walLogger: WalFileLogger? = null
    /** 截图任务（帧就绪后触发 processOcrForFrame）*/
    private var screenshotJob: ScreenshotJob? = null
    /** 录制开始时间，用于 REC 计时 */
    private var recordingStartedAt: Long = 0L

    /**
     * Reposts itself every second until confirmFinalize or onDestroy removes it. The first run
     * comes one second after recording starts.
     */
    private val recTimerRunnable = object : Runnable {
        override fun run() {
            updateRecordingPanelStats()
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Taken from the intent and possibly null. It is used for tracking and handoffs, not as the
     * local recording session id.
     */
    private var recordSessionId: String? = null

    /**
     * 开始录制：创建事件缓冲、WAL 日志、OCR 引擎、截图任务与录制控制器，并启动计时器。
     */
    private fun startRecording() {
        // Reports the start and marks first use before any recording objects are built.
        Reporter.fire(REvent.ON_CLICK_AI_WORKFLOW_RECORD("start"))
        OnboardingManager.markAiFirstUseIfNeeded("workshop")

        // 1) EventBuffer：事件过多时提示用户尽快完成录制
        val onAlert: () -> Unit = {
            handler.post { showToast("内存压力：事件数 ≥ 1000，建议尽快完成录制") }
        }
        // The pressure callback posts to the Handler, so the toast shows on the main thread
        // whichever thread the buffer calls it from.
        val localBuffer = EventBuffer(onPressure = onAlert)

        // 2) WalFileLogger
        val sessionId = "local-${SystemClock.elapsedRealtime()}"
        // The logger's session id comes from elapsedRealtime and is unrelated to recordSessionId;
        // the wall-clock start time is passed alongside.
        val logger = WalFileLogger(applicationContext, sessionId, System.currentTimeMillis())

        // 3) OCR 引擎初始化
        val initResult = ocrEngine.init(this)
        // A failed init is only logged, and recording continues.
        if (initResult.isFailure) {
            Log.w(TAG, "MlKitOcrEngine init 失败: ${initResult.exceptionOrNull()?.message}")
        }
        // A new scope on each start. IO keeps decoding, recognition and file writes off the main
        // thread, and SupervisorJob keeps one failing frame from cancelling the rest.
        val ocrScopeLocal = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        ocrScope = ocrScopeLocal

        // 4) ScreenshotJob：帧就绪后交给 OCR 处理
        val framesDir = File(logger.getFramesPath())
        // Frame and OCR directories both come from the logger for this session.
        val ocrDir = File(logger.getOcrPath())
        // Receives a callback that expects a Bitmap or null.
        val captureFn: (callback: (android.graphics.Bitmap?) -> Unit) -> Unit = { callback ->
            // 暂无截图来源，直接回调空帧
            callback(null)
        }
        // The trailing lambda gets a frame index and file and passes them on together with the
        // locals captured here, not the activity fields.
        val job = ScreenshotJob(
            framesDir,
            captureFn,
            false,
        ) { frameIdx, frameFile ->
            processOcrForFrame(ocrScopeLocal, localBuffer, sessionId, ocrDir, frameIdx, frameFile)
        }
        screenshotJob = job

        // 5) RecordingController：绑定 EventBuffer、截图任务与 WAL 日志
        val cb = object : RecordingController.Callbacks {
            // Each appended event refreshes the step count and timer text.
            override fun onEventAppended(event: RecordEvent) {
                updateRecordingPanelStats()
            }

            // Every boundary shows its message. Duration and step limits also finalize at once;
            // other kinds only show the toast.
            override fun onBoundary(kind: RecordingController.BoundaryKind, message: String) {
                showToast(message)
                when (kind) {
                    RecordingController.BoundaryKind.DURATION_LIMIT,
                    RecordingController.BoundaryKind.STEP_LIMIT -> confirmFinalize()
                    else -> {}
                }
            }

            override fun onStateChanged(state: RecordingController.State, reason: String?) {
                // 状态展示由计时器与暂停按钮刷新逻辑负责
            }
        }

        // Receives the same buffer, screenshot job and logger that are stored in the fields below.
        val controller = RecordingController(
            sessionId,
            localBuffer,
            cb,
            job,
            logger,
        )
        // Fields are set before start so callbacks fired during start see the controller and
        // buffer.
        eventBuffer = localBuffer
        recorder = controller
        walLogger = logger
        // Taken just before start; the panel's elapsed time counts from here.
        recordingStartedAt = SystemClock.elapsedRealtime()

        controller.start()
        // Timer first ticks after one second; goTo below already refreshes the panel once.
        handler.postDelayed(recTimerRunnable, 1000)
        // Shown after start so the pause button reflects the controller's new state.
        goTo(Step.RECORDING)
    }

    /**
     * 单帧 OCR 异步处理（不阻塞录制主线程）：
     *   1. 解码帧图片
     *   2. OCR 识别
     *   3. 把 OCR JSON 落盘到 ocrDir/{frameIdx}.json
     *   4. 把 OCR 文件引用 append 到 EventBuffer
     */
    private fun processOcrForFrame(
        scope: CoroutineScope,
        buffer: EventBuffer,
        sessionId: String,
        ocrDir: File,
        frameIdx: Int,
        frameFile: File,
    ) {
        // Runs on the scope passed in. Once confirmFinalize or onDestroy cancels that scope,
        // pending frames are dropped. Any Throwable is caught, so a bad frame only logs.
        scope.launch {
            try {
                // 1) 解码图片
                val bmp = BitmapFactory.decodeFile(frameFile.absolutePath)
                // An undecodable frame is skipped with no event appended.
                if (bmp == null) {
                    Log.w(TAG, "OCR: 无法解码帧图片 ${frameFile.name}")
                    return@launch
                }

                // 2) OCR 调用
                val ocrResult = ocrEngine.recognize(bmp)
                // Recycled as soon as recognition returns.
                bmp.recycle()

                // 3) OCR JSON 落盘
                val ocrJson = File(ocrDir, "$frameIdx.json")
                // The directory is created lazily, on the first frame written.
                if (!ocrDir.exists()) ocrDir.mkdirs()
                // The whole result is serialized to JSON and written as UTF-8, overwriting any
                // file for the same index.
                ocrJson.writeText(Gson().toJson(ocrResult), Charsets.UTF_8)
                Log.d(TAG, "OCR frame $frameIdx: ${ocrResult.items.size} items -> ${ocrJson.name}")

                // 4) append OcrResult 事件（只存相对文件路径 + 引擎版本 + 时间戳）
                val segId = recorder?.currentSegmentId ?: 1
                // Stores a path relative to the recording root, e.g. frame 7 becomes "ocr/7.json".
                // The segment id falls back to 1 when there is no controller.
                val evt = RecordEvent.OcrResult(
                    frameIdx,
                    "ocr/$frameIdx.json",
                    ocrEngine.engineVersion,
                    System.currentTimeMillis(),
                    sessionId,
                    segId,
                )
                // Appended from the IO thread, so the buffer receives events from outside the main
                // thread.
                buffer.append(evt)

                // 在主线程刷新统计
                handler.post { updateRecordingPanelStats() }
            } catch (t: Throwable) {
                // Logs only the message; the frame produces no event.
                Log.w(TAG, "OCR frame $frameIdx 处理异常: ${t.message}")
            }
        }
    }

    /**
     * 手动模拟点击：在游戏区域随机位置生成一次按下/抬起事件交给录制控制器。
     */
    private fun simulateTap() {
        // Works only while recording, so a paused session shows a hint instead.
        val rec = recorder ?: return
        if (rec.state != RecordingController.State.RECORDING) {
            showToast("请先继续录制")
            return
        }
        val area = step5GameArea()
        // Minimum sizes cover an area that is small or not yet laid out, e.g. 1080×0 becomes
        // 1080×640.
        val vw = area.width.coerceAtLeast(360)
        val vh = area.height.coerceAtLeast(640)
        // A uniformly random point within those bounds.
        val tx = (Math.random() * vw).toFloat()
        val ty = (Math.random() * vh).toFloat()
        val nowMs = SystemClock.uptimeMillis()
        // Both events share one downTime, and the up's eventTime is 60 ms later, so they form a
        // single short tap.
        val down = MotionEvent.obtain(nowMs, nowMs, MotionEvent.ACTION_DOWN, tx, ty, 0)
        val up = MotionEvent.obtain(nowMs, nowMs + 60, MotionEvent.ACTION_UP, tx, ty, 0)
        // The clamped size is passed as the view size, not the area's real size.
        rec.onMotionEvent(down, vw, vh)
        rec.onMotionEvent(up, vw, vh)
        // Recycled right after the calls return, so the controller must take what it needs
        // synchronously.
        down.recycle()
        up.recycle()
    }

    /** ⏸ 暂停 / ▶ 继续录制；达到时长或步数上限时提示保存。 */
    private fun togglePauseResume() {
        // Ignored until recording has started.
        val rec = recorder ?: return
        when {
            // Checked before state, so a paused session at its limit cannot be resumed.
            rec.isDurationLimitReached() || rec.isStepLimitReached() -> {
                showToast("录制已达上限，请保存当前内容")
                return
            }
            rec.state == RecordingController.State.RECORDING -> rec.pause()
            rec.state == RecordingController.State.PAUSED -> rec.resume()
            else -> return
        }
        // Button and stats refresh only after an actual pause or resume.
        refreshPauseResumeButton()
        updateRecordingPanelStats()
    }

    /** 刷新 [⏸ 暂停 / ▶ 继续] 按钮文案与灰态（时长/步数上限）。 */
    private fun refreshPauseResumeButton() {
        // Does nothing before recording starts.
        val rec = recorder ?: return
        val btn = step5PauseResumeBtn()
        when (rec.state) {
            RecordingController.State.RECORDING -> {
                btn.text = "⏸ 暂停"
                btn.setBackgroundResource(R.drawable.bg_ws_btn_secondary)
            }
            RecordingController.State.PAUSED -> {
                // At a limit, the paused button is disabled, dimmed and labelled as capped.
                if (rec.isDurationLimitReached() || rec.isStepLimitReached()) {
                    btn.text = "已达上限"
                    btn.isEnabled = false
                    btn.alpha = 0.55f
                    btn.setBackgroundResource(R.drawable.bg_ws_btn_secondary)
                } else {
                    btn.text = "▶ 继续"
                    btn.isEnabled = true
                    btn.alpha = 1f
                    btn.setBackgroundResource(R.drawable.bg_ws_btn_accent)
                    btn.setTextColor(resources.getColor(R.color.white, null))
                }
            }
            else -> { // FINALIZING / IDLE：恢复按钮可用态
                // Only restores enabled state and opacity; text and background keep their last
                // values.
                btn.isEnabled = true
                btn.alpha = 1f
            }
        }
    }

    /** 刷新 REC 计时器与步数统计（"已录 N 步 · 时长 · 状态"）。 */
    private fun updateRecordingPanelStats() {
        val rec = recorder ?: return
        val buf = eventBuffer ?: return
        // Measured from recording start, so paused time is included. E.g. 125,400 ms gives minutes
        // "02" and seconds "05", shown as "02:05"; from 100 minutes on, minutes take three digits.
        val elapsedMs = (SystemClock.elapsedRealtime() - recordingStartedAt).coerceAtLeast(0)
        val minutes = (elapsedMs / 60_000L).toString().padStart(2, '0')
        val seconds = ((elapsedMs % 60_000L) / 1000L).toString().padStart(2, '0')
        val stateLabel = when (rec.state) {
            RecordingController.State.RECORDING -> "录制中"
            RecordingController.State.PAUSED -> "已暂停"
            RecordingController.State.FINALIZING -> "正在完成"
            RecordingController.State.IDLE -> ""
        }
        // The step count is the buffer size, so OCR result events count too.
        step5StatsLabel().text =
            "已录 ${buf.size} 步 · $minutes:$seconds · $stateLabel"
        step5RecTimer().text = "$minutes:$seconds"
    }

    /**
     * 结束录制：释放截图与 OCR 资源并完成录制；有事件时把 WAL 目录打包，
     * 打包成功后上传，上传完成后跳转审核页。
     */
    private fun confirmFinalize() {
        // Does nothing before recording starts. Both the stop button and the limit callback reach
        // here.
        val rec = recorder ?: return
        // Captured before cleanup so packing uses this session's logger.
        val wl = walLogger
        // 1) 停止截图任务并释放 OCR 引擎
        ocrScope?.cancel()
        ocrScope = null
        screenshotJob?.shutdown()
        screenshotJob = null
        ocrEngine.release()

        // 2) 完成录制，返回事件数
        val total = rec.finalize()
        // Stops the timer; the panel keeps its last value.
        handler.removeCallbacks(recTimerRunnable)

        // 3) 无事件：回到录制准备页
        if (total == 0) {
            // Returns to READY, where pressing start builds a new set of recording objects.
            showToast("未检测到任何操作，请重新录制")
            goTo(Step.READY)
            return
        }
        // 没有 WAL 日志时无法打包，直接结束
        if (wl == null) {
            // Without a logger nothing is packed or uploaded, and the activity closes.
            showToast("录制完成：共 $total 步事件（无 WAL，跳过打包）")
            finish()
            return
        }
        // 打包 → 上传 → 跳转审核页
        showToast("录制完成：$total 步，正在打包...")
        // The whole WAL root is packed.
        val rootDir = File(wl.getRootPath())
        // 宿主版本号取自 PackageInfo
        val projectVersion = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        // recordingId is left null here; the version name falls back to an empty string when
        // missing.
        val deviceInfo = RecordingArchiver.DeviceMeta(
            recordingId = null,
            apkVersion = projectVersion,
            sdkVersion = "1.1.5-v2-beta04",
            deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}",
            ocrEngine = ocrEngine.engineName,
            ocrEngineVersion = ocrEngine.engineVersion,
        )
        // 从 WAL 根目录名提取会话 ID（去掉 recording_ 前缀与最后一个 _ 之后的部分）
        val sessionRecordingId = wl.getRootPath().substringAfterLast('/').removePrefix("recording_").substringBeforeLast('_')
        // Packing runs on a named worker thread, and its result is posted back to the Handler so
        // toasts and the upload start on the main thread. The session id above keeps the root's
        // last path segment without the prefix and the last underscore suffix, e.g.
        // "recording_abc_17" gives "abc".
        Thread({
            val archiver = RecordingArchiver.pack(rootDir, deviceInfo)
            handler.post {
                archiver.onSuccess { res ->
                    val zip = res.zip
                    // Integer KB, e.g. 2,047 bytes shows as 1 KB.
                    val sizeKb = zip.length() / 1024
                    showToast("打包完成：${zip.name}（${sizeKb} KB），开始上传...")
                    // Passes the meta returned by packing, not the device meta built above.
                    startUpload(zip, sessionRecordingId, res.meta)
                }.onFailure { e ->
                    showToast(WorkshopBusinessErrorText.withPrefix("打包失败", e))
                    // A packing failure closes the activity without uploading.
                    finish()
                }
            }
        }, "RecordingArchiver-pack").start()
    }

    /**
     * Uploads the packed zip and finishes the activity on either completion or failure.
     */
    private fun startUpload(
        zip: File,
        sessionRecordingId: String,
        recMeta: RecordingMeta,
    ) {
        // 上传参数从 RecordingMeta 透传
        val uploader = RecordingUploader()
        // Copied field by field from the packed RecordingMeta.
        val uploadMeta = FinalizeMeta(
            recordingDurationMs = recMeta.recordingDurationMs,
            cloudPhoneResolution = recMeta.cloudPhoneResolution,
            viewSize = recMeta.viewSize,
            antiCheatAtRecord = recMeta.antiCheatAtRecord,
            deviceModel = recMeta.deviceModel,
            apkVersion = recMeta.apkVersion,
            sdkVersion = recMeta.sdkVersion,
            ocrEngine = recMeta.ocrEngine,
            ocrEngineVersion = recMeta.ocrEngineVersion,
            recordingSignalKit = recMeta.recordingSignalKit,
            frameCount = recMeta.frameCount,
        )
        uploader.start(zip, sessionRecordingId, recMeta.recordingSignalKit, uploadMeta, object : RecordingUploader.Callbacks {
            override fun onProgress(uploadId: String, chunkIdx: Int, totalChunks: Int, progress: Float) {
                // Toasts only when the whole percent is a positive multiple of 25, e.g. 0.5 shows
                // 50% and 0.49 shows nothing. If progress skips those values, no toast appears.
                val i = (progress * 100).toInt()
                if (i % 25 == 0 && i > 0) showToast("上传中 $i%（${chunkIdx + 1}/${totalChunks} 片）")
            }
            // Only informs; navigation waits for onCompleted.
            override fun onAllChunksDone(uploadId: String, recordingId: Long) {
                showToast("分片传完，正在 finalize（recording_id=$recordingId）")
            }
            override fun onCompleted(uploadId: String, recordingId: Long, workflowIdAssigned: Long?) {
                showToast("上传完成 recording_id=$recordingId")
                // Opens review for the server's recording id, then closes this screen.
                ReviewPageActivity.start(this@RecordingEntryActivity, recordingId, armSession = true)
                finish()
            }
            override fun onFailed(uploadId: String, reason: String) {
                // Shows the reason and closes the activity.
                showToast("上传失败：$reason\n下次进 APP 会提示重试")
                finish()
            }
        })
    }

    /**
     * Always draws four dots for the first four pages; the recording page does not call it.
     */
    private fun populateDots(container: LinearLayout, current: Int) {
        container.removeAllViews()
        val dp = { v: Int -> (v * resources.displayMetrics.density).toInt() }
        // Equals dp(6), the gap between dots.
        val marginStart = (6 * resources.displayMetrics.density).toInt()
        for (i in 0 until 4) {
            val dot = View(this)
            dot.setBackgroundResource(when {
                i < current -> R.drawable.bg_ws_dot_done
                i == current -> R.drawable.bg_ws_dot_current
                else -> R.drawable.bg_ws_dot_pending
            })
            // Done and current dots are 20 dp wide, pending ones 8 dp, e.g. current 2 gives 20,
            // 20, 20, 8.
            val wpx = if (i <= current) dp(20) else dp(8)
            val lp = LinearLayout.LayoutParams(wpx, dp(8))
            // Gap only between dots, not before the first.
            if (i > 0) lp.marginStart = marginStart
            container.addView(dot, lp)
        }
    }

    // ── 各步骤页面内的视图 ───────────────────────────────────────────────────
    private fun step1Back(): TextView = binding.viewFlipper.getChildAt(0).findViewById(R.id.step1Back)

    /**
     * Each helper looks the view up through its flipper page on every call, with no caching.
     */
    private fun step1Cta(): TextView = binding.viewFlipper.getChildAt(0).findViewById(R.id.step1Cta)

    private fun step1GameGrid(): RecyclerView = binding.viewFlipper.getChildAt(0).findViewById(R.id.step1GameGrid)

    private fun step1Dots(): LinearLayout = binding.viewFlipper.getChildAt(0).findViewById(R.id.step1Dots)

    private fun step2Back(): TextView = binding.viewFlipper.getChildAt(1).findViewById(R.id.step2Back)

    private fun step2Cta(): TextView = binding.viewFlipper.getChildAt(1).findViewById(R.id.step2Cta)

    private fun step2Dots(): LinearLayout = binding.viewFlipper.getChildAt(1).findViewById(R.id.step2Dots)

    private fun step3GameLabel(): TextView = binding.viewFlipper.getChildAt(2).findViewById(R.id.step3GameLabel)

    private fun step3Progress(): ProgressBar = binding.viewFlipper.getChildAt(2).findViewById(R.id.step3Progress)

    private fun step3Cancel(): TextView = binding.viewFlipper.getChildAt(2).findViewById(R.id.step3Cancel)

    /**
     * The card is hidden when no instance id was passed.
     */
    private fun step3InstanceCard(): LinearLayout =
        binding.viewFlipper.getChildAt(2).findViewById(R.id.step3InstanceCard)

    private fun step3InstanceLabel(): TextView =
        binding.viewFlipper.getChildAt(2).findViewById(R.id.step3InstanceLabel)

    private fun step3Dots(): LinearLayout = binding.viewFlipper.getChildAt(2).findViewById(R.id.step3Dots)

    private fun step4Cancel(): TextView = binding.viewFlipper.getChildAt(3).findViewById(R.id.step4Cancel)

    private fun step4StartRec(): TextView = binding.viewFlipper.getChildAt(3).findViewById(R.id.step4StartRec)

    private fun step4CollapseToggle(): TextView =
        binding.viewFlipper.getChildAt(3).findViewById(R.id.step4CollapseToggle)

    private fun step4PanelContent(): LinearLayout =
        binding.viewFlipper.getChildAt(3).findViewById(R.id.step4PanelContent)

    private fun step5GameArea(): View = binding.viewFlipper.getChildAt(4).findViewById(R.id.step5GameArea)

    private fun step5RecTimer(): TextView = binding.viewFlipper.getChildAt(4).findViewById(R.id.step5RecTimer)

    private fun step5StatsLabel(): TextView = binding.viewFlipper.getChildAt(4).findViewById(R.id.step5StatsLabel)

    private fun step5SimulateTap(): TextView = binding.viewFlipper.getChildAt(4).findViewById(R.id.step5SimulateTap)

    private fun step5PauseResumeBtn(): TextView =
        binding.viewFlipper.getChildAt(4).findViewById(R.id.step5PauseResumeBtn)

    private fun step5StopBtn(): TextView = binding.viewFlipper.getChildAt(4).findViewById(R.id.step5StopBtn)

    private fun step5CollapseToggle(): TextView =
        binding.viewFlipper.getChildAt(4).findViewById(R.id.step5CollapseToggle)

    private fun step5Controls(): LinearLayout = binding.viewFlipper.getChildAt(4).findViewById(R.id.step5Controls)

    /**
     * Short toast in this activity's context.
     */
    private fun showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    // ── Adapter ─────────────────────────────────────────────────────────────
    private class GameTileAdapter(
        private val onSelect: (Game) -> Unit,
    ) : RecyclerView.Adapter<GameTileAdapter.VH>() {
        // Set by the activity; tiles whose package equals it are drawn as selected.
        var selectedPkg: String? = null
        private var games: List<Game> = emptyList()

        // Replaces the whole list and rebinds all tiles. The selected package is kept, so it stays
        // highlighted if it is still present.
        fun submitList(list: List<Game>) {
            games = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val b = ItemGameTileBinding.inflate(
                LayoutInflater.from(parent.context), parent, false,
            )
            return VH(b)
        }

        override fun getItemCount(): Int = games.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val g = games[position]
            // The selection is recomputed on each bind by comparing packages.
            holder.bind(g, g.pkg == selectedPkg, onSelect)
        }

        class VH(private val b: ItemGameTileBinding) : RecyclerView.ViewHolder(b.root) {
            fun bind(g: Game, selected: Boolean, onSelect: (Game) -> Unit) {
                b.gameTileEmoji.text = g.emoji
                b.gameTileName.text = g.name
                b.gameTileOrient.text = if (g.landscape) "横屏" else "竖屏"
                b.gameTileRoot.setBackgroundResource(
                    if (selected) R.drawable.bg_ws_game_tile_selected
                    else R.drawable.bg_ws_game_tile_default
                )
                // The listener is reset on every bind, so a recycled tile reports the game it
                // currently shows.
                b.root.setOnClickListener { onSelect(g) }
            }
        }
    }

    /**
     * The public keys are the intent extras read in onCreate and by the handoffs.
     */
    companion object {
        private const val TAG = "RecordingEntry"
        private const val TRACKER_MODULE = "record"
        /**
         * Blank values are treated as absent.
         */
        const val EXTRA_INSTANCE_ID = "instance_id"
        /** 启动真实云手机录制所需的 padCode */
        const val EXTRA_PAD_CODE = "pad_code"
        /**
         * Reused as the session id for handoffs when present.
         */
        const val EXTRA_RECORD_SESSION_ID = "record_session_id"

        // 预放的展示用游戏
        private val DEMO_GAMES = listOf(
            Game("原神",     "com.miHoYo.GenshinImpact",       true,  "🌟"),
            Game("王者荣耀", "com.tencent.tmgp.sgame",         true,  "⚔️"),
            Game("阴阳师",   "com.netease.onmyoji",            true,  "👻"),
            Game("问道手游", "com.tianma.wendao",              false, "🏔️"),
            Game("和平精英", "com.tencent.tmgp.pubgmhd",       true,  "🔫"),
        )

        /**
         * 启动录制入口；空白参数不写入 Intent。
         */
        fun start(
            context: Context,
            instanceId: String? = null,
            padCode: String? = null,
            recordSessionId: String? = null,
        ) {
            // NEW_TASK lets callers start this from a non-Activity context.
            val intent = Intent(context, RecordingEntryActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Blank arguments are left out, which the reading side treats the same as blank
            // extras.
            if (!instanceId.isNullOrBlank()) {
                intent.putExtra(EXTRA_INSTANCE_ID, instanceId)
            }
            if (!padCode.isNullOrBlank()) {
                intent.putExtra(EXTRA_PAD_CODE, padCode)
            }
            if (!recordSessionId.isNullOrBlank()) {
                intent.putExtra(EXTRA_RECORD_SESSION_ID, recordSessionId)
            }
            context.startActivity(intent)
        }
    }
}
