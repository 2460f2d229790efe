/*
 * Runs the cloud-VM purchase screen as two fragments in a pager the user cannot swipe. Page 0
 * (ComboFragment) serves both the monthly and the timed tab, and page 1 serves the custom-made
 * good. start() packs the optional ids into the intent, and setUp hands the extras to both
 * fragments, wires the tab listeners, then picks the opening tab by simulating a click. When no
 * charge type is passed, setUp falls back to the type saved by earlier tab clicks. After setup a
 * coroutine shows the voucher popup, then the expiring-coupon dialog, and back presses may be
 * caught by a retain dialog built from the view model's retainInfo.
 */
package cn.elnonia.app.create.cvm

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.adapter.ViewPager2Adapter
import cn.elnonia.app.create.cvm.fragment.ComboFragment
import cn.elnonia.app.create.cvm.fragment.CustomMadeFragmentNew
import cn.elnonia.app.databinding.ActivityNewCvmBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.dialog.ExpiringSoonCouponDialog
import cn.elnonia.app.dialog.VoucherPopupHelper
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CloudGood
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.invisible
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrInvisible
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.tencent.mars.xlog.Log
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import pers.pslilysm.sdk_library.util.ScreenUtil

class CvmActivity : BaseCompatActivity<ActivityNewCvmBinding>() {

    private lateinit var comboFragment: ComboFragment
    private lateinit var customMadeFragment: CustomMadeFragmentNew
    private val mViewModel: NewCvmModel by viewModels()
    /**
     * Overwritten in setUp with the intent extra, or -1 when absent, so -1 means "not passed" in
     * the tab choice below.
     */
    private var mChargeType: Int? = 0
    companion object {
        const val KEY_CLOUD_GOOD_MONTH_ID = "key_cloud_good_month_id"
        const val KEY_CLOUD_CONFIG_ID = "key_cloud_config_id"
        const val KEY_CLOUD_GOOD_TIME_ID = "key_cloud_good_time_id"
        const val KEY_CLOUD_GROUP_ID = "KEY_CLOUD_GROUP_ID"
        const val KEY_CLOUD_GOOD_CHARGE_TYPE = "key_cloud_good_charge_type"
        const val KEY_CREATE_TAB_JUMP = "key_create_tab_jump"
        private const val TAG = "CvmActivity"
        /**
         * Used both as the goodMonthId extra that forces the custom-made selection and as the id
         * handed to the fragments' selectGoodMonthById.
         */
        const val CUSTOM_MADE_GOOD_ID = 112

        /**
         * 判断一个商品是否为定制版：goodId 为 112，或名称（去空格后）为「定制版」。
         */
        fun isCustomMadeGood(good: CloudGood?): Boolean {
            // A null good gives false, because both null-safe chains compare null against a
            // non-null value.
            return good?.goodId == CUSTOM_MADE_GOOD_ID || good?.goodName?.trim() == "定制版"
        }

        /**
         * Global mutable flag; onDestroy resets it to false.
         */
        var IS_FROM_ACTIVITY = false
        fun start(
            context: Context,
            goodMonthId: Int? = null,
            goodConfigId: Int? = null,
            goodTimeId: Int? = null,
            rememberGroupId: Long? = null,
            chargeType: Int? = null,
        ) {
            // Only non-null arguments become extras, so the receiver's getIntExtra default of -1
            // applies to the omitted ones; rememberGroupId is stored as a Long extra.
            val intent = Intent(context, CvmActivity::class.java).apply {
                goodMonthId?.let {
                    putExtra(KEY_CLOUD_GOOD_MONTH_ID, it)
                }
                goodConfigId?.let {
                    putExtra(KEY_CLOUD_CONFIG_ID, it)
                }
                goodTimeId?.let {
                    putExtra(KEY_CLOUD_GOOD_TIME_ID, it)
                }
                rememberGroupId?.let {
                    putExtra(KEY_CLOUD_GROUP_ID, it)
                }
                chargeType?.let {
                    putExtra(KEY_CLOUD_GOOD_CHARGE_TYPE, it)
                }
            }
            context.startActivity(intent)
            // Fired after startActivity; a null goodConfigId is reported as the string "null".
            Reporter.fire(
                REvent.ON_JUMP_CREATE_VM(
                    toPage = "CvmActivity",
                    configId = goodConfigId.toString(),
                )
            )
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityNewCvmBinding {
        return ActivityNewCvmBinding.inflate(inflater)
    }

    override fun onBeforeCreate() {
        // Lets content draw behind the system bars so the transparent status bar shows the page
        // underneath.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        ScreenUtil.setSystemUiFlag(window, true, false, false, false)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        Log.i(TAG, "setUp: chargeType=${intent.getIntExtra(KEY_CLOUD_GOOD_CHARGE_TYPE, -1)}")
        // Example: start(context) with no chargeType stores -1 here, which later defers to the
        // saved charge type.
        mChargeType = intent.getIntExtra(KEY_CLOUD_GOOD_CHARGE_TYPE, -1)
        mBinding.viewPager.clipToPadding = false
        mViewModel.fetchRetainInfo()
        // 初始化Fragment
        comboFragment = ComboFragment().apply {
            // Both fragments get the full extras and read the ids they need themselves.
            arguments = intent.extras
        }
        customMadeFragment = CustomMadeFragmentNew().apply {
            arguments = intent.extras
        }
        val fragments = listOf(comboFragment, customMadeFragment)

        // 设置适配器
        val adapter = ViewPager2Adapter(fragmentActivity = this, mFragments = fragments)
        // List order fixes the page indices: 0 is comboFragment and 1 is customMadeFragment, which
        // every setCurrentItem call assumes.
        mBinding.viewPager.adapter = adapter


        // 禁用手势滑动
        mBinding.viewPager.isUserInputEnabled = false
        val goodMonthId = intent.getIntExtra(KEY_CLOUD_GOOD_MONTH_ID, -1)
        val configId = intent.getIntExtra(KEY_CLOUD_CONFIG_ID, -1)
        val timeId = intent.getIntExtra(KEY_CLOUD_GOOD_TIME_ID, -1)
        Log.e(
            TAG,
            "setUp: goodId=$goodMonthId, configId=$configId, timeId=$timeId, chargeType=${mChargeType}"
        )
        // Must run before the tab choice below, since performClick only has an effect once the
        // listeners exist.
        onClick()

        // 根据入口参数决定默认Tab：
        // - goodMonthId 为定制版 → 月租 Tab 并选中定制版商品
        // - chargeType=2 → 时长 Tab
        // - chargeType=1 → 月租 Tab
        // - 其它 → 按传入或上次保存的计费类型
        when {
            // Example: start(ctx, goodMonthId = 112) opens the monthly page, and the selection of
            // good 112 is posted to run in a later main-thread message, after the click handler
            // has finished.
            goodMonthId == CUSTOM_MADE_GOOD_ID -> {
                mBinding.layoutMonthly.performClick()
                mBinding.root.post {
                    comboFragment.selectGoodMonthById(CUSTOM_MADE_GOOD_ID, isMonth = true)
                }
            }
            mChargeType == 2 -> {
                mBinding.tvTimed.performClick()
            }
            mChargeType == 1 -> {
                mBinding.layoutMonthly.performClick()
            }
            else -> {
                // takeIf rejects the -1 sentinel so the saved value is used, while any passed
                // value ≥ 0 wins. Example: no extra plus a saved 2 opens the timed tab, and a
                // passed 0 or 3 lands in the else branch.
                val lastCharge = mChargeType?.takeIf { it >= 0 } ?: VMOSMMKV.Default.lastCreateChargeType
                when (lastCharge) {
                    // A saved 1 is written by the custom-made tab's handler; here it opens the
                    // monthly page and asks ComboFragment for good 112.
                    1 -> {
                        // 上次选了定制版 → 月租 Tab 并选中定制版商品
                        mBinding.layoutMonthly.performClick()
                        mBinding.root.post {
                            comboFragment.selectGoodMonthById(CUSTOM_MADE_GOOD_ID, isMonth = true)
                        }
                    }
                    2 -> {
                        // 上次选了时长类 → 切到时长 Tab
                        mBinding.tvTimed.performClick()
                    }
                    else -> {
                        // 上次选月租（或首次进入）→ 月租 Tab
                        mBinding.layoutMonthly.performClick()
                    }
                }
            }
        }

        // 顯示代金券彈窗
        lifecycleScope.launch {
            // Runs in order: the coupon check starts only after showVoucherPopup returns, and both
            // stop if the lifecycle scope is cancelled.
            showVoucherPopup()
            checkExpiringSoonCoupons()
        }
    }

    private suspend fun showVoucherPopup() {
        // Shows the voucher popup for pageType 1, passing a lambda that runs each request through
        // httpCall2 with its response typed as BaseResponseV2<Any?>.
        VoucherPopupHelper.showVoucherPopup(
            activity = this,
            apiService = ServiceManager.retrofit,
            pageType = 1,
            httpCall = { call ->
                @Suppress("UNCHECKED_CAST")
                httpCall2(false) { call() as BaseResponseV2<Any?> }
            }
        )
    }

    private fun onClick() {
        // Each tab handler restyles all three headers (the selected one at 16sp in the dark
        // colour, the others at 14sp in grey), persists its charge type (0 monthly, 1 custom, 2
        // timed), then moves the pager without animation.
        mBinding.layoutMonthly.setOnClickListener {
            Log.e(TAG, "onClick: layoutMonthly")
            mBinding.ivMonthlyLine.visible()
            mBinding.ivCustomMadeLine.invisible()
            mBinding.tvMonthly.setTextColor(Color.parseColor("#2D3240"))
            mBinding.tvMonthly.textSize = 16f
            mBinding.tvCustomMade.setTextColor(Color.parseColor("#596380"))
            mBinding.tvCustomMade.textSize = 14f
            mBinding.tvTimed.isSelected = false
            VMOSMMKV.Default.lastCreateChargeType = 0
            mBinding.viewPager.setCurrentItem(0, false)
            // Monthly and timed share page 0, and the isMonth flag tells ComboFragment which set
            // of goods to show.
            comboFragment.updateData(isMonth = true)
        }

        mBinding.layoutCustomMade.setOnClickListener {
            Log.e(TAG, "onClick: layoutCustomMade")
            mBinding.ivMonthlyLine.invisible()
            mBinding.ivCustomMadeLine.visible()
            mBinding.tvTimed.isSelected = false
            mBinding.tvCustomMade.setTextColor(Color.parseColor("#2D3240"))
            mBinding.tvCustomMade.textSize = 16f
            mBinding.tvMonthly.setTextColor(Color.parseColor("#596380"))
            mBinding.tvMonthly.textSize = 14f
            VMOSMMKV.Default.lastCreateChargeType = 1
            // Page 1 is loaded without calling any fragment method; only the page-view event is
            // fired.
            mBinding.viewPager.setCurrentItem(1, false)
            // 上报进入定制版页面
            Reporter.fire(REvent.PV_BUY("custom"))
        }

        // Timed has no underline of its own and is marked by tvTimed.isSelected, which the other
        // two handlers clear.
        mBinding.tvTimed.setOnClickListener {
            Log.e(TAG, "onClick: tvTimed")
            mBinding.ivMonthlyLine.invisible()
            mBinding.ivCustomMadeLine.invisible()
            mBinding.tvMonthly.setTextColor(Color.parseColor("#596380"))
            mBinding.tvMonthly.textSize = 14f
            mBinding.tvCustomMade.setTextColor(Color.parseColor("#596380"))
            mBinding.tvCustomMade.textSize = 14f
            VMOSMMKV.Default.lastCreateChargeType = 2
            mBinding.viewPager.setCurrentItem(0, false)
            // Only this handler changes titleView; the other tabs leave it as it is.
            mBinding.titleView.visibleOrInvisible(true)
            comboFragment.updateData(isMonth = false)
            mBinding.tvTimed.isSelected = true
        }

        mBinding.ivBack.click {
            onBackPressed()
        }

        mBinding.ivTopBack.click {
            onBackPressed()
        }
    }

    /**
     * 切换到定制版 Tab，并让 CustomMadeFragmentNew 选中定制版商品。
     */
    fun switchToCustomMadeFromModelSelector() {
        // performClick runs the custom-made handler at once, switching the page and firing its
        // event before the good is selected.
        mBinding.layoutCustomMade.performClick()
        customMadeFragment.selectGoodMonthById(CUSTOM_MADE_GOOD_ID)
    }

    /**
     * 切换到「月租」Tab，并让 ComboFragment 选中对应的月租产品。
     */
    fun switchToMonthlyFromModelSelector(goodId: Int) {
        // The monthly handler first reloads ComboFragment in monthly mode, then the requested good
        // is selected.
        mBinding.layoutMonthly.performClick()
        comboFragment.selectGoodMonthById(goodId, isMonth = true)
    }

    override fun onBackPressed() {
        // The retain dialog appears only when retainInfo is loaded, popupText is not blank and the
        // common config flag equals 1. A null config gives null, which is not 1, so the default
        // back action runs.
        mViewModel.retainInfo?.let { info ->
            if (info.popupText.isNullOrBlank() || VmosHelper.getCommonConfig()?.userBuyPageBackFlag != 1) {
                super.onBackPressed()
                return
            }
            DialogPacks.showConfirm(
                context = this,
                content = info.popupText,
                cancel = info.leftButtonText,
                confirm = info.rightButtonText,
            ) {
                // Cancel leaves the page with finish(), while confirm below only dismisses the
                // dialog and keeps the user here.
                binding.dialogCancel.click {
                    dismiss()
                    Reporter.fire(
                        REvent.ON_CLICK_CREATE_GOOD_RETAIN(
                            info.popupType.toString(), "cancel"
                        )
                    )
                    finish()
                }
                binding.dialogConfirm.click {
                    Reporter.fire(
                        REvent.ON_CLICK_CREATE_GOOD_RETAIN(
                            info.popupType.toString(), "ok"
                        )
                    )
                    dismiss()
                }
            }
            // The "show" event is reported right after the dialog is requested, separately from
            // the button events.
            Reporter.fire(REvent.ON_CLICK_CREATE_GOOD_RETAIN(info.popupType.toString(), "show"))
        } ?: run {
            super.onBackPressed()
        }
    }

    /**
     * 检查即将过期的优惠券
     */
    private suspend fun checkExpiringSoonCoupons() {
        val v = httpCall2(false) {
            getExpiringSoonCouponIds()
        }
        // A failed request leaves the stored set of shown ids untouched.
        if (v.isBad()) {
            Log.d(TAG, "checkExpiringSoonCoupons: request failed")
            return
        }

        val ids = v.data
        if (ids.isNullOrEmpty()) {
            Log.d(TAG, "checkExpiringSoonCoupons: no expiring coupons, clear local cache")
            // Clearing the set when the server lists no coupons lets the same ids trigger the
            // dialog again if they come back later.
            VMOSMMKV.default_().remove("shown_expiring_coupon_ids")
            return
        }

        // 显示弹窗
        showExpiringSoonCouponsDialog(ids)
    }

    /**
     * 显示即将过期优惠券弹窗（只提示未显示过的优惠券）
     */
    private suspend fun showExpiringSoonCouponsDialog(
        newCouponIds: List<String>
    ) {
        // 已经显示过的优惠券ID集合
        val shownCouponIds = VMOSMMKV.default_()
            .decodeStringSet("shown_expiring_coupon_ids", mutableSetOf())
            ?: mutableSetOf()

        // 过滤出新的优惠券ID（未显示过的）
        val unshownCouponIds = newCouponIds.filter { it !in shownCouponIds }

        // Example: the server returns [a, b, c] and the stored set is {a}, so unshown is [b, c]
        // and the dialog shows a count of 2.
        if (unshownCouponIds.isEmpty()) {
            Log.d(TAG, "showExpiringSoonCouponsDialog: all expiring coupons already shown")
            return
        }

        Log.i(
            TAG,
            "showExpiringSoonCouponsDialog: found ${unshownCouponIds.size} new expiring coupons"
        )

        // Suspends until the popup is dismissed by any means, including back or an outside touch,
        // since only onDismiss resumes the coroutine.
        suspendCoroutine { continuation ->
            val dialog = ExpiringSoonCouponDialog(this@CvmActivity, unshownCouponIds.size)
            XPopup.Builder(this@CvmActivity)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        // 将新的优惠券ID合并到已显示集合中并保存
                        val updatedShownIds = shownCouponIds.toMutableSet()
                        updatedShownIds.addAll(unshownCouponIds)
                        VMOSMMKV.default_().encode(
                            "shown_expiring_coupon_ids",
                            updatedShownIds
                        )
                        continuation.resume(Unit)
                    }
                })
                .asCustom(dialog)
                .show()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy")
        // Resets the shared companion flag when this screen is destroyed.
        IS_FROM_ACTIVITY = false
    }
}
