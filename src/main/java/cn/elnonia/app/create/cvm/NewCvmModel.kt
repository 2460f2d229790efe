/*
 * View model of the cloud-phone creation and purchase pages. It loads the goods list, then a
 * good's configs, and narrows the chosen config to the packages of the monthly or timed tab. It
 * also turns packages into GoodTimeWrap items for the pay popups, and publishes its results
 * through LiveData. It loads custom-version games and label details, and reports local apps. It
 * runs the hourly purchase, which checks the cached bean balance before creating the machine and
 * reports progress through PayManager's payStatue. loadConfigs reads goodsL, so the avatar is
 * found only after fetchGoodsList has succeeded.
 */
package cn.elnonia.app.create.cvm

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.request.CreateCvmRequest
import cn.elnonia.app.helper.AppDataHelper
import cn.elnonia.app.pay.PayManager
import cn.elnonia.app.pay.PayStatue
import cn.elnonia.app.service.HttpApiResult
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.ApkFileSelectorInfo
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CloudGood
import cn.elnonia.app.service.vo.CloudGoodListResp
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.GetRetainPopUpResp
import cn.elnonia.app.service.vo.GlideSupportSelectableItemInfo
import cn.elnonia.app.service.vo.GoodLabelResponse
import cn.elnonia.app.service.vo.LocationApkInfo
import com.galtator.MainApplication
import com.galtator.user.UserManager
import com.galtator.utils.ex.secondToDays
import com.tencent.mars.xlog.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 创建/购买云机页的数据：商品列表、配置与套餐、定制版游戏、标签详情与按时购买。
 */
class NewCvmModel : ViewModel() {

    /** 商品列表（月租与按时商品都在其中，由页面按 month/timing 过滤） */
    val goodsL = MutableLiveData<Result<List<CloudGood>>>()

    /** 当前商品的配置列表 */
    val configListLiveData = MutableLiveData<MutableList<Config>?>()

    /** 选中的配置（或其安卓版本），套餐列表由它生成 */
    val configLiveData = MutableLiveData<Config?>()

    /** 当前商品的头像 */
    val avatarL = MutableLiveData<String?>()

    /** 定制版：推荐游戏、本地游戏与已购游戏 */
    val cloudGoodListCustomLiveData = MutableLiveData<CloudGoodListResp?>()

    /**
     * Only set on a successful answer with data, so a failed label request leaves the previous
     * label in place and observers see nothing new.
     */
    val goodLabelLiveData = MutableLiveData<GoodLabelResponse?>()

    /**
     * 按时购买失败的错误码：1015 云豆不足，1017 库存不足。
     */
    val payHourlyL = MutableLiveData<Int?>()

    /** 挽留弹窗配置，拉取成功前为 null */
    var retainInfo: GetRetainPopUpResp? = null
        /**
         * Only fetchRetainInfo writes it, and only on success, so a failed fetch keeps any earlier
         * value.
         */
        private set

    /** Set right after a custom-goods request so its first answer counts as a prefetch. */
    var isPrefetchAtFirst = false

    fun fetchRetainInfo() {
        viewModelScope.launch {
            val resp = httpCall2(false) { getRetainPopUp() }
            if (resp.isOk()) retainInfo = resp.data
        }
    }

    suspend fun fetchGoodsList() {
        val resp = httpCall2 { getGoodMonthListNew() }
        // A failure carries the server message; an ok answer without data becomes an empty list,
        // not a failure.
        goodsL.value = if (resp.isOk()) {
            Result.success(resp.data.orEmpty())
        } else {
            Result.failure(IllegalStateException(resp.msg))
        }
    }

    /**
     * Loads the configs of one good. The good's avatar is taken from the last goods list.
     */
    suspend fun loadConfigs(goodId: String, isMonth: Boolean) {
        // Read before the request, from the last goods result; no list yet, a failed load or an
        // unknown id gives a null avatar.
        avatarL.value = goodsL.value?.getOrNull()
            ?.firstOrNull { it.goodId.toString() == goodId }?.androidVersionAvatar
        val resp = httpCall2 { getGoodConfigByMonthId(goodId) }
        Log.d(TAG, "loadConfigs: goodId=$goodId, isMonth=$isMonth, size=${resp.data?.size}")
        // Null data leaves the config list null, not empty.
        configListLiveData.value = resp.data?.toMutableList()
    }

    /**
     * Makes [config] the current config with only the packages of the tab's charge kind: the
     * monthly tab keeps monthly packages (chargeType 1, 2), the timed tab the hourly ones
     * (chargeType 3).
     */
    suspend fun filterGoodTimes(config: Config, isMonth: Boolean) {
        // A package is kept when its being hourly differs from isMonth. On the monthly tab,
        // chargeType 1 gives false != true and is kept, and chargeType 3 gives true != true and is
        // dropped. A package with no charge type counts as not hourly, so only the monthly tab
        // keeps it.
        val goodTimes = config.goodTimeList?.filter { (it.chargeType == CHARGE_TYPE_HOURLY) != isMonth }
        Log.d(TAG, "filterGoodTimes: configId=${config.configId}, isMonth=$isMonth, size=${goodTimes?.size}")
        // A copy, so the config from the list keeps all its packages and can be filtered again for
        // the other tab.
        configLiveData.value = config.copy(goodTimeList = goodTimes)
    }

    /**
     * 套餐列表：按时套餐（chargeType 3）为 Hourly，其余为 Monthly；a package without a charge type
     * follows the page (isMicroGame true is a monthly page). Each wrap carries the package, the
     * page title and its recommendation text.
     */
    fun goodTimeConvertGoodTimeWrap(orig: Config, isMicroGame: Boolean, title: String): List<GoodTimeWrap> =
        orig.goodTimeList.orEmpty().map { goodTime ->
            val hourly = goodTime.chargeType == CHARGE_TYPE_HOURLY || (goodTime.chargeType == null && !isMicroGame)
            // Example: chargeType null is hourly when isMicroGame is false and monthly when it is
            // true; chargeType 1 is monthly either way.
            val wrap = if (hourly) {
                // A missing price becomes 0.
                GoodTimeWrap.Hourly(value = goodTime.goodPrice ?: 0)
            } else {
                // Days come from the package time in seconds; a missing time or price gives an
                // empty string, not 0.
                GoodTimeWrap.Monthly(
                    day = goodTime.goodTime?.secondToDays()?.toString() ?: "",
                    money = goodTime.goodPrice?.toString() ?: ""
                )
            }
            wrap.apply {
                this.goodTime = goodTime
                this.title = title
                this.recommendContent = goodTime.recommendContent
            }
        }

    fun getCloudGoodListCustom() {
        viewModelScope.launch {
            // The answer is published even when its data is null, and observers then receive null.
            val resp = httpCall2(false) { getCloudGoodListCustom() }
            cloudGoodListCustomLiveData.value = resp.data
        }
    }

    /** 标签详情，结果由 [goodLabelLiveData] 发出 */
    fun fetchGoodLabel(tag: Config.Tag) {
        // A tag without an id sends no request.
        val tagId = tag.tagId ?: return
        viewModelScope.launch {
            val resp = httpCall2 { getCloudGoodLabel(tagId) }
            if (resp.isOk() && resp.data != null) goodLabelLiveData.value = resp.data
        }
    }

    /**
     * Some systems guard the installed-app list with a runtime permission; without that
     * permission on the system, every app is visible.
     */
    fun checkAllAppsPermission(): Boolean {
        val context = MainApplication.getApplication()
        // getPermissionInfo throws when the system does not define this permission, so declared is
        // false and the check passes; when it is defined, the app must hold it.
        val declared = runCatching {
            context.packageManager.getPermissionInfo(PERMISSION_GET_INSTALLED_APPS, 0)
        }.isSuccess
        return !declared ||
            ContextCompat.checkSelfPermission(context, PERMISSION_GET_INSTALLED_APPS) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Reads the installed apps on the IO dispatcher and hands the list back in the caller's
     * context.
     */
    suspend fun queryAllApps(): MutableList<LocationApkInfo> = withContext(Dispatchers.IO) {
        AppDataHelper.getLocationAppPackageName().toMutableList()
    }

    /**
     * Reports the local apps, then reloads the custom goods so the local games follow the report.
     */
    suspend fun uploadLocalPkgInfo(apkInfoList: MutableList<LocationApkInfo>) {
        // The upload result is not checked; the custom goods are reloaded whatever it returns, and
        // that reload is launched, not awaited.
        httpCall2(false) { uploadLocalPkgInfoResp(apkInfoList) }
        getCloudGoodListCustom()
    }

    /**
     * 反馈想玩的应用（手动上报）。onResult gets one result per app, in order, or null on failure.
     */
    fun uploadFeedbackApp(
        apps: List<GlideSupportSelectableItemInfo>,
        onResult: (List<String>?) -> Unit
    ) {
        val infos = apps.map {
            // The name is the file name without a trailing .apk, e.g. game.apk gives game; the
            // package name is set only for ApkFileSelectorInfo items.
            LocationApkInfo(it.fileName.removeSuffix(".apk"), (it as? ApkFileSelectorInfo)?.pageName)
        }
        viewModelScope.launch {
            val resp = httpCall2 { uploadLocalPkgInfo(true, infos) }
            onResult(if (resp.isOk()) infos.map { resp.data.toString() } else null)
        }
    }

    /**
     * 按时计费购买：先校验云豆余额，余额不足直接发出 1015；下单失败时发出服务端错误码。
     */
    fun payHourly(
        payManager: PayManager,
        totalPrice: Int,
        count: Int,
        goodId: Int,
        goodTimeId: Int,
        groupId: Long?
    ) {
        // No user info counts as a balance of 0, so any positive price is refused. Example:
        // balance 50 with price 80 emits 1015 and sends no request.
        val balance = UserManager.getCurrentUserInfo()?.accountBalance ?: 0L
        if (balance < totalPrice) {
            payHourlyL.value = CODE_BEAN_NOT_ENOUGH
            return
        }
        // Set before the request; the outcome later moves it to PAY_HOURLY_YES or PAY_HOURLY_NO.
        payManager.payStatue.value = PayStatue.PAYING_HOURLY
        viewModelScope.launch {
            var errorCode: Int? = null
            val resp: BaseResponseV2<Unit>? = vmosHttpRequest {
                setApiServer {
                    ServiceManager.retrofit.createCvm(CreateCvmRequest(goodId, goodTimeId, count, groupId))
                }
                setErrorHandler { failure: HttpApiResult.Failure ->
                    Log.e(TAG, "payHourly: $failure")
                    // Only API response failures carry a code; other failures leave errorCode
                    // null, and null is what payHourlyL then gets.
                    errorCode = (failure as? HttpApiResult.Failure.ApiRespFailure)?.errorCode
                }
            }
            // A null response is taken as failure.
            if (resp != null) {
                payManager.payStatue.value = PayStatue.PAY_HOURLY_YES
                UserManager.getUserAction()?.updateUserInfo()
            } else {
                payManager.payStatue.value = PayStatue.PAY_HOURLY_NO
                payHourlyL.value = errorCode
            }
        }
    }

    companion object {
        private const val TAG = "NewCvmModel"
        /**
         * Hourly packages use charge type 3; both the tab filter and the wrap builder test against
         * it.
         */
        private const val CHARGE_TYPE_HOURLY = 3
        private const val CODE_BEAN_NOT_ENOUGH = 1015
        private const val PERMISSION_GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS"

        /**
         * 云机编号显示为 11 位，不足补 0，例如 12345 → 00000012345；0 及以下没有编号。
         */
        fun convertTo11Digits(equipmentId: Int): String? =
            if (equipmentId <= 0) null else String.format("%011d", equipmentId)
    }
}
