/*
 * Hosts four bottom tabs (cloud VM, AI tasks, discover, mine) in a ViewPager2 driven by a
 * MainNavCoordinator, and routes incoming intents to a tab. setUp wires the window insets and
 * starts the promo popup chain in a coroutine. The fragments and navCoordinator are built only
 * when the user-info refresh callback calls initHomeDate, so navCoordinator stays uninitialized
 * until then and its callers check isInitialized first. On background coroutines it looks for
 * interrupted recordings and uploads and offers a dialog for the first of each. It also schedules
 * a daily report worker, keeps the AI float ball in step with lifecycle and focus, shows or hides
 * the bottom bar on event-bus messages, and hides the keyboard when a tap falls outside a
 * registered EditText.
 */
package cn.elnonia.app

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.work.CoroutineWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import cn.elnonia.app.adapter.ViewPager2Adapter
import cn.elnonia.app.aiassistant.AiFloatService
import cn.elnonia.app.asr.AsrModelManager
import cn.elnonia.app.create.cvm.GroupQrcodeWelcome
import cn.elnonia.app.databinding.ActivityMainBinding
import cn.elnonia.app.dialog.ActivityDialog
import cn.elnonia.app.dialog.VoucherPopupHelper
import cn.elnonia.app.discover.DiscoverFragment
import cn.elnonia.app.helper.AppDataHelper
import cn.elnonia.app.helper.AppOnBackPressedCallback
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.HomeFragment
import cn.elnonia.app.home.MainNavCoordinator
import cn.elnonia.app.home.NewUserGiftDialog
import cn.elnonia.app.mine.MineFragment
import cn.elnonia.app.onboarding.OnboardingManager
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.ActivityResp
import cn.elnonia.app.service.vo.NewUserPopupResp
import cn.elnonia.app.update.UpdateDialog
import cn.elnonia.app.workshop.common.WsConfirmDialog
import cn.elnonia.app.workshop.recording.RecordingArchiver
import cn.elnonia.app.workshop.recording.RecordingUploader
import cn.elnonia.app.workshop.recording.UnfinishedRecordingScanner
import cn.elnonia.app.workshop.recording.UploadJobStore
import cn.elnonia.app.workshop.workflow.WorkflowListFragment
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.galtator.TabEntity
import com.galtator.user.UserManager
import com.galtator.utils.GlideUtils
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.ability.utils.ActivityUtils
import com.britenia.baseview.BaseCompatActivity
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pers.pslilysm.sdk_library.base.UIComponentPlugins

class MainActivity : BaseCompatActivity<ActivityMainBinding>(), IEventMessageReceiver {

    /**
     * EditText whose on-screen bounds decide whether a touch hides the keyboard. It is set from
     * outside and cleared by isShouldHideKeyboard after the first tap outside it, so each
     * registration hides the keyboard at most once.
     */
    var autoHideImeEditText: EditText? = null

    /**
     * Set in initHomeDate. While it is still null, showNewUserGiftPopup's call to
     * onNewUserFloatBallShown is skipped.
     */
    private var mHomeFmt: HomeFragment? = null

    /**
     * Created once in loadTabData. Every entry point that can run before the tabs exist checks
     * isInitialized before using it.
     */
    private lateinit var navCoordinator: MainNavCoordinator

    /**
     * 切到底部工作台 Tab, 并打开 WorkflowListFragment 中的实时任务.
     */
    fun openWorkshopRealtimeTasks() {
        // Returns quietly before initHomeDate has built the tabs. If the page at AI_TASKS_INDEX is
        // not a WorkflowListFragment, the safe cast leaves the tab switched but opens nothing.
        if (!::navCoordinator.isInitialized) return
        navCoordinator.setCurrentTab(AI_TASKS_INDEX, false)
        val fragment = mFragments.getOrNull(AI_TASKS_INDEX) as? WorkflowListFragment
        fragment?.openRealtimeTasks()
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityMainBinding {
        // The callback is added with this activity as lifecycle owner, so the dispatcher drops it
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, AppOnBackPressedCallback(this, true))
        return ActivityMainBinding.inflate(inflater)
    }

    /**
     * Registered as soon as the activity object is constructed, before setUp, so a message can
     * arrive before the tabs have data. Only these two actions reach onEventMessageReceive, and
     * the subscriber is unregistered in onDestroy.
     */
    private val mSubscriber: Subscriber =
        GlobalEventBus.getInstance().getSubscriberMain(this)
            .addAction("toggle_home_bottom_tab_visibility")
            .addAction("REFRESH_PROXY_STATE")
            .register()

    /**
     * Order must match the tab index constants (HOME_INDEX 0 through MINE_VM_INDEX 3).
     * initHomeDate clears and refills it, and it is handed to the pager adapter.
     */
    private val mFragments = mutableListOf<Fragment>()
    /**
     * Lazy because getString needs the activity's resources, which are not ready while fields are
     * initialized at construction.
     */
    private val mTitles: Array<String> by lazy {
        arrayOf(
            getString(R.string.cloud_vm),
            getString(R.string.ai_tasks),
            getString(R.string.discover),
            getString(R.string.mine)
        )
    }

    /**
     * Parallel to mTitles and selectId by index. loadTabData reads selectId[i] and unSelectId[i]
     * for every index of mTitles, so all three arrays must keep the same length.
     */
    private val unSelectId = intArrayOf(
        R.drawable.ic_nav_home_unselected,
        R.drawable.ic_nav_tasks_unselected,
        R.drawable.ic_nav_discover_unselected,
        R.drawable.ic_nav_mine_unselected
    )
    private val selectId = intArrayOf(
        R.drawable.ic_nav_home_selected,
        R.drawable.ic_nav_tasks_selected,
        R.drawable.ic_nav_discover_selected,
        R.drawable.ic_nav_mine_selected
    )

    private val mTabEntities: ArrayList<CustomTabEntity> = ArrayList()

    private val mainViewModel: MainViewModel by viewModels()

    /**
     * Last navigation-bar insets seen by the root's insets listener. It stays Insets.NONE until
     * the first dispatch and is kept so a re-shown tab bar can get its margins back.
     */
    private var navBarInsets = Insets.NONE


    private fun applyBottomNavInsets() {
        // Lifts the tab bar off the navigation bar with margins. For example, a 48px gesture-bar
        // bottom inset becomes bottomMargin 48. Reassigning layoutParams makes the view lay out
        // again.
        mBinding.tabLayout.layoutParams =
            (mBinding.tabLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                leftMargin = navBarInsets.left
                rightMargin = navBarInsets.right
                bottomMargin = navBarInsets.bottom
            }
    }

    private fun restoreBottomNavInsets() {
        // Falls back to the stored insets when the root has no insets yet, for example while
        // detached.
        navBarInsets = ViewCompat.getRootWindowInsets(mBinding.root)
            ?.getInsets(WindowInsetsCompat.Type.navigationBars()) ?: navBarInsets
        applyBottomNavInsets()
        // Makes the root's insets listener run again now that the tab bar is visible, so later
        // inset changes are applied as well.
        ViewCompat.requestApplyInsets(mBinding.root)
    }

    /**
     * When visible, the pager's bottom is pinned to the tab bar's top. When hidden, the pager
     * stretches to the parent's bottom and is raised 8dp above the tab bar's elevation, so it
     * draws over the bar. At density 3 that is tab elevation + 24px.
     */
    fun setBottomNavVisible(visible: Boolean) {
        if (visible) {
            mBinding.viewPager.layoutParams =
                (mBinding.viewPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    bottomToTop = R.id.tabLayout
                }
            mBinding.viewPager.elevation = 0f
            mBinding.tabLayout.visibility = View.VISIBLE
            restoreBottomNavInsets()
            // The hidden state is marked by alpha, not visibility, so a fade-in runs only when the
            // bar was hidden. A bar that is already opaque is not animated again.
            if (mBinding.tabLayout.alpha < 1f) {
                mBinding.tabLayout.animate().cancel()
                mBinding.tabLayout.animate().alpha(1f).setDuration(280).start()
            }
            // The navigation bar is opaque white while the tab bar shows and transparent while it
            // is hidden, so the stretched pager can run behind it.
            window.navigationBarColor = Color.WHITE
        } else {
            mBinding.viewPager.layoutParams =
                (mBinding.viewPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            mBinding.viewPager.elevation =
                mBinding.tabLayout.elevation + 8f * resources.displayMetrics.density
            mBinding.tabLayout.animate().cancel()
            // Visibility stays as it was. The bar is only made fully transparent, and the alpha <
            // 1 check above relies on that.
            mBinding.tabLayout.alpha = 0f
            window.navigationBarColor = Color.TRANSPARENT
            mBinding.viewPager.requestLayout()
            (mBinding.viewPager.getChildAt(0) as? ViewGroup)?.also { group ->
                group.requestLayout()
                for (i in 0 until group.childCount) group.getChildAt(i).requestLayout()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent != null) {
            // Replacing the stored intent lets initHomeDate, if it runs later, read the extras of
            // this newest intent.
            setIntent(intent)
        }
        Log.e(TAG, "onNewIntent")
        intent?.getParcelableExtra<Intent?>(NESTED_INTENT)?.let {
            mainViewModel.setNestedIntent(it)
        }
        // Clamped to the valid tab range: an extra of 7 becomes 3, and -2 becomes 0. A missing
        // extra selects the home tab.
        val targetIndex = (intent?.getIntExtra(CURRENT_INDEX, 0) ?: 0).coerceIn(
            HOME_INDEX,
            MINE_VM_INDEX
        )
        // Before the tabs exist the switch is skipped. initHomeDate later applies the same index
        // from the intent stored above.
        if (::navCoordinator.isInitialized) {
            navCoordinator.setCurrentTab(targetIndex, false)
        }
        openWorkshopHomeIfRequested(intent)
        handlePurchaseGroupQrcode(intent)
    }

    private fun handlePurchaseGroupQrcode(intent: Intent?) {
        // A missing extra reads as -1, and any value of 0 or below means nothing to show.
        val configId = intent?.getIntExtra(GROUP_QRCODE_CONFIG_ID, -1) ?: -1
        if (configId <= 0) return
        // The extra is removed so the same intent does not show the welcome popup again when this
        // is called a second time for it. The popup is posted to the root view's queue, so it runs
        // after the current work on the main thread.
        intent?.removeExtra(GROUP_QRCODE_CONFIG_ID)
        mBinding.root.post {
            GroupQrcodeWelcome.tryShow(this, configId) { }
        }
    }

    override fun setUp(savedInstanceState: Bundle?) {
        // 确保 AI 浮球可见
        AiFloatService.syncInApp(this)

        // The launch intent is handled here. Later intents go through onNewIntent.
        handlePurchaseGroupQrcode(intent)
        // 边到边：底部 Tab（实体/全面屏导航区）视觉上贴住 viewport 底部，同时用 margin 抬到安全区之上，避免遮挡系统导航栏。
        ViewCompat.setOnApplyWindowInsetsListener(mBinding.root) { _, windowInsets ->
            navBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // While the tab bar is hidden, insets are only remembered. restoreBottomNavInsets
            // applies them when the bar returns.
            if (mBinding.tabLayout.visibility == View.VISIBLE) {
                applyBottomNavInsets()
            }
            windowInsets
        }
        // Called after the listener is installed, so the first dispatch already reaches it.
        ViewCompat.requestApplyInsets(mBinding.root)
        lifecycleScope.launch(Dispatchers.Main) {
            com.tencent.mars.xlog.Log.e(TAG, "initHomeDate: " + UserManager.userInfo?.firstLogin)
            // Suspends through each popup in turn, so they appear one after another rather than
            // stacked.
            toInitDialog()
        }

        UserManager.userAction?.updateUserInfo {
            // The tabs are built inside this callback, not synchronously in setUp. Until it fires,
            // navCoordinator and mFragments stay empty.
            initHomeDate()
        }

        enqueueDownloadWork()

        // 录制会话恢复: 检测上次未完成的录制, 提示用户恢复/放弃
        checkUnfinishedRecordings()
        // 录制上传断点续传: 检测上次未完成的分片上传, 提示用户续传/放弃
        checkUnfinishedUploads()

        // 后台确保 ASR 模型就绪
        AsrModelManager.ensureReadyInBackground(applicationContext)
    }

    override fun onResume() {
        super.onResume()
        AiFloatService.syncInApp(this)
    }

    override fun onPause() {
        super.onPause()
        // MainActivity 退到后台时浮球消失
        AiFloatService.dismissInApp(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Regaining focus, for example after a dialog closes, syncs the float ball again.
            AiFloatService.syncInApp(this)
        }
    }




    /**
     * 录制上传断点续传: 扫描 UploadJobStore, 若有未完成任务, 弹出续传对话框.
     */
    private fun checkUnfinishedUploads() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher. The filter also deletes from the store every job whose
            // zip file no longer exists, as a side effect.
            val unfinished = UploadJobStore.loadUnfinished()
                .filter { job ->
                    // 只保留本地 zip 文件还在的任务
                    val isFile = java.io.File(job.zipPath).isFile
                    if (!isFile) {
                        UploadJobStore.remove(job.uploadId)
                    }
                    isFile
                }
            if (unfinished.isEmpty()) return@launch
            // Only the first remaining job is offered. The others stay in the store and are still
            // there on the next scan.
            val job = unfinished.first()
            lifecycleScope.launch(Dispatchers.Main) {
                showUnfinishedUploadIfAlive(job)
            }
        }
    }

    internal fun showUnfinishedUploadDialog(job: UploadJobStore.UploadJob) {
        val fileShort = java.io.File(job.zipPath).name
        // Integer division: a totalSize of 5_242_880 bytes shows as 5120 KB.
        val sizeKb = job.totalSize / 1024
        // progress is treated as a fraction, and toInt truncates: 0.429 shows as 42 %.
        val percent = (job.progress * 100).toInt()
        val msg = buildString {
            append("文件：$fileShort\n")
            append("大小：${sizeKb} KB\n")
            append("进度：$percent %（${job.receivedIndices.size}/${job.totalChunks} 片）\n")
            append("状态：${job.status}")
            job.lastErrorMessage?.let { append("\n上次错误：$it") }
        }
        WsConfirmDialog.Builder(this)
            .title("检测到未完成的录制包上传")
            .message(msg)
            .cancelable(false)
            .positive("继续上传") {
                resumeUpload(job)
            }
            .negative("放弃") {
                UploadJobStore.remove(job.uploadId)
                // Only the job entry and its zip are removed. The recording directory the zip came
                // from is left alone.
                java.io.File(job.zipPath).delete()
                ToastUtils.showShort("已放弃这个上传任务")
            }
            .show()
    }

    private fun resumeUpload(job: UploadJobStore.UploadJob) {
        ToastUtils.showShort("继续上传：${java.io.File(job.zipPath).name}")
        // A new uploader is made for each resume and continues the job by its uploadId.
        RecordingUploader().resume(
            job.uploadId,
            ResumeUploadCallbacks(job),
        )
    }

    /**
     * 录制会话恢复: 扫描未完成的录制, 若有则弹出处理对话框.
     */
    private fun checkUnfinishedRecordings() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Same pattern as checkUnfinishedUploads: scan on IO, offer only the first result on
            // Main, and leave the rest untouched.
            val scan = UnfinishedRecordingScanner.scan(applicationContext)
            if (scan.isEmpty()) return@launch
            val s = scan.first()
            lifecycleScope.launch(Dispatchers.Main) {
                showUnfinishedRecordingIfAlive(s)
            }
        }
    }

    internal fun showUnfinishedRecordingDialog(s: UnfinishedRecordingScanner.Unfinished) {
        // Integer minutes: 150_000 ms gives 2. A negative age, for example after a clock change,
        // is clamped to 0.
        val ageMin = (s.approxAgeMs / 60_000L).coerceAtLeast(0L)
        val message = buildString {
            append("会话：${s.sessionId}\n")
            append("已录 ${s.eventCount} 步 · ${s.frameCount} 张截图\n")
            append("距今约 $ageMin 分钟")
        }
        WsConfirmDialog.Builder(this)
            .title("检测到未完成的录制")
            .message(message)
            .cancelable(false)
            .neutral("恢复") {
                ToastUtils.showShort("恢复录制功能开发中（M2 SDK 接入后可用）")
            }
            .negative("放弃") {
                UnfinishedRecordingScanner.discard(s.rootDir)
                ToastUtils.showShort("已放弃这份录制")
            }
            .positive("提交已录") {
                // Marked before deliverUnfinishedRecording starts its background work, so the
                // directory is marked even if packing fails later.
                UnfinishedRecordingScanner.markFinalized(s.rootDir)
                deliverUnfinishedRecording(s)
            }
            .show()
    }

    /**
     * 把未完成的录制目录打包 (尚无 zip 时) 并上传, 在后台线程执行.
     */
    private fun deliverUnfinishedRecording(s: UnfinishedRecordingScanner.Unfinished) {
        // The zip sits next to the recording directory: /x/recording_login_flow_1700 gives
        // /x/recording_login_flow_1700.zip.
        val outZip = File(s.rootDir.parentFile, "${s.rootDir.name}.zip")
        // For example, "recording_login_flow_1700" becomes "login_flow_1700" and then
        // "login_flow". A name with no underscore left is used whole.
        val taskTitle = s.rootDir.name
            .removePrefix("recording_")
            .substringBeforeLast('_')

        // Packing is blocking file work, so it runs on its own named thread. Toasts and the upload
        // start are handed back with runOnUiThread.
        Thread({
            // An existing zip is uploaded as is, without packing again.
            if (!outZip.exists()) {
                val deviceMeta = RecordingArchiver.DeviceMeta(
                    null,
                    packageManager.getPackageInfo(packageName, 0).versionName ?: "",
                    "1.1.5-v2-beta04",
                    "${Build.MANUFACTURER} ${Build.MODEL}"
                )
                val result = RecordingArchiver.pack(s.rootDir, deviceMeta)
                // When packing fails, the error message is toasted and nothing is uploaded.
                if (result.isFailure) {
                    runOnUiThread {
                        ToastUtils.showShort("打包失败：${result.exceptionOrNull()?.message}")
                    }
                    return@Thread
                }
            }
            runOnUiThread {
                ToastUtils.showShort("已加入上传队列：${outZip.name}")
                val uploader = RecordingUploader()
                uploader.start(
                    outZip,
                    taskTitle,
                    callbacks = RecordingDeliveryCallbacks(outZip),
                )
            }
        }, "RecordingDeliveryFromScanner").start()
    }

    private suspend fun toInitDialog() {
        // Each step suspends until its popup is done. The finally block makes sure the promo check
        // is marked done even if a step throws or the coroutine is cancelled.
        try {
            UpdateDialog.showUpdateDialogIfNeed(this)
            showNewUserGiftPopup()
            showActivityPopup()
            showVoucherPopup()
            AiFloatService.syncInApp(this)
        } finally {
            OnboardingManager.markPromoCheckDone()
        }
    }

    private fun enqueueDownloadWork() {
        // WorkManager.getInstance throws IllegalStateException when WorkManager is not
        // initialized. That case is logged, and setUp carries on without the periodic report.
        try {
            // 创建 PeriodicWorkRequest，每 24 小时执行一次
            val periodicWorkRequest = PeriodicWorkRequest.Builder(
                ReportAppWorker::class.java, 24, TimeUnit.HOURS
            ).build()
            // 将任务加入 WorkManager 队列
            WorkManager.getInstance(applicationContext).enqueue(periodicWorkRequest)
        } catch (e: IllegalStateException) {
            Log.e(TAG, "enqueueDownloadWork failed: WorkManager not initialized", e)
        }
    }

    private fun initHomeDate() {
        mFragments.clear()
        // The positions 0 to 3 passed here must match the tab index constants used everywhere
        // else.
        mHomeFmt = UIComponentPlugins.findOrCreateFmt(
            HomeFragment::class.java,
            UIComponentPlugins.getSViewPager2Finder(),
            supportFragmentManager, 0
        )
        mFragments.add(mHomeFmt!!)
        mFragments.add(
            UIComponentPlugins.findOrCreateFmt(
                WorkflowListFragment::class.java,
                UIComponentPlugins.getSViewPager2Finder(),
                supportFragmentManager, 1
            )
        )
        mFragments.add(
            UIComponentPlugins.findOrCreateFmt(
                DiscoverFragment::class.java,
                UIComponentPlugins.getSViewPager2Finder(),
                supportFragmentManager, 2
            )
        )
        mFragments.add(
            UIComponentPlugins.findOrCreateFmt(
                MineFragment::class.java,
                UIComponentPlugins.getSViewPager2Finder(),
                supportFragmentManager, 3
            )
        )

        mBinding.viewPager.adapter = ViewPager2Adapter(this, mFragments)
        // navCoordinator exists after loadTabData, which is why setCurrentTab below needs no
        // isInitialized check.
        loadTabData()
        // Same clamping as in onNewIntent, applied to the current intent, which may have been
        // replaced by setIntent.
        val targetIndex = intent.getIntExtra(CURRENT_INDEX, 0).coerceIn(
            HOME_INDEX,
            MINE_VM_INDEX
        )
        navCoordinator.setCurrentTab(targetIndex, false)
        openWorkshopHomeIfRequested(intent)
        lifecycleScope.launch {
            initHomeDateTask()
        }
        // 仅在未更新JPush时进行更新
        if (!VMOSMMKV.Default.isUpdatedJPushRid) {
            VmosHelper.setupJPush()
            VMOSMMKV.Default.isUpdatedJPushRid = true
        }
    }

    private fun openWorkshopHomeIfRequested(sourceIntent: Intent?) {
        // Does nothing unless the extra is true, the tabs are built and a page exists at
        // AI_TASKS_INDEX. The call from onNewIntent is skipped when it arrives before
        // initHomeDate, and initHomeDate later handles the stored intent.
        if (sourceIntent == null || !sourceIntent.getBooleanExtra(OPEN_WORKSHOP_HOME, false)
            || !::navCoordinator.isInitialized || mFragments.size <= AI_TASKS_INDEX) {
            return
        }
        // The extra is removed so the request runs once per intent, even though both onNewIntent
        // and initHomeDate call this.
        sourceIntent.removeExtra(OPEN_WORKSHOP_HOME)
        navCoordinator.setCurrentTab(AI_TASKS_INDEX, false)
        // openHome is posted so it runs after the page switch has been applied.
        mBinding.viewPager.post {
            (mFragments.getOrNull(AI_TASKS_INDEX) as? WorkflowListFragment)?.openHome()
        }
    }

    /**
     * 底部 Tab + ViewPager2 编排统一走 [MainNavCoordinator].
     */
    private fun loadTabData() {
        mBinding.tabLayout.setIndicatorAnimEnable(false)
        // Tab entries are rebuilt on every call, including from the REFRESH_PROXY_STATE event.
        mTabEntities.clear()
        for (i in mTitles.indices) {
            mTabEntities.add(
                TabEntity(
                    mTitles[i],
                    selectId[i],
                    unSelectId[i]
                )
            )
        }
        mBinding.tabLayout.setTabData(mTabEntities)
        mBinding.tabLayout.setIconWidth(28f)
        mBinding.tabLayout.setIconHeight(28f)

        // The coordinator and its callbacks are created only on the first call. Later calls just
        // refresh the tab data.
        if (::navCoordinator.isInitialized) return

        navCoordinator = MainNavCoordinator(
            mBinding.tabLayout,
            mBinding.viewPager
        ).apply {
            // Every selection resets the home tab title and clears the remembered group id in the
            // view model.
            onTabSelected = { position ->
                report(position)
                mBinding.tabLayout.getTitleView(HOME_INDEX).text = getString(R.string.cloud_vm)
                mainViewModel.setRememberGroupId(null)
            }
            onTabReselected = { position ->
                if (position == HOME_INDEX) {
                    // Reselecting the home tab posts a createCvmSuccess message on the global bus.
                    GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                }
            }
            attach()
        }
    }

    private suspend fun showNewUserGiftPopup() {
        val response = httpCall2(false) {
            requestNewUserGift()
        }.cast<NewUserPopupResp>()
        val configResponse = response.data
        // A failed request or missing data ends the step at once, so the popup chain continues
        // without a float ball.
        if (response.isBad() || configResponse == null) {
            return
        }
        // 浮球和新用户弹窗都明确不显示时直接返回
        if (configResponse.showFloatBall == false && configResponse.showNewUserPop == false) {
            return
        }
        mBinding.activityFloatBall.visibleOrGone(configResponse.showFloatBall == true)
        if (configResponse.showFloatBall == true) {
            initFloatBall(configResponse)
            mHomeFmt?.onNewUserFloatBallShown()
        }
        // 判断是否显示新用户领取弹窗
        if (configResponse.showNewUserPop == false) {
            return
        }
        // The chain waits here until onDisMiss resumes the coroutine. showNewUserGiftDialog calls
        // it at once when the config is unusable, so the chain does not stall in that case.
        return suspendCoroutine { coroutine ->
            showNewUserGiftDialog(configResponse) {
                coroutine.resume(Unit)
            }
        }
    }

    private fun initFloatBall(configResponse: NewUserPopupResp) {
        // A tap on the ball reopens the dialog with the same config and a no-op dismiss handler.
        mBinding.activityFloatBall.click(700L) {
            showNewUserGiftDialog(configResponse) {}
        }
        GlideUtils.load(
            mBinding.activityFloatBall,
            configResponse.floatBallUrl,
            R.mipmap.new_user_float_ball_icon,
            R.mipmap.new_user_float_ball_icon
        )
    }

    fun isNewUserFloatBallShowing(): Boolean {
        return mBinding.activityFloatBall.isVisible
    }

    private suspend fun showVoucherPopup() {
        VoucherPopupHelper.showVoucherPopup(this, ServiceManager.retrofit, 0, ::voucherPopupRequest)
    }

    private suspend fun showActivityPopup() {
        // http call.
        val response = httpCall2(false) {
            requestActivityPopup()
        }.cast<List<ActivityResp?>>()
        if (response.isBad()) {
            com.tencent.mars.xlog.Log.e(TAG, "getActivityData: error ${GsonUtils.toJson(response)}")
            return
        }
        // activity popup logics.
        val resp = response.data
            ?.firstOrNull {
                // Each entry has its own timestamp under its mmkvKey. A missing key reads as 0.
                val lastDateShowed = VMOSMMKV.default_().getLong(it?.mmkvKey, 0L)
                when (it?.frequency) {
                    ActivityResp.FREQUENCY.EVERY_TIME.value -> true
                    ActivityResp.FREQUENCY.ONLY_ONE.value -> lastDateShowed <= 0
                    ActivityResp.FREQUENCY.EVERY_DAY.value -> {
                        !TimeUtils.isToday(lastDateShowed)
                    }

                    else -> false
                }
            }
        if (resp != null) {
            // popType 为 "1" 且图片地址为空时不弹出, 只记录本次时间.
            if (resp.popType == "1" && resp.popImgUrl.isNullOrBlank()) {
                // The time is recorded even though nothing is shown, so ONLY_ONE and EVERY_DAY
                // entries count it as shown.
                VMOSMMKV.default_().putLong(resp.mmkvKey, System.currentTimeMillis())
                return
            }
            // Paired with onPromoPopupDismissed in the dismiss listener below.
            OnboardingManager.onPromoPopupShown()
            ActivityDialog(this, resp).apply {
                setOnDismissListener {
                    OnboardingManager.onPromoPopupDismissed()
                    // 活动弹窗关闭后同步浮球
                    AiFloatService.syncInApp(this@MainActivity)
                }
                show()
            }
            // The time is recorded right after show(), not when the dialog is dismissed.
            VMOSMMKV.default_().putLong(resp.mmkvKey, System.currentTimeMillis())
        }
    }

    private fun showNewUserGiftDialog(config: NewUserPopupResp?, onDisMiss: () -> Unit) {
        // With a missing config, guideId or an empty icon URL, only a toast is shown and onDisMiss
        // is called at once.
        if (config == null || config.guideId == null || config.iconUrl?.isEmpty() == true) {
            ToastUtils.showLong(R.string.receive_failed)
            onDisMiss()
            return
        }
        val dialog = NewUserGiftDialog(this, config, mainViewModel)
        // Once the gift is received the ball is hidden, and isNewUserFloatBallShowing then returns
        // false.
        dialog.setReceivedSuccess {
            com.tencent.mars.xlog.Log.i(TAG, "hide float ball..")
            mBinding.activityFloatBall.gone()
        }
        OnboardingManager.onPromoPopupShown()
        // onDisMiss runs from the popup's dismiss callback, after the onboarding manager is told
        // the popup closed.
        XPopup.Builder(this)
            .setPopupCallback(NewUserGiftDismissCallback(onDisMiss))
            .asCustom(dialog)
            .show()
    }

    private fun report(position: Int) {
        // Positions 0, 2 and 3 fire tab-click events. CREATE_VM_INDEX has the value 2, the
        // discover tab's slot in mFragments. Position 1 fires nothing.
        when (position) {
            HOME_INDEX ->
                Reporter.fire(REvent.ON_CLICK_MAIN_TAB_VM())
            CREATE_VM_INDEX -> {
                Reporter.fire(REvent.ON_CLICK_MAIN_TAB_CREATE())
            }
            MINE_VM_INDEX -> {
                Reporter.fire(REvent.ON_CLICK_MAIN_TAB_MINE())
            }
        }
    }

    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        when (eventMessage?.action) {
            "toggle_home_bottom_tab_visibility" -> {
                // A missing extra defaults to true (show). This path uses VISIBLE and GONE, unlike
                // setBottomNavVisible, which uses alpha.
                val show =
                    eventMessage!!.getBooleanExtra("toggle_home_bottom_show_tab_extra", true)
                if (show) {
                    mBinding.tabLayout.visible()
                    restoreBottomNavInsets()
                } else {
                    mBinding.tabLayout.gone()
                }
            }
            "REFRESH_PROXY_STATE" -> {
                // The user info is refreshed before the tab entries are rebuilt. loadTabData
                // clears mTabEntities again itself.
                UserManager.userAction?.updateUserInfo {
                    // 因当前是根据用户信息绘制底部视图,这里刷新一下.
                    mTabEntities.clear()
                    loadTabData()
                }
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mSubscriber.unregister()

    }


    /**
     * Forces the first tab's icon and title to their selected look, whichever tab is current.
     */
    fun setHomeIcon() {
        //主页选中
        mBinding.tabLayout.getIconView(0)
            .setImageResource(R.drawable.ic_nav_home_selected)
        mBinding.tabLayout.getTitleView(0).text = getString(R.string.cloud_vm)
    }

    fun initRefreshView(lastVisibleItem: Int) {
        // -1 means no visible item, and nothing changes.
        if (lastVisibleItem == -1) {
            return
        }
        mBinding.tabLayout.getIconView(0)
            .setImageResource(R.drawable.ic_nav_home_selected)
        mBinding.tabLayout.getTitleView(0).text = getString(R.string.cloud_vm)
    }


    companion object {

        const val TAG = "MainActivity_TAG"

        /**
         * Intent extra holding the target tab index. It is clamped to HOME_INDEX..MINE_VM_INDEX
         * wherever it is read.
         */
        const val CURRENT_INDEX = "CURRENT_INDEX"

        const val NESTED_INTENT = "NESTED_INTENT"

        /** Intent 携带时, 切换到工作台 Tab 并打开"执行流首页". */
        private const val OPEN_WORKSHOP_HOME = "OPEN_WORKSHOP_HOME"

        const val GROUP_QRCODE_CONFIG_ID = "GROUP_QRCODE_CONFIG_ID"

        /**
         * The four index constants must match the fragment order in initHomeDate and the order of
         * mTitles.
         */
        const val HOME_INDEX = 0

        const val AI_TASKS_INDEX = 1

        const val CREATE_VM_INDEX = 2

        const val MINE_VM_INDEX = 3

        fun startMainActivityActivity(
            context: Context,
            currentIndex: Int = 0,
            nestedIntent: Intent? = null,
            groupQrcodeConfigId: Int? = null
        ) {
            Intent(context, MainActivity::class.java).also { intent ->
                intent.putExtra(CURRENT_INDEX, currentIndex)
                if (nestedIntent != null) {
                    intent.putExtra(NESTED_INTENT, nestedIntent)
                }
                // Only positive ids are put, matching the configId <= 0 check in
                // handlePurchaseGroupQrcode.
                if (groupQrcodeConfigId != null && groupQrcodeConfigId > 0) {
                    intent.putExtra(GROUP_QRCODE_CONFIG_ID, groupQrcodeConfigId)
                }
                // With CLEAR_TOP and SINGLE_TOP, a running MainActivity has the activities above
                // it finished and gets this intent through onNewIntent.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                ActivityUtils.safeStartActivity(context, intent)
            }
        }

        /** 切到工作台 Tab 并打开"执行流首页". */
        fun showWorkshopHome(context: Context) {
            Intent(context, MainActivity::class.java).also { intent ->
                intent.putExtra(CURRENT_INDEX, AI_TASKS_INDEX)
                intent.putExtra(OPEN_WORKSHOP_HOME, true)
                // REORDER_TO_FRONT moves an existing instance to the front without finishing the
                // activities above it. OPEN_WORKSHOP_HOME is private, so only this function sets
                // it.
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                ActivityUtils.safeStartActivity(context, intent)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Checked only on ACTION_DOWN. The event is still dispatched normally afterwards.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN
            && isShouldHideKeyboard(autoHideImeEditText, ev)) {
            KeyboardUtils.hideSoftInput(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // A null or non-EditText view returns false, and the keyboard stays.
        if (v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationOnScreen(l)
            val left = l[0].toFloat()
            val top = l[1].toFloat()
            val bottom = top + v.height
            val right = left + v.width
            // Screen coordinates are compared with strict bounds, so a touch exactly on an edge
            // counts as outside. For a field at (100, 500) sized 600x120, a tap at (400, 560)
            // keeps the keyboard, and a tap at (400, 700) hides it and clears autoHideImeEditText.
            val shouldHide = !((event.rawX > left) && (event.rawX < right) &&
                    (event.rawY > top) && (event.rawY < bottom))
            if (shouldHide) autoHideImeEditText = null
            return shouldHide
        }
        return false
    }

    /**
     * Runs under WorkManager outside any activity. The periodic request is enqueued in
     * enqueueDownloadWork every 24 hours.
     */
    class ReportAppWorker(appContext: Context, params: WorkerParameters) :
        CoroutineWorker(appContext, params) {

        override suspend fun doWork(): Result {
            // MainViewModel is built directly, not through a ViewModel provider. Success is
            // returned whenever this call returns normally, so WorkManager gets no failure or
            // retry result from the worker.
            MainViewModel().uploadLocalPkgInfo(AppDataHelper.getLocationAppPackageName())
            return Result.success()
        }

    }
}
