package com.galtator.utils

import android.app.Activity

import cn.elnonia.app.pay.IPayCallback

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.Utils
import com.tencent.mars.xlog.Log
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starts payments in the Alipay and WeChat apps. The WeChat result comes back later through
 * WXPayEntryActivity.
 */
object PayUtil {
    private const val TAG = "PayUtil"
    private const val ALIPAY_SUCCESS = "9000"

    /** Pays the signed Alipay order; callback gets success only for result status 9000. */
    @JvmStatic
    fun aliPay(orderInfo: String?, activity: Activity, callback: IPayCallback) {
        if (orderInfo.isNullOrEmpty()) {
            callback.onPayFailed(null)
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            val result = runCatching { PayTask(activity).payV2(orderInfo, true) }.getOrNull()
            val status = result?.get("resultStatus")
            Log.i(TAG, "aliPay resultStatus=$status")
            withContext(Dispatchers.Main) {
                if (status == ALIPAY_SUCCESS) callback.onPaySuccess() else callback.onPayFailed(result?.get("memo"))
            }
        }
    }

    /**
     * Sends the signed WeChat pay request; callback gets whether WeChat took it (false when
     * WeChat is not installed or refused the request).
     */
    @JvmStatic
    fun wxPay(
        packageValue: String?,
        appId: String?,
        sign: String?,
        partnerId: String?,
        prepayId: String?,
        nonceStr: String?,
        timeStamp: String?,
        callback: (Boolean) -> Unit
    ) {
        val req = PayReq().apply {
            this.packageValue = packageValue
            this.appId = appId
            this.sign = sign
            this.partnerId = partnerId
            this.prepayId = prepayId
            this.nonceStr = nonceStr
            this.timeStamp = timeStamp
        }
        val api = WXAPIFactory.createWXAPI(Utils.getApp(), null)
        val sent = api.isWXAppInstalled && api.registerApp(appId) && api.sendReq(req)
        Log.i(TAG, "wxPay sent=$sent")
        callback(sent)
    }
}
