/*
 * Adds a process lifecycle observer. Each time the app process moves to started and UserManager
 * reports a signed-in user, the observer sends a usage log request on the IO dispatcher.
 */
package com.galtator.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.SaveUserUsageLogReq

import com.galtator.user.UserManager
import com.tencent.mars.xlog.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Saves a usage log on the server each time the app comes to the foreground with a user signed
 * in.
 */
object UsageReporter {
    private const val TAG = "UsageReporter"
    private const val USAGE_TYPE_APP_FOREGROUND = "app_foreground"

    @Volatile
    private var initialized = false

    @JvmStatic
    fun initialize() {
        // A call after the flag is set returns without adding another observer.
        if (initialized) return
        initialized = true
        // Lifecycle observers must be added on the main thread, hence the Main dispatcher
        // whichever thread calls initialize.
        GlobalScope.launch(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    if (UserManager.isLogin()) report()
                }
            })
        }
    }

    private fun report() {
        GlobalScope.launch(Dispatchers.IO) {
            // Failures are only logged; the report is not retried.
            runCatching {
                ServiceManager.retrofit.saveUserUsageLog(SaveUserUsageLogReq(usageType = USAGE_TYPE_APP_FOREGROUND))
            }.onFailure { Log.w(TAG, "saveUserUsageLog failed: $it") }
        }
    }
}
