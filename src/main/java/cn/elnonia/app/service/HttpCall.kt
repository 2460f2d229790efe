/*
 * Wraps a Retrofit call built on ApiService so that callers get a BaseResponseV2 back instead of
 * an exception for ordinary failures. Each of the two functions switches to Dispatchers.IO. It
 * returns an empty BaseResponseV2(null) when NetworkUtils reports no connection. Otherwise it runs
 * the block against ServiceManager.retrofit or ServiceManager.retrofitLongTime and logs the
 * elapsed time. A response that fails isOk is logged and returned unchanged, so callers must still
 * check it, while thrown exceptions become BaseResponseV2(null). Toasts appear only when the show
 * flag is true, but logging happens either way.
 */
package cn.elnonia.app.service

import cn.elnonia.app.R
import cn.elnonia.app.service.vo.BaseResponseV2
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "HttpCall"

/**
 * 简单的封装，通过传入的参数，返回相应结果
 *
 * 1. 请求失败的通用错误处理，统一调用
 * 2. 需要在block回调中进行处理的请回错误处理
 *
 * [ApiService]
 *
 * @param showFailed 是否现实错误提示, 默认是true
 * @param retrofitBlock Retrofit结构
 */
suspend fun <R> httpCall2(
    showFailed: Boolean = true,
    retrofitBlock: suspend ApiService.() -> BaseResponseV2<R>
): BaseResponseV2<R> {
    // The clock starts before the dispatcher switch, so the logged duration includes the wait for
    // an IO thread; for example, a start at 1000 ms and a result at 1350 ms give 350ms.
    val startTime = System.currentTimeMillis()
    Log.d(TAG, "httpCall2: request start")
    val exceptionHandler = CoroutineExceptionHandler { _, t ->
        Log.e(TAG, "httpCall2: coroutine exception: t=$t")
    }
    return withContext(Dispatchers.IO + exceptionHandler) {
        try {
            // 检查网络连接
            if (NetworkUtils.isConnected().not()) {
                Log.w(TAG, "httpCall2: network not available")
                if (showFailed) {
                    ToastUtils.showShort(R.string.no_network_connected)
                }
                // Returns early without invoking retrofitBlock, so no request is sent while
                // offline.
                return@withContext BaseResponseV2(null)
            }

            //调用网络，对结果进行简单的判断
            val result = retrofitBlock(ServiceManager.retrofit)
            val duration = System.currentTimeMillis() - startTime

            // A non-OK body is not turned into an error: result goes back to the caller as it is,
            // and only the log and the optional toast differ.
            if (result.isOk().not()) {
                Log.e(TAG, "httpCall2: request failed: code=${result.code}, msg=${result.msg}, duration=${duration}ms")
                if (showFailed) {
                    ToastUtils.showShort("${result.msg}.")
                }
            } else {
                Log.i(TAG, "httpCall2: request success: duration=${duration}ms")
            }
            // 返回答案
            return@withContext result
        } catch (e: CancellationException) {
            // 协程取消，请将异常向上抛
            Log.w(TAG, "httpCall2: request cancelled")
            // Rethrown so that cancelling the calling coroutine still stops it. This catch must
            // come before the generic Exception catch, because CancellationException is an
            // Exception and would otherwise be swallowed.
            throw e
        } catch (e: Exception) {
            val duration = System.currentTimeMillis() - startTime
            Log.e(TAG, "httpCall2: request exception after ${duration}ms: ${e.message}", e)
            e.printStackTrace()
            if (showFailed) {
                ToastUtils.showShort("${StringUtils.getString(R.string.commons_net_err)}")
            }
        }
        // Reached only after the Exception catch above, since every other path returns or
        // rethrows; it makes the lambda's value the empty response.
        BaseResponseV2(null)
    }
}

/**
 * 同上面的[httpCall2]一样，对[ServiceManager.retrofitLongTime]进行网络调用的封装
 *
 * @param showErrorToast 是否现实错误提示, 默认是true
 * @param retrofitBlock Retrofit结构
 *
 * @see httpCall2
 */
suspend fun <R> httpCallLongTime(
    showErrorToast: Boolean = true,
    retrofitBlock: suspend ApiService.() -> BaseResponseV2<R>
): BaseResponseV2<R> {
    // Same flow as httpCall2; only the Retrofit instance and the name of the toast flag differ.
    val startTime = System.currentTimeMillis()
    Log.d(TAG, "httpCallLongTime: long time request start")
    val exceptionHandler = CoroutineExceptionHandler { _, t ->
        Log.e(TAG, "httpCallLongTime: coroutine exception: t=$t")
    }
    return withContext(Dispatchers.IO + exceptionHandler) {
        try {
            // 检查网络连接
            if (NetworkUtils.isConnected().not()) {
                Log.w(TAG, "httpCallLongTime: network not available")
                if (showErrorToast) {
                    ToastUtils.showShort(R.string.no_network_connected)
                }
                return@withContext BaseResponseV2(null)
            }

            //调用网络，对结果进行简单的判断
            val result = retrofitBlock(ServiceManager.retrofitLongTime)
            val duration = System.currentTimeMillis() - startTime

            if (result.isOk().not()) {
                Log.e(TAG, "httpCallLongTime: request failed: code=${result.code}, msg=${result.msg}, duration=${duration}ms")
                if (showErrorToast) {
                    ToastUtils.showShort("${result.msg}.")
                }
            } else {
                Log.i(TAG, "httpCallLongTime: request success: duration=${duration}ms")
            }
            return@withContext result
        } catch (e: CancellationException) {
            Log.w(TAG, "httpCallLongTime: request cancelled")
            throw e
        } catch (e: Exception) {
            val duration = System.currentTimeMillis() - startTime
            Log.e(TAG, "httpCallLongTime: request exception after ${duration}ms: ${e.message}", e)
            e.printStackTrace()
            if (showErrorToast) {
                ToastUtils.showShort("${StringUtils.getString(R.string.commons_net_err)}")
            }
            // Here the catch block itself yields the empty response as the value of the try
            // expression.
            BaseResponseV2(null)
        }
    }
}
