/*
 * Small helpers for cloud VM status, the user's balance, a one-time preorder flag and scaling by
 * screen width. The VM checks compare the current time with the authorization expiry, and they
 * treat a non-empty sign expiration as a monthly plan. The balance helpers read
 * UserManager.currentUserInfo and fall back to zero on any exception. The preorder flag lives in
 * the default MMKV store under a single key.
 */
package com.galtator.utils.ex

import android.icu.text.DecimalFormat
import cn.elnonia.app.R
import cn.elnonia.app.helper.VMOSMMKV
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import java.util.Date

private const val TAG = "UtilsEx"

private val df by lazy {
    // The pattern ",###" groups digits by thousands and shows no fraction digits, so 1234567
    // formats as 1,234,567.
    val decimalFormat = DecimalFormat(",###")
    decimalFormat
}

// 授权过期时间
fun isDeviceProtectionPeriod(begin: Date, end: Date): Boolean {
    // True when end is at or before begin, so equal times already count: begin 1000 ms and end
    // 1000 ms give 0, which yields true.
    return end.time - begin.time <= 0
}

fun CloudVM.isDeviceProtectionPeriod(): Boolean {
    // A paused timer never counts as expired, whatever the stored timestamp says.
    if (timingPaused) return false
    val date = Date().apply { time = authorizedExpirationTimeTamp }
    return isDeviceProtectionPeriod(TimeUtils.getNowDate(), date)
}

fun CloudVM.isPayMonthly(): Boolean {
    return !signExpirationTime.isNullOrEmpty()
}

val CloudVM.isPayMonthly: Boolean
    /**
     * Without the JvmName, this getter and the isPayMonthly() function would compile to the same
     * JVM signature and clash.
     */
    @JvmName("payMonthly") get() = isPayMonthly()


fun showWarning(clazz: Class<*>, message: String) {
    val line = Exception().stackTrace[0].toString()
    val classname = clazz.simpleName
    Log.w("waring-$classname", "Internal panic: $message, classname:$classname line:$line")
    // Unlike the one-argument overload, this one also shows a short retry toast after logging.
    ToastUtils.showShort(R.string.please_retry)
}


fun showWarning(message: String) {
    Log.w("Utils", "Warning: $message")
}


// 用户云豆余额
fun getUserYundouBalance(): String {
    try {
        val userInfo = UserManager.currentUserInfo
        var balance = userInfo?.accountBalance.toString()
        if (!balance.isNullOrEmptyPower()) {
            balance = df.format(balance.toDouble())
        }
        return StringUtils.getString(R.string.format_yundou, balance)
    } catch (e: Exception) {
        Log.e(TAG, ThrowableUtils.getFullStackTrace(e))
        return StringUtils.getString(R.string.format_yundou, 0)
    }
}

/**
 * 获取用户云豆余额 int
 * @return Int
 */
fun getUserYundouBalanceInt(): Int {
    try {
        val userInfo = UserManager.currentUserInfo
        // A missing user or a null balance gives 0; exceptions from the conversion are logged and
        // also give 0.
        return userInfo?.accountBalance?.toInt() ?: 0
    } catch (e: Exception) {
        Log.e(TAG, ThrowableUtils.getFullStackTrace(e))
        return 0
    }
}

/**
 * 是否首次进行预购
 * @return Boolean true 表示首次进行预购
 */
fun isFirstExecutionPreorder(): Boolean {
    // An absent key reads as true, so this stays true until setFirstExecutionPreorder writes
    // false.
    return VMOSMMKV.default_().getBoolean("first_preorder", true)
}

/**
 * 标记是否首次进行预购
 */
fun setFirstExecutionPreorder() {
    VMOSMMKV.default_().putBoolean("first_preorder", false)
}

/**
 * 以 设计 的 水平方向 为基础，进行尺寸转换
 */
fun Int.dpToPxByDesignX(baseDp: Int = 360): Int {
    // Multiplied by the width before dividing by baseDp, so the factor keeps its fraction and only
    // the result is truncated: with a width of 1000, 10 becomes 27. A baseDp of 0 throws
    // ArithmeticException.
    return this * ScreenUtils.getScreenWidth() / baseDp
}
