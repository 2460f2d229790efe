/*
 * Process-wide logging facade over LogUtils that also holds shared state: a ReportDto, a log list
 * and several flags. Every level method forwards to LogUtils only while logEnabled is true, and
 * logEnabled starts as false. The one-letter aliases delegate to the named methods, and most
 * tagged aliases go to the Tag variants. v, verbose and trace all log at debug level, and wtf logs
 * at error level.
 */
package com.galnolix.sdk.util

import com.blankj.utilcode.util.LogUtils
import java.text.SimpleDateFormat
import java.util.Date

object SdkLogger {
    var flag = false
    var logEnabled = false
    private var timestamp: Long = 0
    val report = ReportDto()
    val logs = mutableListOf<String>()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val date: Date = Date()

    fun isLogEnabled(): Boolean = logEnabled

    fun debug(msg: Any?) {
        if (logEnabled) {
            LogUtils.d(msg)
        }
        // The string is discarded. A null msg yields "null" here instead of throwing.
        msg.toString()
    }

    /**
     * LogUtils.d takes vararg contents, so tag is logged as part of the message. debugTag passes
     * it as the actual tag.
     */
    fun debug(tag: String, msg: Any?) {
        if (logEnabled) {
            LogUtils.d(tag, msg)
        }
        msg.toString()
    }

    fun debugTag(tag: String, msg: Any?) {
        if (logEnabled) {
            LogUtils.dTag(tag, msg)
        }
        msg.toString()
    }

    fun info(tag: String, msg: Any?) {
        if (logEnabled) {
            LogUtils.i(tag, msg)
        }
        msg.toString()
    }

    fun infoTag(tag: String, msg: Any?) {
        if (logEnabled) {
            LogUtils.iTag(tag, msg)
        }
        msg.toString()
    }

    fun warn(msg: Any?) {
        if (logEnabled) {
            LogUtils.w(msg)
        }
        msg.toString()
    }

    fun warn(tag: String, msg: Any?) {
        if (logEnabled) {
            LogUtils.w(tag, msg)
        }
        msg.toString()
    }

    fun error(msg: Any?) {
        if (logEnabled) {
            LogUtils.e(msg)
        }
    }

    fun error(tag: String, msg: Any?) {
        if (logEnabled) {
            LogUtils.e(tag, msg)
        }
        msg.toString()
    }


    fun errorTag(tag: String, msg: Any?) {
        if (logEnabled) {
            LogUtils.eTag(tag,msg)
        }
        msg.toString()
    }

    /** Console switch of the HTTP layer's and LogUtils' own logging. */
    var debug = false
    var isError = false
    var firstFrameFlag = false

    // Short forms used by the control implementations.
    fun d(msg: Any?) = debug(msg)
    fun d(tag: String, msg: Any?) = debugTag(tag, msg)
    fun i(tag: String, msg: Any?) = infoTag(tag, msg)
    /**
     * Untagged info still goes through infoTag, using the fixed tag "SdkLogger".
     */
    fun info(msg: Any?) = infoTag("SdkLogger", msg)
    fun v(tag: String, msg: Any?) = debugTag(tag, msg)
    fun verbose(tag: String, msg: Any?) = debugTag(tag, msg)
    fun trace(tag: String, msg: Any?) = debugTag(tag, msg)
    fun w(msg: Any?) = warn(msg)
    fun w(tag: String, msg: Any?) = warn(tag, msg)
    fun e(msg: Any?) = error(msg)
    fun e(tag: String, msg: Any?) = errorTag(tag, msg)
    fun wtf(tag: String, msg: Any?) = errorTag(tag, msg)
    fun log(msg: Any?) = debug(msg)

    /**
     * Empty body, so report, logs and the flags keep their values.
     */
    fun reset(){
    }

    /**
     * Empty body, so content is never added to logs.
     */
    fun appendLog(content: String?) {
    }




}
