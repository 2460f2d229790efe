/*
 * Starts the app's SDKs once per process on a background coroutine and runs them in a fixed order:
 * xlog setup, TraversalManager, InitSdkHelper, an optional launcher report, then UsageReporter.
 * initializeSdksAsync guards the run with an atomic flag and hands off to initializeSdks on
 * Dispatchers.Default. setupXLog uses getCoreName to give each subprocess its own log folder and
 * file prefix. Each step is timed and logged with a MAIN or SUB label, so slow steps can be
 * spotted per process.
 */
package cn.elnonia.app.helper

import android.content.Context
import cn.elnonia.app.helper.log.LogConfiguration
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import com.blankj.utilcode.util.ProcessUtils
import com.tencent.mars.xlog.Log
import com.galtator.InitSdkHelper
import com.galtator.MainApplication
import com.galtator.utils.UsageReporter
import com.galtator.utils.VMOSLog
import com.britenia.ability.utils.TraversalManager
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 异步初始化各类 SDK，覆盖主进程和子进程。
 *
 * 进程差异会在此内部处理（xlog 路径等），调用方无需判断进程类型。
 */
object SdkInitializer {

    private const val TAG = "SdkInitializer"
    private const val LOG_FILE_PREFIX_MAIN = "LONGXIAYUN_LOG_FILE"
    /**
     * The subprocess prefix gets the core name appended and is then uppercased, so core "worker"
     * gives "LONGXIAYUN_LOG_FILE_WORKER".
     */
    private const val LOG_FILE_PREFIX_SUB = "LONGXIAYUN_LOG_FILE_"
    private const val PROCESS_NAME_SEPARATOR = ":"

    /**
     * The flag is set once and never reset, so a later call is ignored even if it passes
     * fireLauncherEvent = true.
     */
    private val initializationStarted = AtomicBoolean(false)
    /**
     * With SupervisorJob, a failing child does not cancel the scope.
     */
    private val initializationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * 在后台线程异步初始化各类 SDK。
     * 重复调用只执行一次。
     *
     * @param context 上下文
     * @param application Application 实例（传给 [InitSdkHelper.init]）
     * @param fireLauncherEvent 是否上报 LAUNCHER_APP 事件
     */
    fun initializeSdksAsync(
        context: Context,
        application: android.app.Application,
        fireLauncherEvent: Boolean = false,
    ) {
        // compareAndSet lets exactly one caller through, even when callers race on different
        // threads.
        if (!initializationStarted.compareAndSet(false, true)) {
            Log.d(TAG, "initializeSdksAsync: initialization already started")
            return
        }

        initializationScope.launch {
            // If any step throws, the steps after it are skipped and the flag stays set, so
            // nothing retries. The error goes to android.util.Log, which does not depend on xlog
            // having opened.
            runCatching {
                initializeSdks(context, application, fireLauncherEvent)
            }.onFailure { throwable ->
                android.util.Log.e(TAG, "initializeSdksAsync failed", throwable)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    internal fun initializeSdks(
        context: Context,
        application: android.app.Application,
        fireLauncherEvent: Boolean = false,
    ) {
        // -------- 进程信息 & xlog --------
        val isMainProcess = ProcessUtils.isMainProcess()
        // For example, a process named "com.app:core" is labelled "SUB(com.app:core)".
        val processLabel = if (isMainProcess) "MAIN" else "SUB(${ProcessUtils.getCurrentProcessName()})"

        var t: Long
        t = System.currentTimeMillis()
        // xlog is set up first so that every timing line after it goes through the opened
        // appender.
        setupXLog()
        Log.d(TAG, "setupXLog [$processLabel] duration: ${System.currentTimeMillis() - t}ms")

        t = System.currentTimeMillis()
        TraversalManager.getInstance().init()
        Log.d(TAG, "TraversalManager.init [$processLabel] duration: ${System.currentTimeMillis() - t}ms")

        t = System.currentTimeMillis()
        InitSdkHelper.init(application)
        Log.d(TAG, "InitSdkHelper.init [$processLabel] duration: ${System.currentTimeMillis() - t}ms")

        // The launcher event is sent only when the first caller asked for it.
        if (fireLauncherEvent) {

            t = System.currentTimeMillis()
            Reporter.fire(REvent.LAUNCHER_APP())
            Log.d(TAG, "Reporter.fire(LAUNCHER_APP) [$processLabel] duration: ${System.currentTimeMillis() - t}ms")
        }

        t = System.currentTimeMillis()
        UsageReporter.initialize()
        Log.d(TAG, "UsageReporter.initialize [$processLabel] duration: ${System.currentTimeMillis() - t}ms")
    }

    // --------------------------------------------------------------------------
    // 内部工具
    // --------------------------------------------------------------------------

    private fun setupXLog() {
        val isMainProcess = ProcessUtils.isMainProcess()
        // The main process writes straight into LogConfiguration.logPath. For "com.app:core", the
        // subprocess writes into logPath/core with the prefix LONGXIAYUN_LOG_FILE_CORE.
        val logPath = if (isMainProcess) {
            LogConfiguration.logPath
        } else {
            File(LogConfiguration.logPath, getCoreName()).absolutePath
        }
        val prefix = if (isMainProcess) {
            LOG_FILE_PREFIX_MAIN
        } else {
            "$LOG_FILE_PREFIX_SUB${getCoreName()}".uppercase(Locale.ROOT)
        }

        // The appender opens only when marsxlog is available, but CrashHandler.init runs either
        // way.
        if (MainApplication.marsxlogAvailable) {
            Log.setLogImp(VMOSLog())
            Log.appenderOpen(
                0,
                0,
                logPath,
                logPath,
                prefix,
                7,
            )
            // Console echo is turned off, so xlog output goes to the files only.
            Log.setConsoleLogOpen(false)
        }
        CrashHandler.init()
    }

    /**
     * The main process gets its full name. A subprocess gets the text after the first colon, so
     * "a:b:c" gives "b", and a name with no colon is returned unchanged.
     */
    private fun getCoreName(): String {
        val processName = ProcessUtils.getCurrentProcessName()
        return if (ProcessUtils.isMainProcess()) {
            processName
        } else {
            try {
                processName
                    .split(PROCESS_NAME_SEPARATOR)
                    .getOrNull(1)
                    ?: processName
            } catch (e: Exception) {
                Log.e(TAG, "getCoreName error: ${e.message}", e)
                processName
            }
        }
    }
}
