/*
 * Runs the app's startup SDK and helper setup from init, one step after another in a fixed order,
 * and logs how long each step took. Each log line is tagged with whether the calling process is
 * the main process or a named sub-process. init has no process check of its own, so every step
 * runs in each process that calls it. Crash reporting is set up first. Its callback forwards crash
 * details to Reporter, which is itself initialized only later in the sequence.
 */
package com.galtator

import android.Manifest
import android.app.Application
import android.content.Context
import android.view.Gravity
import cn.elnonia.app.BuildConfig
import cn.elnonia.app.R
import cn.elnonia.app.helper.RomDownloadManager
import cn.elnonia.app.helper.report.PageRecorder
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.baidu.mobads.action.BaiduAction
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ProcessUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mars.xlog.Log
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.util.VivoPushException

object InitSdkHelper {
    private val TAG = InitSdkHelper::class.java.simpleName

    fun init(applicationContext: Application) {
        val isMainProcess = ProcessUtils.isMainProcess()
        val processName = ProcessUtils.getCurrentProcessName()
        // The tag is used only in the timing logs, e.g. "MAIN" or "SUB(com.example:remote)", so
        // logs from different processes can be told apart.
        val processTag = if (isMainProcess) "MAIN" else "SUB($processName)"

        // startTime is reset before each step and subtracted right after it, so each logged
        // duration covers only that step; a step started at 1000 and finished at 1042 logs "42ms".
        var startTime = System.currentTimeMillis()

        // 初始化腾讯Bugly
        initBugly(applicationContext)
        Log.d(TAG, "initBugly [$processTag] duration: ${System.currentTimeMillis() - startTime}ms")

        startTime = System.currentTimeMillis()
        // 初始化页面堆栈记录
        PageRecorder.init()
        Log.d(TAG, "PageRecorder.init [$processTag] duration: ${System.currentTimeMillis() - startTime}ms")

        startTime = System.currentTimeMillis()
        RomDownloadManager.init(applicationContext)
        Log.d(TAG, "RomDownloadManager.init [$processTag] duration: ${System.currentTimeMillis() - startTime}ms")

        startTime = System.currentTimeMillis()
        // This changes the shared default toast maker, so every later toast that uses the default
        // is centered with a white background.
        ToastUtils.getDefaultMaker().apply {
            setGravity(Gravity.CENTER, 0, 0)
            setBgColor(ColorUtils.getColor(R.color.white))
        }
        Log.d(TAG, "ToastUtils配置 [$processTag] duration: ${System.currentTimeMillis() - startTime}ms")

        startTime = System.currentTimeMillis()
        Reporter.initialize()
        Log.d(TAG, "Reporter.initialize [$processTag] duration: ${System.currentTimeMillis() - startTime}ms")

        startTime = System.currentTimeMillis()
        galnoLixSdkInit(applicationContext)
        Log.d(TAG, "galnoLixSdkInit [$processTag] duration: ${System.currentTimeMillis() - startTime}ms")

        startTime = System.currentTimeMillis()
        Log.d(TAG, "baiduSem [$processTag] duration: ${System.currentTimeMillis() - startTime}ms")

        startTime = System.currentTimeMillis()
        initViVoPush(applicationContext)
        Log.d(TAG, "initViVoPush [$processTag] duration: ${System.currentTimeMillis() - startTime}ms")
    }

    /**
     * A VivoPushException from initialize is only printed. turnOnPush is still called afterwards,
     * even when initialization failed.
     */
    private fun initViVoPush(applicationContext: Application) {
        try {
            // PushConfig类配置相关参数
            val pushConfig = PushConfig.Builder()
                //传入该参数表示是否同意vivo推送隐私合规声明
                .agreePrivacyStatement(true)
                .build()
            PushClient.getInstance(applicationContext).initialize(pushConfig)
        } catch (e: VivoPushException) {
            e.printStackTrace()
        }

        // The state reaches the lambda through a callback and is only logged here; nothing else
        // reacts to it.
        PushClient.getInstance(applicationContext).turnOnPush { state ->
            Log.i(TAG, "initViVoPush state:$state")
        }
    }

    private fun initBugly(applicationContext: Application) {
        CrashReport.setCollectPrivacyInfo(applicationContext, false) // 关闭Bugly隐私数据采集
        val strategy = CrashReport.UserStrategy(applicationContext)

        // The callback runs when Bugly starts handling a crash and hands the crash details to the
        // app's own event reporter.
        strategy.setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
            override fun onCrashHandleStart(
                crashType: Int,
                errorType: String,
                errorMessage: String,
                errorStack: String,
            ): MutableMap<String?, String?>? {
                // The map is returned empty, so no extra key-value data is attached to the Bugly
                // report; the only side effect is the Reporter event.
                val map: MutableMap<String?, String?> = LinkedHashMap<String?, String?>()
                android.util.Log.e(TAG, "onCrashHandleStart: Reporter1")
                Reporter.fire(REvent.ON_CRASH(crashType, errorType, errorMessage, errorStack))
                return map
            }

            // This override only logs the four crash values and then returns whatever the
            // superclass default produces.
            override fun onCrashHandleStart2GetExtraDatas(
                crashType: Int,
                errorType: String?,
                errorMessage: String?,
                errorStack: String?,
            ): ByteArray {
                android.util.Log.e(TAG, "onCrashHandleStart2GetExtraDatas: $crashType, $errorType, $errorMessage, $errorStack")
                return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack)
            }
        })
        // The third argument is Bugly's debug flag, which is turned off here; the strategy built
        // above carries the crash callback.
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    // 仅sem渠道启用百度转化SDK配置
    private fun baiduSem(context: Context) {
        if (MainApplication.channelName.startsWith("sem")) {
            BaiduAction.setActivateInterval(
                context,
                7
            )
            BaiduAction.setPrivacyStatus(1)
            BaiduAction.onRequestPermissionsResult(
                1024,
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE
                ), intArrayOf(-1)
            )
        }
    }

    private fun galnoLixSdkInit(applicationContext: Application) {
        // The base URL and the logging switch are set before prepare is called; prepare's result
        // is delivered to GalnoLixSdkInitListener.
        GalnoLixEngine.setBaseUrl(BuildConfig.host("https://api.xiaosuanyun.com/"))
        GalnoLixEngine.logEnable(false)
        GalnoLixEngine.prepare(applicationContext, GalnoLixSdkInitListener())
    }
}
