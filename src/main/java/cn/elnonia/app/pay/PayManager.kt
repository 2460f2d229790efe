/*
 * Runs one payment attempt for an activity. A Pay subclass for Alipay or WeChat requests an order
 * from the server, reports progress through the payStatue LiveData, then passes the order to that
 * provider's SDK. Both subclasses read and write the same outer fields (prepayResponse,
 * preorderResponse and mPrepayInfoData), so only one order is tracked at a time, whichever type
 * placed it. doPay and cancelPendingOrder share one Mutex, and doPay withdraws any earlier order
 * before requesting a new one. SDK failures go through cancelPendingOrder, which withdraws the
 * order on an IO coroutine and then posts the failure status.
 */
package cn.elnonia.app.pay

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.create.request.CreatePreorderRequest
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.pay.PayStatue.ALIPAY_NO
import cn.elnonia.app.pay.PayStatue.ALIPAY_YES
import cn.elnonia.app.pay.PayStatue.INIT
import cn.elnonia.app.pay.PayStatue.PAYING_ALIPAY
import cn.elnonia.app.pay.PayStatue.PAYING_HOURLY
import cn.elnonia.app.pay.PayStatue.PAYING_WEIXIN
import cn.elnonia.app.pay.PayStatue.PAY_YES_BUT_NEED_CREATE_CLOUD_POD
import cn.elnonia.app.pay.PayStatue.REORDERING
import cn.elnonia.app.pay.PayStatue.REORDER_NO
import cn.elnonia.app.pay.PayStatue.REORDER_YES
import cn.elnonia.app.pay.PayStatue.RE_PAY_ING
import cn.elnonia.app.pay.PayStatue.RE_PAY_NO
import cn.elnonia.app.pay.PayStatue.RE_PAY_YES
import cn.elnonia.app.pay.PayStatue.UN_STOCKING
import cn.elnonia.app.pay.PayStatue.UN_STOCKING_NO
import cn.elnonia.app.pay.PayStatue.UN_STOCKING_YES
import cn.elnonia.app.pay.PayStatue.WEIXIN_NO
import cn.elnonia.app.service.HttpApiResult
import cn.elnonia.app.service.RetrofitUtils
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.BaseResponseV2

import com.baidu.mobads.action.BaiduAction
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.galtator.MainApplication
import com.galtator.user.UserManager
import com.galtator.utils.PayUtil
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.ResUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

/**
 * The activity is used only as the argument to PayUtil.aliPay. Callers get a payment type from
 * getPay and can check verifyStatus or isInProgress before starting a new attempt.
 */
class PayManager(private val activity: Activity) {

    companion object {
        const val TAG = "PayManager"
    }

    /**
     * Holds no state of its own. Every member works on the enclosing manager's fields, so alipay
     * and weixinPay see the same order.
     */
    open inner class Pay {

        /**
         * A failed request gives null, which maps to false, as does a response whose isOk is
         * false.
         */
        private suspend fun unStock(orderId: String) = vmosHttpRequest<BaseResponse> {
            setApiServer { RetrofitUtils.vmosServiceApi.unStockApi(orderId) }
            setErrorHandler { Log.e(TAG, it.toString()) }
        }?.isOk() ?: false

        /**
         * doPay uses this only when deductionCloudBean is set. Errors are only logged, and the
         * result is null when the request fails or the wrapper has no data.
         */
        suspend fun createTimeToMonthOrder(prepayInfoData: PrepayInfoData): PrepayResponse? {
            val wrapper: PrepayResponseWrapper? = vmosHttpRequest {
                setApiServer { RetrofitUtils.vmosServiceApi.createTimeToMonthOrderApi(prepayInfoData) }
                setErrorHandler { Log.e(TAG, it.toString()) }
            }
            return wrapper?.data
        }

        suspend fun prepay(prepayInfoData: PrepayInfoData): PrepayResponse? {
            val wrapper: PrepayResponseWrapper? = vmosHttpRequest {
                setApiServer { RetrofitUtils.vmosServiceApi.prepayV2Api(prepayInfoData) }
                setErrorHandler { handlePrepayError(it) }
            }
            return wrapper?.data
        }

        /**
         * Error code 1016 posts a refresh event and then falls through to the generic log and a
         * toast of the failure message. Code 1017 shows the out-of-stock string and returns. Any
         * other code, or a failure that is not an API failure, takes only the generic path.
         */
        internal fun handlePrepayError(failure: HttpApiResult.Failure) {
            if (failure is HttpApiResult.Failure.ApiRespFailure) {
                when (failure.errorCode) {
                    1016 -> {
                        GlobalEventBus.getInstance().getPublisher()
                            .post(EventMessage("REFRESH_CVM_ACTIVITY_DATA"))
                    }

                    1017 -> {
                        Log.e(TAG, failure.toString())
                        ToastUtils.showShort(ResUtil.getString(R.string.commons_cvm_out_of_stock))
                        return
                    }
                }
            }
            Log.e(TAG, failure.toString())
            ToastUtils.showShort(failure.message)
        }

        /**
         * Any non-null response counts as success here. isOk is not checked, unlike in the private
         * unStock.
         */
        suspend fun createCloudPod(orderId: String): Boolean {
            val baseResponse: BaseResponse? = vmosHttpRequest {
                setApiServer { RetrofitUtils.vmosServiceApi.createCloudPodApi(orderId) }
                setErrorHandler { Log.e(TAG, it.toString()) }
            }
            return baseResponse != null
        }

        /**
         * Posts RE_PAY_ING, then one of RE_PAY_NO, RE_PAY_YES or
         * PAY_YES_BUT_NEED_CREATE_CLOUD_POD, after any withdrawal statuses. Subclasses call this
         * first and start the SDK only after the lock is released.
         */
        open suspend fun doPay(prepayInfoData: PrepayInfoData) {
            // The lock is held by the outer manager, so doPay calls for both payment types run one
            // at a time, withdrawal included. cancelPendingOrder takes this lock too.
            mutex.withLock {
                // This must run before prepayResponse is overwritten, because unStock reads the
                // old order id from that field.
                unStock() // 如果已经生成了订单，就把它下架了
                mPrepayInfoData = prepayInfoData
                // postValue hands the value to the main thread. If several statuses are posted
                // before it runs, observers may see only the last one.
                payStatue.postValue(RE_PAY_ING)

                // For example, data with a non-null deductionCloudBean goes to the month-order
                // endpoint, and the same data with it null goes to prepayV2.
                prepayResponse = if (prepayInfoData.deductionCloudBean != null) {
                    createTimeToMonthOrder(prepayInfoData)
                } else {
                    prepay(prepayInfoData)
                }

                // When prepay fails, the order id is left null.
                mPrepayInfoData?.orderId = prepayResponse?.orderId
                mPrepayInfoData?.orderStatus = prepayResponse?.orderStatus

                if (CvmActivity.IS_FROM_ACTIVITY) {
                    Reporter.fire(REvent.ON_EVENT_CREATE_PAY(GsonUtils.toJson(prepayInfoData)))
                }

                if (prepayResponse == null) {
                    payStatue.postValue(RE_PAY_NO)
                } else {
                    val jsonObject = JSONObject()
                    jsonObject.put("purchase_money", prepayInfoData.orderPrice?.toInt())
                    // The PURCHASE action is logged only when the app's channel name equals the
                    // user's registration channel code.
                    if (MainApplication.getChannelName() == UserManager.getUserInfo()?.registerChannelCode) {
                        BaiduAction.logAction("PURCHASE", jsonObject)
                    }
                    // Only orderStatus 1 takes the cloud-pod branch. Any other value, null
                    // included, posts RE_PAY_YES.
                    if (prepayResponse!!.orderStatus == 1) {
                        payStatue.postValue(PAY_YES_BUT_NEED_CREATE_CLOUD_POD)
                    } else {
                        payStatue.postValue(RE_PAY_YES)
                    }
                }
            }
        }

        /**
         * Does not take the mutex itself; doPay and cancelPendingOrder call it while holding it.
         * With no current order it returns without posting. On success it clears prepayResponse,
         * so a repeat call does nothing. On failure the old order stays and UN_STOCKING_NO is
         * posted.
         */
        suspend fun unStock() {
            if (prepayResponse == null) {
                return
            }
            payStatue.postValue(UN_STOCKING)
            val orderId = prepayResponse?.orderId ?: run {
                Log.d(TAG, "order is null. $prepayResponse")
                return
            }
            val success = unStock(orderId)
            Log.d(TAG, "${javaClass.simpleName}:$success")
            if (success) {
                prepayResponse = null
                payStatue.postValue(UN_STOCKING_YES)
            } else {
                payStatue.postValue(UN_STOCKING_NO)
            }
        }

        /**
         * Takes no lock and leaves prepayResponse alone. The result goes to preorderResponse,
         * which is reset to null on any failure so subclasses never see a stale preorder.
         */
        open suspend fun createPreorder(request: CreatePreorderRequest) {
            payStatue.postValue(REORDERING)
            val response: BaseResponseV2<PrepayResponse>? = vmosHttpRequest {
                setApiServer { RetrofitUtils.vmosServiceApi.createPreorderApi(request) }
                setErrorHandler { Log.e(TAG, it.toString()) }
            }
            if (response != null && response.isOk()) {
                preorderResponse = response.data
                payStatue.postValue(REORDER_YES)
            } else {
                payStatue.postValue(REORDER_NO)
                preorderResponse = null
            }
        }

        /**
         * Reads the shared outer field, so both subclasses return the same order.
         */
        val response: PrepayResponse?
            get() = prepayResponse

        val prepayInfoData: PrepayInfoData?
            get() = mPrepayInfoData
    }

    /**
     * Created on first use. Both instances share the manager's state.
     */
    private val alipay by lazy { Alipay() }
    private val weixinPay by lazy { Weixin() }

    /**
     * SupervisorJob keeps one failed cancellation from cancelling the others, and IO keeps the
     * withdrawal request off the caller's thread.
     */
    private val cancelScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Comes from the shared prepayResponse, whichever payment type created it.
     */
    val response: PrepayResponse?
        get() = alipay.response ?: weixinPay.response

    val prepayInfoData: PrepayInfoData?
        get() = alipay.prepayInfoData ?: weixinPay.prepayInfoData

    val orderId: String?
        get() = alipay.response?.orderId ?: weixinPay.response?.orderId

    /**
     * Starts at INIT. Every Pay method reports its progress here.
     */
    val payStatue by lazy {
        MutableLiveData<PayStatue>(INIT)
    }

    /**
     * Set by doPay and cleared only by a successful withdrawal in unStock. cancelPendingOrder
     * compares it by identity.
     */
    private var prepayResponse: PrepayResponse? = null
    private var preorderResponse: PrepayResponse? = null

    private var mPrepayInfoData: PrepayInfoData? = null
    /**
     * Guards prepayResponse across doPay and cancelPendingOrder. createPreorder runs outside it.
     */
    private val mutex by lazy { Mutex() }

    suspend fun getPay(payType: PayType): Pay = if (payType == PayType.ALIPAY) alipay else weixinPay

    /**
     * Unlike verifyStatus, this does not count PAYING_HOURLY as in progress.
     */
    fun isInProgress(): Boolean {
        val statue = payStatue.value
        Log.d(TAG, "current:$statue")
        return statue == RE_PAY_ING || statue == PAYING_WEIXIN || statue == PAYING_ALIPAY || statue == UN_STOCKING
    }

    /**
     * Runs onVerifyOK only when a status is present and it is none of the five busy states. A busy
     * state only logs a warning.
     */
    fun verifyStatus(onVerifyOK: () -> Unit) {
        val currentValue = payStatue.value
        if (currentValue != null) {
            Log.d(TAG, "verifyStatus $currentValue")
            if (currentValue == PAYING_HOURLY
                || currentValue == RE_PAY_ING
                || currentValue == PAYING_ALIPAY
                || currentValue == PAYING_WEIXIN
                || currentValue == UN_STOCKING
            ) {
                Log.w(TAG, "do not repeat the operation")
                return
            }
            onVerifyOK()
        }
    }

    /**
     * Captures the order current at call time. If a later doPay replaces it before this coroutine
     * gets the lock, the call does nothing. The withdrawal goes through weixinPay but works on the
     * shared field, so it also handles Alipay failures. If there was no order at call time and
     * there still is none, unStock returns at once and failedStatus is still posted.
     */
    fun cancelPendingOrder(failedStatus: PayStatue) {
        val pending = prepayResponse
        cancelScope.launch {
            mutex.withLock {
                // Once the order has been replaced or withdrawn, nothing is withdrawn and no failure
                // is posted, so a retried order is left alone.
                if (prepayResponse !== pending) return@launch
                weixinPay.unStock()
            }
            // Posted after the lock is released, even when the withdrawal failed, so it comes
            // after UN_STOCKING_YES or UN_STOCKING_NO.
            payStatue.postValue(failedStatus)
        }
    }

    private inner class Weixin : Pay() {

        /**
         * Copies the prepay fields into a PayReq and sends it through the WeChat SDK. A missing
         * WeChat app, a failed registration or a rejected send each withdraw the order and end in
         * WEIXIN_NO. Returns false only when WeChat is not installed; a rejected send still
         * returns true.
         */
        private fun doWechatPay(prepayResponse: PrepayResponse): Boolean {
            payStatue.postValue(PAYING_WEIXIN)

            Log.i(
                TAG,
                "doWechatPay prepayResponse: appid=" + prepayResponse.appid + ", partnerid=" + prepayResponse.partnerid + ", prepayid=" + prepayResponse.prepayid
            )
            val req = PayReq()
            req.packageValue = prepayResponse.appPackage
            req.appId = prepayResponse.appid
            req.sign = prepayResponse.sign
            req.partnerId = prepayResponse.partnerid
            req.prepayId = prepayResponse.prepayid
            req.nonceStr = prepayResponse.noncestr
            req.timeStamp = prepayResponse.timestamp
            req.toString()
            val msgApi = WXAPIFactory.createWXAPI(
                MainApplication.getApplication(), null
            )
            if (msgApi.isWXAppInstalled()) {
                val registerApp = msgApi.registerApp("YOUR_WECHAT_APP_ID")
                Log.i(TAG, "registerApp:$registerApp")
                val baseReq: BaseReq = req
                val sendReq = msgApi.sendReq(baseReq)
                Log.i(TAG, "sendReq:$sendReq")
                if (!registerApp || !sendReq) {
                    cancelPendingOrder(WEIXIN_NO)
                }
            } else {
                cancelPendingOrder(WEIXIN_NO)
                ToastUtils.showShort(ResUtil.getString(R.string.please_install_wechat))
                return false
            }
            return true
        }

        override suspend fun doPay(prepayInfoData: PrepayInfoData) {
            super.doPay(prepayInfoData)
            // Runs after super.doPay has released the mutex. When prepay failed, the response is
            // null, the SDK is never called, and RE_PAY_NO stays as the status.
            prepayResponse?.let { doWechatPay(it) }
        }

        override suspend fun createPreorder(request: CreatePreorderRequest) {
            super.createPreorder(request)
            val req = PayReq()

            // A failed preorder leaves preorderResponse null, so this block is skipped and
            // REORDER_NO is the last status. cancelPendingOrder inside it withdraws the shared
            // prepay order, not this preorder.
            preorderResponse?.let { res ->
                payStatue.postValue(PAYING_WEIXIN)
                req.packageValue = res.appPackage
                req.appId = res.appid
                req.sign = res.sign
                req.partnerId = res.partnerid
                req.prepayId = res.prepayid
                req.nonceStr = res.noncestr
                req.timeStamp = res.timestamp
                req.toString()

                val msgApi = WXAPIFactory.createWXAPI(MainApplication.getApplication(), null)

                if (msgApi.isWXAppInstalled) {
                    val registerApp = msgApi.registerApp("YOUR_WECHAT_APP_ID")
                    val baseReq: BaseReq = req
                    val sendReq = msgApi.sendReq(baseReq)
                    if (!registerApp || !sendReq) {
                        cancelPendingOrder(WEIXIN_NO)
                    }
                } else {
                    cancelPendingOrder(WEIXIN_NO)
                    ToastUtils.showShort(ResUtil.getString(R.string.please_install_wechat))
                }
            } ?: return
        }
    }

    inner class Alipay : Pay() {

        override suspend fun doPay(prepayInfoData: PrepayInfoData) {
            super.doPay(prepayInfoData)
            // A failed prepay leaves aliPayMsg null, which counts as blank. RE_PAY_NO is then
            // followed by ALIPAY_NO once the withdrawal attempt finishes.
            if (prepayResponse?.aliPayMsg.isNullOrBlank()) {
                cancelPendingOrder(ALIPAY_NO)
            } else {
                payStatue.postValue(PAYING_ALIPAY)
                // On success the callback posts ALIPAY_YES directly. On failure it withdraws the
                // order first and then posts ALIPAY_NO.
                PayUtil.aliPay(prepayResponse?.aliPayMsg, activity, object : IPayCallback {
                    override fun onPaySuccess() {
                        payStatue.postValue(ALIPAY_YES)
                    }

                    override fun onPayFailed(msg: String?) {
                        cancelPendingOrder(ALIPAY_NO)
                    }
                })
            }
        }

        override suspend fun createPreorder(request: CreatePreorderRequest) {
            super.createPreorder(request)
            // As in doPay, a failed or empty preorder ends in ALIPAY_NO. The withdrawal acts on
            // prepayResponse, which this path never sets.
            if (preorderResponse?.aliPayMsg.isNullOrBlank()) {
                cancelPendingOrder(ALIPAY_NO)
            } else {
                payStatue.postValue(PAYING_ALIPAY)
                // Unlike the call in doPay, this PURCHASE action is logged with no amount.
                if (MainApplication.getChannelName() == UserManager.getUserInfo()?.registerChannelCode) {
                    BaiduAction.logAction("PURCHASE")
                }
                PayUtil.aliPay(preorderResponse?.aliPayMsg, activity, object : IPayCallback {
                    override fun onPaySuccess() {
                        payStatue.postValue(ALIPAY_YES)
                    }

                    override fun onPayFailed(msg: String?) {
                        cancelPendingOrder(ALIPAY_NO)
                    }
                })
            }
        }
    }
}
