/*
 * Reports a failed unstock request by logging the whole failure under the PayManager tag, then
 * showing its message as a short toast.
 */
package cn.elnonia.app.pay

import cn.elnonia.app.service.HttpApiResult

import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log

internal suspend fun showUnStockFailure(
    failure: HttpApiResult.Failure,
) {
    Log.e("PayManager", failure.toString())
    ToastUtils.showShort(failure.message)
}
