/*
 * Keeps app-wide settings from the server in the default VMOSMMKV store under fixed keys and reads
 * them back, parsing JSON with GsonUtils and falling back to defaults when nothing is stored or
 * parsing fails. Readers such as getCommonConfig and getCustomServiceUrl return the stored value
 * at once; when it is missing they launch a refresh on AppScope, so a first call can return null
 * while later calls see the new value. Suspend functions call the server through httpCall2 and
 * store successful results. It also polls a remote command task until it reports completion, and
 * builds a key/value JSON list of user profile fields.
 */
package cn.elnonia.app.helper

import android.content.Context
import android.text.TextUtils
import android.util.Log

import cn.elnonia.app.R
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CommonConfig
import cn.elnonia.app.service.vo.CommonUrlResp
import cn.elnonia.app.service.vo.CvmStatusConfig
import cn.elnonia.app.service.vo.GetSystemConfigResp
import cn.elnonia.app.service.vo.GetTaskInfoResp
import cn.elnonia.app.service.vo.MsgSwitch
import cn.elnonia.app.service.vo.RunCommandRequest
import cn.elnonia.app.service.vo.UserInfoResponse
import cn.elnonia.app.webrtc.ILogger
import cn.elnonia.app.webrtc.RTC
import cn.elnonia.app.webview.WebViewActivity

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.galtator.MainApplication
import com.galtator.user.UserManager
import com.galtator.utils.FileSizeUtils
import com.galtator.utils.FormatterUtils
import com.galtator.utils.toJson
import com.britenia.ability.utils.ResUtil

import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.pow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Singleton, so the cached WeChat pay decision below lives for the whole process.
 */
object VmosHelper {

    private val TAG = "VmosHelper"

    /**
     * Key names used for the entries built by userInfoData.
     */
    private const val BALANCE = "accountBalance"
    private const val STORAGE_USED_AVAIL = "storageUsedAvail"
    private const val STORAGE_CAPACITY_LIMIT = "storageCapacityLimit"
    private const val CUMULATIVE_TIME = "cumulativeTime"
    private const val EMAIL = "email" // 租户邮箱
    private const val CHANNEL = "channel" // 下载包渠道
    private const val USERID = "userId"
    private const val REAL_NAME= "real_name" // 昵称
    private const val PHONE = "mobile_phone" // 绑定的手机
    /**
     * Property names written into each JSON object built by userInfoDataItem.
     */
    private const val VALUE = "value"
    private const val KEY = "key"
    private const val HIDDEN = "hidden"
    private const val LABEL = "label"
    private const val INDEX = "index"

    /**
     * Compared with the trimmed server value in isWechatPayEnabled.
     */
    private const val SYSTEM_CONFIG_OPEN = "1" // 开
    private const val SYSTEM_CONFIG_CLOSE = "0" // 关

    /**
     * Null until the server returns "0" or "1"; after that, isWechatPayEnabled answers from this
     * value without another request for the rest of the process.
     */
    private var isUseWechatPay: Boolean? = null

    private var customServiceUrl: String? = null

    /**
     * Returns the config parsed from the stored JSON; a missing or unparseable entry yields null.
     */
    fun getCommonConfig(): CommonConfig? {
        // catch 防止json反序列化失败
        val commonConfig = runCatching {
            // 首次使用本地配置
            GsonUtils.fromJson(VMOSMMKV.default().getString("commonconfig_key", null), CommonConfig::class.java)
        }.getOrNull()
        // 如果为空,刷新配置
        if (commonConfig == null) {
            // Clears the entry so a broken string is not parsed again before the refresh writes a
            // new one.
            VMOSMMKV.default().putString("commonconfig_key", null)
            // The refresh runs in the background, so this call still returns null and only a later
            // call sees the new config.
            AppScope.launchSafe {
                refreshCommonConfig()
            }
        }
        return commonConfig
    }

    fun setCustomServiceUrl(serviceUrl: String) {
        customServiceUrl = serviceUrl
    }

    /**
     * Returns the value as read; when it is blank, the launched refresh stores a new URL for later
     * calls, but this call still returns the blank or null value.
     */
    fun getCustomServiceUrl(): String? {
        var serviceUrl = VMOSMMKV.default().getString("MMKV_CUSTOM_SERVICE_URL", null)
        if (serviceUrl.isNullOrBlank()) {
            AppScope.launchSafe {
                serviceUrl = refreshCustomServiceUrl()
            }
        }
        return serviceUrl
    }

    fun isNewUser(): Boolean {
        // A null config counts as not new; only userType 1 is new.
        val result = getCommonConfig()?.run {
            userType == 1
        } ?: false
        return result
    }

    fun getCvmStatusConfigs(): List<CvmStatusConfig>? {
        // A missing key defaults to "[]", which parses to an empty list, and a parse failure also
        // yields an empty list.
        return runCatching {
            GsonUtils.fromJson<List<CvmStatusConfig>>(VMOSMMKV.default().getString("cvm_status_config_list", "[]"),
                object : TypeToken<List<CvmStatusConfig>>() {}.type)
        }.getOrElse { arrayListOf() }
    }

    /**
     * 刷新公共配置
     */
    suspend fun refreshCommonConfig() {
        Log.e(TAG, "refreshCommonConfig: ")
        // The service URL is refreshed first and stored on its own, whether or not the config
        // request that follows succeeds.
        refreshCustomServiceUrl()
        val res = httpCall2<CommonConfig>(false) { getCommonConfig() }
        if (res.isOk() && res.data != null) {
            // Only a successful response with data overwrites the cache; a failed request leaves
            // the previous value in place.
            runCatching { GsonUtils.toJson(res.data) }.getOrNull()?.also {
                VMOSMMKV.default().putString("commonconfig_key", it)
            }
        }
    }

    /**
     * 是否显示 微信 支付
     */
    suspend fun isWechatPayEnabled(): Boolean {
        // The common config flag acts as a master switch; unless it is true, no request is made
        // and nothing is cached.
        val weChatPay = getCommonConfig()?.weChatPay
        val payEnableTemp = isUseWechatPay
        if (weChatPay != true) return false // 总开关判断
        if (payEnableTemp != null) return payEnableTemp
        // Example: the server returns " 1 ", which trims to "1", so true is cached. Any other
        // value, or a failed request with no data, falls back to the config flag and caches
        // nothing, so the next call asks the server again.
        val res = httpCall2(false, VmosHelperWechatPayRequest()::invoke)
        val configValue = res.data?.configValue?.trim()
        return when (configValue) {
            SYSTEM_CONFIG_CLOSE -> {
                isUseWechatPay = false
                false
            }
            SYSTEM_CONFIG_OPEN -> {
                isUseWechatPay = true
                true
            }
            else -> getCommonConfig()?.weChatPay == true
        }
    }

    /**
     * 客户服务地址
     */
    suspend fun refreshCustomServiceUrl(): String? {
        val res = httpCall2<CommonUrlResp> { getCustomServiceUrl() }
        val data = res.data
        // Failed responses and a null or empty URL leave the stored URL unchanged and return null.
        if (res.isOk() && data != null && data.url?.isNotEmpty() == true) {
            VMOSMMKV.default().putString("MMKV_CUSTOM_SERVICE_URL", data.url)
            return data.url
        }
        return null
    }

    suspend fun fetchCvmStatusConfig() {
        // Runs on the IO dispatcher; a failed request leaves the stored list as it was, so
        // getCvmStatusConfigs keeps returning the previous list.
        withContext(Dispatchers.IO) {
            val res = httpCall2(false, VmosHelperCvmStatusConfigRequest()::invoke)
            if (res.isOk() && res.data != null) {
                VMOSMMKV.default().putString("cvm_status_config_list", GsonUtils.toJson(res.data))
            }
        }
    }

    fun setRTCLogger() {
        // Forwards RTC log output to Android Log with the tag the caller passes.
        RTC.setLogger(object : ILogger {
            override fun d(tag: String, msg: String) {
                Log.d(tag, msg)
            }

            override fun e(tag: String, msg: String) {
                Log.e(tag, msg)
            }
        })
    }

    fun setupJPush() {
    }

    suspend fun cancelJPushRid() {
    }

    /**
     * 上传设备信息
     */
    fun reportDeviceInfo() {
        AppScope.launchSafe {
            httpCall2(false, VmosHelperReportDeviceInfoRequest()::invoke)
        }
    }

    /**
     * 开始联系客户
     */
    fun startCustomerActivity(context: Context) {
        // Returns without opening anything when no URL is stored yet; the read may start a
        // background refresh, so a later call can succeed.
        val customServiceUrl = getCustomServiceUrl()
        if (customServiceUrl.isNullOrBlank()) return
        var userId = UserManager.getUserInfo()?.userId
        // When user info or its id is missing, the device id fills the code parameter instead.
        if (userId.isNullOrEmpty()) {
            userId = DeviceUtils.getUniqueDeviceId()
        }
        Log.e(TAG, "startCustomerActivity: $userId")

        // The URL is read again here and the query is appended with "&". Example: id 42 gives the
        // stored URL followed by "&auth=commonAuth&code=vmos-42".
        WebViewActivity.startWebViewActivity(
            context,
            ResUtil.getString(R.string.contact_customer),
            "${getCustomServiceUrl()}&auth=commonAuth&code=vmos-$userId",
        )

        Log.e(TAG, "startCustomerActivity: ${getCustomServiceUrl()}")

    }

    fun getNormalUploadSliceSize(): Long {
        // Example: a null config, a null limit, or a limit of 0 or below all give 52428800; a
        // positive limit such as 10485760 is returned as is.
        if(getCommonConfig() != null) {
            getCommonConfig()?.sliceSizeMaxLimit?.let {
                if(it > 0) {
                    return it
                } else {
                    return 52428800L
                }
            }
        }
        return 52428800L
    }

    fun getExchangeSwitch():Boolean {
        getCommonConfig()?.isExchangesSwitch?.let {
            return it
        }

        return false
    }

    /**
     * Changes only the locally stored config and does nothing when none is stored; the next
     * successful refreshCommonConfig replaces it with the server's value.
     */
    fun setExchangeSwitch(show:Boolean) {
        if(getCommonConfig() != null) {
            val config = getCommonConfig()!!
            config.isExchangesSwitch = show
            VMOSMMKV.default().putString("commonconfig_key", config.toJson())
        }
    }

    fun getInviteSwitch(): Boolean {
        // True only when the switch is true and the URL is non-empty, so callers can open the URL
        // without checking it.
        if(getCommonConfig()?.invitationCourtesySwitch == true) {
            if(!getCommonConfig()?.invitationCourtesyUrl.isNullOrEmpty()) {
                return getCommonConfig()?.invitationCourtesySwitch!!
            }
        }

        return false
    }

    fun getInviteUrl(): String? {
        return getCommonConfig()?.invitationCourtesyUrl
    }

    /**
     * 执行命令,并等待执行结果
     * @param request RunCommandRequest
     * @return BaseResponseV2<Boolean> true： 执行成功;  false：执行失败
     */
    suspend fun runCommandAwait(request: RunCommandRequest): BaseResponseV2<Boolean> {
        /**
         * 轮询执行结果
         * @param taskId String
         * @param count AtomicInteger
         * @return Boolean
         */
        suspend fun awaitTaskResult(taskId: String, count: AtomicInteger): Boolean {
            // count holds the number of polls made so far; at 10 the loop stops and reports
            // failure.
            if (count.get() >= 10) return false
            val resp2 = httpCall2<GetTaskInfoResp>(false) { getTaskInfo(taskId) }
            count.incrementAndGet()
            if (resp2.isOk()) {
                // Only taskResult 100 counts as finished; a missing result is treated as 0 and
                // polling continues.
                val taskResult = resp2.data?.result?.taskResult ?: 0
                return if (taskResult == 100) {
                    true
                } else {
                    // The wait doubles after each poll: count 1 waits 400 ms, count 2 waits 800
                    // ms, up to 102400 ms after the ninth poll. After the tenth poll, a 204800 ms
                    // wait comes before the check that returns false.
                    val interval = 2.0.pow(count.get().toDouble()) * 200
                    delay(interval.toLong())
                    awaitTaskResult(taskId, count)
                }
            } else {
                // A failed poll request ends the wait at once with false instead of retrying.
                return false
            }
        }

        val taskRsp = httpCall2<String>(false) { runCommand(request) }
        val taskId = taskRsp.data
        // A failed start or a blank task id gives false without any polling.
        if (!taskRsp.isOk() || taskId.isNullOrBlank()) {
            return BaseResponseV2(false)
        }
        // 等待执行结果
        delay(600)
        // The first poll comes 600 ms after the task starts; a failed request, the poll limit and
        // a failed start all give the same false result.
        val taskResult = awaitTaskResult(taskId, AtomicInteger(0))
        return BaseResponseV2(taskResult)
    }

    suspend fun fetchMsgCenterSwitch() {
        val msgCenterSwitchRsp = httpCall2(false, VmosHelperMsgSwitchRequest()::invoke)
        // A failed request keeps the previous switches; on success, missing data or any value
        // other than 1 turns a switch off.
        if (msgCenterSwitchRsp.isOk()) {
            VMOSMMKV.Default.messageAffiche = (msgCenterSwitchRsp.data?.vcMessageAffiche == 1)
            VMOSMMKV.Default.messageRepayment = (msgCenterSwitchRsp.data?.vcMessageRepayment == 1)
            VMOSMMKV.Default.messageTransfer = (msgCenterSwitchRsp.data?.vcMessageTransfer == 1)
            VMOSMMKV.Default.messageCreate = (msgCenterSwitchRsp.data?.vcMessageCreate == 1)
        }
    }

    private fun userInfoData(userInfo: UserInfoResponse.DataBean?): JsonArray {
        // Null user info yields an empty array rather than partial entries.
        if (userInfo == null) return JsonArray()
        val jsonArray = JsonArray()
        // Name and phone use the default index 0 and get no label property.
        jsonArray.add(userInfoDataItem(REAL_NAME, userInfo.nickName))
        jsonArray.add(userInfoDataItem(PHONE, userInfo.mobilePhone))
        jsonArray.add(userInfoDataItem(USERID, userInfo.userId, 0,
            ResUtil.getString(R.string.label_id)))
        jsonArray.add(userInfoDataItem(BALANCE, userInfo.accountBalance.toString(), 1,
            ResUtil.getString(R.string.bean_balance)))
        // Example: with cumulativeUseTime 90000000 ms, this gives now minus 90000000. Subtracting
        // that from a fresh now gives about 90000000 ms, which is formatted as days, hours and
        // minutes.
        val cumulativeCreateTime = System.currentTimeMillis() - userInfo.cumulativeUseTime
        val usedTime = FormatterUtils.formatTimeMillisWithDDhhmm(System.currentTimeMillis() - cumulativeCreateTime,
            ResUtil.getString(R.string.commons_day_format), ResUtil.getString(R.string.commons_hour_format),
            ResUtil.getString(R.string.commons_minute_format))
        jsonArray.add(userInfoDataItem(CUMULATIVE_TIME, usedTime, 2, ResUtil.getString(R.string.used_time)))
        val usedAvail = FileSizeUtils.format(userInfo.storageUsedAvail)
        jsonArray.add(userInfoDataItem(STORAGE_USED_AVAIL, usedAvail, 3, ResUtil.getString(R.string.used_space)))
        val capacityLimit = FileSizeUtils.format(userInfo.storageCapacityLimit)
        jsonArray.add(userInfoDataItem(STORAGE_CAPACITY_LIMIT, capacityLimit, 4, ResUtil.getString(R.string.max_space)))
        jsonArray.add(userInfoDataItem(CHANNEL, MainApplication.channelName, 5, ResUtil.getString(R.string.channel)))
        // The email entry has an empty value and an empty label and is marked hidden; because the
        // label is empty, no label property is written. It shares index 5 with the channel entry.
        jsonArray.add(userInfoDataItem(EMAIL, "", 5, "", true))
        return jsonArray
    }

    private fun userInfoDataItem(
        key: String,
        value: String?,
        index: Int? = 0,
        label: String? = null,
        hidden: Boolean? = false
    ): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty(KEY, key)
        jsonObject.addProperty(VALUE, value)
        if (hidden == true) {
            jsonObject.addProperty(HIDDEN, true)
        }
        // A null or negative index leaves out the index property; the label is written only when
        // it is non-empty, and hidden only when it is true.
        if (index != null && index >= 0) {
            jsonObject.addProperty(INDEX, index)
        }
        if (!TextUtils.isEmpty(label)) {
            jsonObject.addProperty(LABEL, label)
        }
        return jsonObject
    }



}
