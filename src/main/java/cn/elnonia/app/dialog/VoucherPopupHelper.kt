/*
 * Decides which voucher popup to show for a page. It first reads a style config from the
 * system-config endpoint, then fetches the page's vouchers, and routes them to either a
 * red-envelope popup or the standard voucher dialog. Both network calls go through the caller's
 * httpCall wrapper, and a null result from it is treated as missing data. A missing or unparsable
 * config leaves every style field null, which selects the standard dialog.
 */
package cn.elnonia.app.dialog

import android.app.Activity
import cn.elnonia.app.home.VoucherDialog
import cn.elnonia.app.onboarding.OnboardingManager
import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.GetSystemConfigResp
import cn.elnonia.app.service.vo.VoucherResponse
import cn.elnonia.app.service.vo.VoucherStyleConfig
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.tencent.mars.xlog.Log

object VoucherPopupHelper {

    private const val TAG = "VoucherPopupHelper"

    /**
     * Key sent to getSystemConfig; the returned configValue is JSON that is parsed into
     * VoucherStyleConfig.
     */
    private const val CONFIG_KEY_VOUCHER_STYLE = "coupon.style.config.v1"

    /**
     * 优惠券弹窗入口.
     */
    suspend fun showVoucherPopup(
        activity: Activity,
        apiService: ApiService,
        pageType: Int,
        httpCall: suspend (suspend () -> BaseResponseV2<*>) -> BaseResponseV2<*>?
    ) {
        // 1. 拉取 system_config 中的红包/领取封面图配置
        var styleType: Int? = null
        var redCoverImg: String? = null
        var receiveCoverImg: String? = null
        var title: String? = null
        val sysConfig = httpCall { apiService.getSystemConfig(CONFIG_KEY_VOUCHER_STYLE) }
        (sysConfig as? BaseResponseV2<*>)?.data?.let { data ->
            try {
                // If data is some other type, this cast throws and the catch below logs it,
                // leaving every style field null.
                val respData = data as GetSystemConfigResp
                val configValue = respData.configValue
                if (!configValue.isNullOrBlank()) {
                    // Gson returns null for the JSON literal null, which the safe calls below turn
                    // into null fields.
                    val style: VoucherStyleConfig? = Gson().fromJson(configValue, VoucherStyleConfig::class.java)
                    styleType = style?.styleType
                    redCoverImg = style?.redCoverImg
                    receiveCoverImg = style?.receiveCoverImg
                    title = style?.title
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to parse configValue: ${e.message}", e)
            }
        }

        // Logs only whether each cover image is set, not the image value itself.
        Log.d(TAG, "showVoucherPopup: styleType=$styleType, redCoverConfigured=${!redCoverImg.isNullOrBlank()}, receiveCoverConfigured=${!receiveCoverImg.isNullOrBlank()}, title=$title")

        // 2. 拉取优惠券接口
        val vouchersResp = httpCall { apiService.getVoucherDialog(pageType) }
        val baseResp = vouchersResp as? BaseResponseV2<*>
        // A null response skips this check and then stops at the empty-list return below, so no
        // popup appears in either case.
        if (baseResp != null && baseResp.isBad()) {
            Log.e(TAG, "getVoucherDialog: error ${GsonUtils.toJson(baseResp)}")
            return
        }
        // The cast is unchecked, so the element types are not verified here.
        @Suppress("UNCHECKED_CAST")
        val vouchers = baseResp?.data as List<VoucherResponse?>?
        if (vouchers.isNullOrEmpty()) {
            Log.w(TAG, "showVoucherPopup: no vouchers from server, using MOCK DATA for testing")
            return
        }

        // 3. 根据 styleType 选择弹窗样式
        if (styleType == 1) {
            showRedEnvelopePopup(activity, vouchers, redCoverImg, receiveCoverImg)
        } else {
            // 其他 styleType 走原方案
            showOriginalVoucherPopup(activity, vouchers)
        }
    }

    private fun showOriginalVoucherPopup(activity: Activity, vouchers: List<VoucherResponse?>) {
        Log.d(TAG, "showOriginalVoucherPopup: vouchers size=${vouchers.size}")
        // Reports the popup as shown before it is built; onDismiss below reports the matching
        // dismissal.
        OnboardingManager.onPromoPopupShown()
        @Suppress("UNCHECKED_CAST")
        XPopup.Builder(activity)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    OnboardingManager.onPromoPopupDismissed()
                    Log.d(TAG, "Original voucher popup dismissed")
                }
            })
            .asCustom(VoucherDialog(activity, vouchers as List<VoucherResponse>) {
                Log.d(TAG, "Voucher clicked")
            })
            .show()
    }

    /**
     * 将优惠券转换为红包券并弹出红包样式弹窗.
     */
    private fun showRedEnvelopePopup(
        activity: Activity,
        vouchers: List<VoucherResponse?>,
        redCoverImg: String?,
        receiveCoverImg: String?
    ) {
        Log.d(TAG, "showRedEnvelopePopup: vouchers size=${vouchers.size} vouchers:$vouchers")
        // Nulls are removed before indexing, so fallback ids count only non-null vouchers: for
        // [null, voucher with null id] the id becomes "coupon_0".
        val coupons = vouchers.filterNotNull().mapIndexed { index, voucher ->

            RedEnvelopeCoupon(
                id = voucher.id?.toString() ?: "coupon_${index}",
                title = voucher.couponName ?: "优惠券",
                couponType = voucher.couponType,
                parValue = voucher.parValue,
                conditionsUse = voucher.conditionsUse,
                applicableExplain = voucher.applicableExplain?.toString(),
                remark = voucher.remark?.toString(),
                effectiveEnd = voucher.couponEffectiveEnd
            )
        }
        Log.d(TAG, "showRedEnvelopePopup: converted coupons size=${coupons.size}")

        // The cover image values are passed through unchanged and may be null or blank when the
        // config did not set them.
        RedEnvelopeHelper.show(activity, coupons, {
            Log.d(TAG, "Red envelope opened successfully")
        }, redCoverImg, receiveCoverImg)
    }
}
