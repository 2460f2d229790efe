package cn.elnonia.app.create.cvm.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.GameNewAdapter
import cn.elnonia.app.create.adapter.GoodMonthAdapter
import cn.elnonia.app.create.adapter.GoodTimeAdapter
import cn.elnonia.app.create.adapter.GoodTimeStripAdapter
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.adapter.TimeDiscountAdapter
import cn.elnonia.app.create.adapter.create.GoodConfigAdapter
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.create.cvm.IconAdapter
import cn.elnonia.app.create.cvm.NewCvmModel
import cn.elnonia.app.databinding.LayoutComboFragmentBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.pay.PayManager
import cn.elnonia.app.pay.PayType
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.PaymentPageCouponListResp
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.visible
import com.tencent.mars.xlog.Log
import com.galtator.utils.ClickableSpan
import com.galtator.utils.gone
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.utils.AppContext
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Callers set isMonth before setUp runs, since setUp reads it once for the log line and the
 * page-view report.
 */
class ComboFragment : BaseCompatFragment<LayoutComboFragmentBinding>(), IEventMessageReceiver {
    private var couponListResp: PaymentPageCouponListResp? = null
    private var customConfigs: List<Config>? = null
    private var fetchGoodJob: Job? = null
    private var indexPosition = 0
    private var isCustomGridExpanded = false
    private var isCustomMode = false
    private var isWechatPayEnabled = false
    private var mDefaultGoodMonthId: Int? = null
    private var mLastConfigId: Int? = null
    private var mMaxBuyCountJob: Job? = null

    private val mViewModel: NewCvmModel by viewModels()

    private var mNonCustomizedJob: Job? = null

    /**
     * With no arguments this stays 0. setUp sets it to -1 when arguments exist but lack the key,
     * so 0 and -1 mean different "no default" cases.
     */
    private var mDefaultConfigId: Int? = 0
    private var mDefaultGoodTimeId: Int? = 0

    private val mCurrState = CvmStateHolder()
    private var mPayType = PayType.ALIPAY
    /**
     * Lazy because requireActivity throws IllegalStateException when the fragment is not attached.
     * First access must happen while attached.
     */
    private val mPayManager by lazy { PayManager(requireActivity()) }
    private var mCount = 1
    private val enablePaymentCoupons = true

    private val goodMonthAdapter by lazy { GoodMonthAdapter() }
    private val timeDiscountAdapter by lazy { TimeDiscountAdapter() }

    private val goodConfigAdapter by lazy {
        GoodConfigAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val model = getItemOrNull(position)
                model ?: return@setOnItemClickListener
                updateSelectIndex(position)
                // A manual pick clears mLastConfigId, so a remembered config no longer applies
                // after the user chooses.
                mLastConfigId = null
                handleMultiAndroidVersionDisplay(model)
            }
        }
    }
    private val multiAndroidVersionAdapter by lazy {
        GoodConfigAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val model = getItemOrNull(position) ?: return@setOnItemClickListener
                updateSelectIndex(position)
                mLastConfigId = null
                // Runs in lifecycleScope, so the selection work is cancelled when the fragment's
                // lifecycle is destroyed.
                lifecycleScope.launch {
                    handleMultiAndroidVersionSelection(model)
                }
            }
        }
    }

    private val goodTimeAdapter by lazy {
        GoodTimeStripAdapter().apply {
            setDiffCallback(GoodTimeAdapter.GoodTimeDiffCallback())
            setOnItemClickListener { adapter, view, position ->
                updateSelectIndex(position)
                mCurrState.currGoodTimeWrap = getItemOrNull(position)
            }
        }
    }

    private val parameterAdapter by lazy {
        IconAdapter(R.layout.item_cvm_small_image).apply {
            setDiffCallback(IconAdapter.IconDiffCallback())
        }
    }

    private val customGridDefaultCount = 10
    private var currentCustomPackageWraps: List<GoodTimeWrap> = mutableListOf()

    private val moreGameAdapter by lazy {
        GameNewAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val model = adapter.getItem(position) as? Config ?: return@setOnItemClickListener
                // With the custom grid expanded, a tap opens the purchase detail popup instead of
                // selecting the config.
                if (isCustomGridExpanded == true) {
                    showCustomPurchaseDetailPopup(model)
                } else {
                    selectCustomConfig(model)
                }
            }
        }
    }

    // Receives the WeChat pay completion event on the main thread
    private val mSub =
        GlobalEventBus.getInstance().getSubscriberMain(this)
            .addAction("WX_PAY_FINISH").register()
    var isMonth = true

    private val protocolText by lazy {
        val text1 = ResUtil.getString(R.string.vmos_vip)
        val text2 = ResUtil.getString(R.string.vmos_vip_purchase_agreement)
        val spanStr = text1
        // text2 must occur inside text1. If it does not, indexOf returns -1 and setSpan throws for
        // a negative start.
        val start = spanStr.indexOf(text2)
        val ss = SpannableString.valueOf(spanStr)
        ss.setSpan(ClickableSpan(ResUtil.getColor(R.color.b1_color), false) {
            WebViewActivity.startWebViewActivity(
                AppContext.getContext(),
                StringUtils.getString(R.string.vmos_purchase_agreement),
                "https://h.vendor.example/agreement/index.html?code=VIP_PURCHASE_AGREEMENT"
            )
        }, start, start + text2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ss
    }
    val preorderText by lazy {
        val text1 = StringUtils.getString(R.string.preorder_agreement_1)
        val text2 = StringUtils.getString(R.string.preorder_agreement_2)
        val spanStr = text1
        // Same rule: preorder_agreement_2 must be a substring of preorder_agreement_1.
        val start = spanStr.indexOf(text2)
        val ss = SpannableString.valueOf(spanStr)
        ss.setSpan(ClickableSpan(ResUtil.getColor(R.color.b1_color), false) {
            showPreorderDialog()
        }, start, start + text2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ss
    }

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?) = LayoutComboFragmentBinding.inflate(inflater, container, false)

    override fun setUp(savedInstanceState: Bundle?) {
        Log.i(TAG, "setUp: initializing ComboFragment, isMonth=$isMonth")
        Reporter.fire(REvent.PV_BUY(if (isMonth) "month" else "timing"))

        // Bundle.getInt returns 0 for an absent key, so a missing month or time id becomes 0, not
        // null.
        arguments?.apply {
            mDefaultGoodMonthId = getInt("key_cloud_good_month_id")
            mDefaultConfigId = getInt("key_cloud_config_id", -1)
            mDefaultGoodTimeId = getInt("key_cloud_good_time_id")
            // A missing group id becomes 0L.
            mCurrState.rememberGroupId = getLong("KEY_CLOUD_GROUP_ID", 0L)
            Log.d(TAG, "setUp: goodMonthId=$mDefaultGoodMonthId, configId=$mDefaultConfigId, goodTimeId=$mDefaultGoodTimeId, groupId=${mCurrState.rememberGroupId}")
        }

        lifecycleScope.launch {
            // The coroutine may start after the fragment is detached. In that case the goods list
            // is not fetched.
            if (!isAdded) return@launch
            Log.d(TAG, "setUp: fetching goods list")
            mViewModel.fetchGoodsList()
        }

        // The callback is installed before the adapters are wired, so the adapters' clicks that
        // assign currGoodTimeWrap can already reach it.
        mCurrState.onGoodTimeWrapChanged = {
            setUpPayUi()

            if (!mCurrState.currGoodTimeWrap?.goodTime?.timeExtendList.isNullOrEmpty()) {
                mBinding.rlTimeDiscount.visible()
                timeDiscountAdapter.setGoodTime(mCurrState.currGoodTimeWrap?.goodTime)
                timeDiscountAdapter.setList(mCurrState.currGoodTimeWrap?.goodTime?.timeExtendList)
            } else {
                mBinding.rlTimeDiscount.gone()
            }
        }

        setGoodMonthAdapter()
        setGoodConfigAdapter()
        setMultiAndroidVersionAdapter()
        setGoodTimeAdapter()
        setParameterAdapter()
        setGameAdapter()
        setTimeDiscountAdapter()

        initGroupSelectionUi()
        setMoreGameAdapter()
        observeCustomModeData()
    }

    companion object {
        private const val TAG = "ComboFragment"
    }
}
