/*
 * Runs the purchase page for cloud machines: a row of goods tabs, a list of configs for the
 * selected good, a list of time packages for the chosen config, and a pay panel that changes with
 * the package kind. Data moves one way. fetchGoodsList fills goodsL. The selected tab calls
 * loadConfigs. configListLiveData picks a config and hands it to filterGoodTimes. Each
 * configLiveData emission rebuilds the package list and stores the chosen package in mCurrState.
 * Tabs that CvmActivity.isCustomMadeGood accepts switch to a custom mode, which has its own config
 * grid fed by cloudGoodListCustomLiveData and shares the same state holder and package list. A
 * purchase passes verifyStatus and the agreement check, then becomes a direct payment, a preorder
 * or an hourly bean payment; results come back through payStatue and payHourlyL. Default ids from
 * the arguments are each used once, on the first matching data, and then cleared.
 */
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.create.adapter.AutoLayoutManager
import cn.elnonia.app.create.adapter.CenterLayoutManager
import cn.elnonia.app.create.cvm.PurchaseGroupSelectActivity
import cn.elnonia.app.service.vo.CloudGood
import com.lxj.androidktx.core.click
import android.content.Context
import android.view.View
import cn.elnonia.app.create.adapter.ImageData
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.create.cvm.CvmTypeThemeFactory
import com.britenia.baseview.MessageAlertDialog
import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.isPauseBuy
import cn.elnonia.app.service.vo.isSellOut
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.enableAll
import cn.elnonia.app.create.UsableCouponPopup
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.mine.MyBeansActivity
import cn.elnonia.app.service.vo.CouponItem
import com.lxj.xpopup.XPopup
import android.text.method.LinkMovementMethod
import com.blankj.utilcode.util.ColorUtils
import com.lxj.androidktx.core.visibleOrGone
import com.galtator.user.UserManager
import com.galtator.utils.ex.onPauseBuy
import com.galtator.utils.ex.onPreorder
import com.galtator.utils.ex.toCloudVMOSBigDecimal
import com.britenia.ability.utils.ViewUtils
import java.math.BigDecimal
import java.math.RoundingMode
import android.text.Spannable
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import cn.elnonia.app.create.cvm.ComboPurchaseDetailPopup
import com.britenia.baseview.LinearSpaceItemDecoration
import cn.elnonia.app.create.preorder.PreorderConfirmView
import com.galtator.utils.ex.setFirstExecutionPreorder
import cn.elnonia.app.create.request.CreatePreorderRequest
import cn.elnonia.app.pay.PrepayInfoData
import cn.elnonia.app.service.vo.GoodTime
import com.blankj.utilcode.util.ThrowableUtils
import com.galtator.utils.ex.isFirstExecutionPreorder
import android.content.Intent
import androidx.lifecycle.Observer
import cn.elnonia.app.MainActivity
import cn.elnonia.app.create.preorder.PreorderListActivity
import cn.elnonia.app.dialog.AgreementConfirmDialog
import cn.elnonia.app.helper.message.receiver.WxMessageReceiver
import cn.elnonia.app.pay.PayStatue
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.Subscriber
import java.util.ArrayList
import cn.elnonia.app.create.cvm.CommonPopup
import cn.elnonia.app.create.cvm.queryCVMListResp
import cn.elnonia.app.create.cvm.verifyStatusResp
import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.PaymentPageCouponListReq

/**
 * 套餐 Fragment
 *
 * 通过不同的 CvmTypeTheme 动态切换 UI 风格，主布局为 layout_combo_fragment，定制模式也在该布局内显示。
 *
 * Callers set isMonth before setUp runs, since setUp reads it once for the log line and the
 * page-view report.
 */
class ComboFragment : BaseCompatFragment<LayoutComboFragmentBinding>(), IEventMessageReceiver {
    // 优惠券简要信息
    private var couponListResp: PaymentPageCouponListResp? = null
    /**
     * Recommended configs for custom mode, taken from cloudGoodListCustomLiveData. This holds the
     * full list even when the collapsed grid shows only the first customGridDefaultCount entries.
     */
    private var customConfigs: MutableList<Config>? = null
    /**
     * The coroutine running loadConfigs for the current tab. onGoodsTabChanged cancels it before
     * it launches a new one, so only the most recent tab's load keeps running.
     */
    private var fetchGoodJob: Job? = null
    /**
     * The tab position the last smooth scroll started from. It is passed as the start position to
     * CenterLayoutManager and then moved to the tapped position.
     */
    private var indexPosition = 0
    /**
     * True while the custom grid lists every config. In that state a grid tap opens the detail
     * popup instead of selecting the config, updateModeLayout hides the confirm area, and
     * syncCreateFooter copies the confirm button text.
     */
    private var isCustomGridExpanded = false
    /**
     * True while a custom-made good is the selected month tab. The mode switches, the summary
     * title and the footer label all read this flag.
     */
    private var isCustomMode = false
    /**
     * Starts false and is set asynchronously in setupOther, so the WeChat row stays hidden in
     * updateMonthlyUI until that check returns true.
     */
    private var isWechatPayEnabled = false
    // 月商品未选中，先选中指定 id
    private var mDefaultGoodMonthId: Int? = null
    // 上次已刷新的配置 id
    private var mLastConfigId: Int? = null
    /**
     * The first-purchase limit request. It is cancelled before a new one starts, so an older
     * package's limit cannot overwrite the editor after the package changes.
     */
    private var mMaxBuyCountJob: Job? = null
    // 支付状态监听只注册一次
    private var isPayStatueObserved = false

    /**
     * The view model is scoped to this fragment, so goodsL, configListLiveData, configLiveData and
     * the custom list live only as long as the fragment does.
     */
    private val mViewModel: NewCvmModel by viewModels()

    /**
     * The setup coroutine for the current package. nonCustomized cancels it first, so a slow
     * max-count request for an older package cannot finish setup after a newer package is chosen.
     */
    private var mNonCustomizedJob: Job? = null

    /**
     * With no arguments this stays 0. setUp sets it to -1 when arguments exist but lack the key,
     * so 0 and -1 mean different "no default" cases.
     */
    // 配置未加载，先选中指定 id
    private var mDefaultConfigId: Int? = 0
    // 选中指定的开机时长 id
    private var mDefaultGoodTimeId: Int? = 0

    // 下单层状态
    internal val mCurrState = CvmStateHolder()
    /**
     * The current payment channel, read by doAddPay and doPreorderPay. setupOther resets it to
     * ALIPAY by clicking the Alipay row, and it falls back to ALIPAY when the WeChat check comes
     * back disabled.
     */
    private var mPayType = PayType.ALIPAY
    /**
     * The pay manager is lazy because requireActivity throws before the fragment is attached. Its
     * first use must come after attach.
     */
    private val mPayManager by lazy { PayManager(requireActivity()) }
    /**
     * The number of machines or months to buy. The editor listener sets it, and text that does not
     * parse as a number gives 0, which performBuy rejects with a toast.
     */
    internal var mCount = 1
    // 是否启用-支付环节-优惠券功能，（总开关）---不启用
    private val enablePaymentCoupons = false

    private val goodMonthAdapter by lazy { GoodMonthAdapter() }
    private val timeDiscountAdapter by lazy { TimeDiscountAdapter() }

    /**
     * Config chips for the selected good. A tap selects the chip and clears mLastConfigId so the
     * next configLiveData emission is applied even if it carries the same id. It then decides
     * between the version row and a direct package filter.
     */
    private val goodConfigAdapter by lazy {
        GoodConfigAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val model = getItemOrNull(position)
                model ?: return@setOnItemClickListener
                updateSelectIndex(position)
                mLastConfigId = null
                handleMultiAndroidVersionDisplay(model)
            }
        }
    }
    /**
     * Uses the same adapter type, but lists the Android version configs of the selected config.
     * Picking one re-filters packages with that version config and makes it the current config.
     */
    private val multiAndroidVersionAdapter by lazy {
        GoodConfigAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val model = getItemOrNull(position) ?: return@setOnItemClickListener
                updateSelectIndex(position)
                mLastConfigId = null
                lifecycleScope.launch {
                    handleMultiAndroidVersionSelection(model)
                }
            }
        }
    }

    /**
     * The package list. A tap moves the highlight and stores the package in mCurrState. setUp
     * installs onGoodTimeWrapChanged on that holder to rebuild the pay panel and the discount
     * strip for the stored package.
     */
    private val goodTimeAdapter by lazy {
        GoodTimeStripAdapter().apply {
            setDiffCallback(GoodTimeAdapter.GoodTimeDiffCallback())
            setOnItemClickListener { adapter, view, position ->
                updateSelectIndex(position)
                mCurrState.currGoodTimeWrap = getItemOrNull(position)
            }
        }
    }

    /**
     * Hardware parameter icons. configLiveData fills it from the config's icons, with null urls
     * and names turned into empty strings.
     */
    private val parameterAdapter by lazy {
        IconAdapter(R.layout.item_cvm_small_image).apply {
            setDiffCallback(IconAdapter.IconDiffCallback())
        }
    }

    // 收起状态下网格默认展示的数量
    private val customGridDefaultCount: Int = 10
    /**
     * The packages of the selected custom config. updateModeLayout only shows the confirm area
     * when this list is non-empty, and the purchase popup receives a copy of it in custom mode.
     */
    private var currentCustomPackageWraps: List<GoodTimeWrap> = mutableListOf()

    /**
     * The custom-mode config grid. The cast skips items that are not Config. A collapsed grid
     * treats a tap as a selection, and an expanded grid opens that config's purchase popup without
     * changing the page selection.
     */
    private val moreGameAdapter by lazy {
        GameNewAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val model = adapter.getItem(position) as? Config ?: return@setOnItemClickListener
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
    // true while the monthly goods tab is shown, false for the timed goods tab
    var isMonth = true

    /**
     * A clickable agreement link inside the VIP text. The agreement string must occur within the
     * full string; otherwise indexOf returns -1 and setSpan gets an invalid range. The span is
     * built once and reused by the hourly and monthly panels.
     */
    private val protocolText by lazy {
        val text1 = ResUtil.getString(R.string.vmos_vip)
        val text2 = ResUtil.getString(R.string.vmos_vip_purchase_agreement)
        val spanStr = text1
        val start = spanStr.indexOf(text2)
        val ss = SpannableString.valueOf(spanStr)
        // A tap opens the agreement page in WebViewActivity, using the application context from
        // AppContext, not the fragment's activity.
        ss.setSpan(ClickableSpan(ResUtil.getColor(R.color.b1_color), false) {
            WebViewActivity.startWebViewActivity(
                AppContext.getContext(),
                StringUtils.getString(R.string.vmos_purchase_agreement),
                "https://h.vendor.example/agreement/index.html?code=VIP_PURCHASE_AGREEMENT"
            )
        }, start, start + text2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ss
    }

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?) = LayoutComboFragmentBinding.inflate(inflater, container, false)

    /**
     * Entry point after the view is bound. The goods fetch is launched before the observers are
     * registered, but LiveData hands the latest value to an observer when observe is called, so a
     * result that arrives early is still delivered.
     */
    override fun setUp(savedInstanceState: Bundle?) {
        Log.i(TAG, "setUp: initializing ComboFragment, isMonth=$isMonth")
        Reporter.fire(REvent.PV_BUY(if (isMonth) "month" else "timing"))

        arguments?.apply {
            // getInt without a default returns 0 when the key is absent. A bundle without a month
            // id therefore sets 0, not null; scrollToTab then searches for goodId 0 and, with no
            // match, selects the first tab.
            mDefaultGoodMonthId = getInt("key_cloud_good_month_id")
            // The default here is -1, unlike the other keys. scrollToConfig and
            // observeCustomModeData treat -1 as "nothing requested", while 0 is still looked up as
            // a real id.
            mDefaultConfigId = getInt("key_cloud_config_id", -1)
            // A missing key gives 0, which passes the ">= 0" checks. The package list then looks
            // for id 0 once before the default is cleared.
            mDefaultGoodTimeId = getInt("key_cloud_good_time_id")
            // 0L when absent. initGroupSelectionUi later replaces this with whatever group
            // resolveSelectedGroup returns for it.
            mCurrState.rememberGroupId = getLong("KEY_CLOUD_GROUP_ID", 0L)
            Log.d(TAG, "setUp: goodMonthId=$mDefaultGoodMonthId, configId=$mDefaultConfigId, goodTimeId=$mDefaultGoodTimeId, groupId=${mCurrState.rememberGroupId}")
        }

        // The isAdded check stops the fetch if the fragment was removed before the coroutine
        // started.
        lifecycleScope.launch {
            if (!isAdded) return@launch
            Log.d(TAG, "setUp: fetching goods list")
            mViewModel.fetchGoodsList()
        }

        // Runs when a package is stored in the state holder. The pay panel is rebuilt first, then
        // the time-discount strip appears only if the package has extension entries.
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

        // The month adapter must come first because its goodsL observer drives everything else.
        // setMoreGameAdapter must come before observeCustomModeData so the grid has its adapter
        // and layout manager before custom data arrives.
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

    /**
     * Decides which config filters the packages. If the config is flagged for multiple Android
     * versions and has some, the version row is shown, the first version is selected and used in
     * place of the parent. Otherwise the row is cleared and hidden and the config itself is used.
     * Example: a config with two versions filters with the first version's config. In both
     * branches currConfig is set only after filterGoodTimes returns.
     */
    private fun handleMultiAndroidVersionDisplay(config: Config) {
        if (config.showMultiAndroidVersion == true) {
            val multiVersions = config.multiAndroidVersionConfigs
            if (!multiVersions.isNullOrEmpty()) {
                multiAndroidVersionAdapter.setNewInstance(multiVersions.toMutableList())
                // A new config always restarts the version highlight at the first entry, to match
                // the version used for filtering below.
                val selectIndex = 0
                multiAndroidVersionAdapter.updateSelectIndex(selectIndex)
                mBinding.llMultiVersionContainer.visible()
                multiVersions.firstOrNull()?.let {
                    lifecycleScope.launch {
                        if (!isAdded) return@launch
                        mViewModel.filterGoodTimes(it, isMonth)
                        mCurrState.currConfig = it
                    }
                }
                // Returning here skips the fallback below, which would otherwise hide the row just
                // shown and filter again with the parent config.
                return
            }
        }
        // Clears versions left from a previously selected config so a stale version row cannot be
        // tapped.
        multiAndroidVersionAdapter.setNewInstance(null)
        mBinding.llMultiVersionContainer.gone()
        lifecycleScope.launch {
            if (!isAdded) return@launch
            mViewModel.filterGoodTimes(config, isMonth)
            mCurrState.currConfig = config
        }
    }

    private fun setMultiAndroidVersionAdapter() {
        mBinding.rvMultiAndroidVersion.apply {
            layoutManager =
                AutoLayoutManager().apply { setAutoMeasureEnabled(true) }
            adapter = multiAndroidVersionAdapter
        }
    }

    private fun setTimeDiscountAdapter() {
        mBinding.rvTimeDiscount.adapter = timeDiscountAdapter
    }

    /**
     * Shows the default group name at once, then resolves the remembered group id in the
     * background. Tapping the group row opens the picker, and its callback updates both the id
     * used for purchases and the label.
     */
    private fun initGroupSelectionUi() {
        mBinding.tvGroup.text = getString(R.string.default_group_name)
        mBinding.llGroup.click {
            val ctx = activity ?: return@click
            PurchaseGroupSelectActivity.start(ctx, mCurrState.rememberGroupId) { selected ->
                mCurrState.rememberGroupId = selected.groupId
                mBinding.tvGroup.text = selected.groupName ?: getString(R.string.default_group_name)
            }
        }
        lifecycleScope.launch {
            if (!isAdded) return@launch
            // The resolved id replaces the remembered one, so the purchase and the move-group
            // check after pod creation use whatever id the resolver returns, including for the 0
            // default from setUp.
            val resolved = PurchaseGroupSelectActivity.resolveSelectedGroup(mCurrState.rememberGroupId)
            mCurrState.rememberGroupId = resolved.groupId
            mBinding.tvGroup.text = resolved.groupName ?: getString(R.string.default_group_name)
        }
    }

    private fun setGoodMonthAdapter() {
        mBinding.rvGoodMonth.let {
            it.layoutManager =
                CenterLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            it.adapter = goodMonthAdapter
        }

        // A tab tap moves the highlight, reloads configs or enters custom mode through
        // onGoodsTabChanged, then smooth-scrolls from the last position to the tapped one.
        goodMonthAdapter.setOnItemClickListener { _, _, position ->
            goodMonthAdapter.updateSelectIndex(position)
            onGoodsTabChanged(isMonth)
            (mBinding.rvGoodMonth.layoutManager as CenterLayoutManager).smoothScrollToPosition(
                mBinding.rvGoodMonth,
                RecyclerView.State(),
                indexPosition,
                position,
            )
            // Recording the tapped position makes the next smooth scroll start from here.
            if (indexPosition != position) indexPosition = position
        }
        // viewLifecycleOwner is only valid while the view exists. This guard keeps observe from
        // running on a fragment that is not attached.
        if (!isAdded) return
        // Each goodsL success rebuilds the tabs for the current mode. The month tab keeps goods
        // flagged month and sorts them by sort, breaking ties by id. For example, sorts 2, 1, 1
        // with ids 9, 5, 3 give the order id 3, id 5, id 9. The timing tab keeps goods flagged
        // timing in server order.
        mViewModel.goodsL.observe(viewLifecycleOwner) { result ->
            result.onSuccess {
                val list =
                    if (isMonth) {
                        it
                            .filter { it.month }
                            .sortedWith(compareBy<CloudGood> { it.sort }.thenBy { it.id })
                            .toMutableList()
                    } else {
                        it
                            .filter { it.timing }
                            .toMutableList()
                    }
                // An empty filtered list leaves the previous tabs and selection untouched, and no
                // config load follows.
                if (list.isNotEmpty()) {
                    goodMonthAdapter.setNewInstance(list)
                    // Applies a pending default good id to the selection before scrolling and
                    // loading configs, so the requested good is the one whose configs load.
                    scrollToTab(list)
                    mBinding.rvGoodMonth.scrollToPosition(goodMonthAdapter.selectIndex)
                    onGoodsTabChanged(isMonth)
                }
            }
        }
    }

    /**
     * Wires the config chips to two observers. configListLiveData chooses the config, and
     * configLiveData builds that config's packages and summary.
     */
    private fun setGoodConfigAdapter() {
        if (!isAdded) {
            return
        }
        mBinding.rvGoodConfig.apply {
            val autoLayoutManager = AutoLayoutManager().apply {
                setAutoMeasureEnabled(true)
            }
            layoutManager = autoLayoutManager
            adapter = goodConfigAdapter
        }

        // A non-empty list selects the requested or first config, makes it current, and runs the
        // version handling. An empty list clears the chips and hides both buy controls, so nothing
        // can be bought without a config.
        mViewModel.configListLiveData.observe(viewLifecycleOwner) { it ->
            if (!it.isNullOrEmpty() && it.size > 0) {
                goodConfigAdapter.setNewInstance(it)
                //配置未加载，先选中指定 id
                scrollToConfig(it)
                // Reads selectIndex only after scrollToConfig has moved it, so the current config
                // matches the highlighted chip.
                mCurrState.currConfig = it[goodConfigAdapter.selectIndex]
                handleMultiAndroidVersionDisplay(it[goodConfigAdapter.selectIndex])
                //展开确认购买
                mBinding.tvConfirmBuy.visible()
                mBinding.clPayNow.visible()
            } else {
                goodConfigAdapter.setNewInstance(null)
                //隐藏确认购买
                mBinding.tvConfirmBuy.gone()
                mBinding.clPayNow.gone()
            }
        }
        //配置变化时，重新加载开机时长
        mViewModel.configLiveData.observe(viewLifecycleOwner) { config ->
            config?.apply {
                // Skips repeated emissions for the same config so the user's package choice is not
                // reset. Every path that must force a rebuild (a tab change, a chip tap, a custom
                // selection) sets mLastConfigId to null first.
                if (configId == mLastConfigId) {
                    Log.d("ComboFragment", "configLiveData: configId=$configId 未变化，跳过刷新")
                    return@observe
                }
                mLastConfigId = configId
                val wrapList = mViewModel.goodTimeConvertGoodTimeWrap(this, isMonth, mCurrState.currConfig?.configName.toString())
                // Footer views from an earlier list are removed so they do not remain under the
                // new packages.
                goodTimeAdapter.removeAllFooterView()
                goodTimeAdapter.setNewInstance(wrapList.toMutableList())
                //重置选中，尝试应用defaultGoodTimeId
                goodTimeAdapter.updateSelectIndex(0)
                // The default package id is tried once and cleared whether or not it matched. For
                // example, default 7 matching the third package selects index 2, while a default
                // with no match keeps index 0. Later config changes then start at the first
                // package.
                mDefaultGoodTimeId?.takeIf { it >= 0 }?.let { defaultId ->
                    val idx = wrapList.indexOfFirst { it.goodTime.id == defaultId }
                    if (idx >= 0 && idx < goodTimeAdapter.data.size) {
                        goodTimeAdapter.updateSelectIndex(idx)
                    }
                    mDefaultGoodTimeId = null
                }
                // Storing the package here is what hands it to the onGoodTimeWrapChanged hook from
                // setUp. The current config then becomes this emitted config, which may be a
                // version config and not the chip's parent config.
                mCurrState.currGoodTimeWrap = goodTimeAdapter.getItemOrNull(goodTimeAdapter.selectIndex)
                mCurrState.currConfig = this
                updateCreateSummarySection()

                // 更新硬件参数列表
                val iconList = icons?.map { it -> ImageData(it.url ?: "", it.name ?: "") }?.toMutableList()
                iconList?.let { parameterAdapter.setList(it) }
                mBinding.parameterLayout.gone()
            }
        }

    }

    private fun setGoodTimeAdapter() {
        mBinding.rvGoodTime.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = goodTimeAdapter
        }
    }

    private fun setParameterAdapter() {
        mBinding.rvParameter.apply {
            adapter = parameterAdapter
        }
    }

    /**
     * Uses the pending default good id once and then clears it. Example: id 112 with no matching
     * tab falls back to the first custom-made good; if that is missing too, or for any other
     * missing id, the first tab is selected.
     */
    private fun scrollToTab(clouds: List<CloudGood>) {
        // 根据 goodId 精确选中，月商品未选中，先选中指定 id
        mDefaultGoodMonthId?.let { goodId ->
            var index = clouds.indexOfFirst { it.goodId == goodId }
            // 商品 112 未找到时，退回到自定义制作商品
            if (index < 0 && goodId == 112) {
                index = clouds.indexOfFirst { CvmActivity.isCustomMadeGood(it) }
            }
            if (index >= 0) {
                goodMonthAdapter.updateSelectIndex(index)
            } else {
                goodMonthAdapter.updateSelectIndex(0)
            }
            mDefaultGoodMonthId = null
        }
    }

    /**
     * Selects the requested config, or the first one, and then sets the request to -1. The first
     * list after setUp can honour the argument, but every later list starts at index 0 unless a
     * config has id -1.
     */
    private fun scrollToConfig(configList: List<Config>) {
        val indexOf = configList.indexOfFirst { it.configId == mDefaultConfigId }
        if (indexOf >= 0) {
            goodConfigAdapter.updateSelectIndex(indexOf)
        } else {
            goodConfigAdapter.updateSelectIndex(0)
        }
        mDefaultConfigId = -1
    }

    /**
     * Custom mode is only entered from the month tab. A custom-made good shown on the timing tab
     * takes the normal config path.
     */
    private fun onGoodsTabChanged(isMonth: Boolean) {
        val selectedGood = goodMonthAdapter.getItemOrNull(goodMonthAdapter.selectIndex) ?: return
        if (isMonth && CvmActivity.isCustomMadeGood(selectedGood)) {
            enterCustomMode(selectedGood)
            return
        }
        // Leaving custom mode here also clears the custom config and package, so the normal flow
        // below starts from an empty selection.
        exitCustomMode()

        // 记录当前商品
        mCurrState.currGoodId = selectedGood.goodId
        // 按型号等级切换主题色
        CvmTypeThemeFactory.setCurrentTheme(selectedGood.goodLevel ?: 1)
        //清除Level level=0样式
        mBinding.rvParameter.background.level = 1
        // Cleared so the first configLiveData emission for the new good is always applied, even if
        // its config id matches the previous good's.
        mLastConfigId = null

        // Cancelling the earlier load means a quick sequence of tab taps only finishes the load
        // for the last tab.
        fetchGoodJob?.cancel()
        fetchGoodJob = lifecycleScope.launch {
            if (!isAdded) {
                return@launch
            }
            mViewModel.loadConfigs(selectedGood.goodId.toString(), isMonth)
        }
    }

    //更新数据（根据isMonth切换月付/按开机时长）
    fun updateData(isMonth: Boolean) {
        // Switches between monthly and timing goods. The mode is stored first, so the goodsL
        // observer filters by the new mode when the refetch arrives.
        this.isMonth = isMonth
        // The timing tab never shows custom mode. Only custom mode needs leaving: it is entered once
        // the view exists, while the activity may pick this tab before the view is made.
        if (!isMonth && isCustomMode) { exitCustomMode() }
        lifecycleScope.launch {
            if (!isAdded) {
                return@launch
            }
            // The first tab is selected before the refetch so the new list does not keep an index
            // from the other mode. A pending default id still overrides it in scrollToTab.
            goodMonthAdapter.updateSelectIndex(0)
            mViewModel.fetchGoodsList()
        }
        // Each mode switch reports a page view under the same names that setUp uses.
        val pvEvent = if (isMonth) REvent.PV_BUY("month") else REvent.PV_BUY("timing")
        Reporter.fire(pvEvent)
    }

    //外部调用，根据商品ID选中Tab
    fun selectGoodMonthById(goodId: Int, isMonth: Boolean = true) {
        // The id is kept as the pending default even when it is found now. The next goodsL
        // emission therefore reselects this good. When it is not found, the refetch below makes
        // scrollToTab apply it.
        this.isMonth = isMonth
        mDefaultGoodMonthId = goodId
        var index = goodMonthAdapter.data.indexOfFirst { it.goodId == goodId }
        // 商品 112 未找到时，退回到自定义制作商品
        if (index < 0 && goodId == 112) {
            index = goodMonthAdapter.data.indexOfFirst { CvmActivity.isCustomMadeGood(it) }
        }
        if (index >= 0) {
            goodMonthAdapter.updateSelectIndex(index)
            mBinding.rvGoodMonth.scrollToPosition(index)
            onGoodsTabChanged(isMonth)
        } else {
            // 如果没找到，先刷新数据
            lifecycleScope.launch {
                if (!isAdded) {
                    return@launch
                }
                mViewModel.fetchGoodsList()
            }
        }
    }

    //弹出iOS不支持PC提示
    private fun showIosNotSupportDialog(goodName: String?) {
        // The dialog only warns. Confirming continues into performBuy with all its checks, and
        // cancel just closes it. The good name argument is not shown in the message.
        MessageAlertDialog(requireActivity())
            .setMessage(R.string.ios_not_support_pc)
            .setDialogTitle(R.string.kind_tips)
            .setCancelClickListener(R.string.commons_cancel) { dialog, _ ->
                dialog.dismissDialog()
            }
            .setTitleCenter(true)
            .setConfirmClickListener(R.string.commons_confirm) { dialog, _ ->
                performBuy()
                dialog.dismissDialog()
            }
            .showDialog()
    }


    /**
     * Checks run in this order: a count of at least 1, then the agreement box. An unchecked box
     * opens the agreement dialog, and accepting it starts payment without repeating the count
     * check that already passed here.
     */
    private fun performBuy() {
        if (mCount <= 0) {
            ToastUtils.showLong(R.string.wrong_good_count)
            return
        }
        if (!mBinding.cbAgreement.isChecked) {
            showAgreementConfirmDialog()
            return
        }
        startPaymentProcess()
    }

    private fun startPaymentProcess() {
        // Payment logic runs inside the verifyStatus callback. A paused package stops silently. A
        // sold-out config becomes a preorder for monthly packages and a toast for hourly ones.
        // Anything else takes the direct payment path.
        mPayManager.verifyStatus {
            val currGoodTimeWrap = mCurrState.currGoodTimeWrap
            if (currGoodTimeWrap?.goodTime.isPauseBuy) {
                return@verifyStatus
            }
            if (mCurrState.currConfig.isSellOut) {
                if (mCurrState.currGoodTimeWrap is GoodTimeWrap.Hourly) {
                    ToastUtils.showShort(R.string.tips_hourly_not_supported_preorder)
                } else {
                    doPreorderPay()
                }
            } else {
                doAddPay()
            }
        }
    }

    private fun setUpPayUi() {
        // With no package selected, the pay panel keeps its previous contents.
        val currGoodTimeWrap = mCurrState.currGoodTimeWrap ?: return
        nonCustomized(currGoodTimeWrap)
    }

    /**
     * 非自定义的配置加载
     */
    private fun nonCustomized(goodTimeWrap: GoodTimeWrap) {
        // Each package change cancels the earlier setup, so its max-count request, listener
        // binding and refresh cannot run for an outdated package.
        mNonCustomizedJob?.cancel()
        mNonCustomizedJob = lifecycleScope.launch {
            // The tab's good is read when the coroutine starts, for the report only; the state
            // holder supplies the config name.
            val currGoods = goodMonthAdapter.getItemOrNull(goodMonthAdapter.selectIndex)
            // System config key holding the max purchase count for the selected time type
            val nonCustomizedBuyUrl = when (goodTimeWrap) {
                is GoodTimeWrap.Monthly -> {
                    Reporter.fire(
                        REvent.ON_CLICK_CREATE_GOOD_CHOOSE(
                            tabName = currGoods?.goodName,
                            goodGroupName = mCurrState.currConfig?.configName,
                            goodName = goodTimeWrap.goodTime.showContent,
                        )
                    )
                    // The config key is the simple name of the nested enum class, so monthly and
                    // hourly packages read different purchase limits.
                    SystemConfigEnum.buy_cloud_goods_times::class.java.simpleName
                }

                is GoodTimeWrap.Hourly -> {
                    Reporter.fire(
                        REvent.ON_CLICK_CREATE_GOOD_CHOOSE(
                            tabName = currGoods?.goodName,
                            goodGroupName = mCurrState.currConfig?.configName,
                            goodName = goodTimeWrap.goodTime.showContent,
                        )
                    )
                    SystemConfigEnum.buy_cloud_goods_hourly_times::class.java.simpleName
                }

                else -> null
            }
            // Only monthly and hourly packages get a limit. A missing or non-numeric config value
            // falls back to 10. The count is then reset to 1, so a count typed for the previous
            // package does not carry over.
            nonCustomizedBuyUrl?.let {
                val maxBuyCountOneTime = httpCall2(false) {
                    nonCustomizedResp(
                        it
                    )
                }.data?.configValue?.toIntOrNull() ?: 10
                updateMaxBuyCountUI(maxBuyCountOneTime, goodTimeWrap)
                mBinding.numberEditor.setNumber(1)
            }
            // The pay panel is painted after the limit is set, and the coupons are refreshed only
            // when the switch is on.
            refreshPayUI(goodTimeWrap)
            setupOther(goodTimeWrap)
            if (enablePaymentCoupons) {
                fetchCoupon(goodTimeWrap)
            }
        }
    }

    /**
     * Binds the count editor to the current package and its limit. The listener is replaced rather
     * than added, so only the current package's rules handle edits.
     */
    private fun updateMaxBuyCountUI(
        maxBuyCountOneTime: Int,
        goodTimeWrap: GoodTimeWrap
    ) {
        mBinding.numberEditor.setNumberChangeListener {}
        mBinding.numberEditor.setNumberChangeListener {
            mCount = it.toIntOrNull() ?: 0
            // A count above the limit only shows a toast and the panel is not repainted. Example:
            // limit 10 and input 12 gives the toast, while input 3 repaints with a count of 3.
            if (mCount > maxBuyCountOneTime) {
                ToastUtils.showShort(StringUtils.getString(R.string.max_create_vm_tips, maxBuyCountOneTime))
            } else {
                // For monthly packages the coupon choices are reset and fetched again, because
                // coupon eligibility depends on the count. fetchCoupon also repaints the panel
                // when coupons are switched off.
                if (goodTimeWrap is GoodTimeWrap.Monthly) {
                    couponListResp?.couponList?.forEach { item ->
                        item.selected = false
                    }
                    lifecycleScope.launch {
                        fetchCoupon(goodTimeWrap)
                    }
                } else {
                    refreshPayUI(goodTimeWrap)
                }
            }
        }
        // First-purchase monthly packages get a second limit. The coroutine suspends on its
        // request, so the setMinNumber and setMaxNumber calls below run first, and this later
        // setMaxNumber overrides them. A missing value defaults to a limit of 1.
        if (goodTimeWrap is GoodTimeWrap.Monthly && goodTimeWrap.goodTime.whetherFirstPurchase == true) {
            mMaxBuyCountJob?.cancel()
            mMaxBuyCountJob = lifecycleScope.launch {
                val maxBuyCount =
                    httpCall2 { updateMaxBuyCountResp() }.data?.configValue?.toIntOrNull()
                        ?: 1

                mBinding.numberEditor.setNumber(1)
                mBinding.numberEditor.setMaxNumber(maxBuyCount)
                mBinding.tvMaxCount.text = requireActivity().getString(
                    R.string.max_create_vm_tips,
                    maxBuyCount
                )
            }
        } else {
            // Other packages re-enable the editor and show the per-order limit.
            mBinding.numberEditor.enableAll()
            mBinding.tvMaxCount.text =
                requireActivity().getString(R.string.max_create_vm_tips, maxBuyCountOneTime)
        }

        mBinding.numberEditor.setMinNumber(1)
        mBinding.numberEditor.setMaxNumber(maxBuyCountOneTime)
    }


    private fun setupOther(goodTimeWrap: GoodTimeWrap) = mBinding.run{
        
        // The footer pay area forwards its click to the confirm button, so both go through the
        // same purchase checks. 3000 is passed as the click interval.
        clPayNow.click(3000)
        {
            tvConfirmBuy.performClick()
        }

        // 支付类型-控制响应
        llAlipay.setOnClickListener {
            ivAlipay.setSelected(true)
            ivWeixin.setSelected(false)
            mPayType = PayType.ALIPAY
        }

        llWeixin.setOnClickListener {
            ivAlipay.setSelected(false)
            ivWeixin.setSelected(true)
            mPayType = PayType.WEIXIN
        }

        llYundou.setOnClickListener {
            ivYundou.setSelected(true)
        }

        tvGoCharge.apply {
            click {
                MyBeansActivity.startMyBeansActivity(requireActivity())
            }
        }



        // 初始化默认支付方式---默认支付宝
        llAlipay.performClick()

        // 【异步】-检查微信支付可用性,更新全局变量
        //-1.更新全局变量
        //-2.更新UI
        lifecycleScope.launch {
            //-1
            isWechatPayEnabled = VmosHelper.isWechatPayEnabled()
            //-2
            if (!isWechatPayEnabled && mPayType == PayType.WEIXIN) {
                // 微信被禁用即选择微信，切换支付方式为支付宝
                llAlipay.performClick()
            }
            // 避免意外切换模式，刷新的不是当前选中的数据
            if (mCurrState.currGoodTimeWrap == goodTimeWrap) {
                // The wallet check may finish after the user picks another package. The panel is
                // repainted only if the package is still the one this setup was built for, so a
                // stale package's price is not shown.
                refreshPayUI(goodTimeWrap)
            }
        }

        // 选择优惠券---不启用
        if (enablePaymentCoupons) {
            llCoupon.click{
                // 创建深拷贝，避免原始数据被修改
                val deepCopiedCouponList = couponListResp?.couponList?.map { it.copy() }?.toMutableList()
                XPopup.Builder(context).asCustom(
                    UsableCouponPopup(
                        requireContext(), 
                        mCurrState, 
                        deepCopiedCouponList, 
                        mCurrState.currGoodTimeWrap?.goodTime?.getTotalPrice(mCount.toBigDecimal())
                    ) { list ->
                        val ids = list.mapNotNull { it.id }.toSet()
                        // Choices from the popup are mapped back onto the held coupon list by id
                        // before the panel is repainted, so the popup's copies never become the
                        // page's list.
                        couponListResp?.couponList?.forEach { it.selected = ids.contains(it.id) }

                        refreshPayUI(goodTimeWrap)
                    }
                ).show()
            }
        }

        // 确认购买
        tvConfirmBuy.click(3000) {
            // Nothing happens when no tab is selected.
            val currentGood = goodMonthAdapter.getItemOrNull(goodMonthAdapter.selectIndex)

            if (currentGood == null) return@click

            
            // A null provider type counts as 0. Example: provider 2 always shows the warning.
            // Provider 0 or null shows it only when the good name contains "IOS", ignoring case.
            // Provider 1 never shows it. && binds tighter than ||.
            val isGoogle = currentGood.serviceProviderType == null || currentGood.serviceProviderType == 0
            val isIosGood = currentGood.goodName?.contains("IOS", true) ?: false
            // IOS商品限制检查
            if (!isGoogle && currentGood.serviceProviderType == 2 || isGoogle && isIosGood) {
                showIosNotSupportDialog(currentGood.goodName)
                return@click
            }
            // 是否显示购买弹窗
            if (shouldShowPurchaseDetailPopup()) {
                // The detail popup is used for monthly packages that are neither paused nor sold
                // out. In custom mode it gets the config name and the custom package list;
                // otherwise it gets no name and the full package list. Other cases buy directly.
                showPurchaseDetailPopup(currentGood.goodName, if (isCustomMode) mCurrState.currConfig?.configName else null, if (isCustomMode) currentCustomPackageWraps.toMutableList() else goodTimeAdapter.data.toMutableList())
            } else {
                performBuy()
            }
        }

        // setupOther runs on every package change. This flag keeps the two pay-status observers
        // from being registered more than once, which would repeat each toast and navigation.
        if (!isPayStatueObserved) {
            isPayStatueObserved = true
            observeHourlyPayStatue()
            observeMonthlyPayStatue()
        }

    }


    // 根据模式更新对应的UI
    private fun refreshPayUI(currGoodTimeWrap: GoodTimeWrap) {
        // Only the two package kinds are handled; any other wrap leaves the panel unchanged.
        when(currGoodTimeWrap) {
            is GoodTimeWrap.Hourly -> updateHourlyUI(currGoodTimeWrap)
            is GoodTimeWrap.Monthly -> updateMonthlyUI(currGoodTimeWrap)
        }
    }

    // 调接口获取优惠券列表
    suspend fun fetchCoupon(goodTimeWrap: GoodTimeWrap){
        if (!enablePaymentCoupons) {
            // Clearing the response keeps stale coupons from showing while the switch is off; the
            // page is still refreshed, as the count listener relies on this call for that.
            couponListResp = null
            refreshPayUI(goodTimeWrap)
            return
        }

        // The coupon business follows the payment row: a selected beans row asks for bean coupons,
        // and any other state asks for machine coupons.
        val business = when {
            mBinding.llYundou.isSelected -> CouponItem.Business.BuyBean
            else -> CouponItem.Business.BuyCVM
        }
        val response = httpCall2 { fetchCouponResponse(business) }
        couponListResp = response.data
        // On a good response, coupons named in availableIds are preselected, or the single
        // availableId when that list is empty. An empty coupon list leaves the panel unrepainted.
        if (!response.isBad()) {
            couponListResp?.couponList?.takeIf { it.isNotEmpty() }?.let {
                val availableIds = couponListResp?.availableIds?.takeIf { it.isNotEmpty() } ?: listOfNotNull(couponListResp?.availableId)
                couponListResp?.couponList?.forEach { it.selected = availableIds.contains(it.id) }
                refreshPayUI(goodTimeWrap)
            }
        }
    }

    private fun updateHourlyUI(hourly: GoodTimeWrap.Hourly) {
        // Hourly packages are paid in beans only. The Alipay and WeChat rows, the amount, the
        // coupon and total rows and the discounts are hidden, and the beans row is forced to
        // selected.
        mBinding.run {
            llAlipay.gone()
            llWeixin.gone()
            llYundou.visible()
            tvPayTitle.gone()
            llAmount.gone()
            llCoupon.gone()
            llTotal.gone()
            llYundou.isSelected = true
            tvDiscount1.gone()
            tvDiscount2.gone()
            tvYundouBalance.text = StringUtils.getString(
                R.string.balance2, UserManager.getUserInfo()?.accountBalance?.toString() ?: "-"
            )

            // The bean amount is the unit price times the count, both as whole numbers. For
            // example, a price of 5 with a count of 3 shows 15. A null price hides the payable
            // text.
            val payable = hourly.goodTime.goodPrice?.let {
                BigDecimal.valueOf(it.toLong()) * BigDecimal.valueOf(mCount.toLong())
            }
            ViewUtils.setVisible(tvPayable, payable != null)
            payable?.let { tvPayable.text = StringUtils.getString(R.string.format_houthly_price, it, mCount) }

            // The button state is chosen in order: a paused package first, then a sold-out config
            // (disabled, with an inventory message), then the normal pay state.
            if (mCurrState.currGoodTimeWrap?.goodTime.isPauseBuy) {
                tvConfirmBuy.onPauseBuy()
            } else if (mCurrState.currConfig.isSellOut()) {
                tvConfirmBuy.isEnabled = false
                tvConfirmBuy.text =
                    StringUtils.getString(R.string.insufficient_inventory)
                tvConfirmBuy.setBackgroundResource(R.drawable.shape_rect_solid_c46_e6e9f2)
            } else {
                tvConfirmBuy.isEnabled = true
                tvConfirmBuy.setText(R.string.pay_immediate)
                tvConfirmBuy.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)
            }
            tvAgree.movementMethod = LinkMovementMethod.getInstance()
            tvAgree.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
            tvAgree.text = protocolText

        }
        // The footer copies the confirm button's text and enabled state, so it must be synced
        // after the button is updated above.
        syncCreateFooter()
        updateCreateSummarySection()
    }

    private fun updateMonthlyUI(monthly: GoodTimeWrap.Monthly) {
        mBinding.run {
            llAlipay.visible()
            // WeChat is shown only after the async check has enabled it. Alipay is always offered
            // here.
            llWeixin.visibleOrGone(isWechatPayEnabled)
            llYundou.gone()
            tvPayTitle.visible()
            llAmount.visible()
            llCoupon.gone()
            llTotal.visible()


            // The undiscounted total comes from the package's getTotalPrice for the current count.
            // A null total hides the payable text.
            val payable = rawTotalPrice
            ViewUtils.setVisible(tvPayable, payable != null)
            tvDiscount1.gone()
            tvDiscount2.gone()

            mBinding.tvAmount.text = StringUtils.getString(R.string.format_rmb, payable)
            // 查询可用或不可用优惠券
            if (selectedCoupon == null) {
                val tmpList =
                    couponListResp?.couponList?.filter {
                        it.canUsable(
                            mCurrState.currGoodId,
                            mCurrState.currConfig?.configId,
                            mCurrState.currGoodTimeWrap?.goodTime
                        )
                                && it.tryCalCondition(payable)
                            ?.let { monPrice ->
                                monPrice >= BigDecimal(0)
                            } == true
                    }
                if (tmpList != null) {
                    if (tmpList.isNotEmpty()) {
                        mBinding.tvCoupon.text = StringUtils.getString(R.string.have_coupon)
                        mBinding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.red_primary))
                    } else {
                        val notCanUsable =
                            couponListResp?.couponList!!.minus(tmpList.toSet())
                                .count { it.tryCalCondition(payable) != null && it.tryCalCondition(payable)!! < BigDecimal(0) }
                        if (notCanUsable > 0) {
                            mBinding.tvCoupon.text = StringUtils.getString(R.string.not_enough)
                            mBinding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.t2_color))
                        } else {
                            mBinding.tvCoupon.text = StringUtils.getString(R.string.no_coupon)
                            mBinding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.t2_color))
                        }
                    }
                } else {
                    mBinding.tvCoupon.text = StringUtils.getString(R.string.no_coupon)
                    mBinding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.t2_color))
                }
            } else {
                // With coupons selected, the label shows the sum of their discounts on the current
                // total, counting coupons that return no discount as zero.
                val discount =
                    selectedCoupons.fold(
                        BigDecimal.ZERO
                    ) { acc, ch -> acc + (ch.calDiscountPrice(payable) ?: BigDecimal.ZERO) }
                mBinding.tvCoupon.text = "-￥$discount"
            }
            if ((payable != null)) {
                // A paused package still shows a price, preferring the discounted one, but the
                // button is put in its paused state.
                if (mCurrState.currGoodTimeWrap?.goodTime.isPauseBuy) {
                    setProtocolText(tvAgree, protocolText)
                    tvConfirmBuy.onPauseBuy()
                    tvPayable.text = StringUtils.getString(R.string.format_rmb, finalPrice ?: payable)
                    tvTotal.text = StringUtils.getString(R.string.format_rmb, finalPrice ?: payable)
                } else if (mCurrState.currConfig.isSellOut()) {
                    // A sold-out config turns the button into a preorder with the config's
                    // equipment number, swaps in the preorder agreement text, and hides the
                    // amount, coupon and total rows.
                    tvConfirmBuy.onPreorder(mCurrState.currConfig?.preOrderEquipmentNumber)
                    setProtocolText(tvAgree, preorderText)
                    tvPayTitle.gone()
                    llAmount.gone()
                    llCoupon.gone()
                    llTotal.gone()
                    tvPayable.text = StringUtils.getString(R.string.format_rmb, payable)
                } else {
                    setProtocolText(tvAgree, protocolText)
                    tvConfirmBuy.isEnabled = true
                    tvConfirmBuy.setText(R.string.pay_immediate)
                    tvConfirmBuy.setBackgroundResource(R.drawable.shape_rect_solid_primary_c46)

                    // The coupon label turns red only when the selected coupons really discount
                    // something.
                    if (selectedCoupons.fold(BigDecimal.ZERO, { acc, coupon ->
                            acc + (coupon.calDiscountPrice(payable) ?: BigDecimal.ZERO)
                        } ) > BigDecimal.ZERO) {
                        mBinding.tvCoupon.setTextColor(ColorUtils.getColor(R.color.red_primary))
                    }
                    // With no package, finalPrice is null and an empty string is formatted into
                    // the price text.
                    tvPayable.text = StringUtils.getString(R.string.format_rmb, finalPrice ?: "")
                    tvTotal.text = StringUtils.getString(R.string.format_rmb, finalPrice ?: "")
                    val currentPrice = monthly.goodTime.currentPrice?.toBigDecimal()
                    val discount = sumMoney
                    
                    Log.d("ComboFragment", "tvDiscount2: currentPrice=$currentPrice, sumMoney=$discount, mCount=$mCount")
                    
                    if (currentPrice != null && discount != null) {
                        // 折扣 = 当前单价 × 月份数 - 实付金额
                        val calculatedDiscount = (currentPrice.toCloudVMOSBigDecimal() * BigDecimal.valueOf(mCount.toLong()) - discount).setScale(2, RoundingMode.HALF_UP)
                        Log.d("ComboFragment", "tvDiscount2: discount=$calculatedDiscount")
                        tvDiscount2.text = StringUtils.getString(R.string.format_rmb, calculatedDiscount)
                        tvDiscount1.visibleOrGone(calculatedDiscount > BigDecimal.ZERO)
                        tvDiscount2.visibleOrGone(calculatedDiscount > BigDecimal.ZERO)
                    } else {
                        // 当价格或单价信息不可用时隐藏折扣框
                        Log.d("ComboFragment", "tvDiscount2: currentPrice or sumMoney is null, hide discount")
                        tvDiscount1.gone()
                        tvDiscount2.gone()
                    }
                }
            }
        }
        syncCreateFooter()
        updateCreateSummarySection()
    }

    // region 定制模式核心方法

    /**
     * 更新创建套餐时的底部摘要信息
     */
    private fun updateCreateSummarySection() {
        // 保护：非定制模式下，当前配置不属于选中的版本时不更新摘要
        val selectedVersion = goodMonthAdapter.getItemOrNull(goodMonthAdapter.selectIndex)
        // In normal mode the summary is skipped while the current config belongs to a different
        // good than the selected tab, for example right after a tab switch and before the new
        // configs load.
        val currGoodId = mCurrState.currConfig?.goodId
        if (!isCustomMode && selectedVersion != null && currGoodId != null && currGoodId != selectedVersion.goodId) return
        val goodTime = mCurrState.currGoodTimeWrap?.goodTime
        val iconNames = mCurrState.currConfig?.icons
            ?.mapNotNull { icon -> icon.name?.takeIf { it.isNotBlank() } }
            ?: emptyList()
        // Custom mode uses a fixed title. Normal mode builds the title from the tab's blurb.
        val displayName = if (isCustomMode) {
            "定制专属机型"
        } else {
            // 拼接规则：去除图标名称，按分隔符拆分后以空格拼接
            var originalName = selectedVersion?.goodBlurb ?: ""
            // Icon names are removed from the blurb as plain substrings, full-width bars are
            // normalised, and the parts are trimmed and joined by spaces. Example: blurb "Fast｜8
            // cores｜Extra" with icon "Extra" gives "Fast 8 cores". A blank result falls back to
            // the good name, then to "--".
            for (iconName in iconNames) {
                originalName = originalName.replace(iconName, "")
            }
            originalName.replace("｜", "|")
                .split("|")
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .joinToString(" ")
                .ifBlank {
                    selectedVersion?.goodName ?: "--"
                }
        }
        mBinding.tvSummaryTitle.text = displayName
        mBinding.tvSummaryDesc.text = iconNames.joinToString("   /   ")
        // The summary shows the price of one unit, not the current count's total, using
        // getTotalPrice with a count of 1.
        val totalPrice = goodTime?.getTotalPrice(BigDecimal.ONE)
        mBinding.tvSummaryPrice.text = StringUtils.getString(
            R.string.format_rmb,
            totalPrice ?: "--"
        )
        mBinding.tvSummaryPackage.text = goodTime?.showContent?.let { "${it}套餐" } ?: "--"
    }

    private fun syncCreateFooter() {
        // A collapsed custom grid shows a fixed buy label. Otherwise the footer copies the confirm
        // button's text. The footer's enabled state and half opacity always follow the confirm
        // button.
        mBinding.appCompatTextView.text = if (isCustomMode && !isCustomGridExpanded) {
            getString(R.string.buy_immediate)
        } else {
            mBinding.tvConfirmBuy.text
        }
        mBinding.clPayNow.isEnabled = mBinding.tvConfirmBuy.isEnabled
        mBinding.clPayNow.alpha = if (mBinding.tvConfirmBuy.isEnabled) 1f else 0.5f
    }

    /**
     * Looks up views of the custom layout by id. requireViewById throws when the id is not found
     * under the root.
     */
    private fun <T : View> customView(id: Int): T = mBinding.root.requireViewById(id)

    /** 进入定制模式 */
    private fun enterCustomMode(itemData: CloudGood) {
        // Entering custom mode drops the previous config and package so nothing from normal mode
        // can be bought. The custom list request then selects a custom config through
        // observeCustomModeData.
        isCustomMode = true
        isCustomGridExpanded = false
        mCurrState.currGoodId = itemData.goodId
        mCurrState.currConfig = null
        mCurrState.currGoodTimeWrap = null

        CvmTypeThemeFactory.setCurrentTheme(itemData.goodLevel ?: 1)
        mBinding.rvParameter.background.setLevel(1)
        // The grid layout and the adapter both stay in grid mode for custom configs.
        moreGameAdapter.setGridMode(true)

        updateModeLayout()
        updateCreateSummarySection()
        mViewModel.getCloudGoodListCustom()
    }

    /** 退出定制模式 */
    private fun exitCustomMode() {
        // The selection is cleared only when actually leaving custom mode. onGoodsTabChanged calls
        // this on every normal tab change, and there it leaves the selection alone.
        if (isCustomMode) {
            mCurrState.currConfig = null
            mCurrState.currGoodTimeWrap = null
        }
        isCustomMode = false
        updateModeLayout()
    }

    /** 根据当前模式动态显隐现有布局元素 */
    private fun updateModeLayout() {
        // Example states: normal mode shows the version area, the shopping area and the pay area.
        // Custom mode with a collapsed grid, a config and at least one package shows shopping and
        // pay. An expanded grid, or custom mode with no config or no packages, hides both.
        val layoutCustom = customView<View>(R.id.layout_custom_mode)
        layoutCustom.visibleOrGone(isCustomMode)
        mBinding.versionLayout.visibleOrGone(!isCustomMode)
        val shouldShowConfirmLayout = isCustomMode && !isCustomGridExpanded &&
                mCurrState.currConfig != null && currentCustomPackageWraps.isNotEmpty()
        mBinding.shoppingLayout.visibleOrGone(!isCustomMode || shouldShowConfirmLayout)
        mBinding.clPayNow.visibleOrGone(!(isCustomMode && !shouldShowConfirmLayout))
        if (isCustomMode) {
            mBinding.llMultiVersionContainer.gone()
            mBinding.parameterLayout.gone()
            mBinding.rlTimeDiscount.gone()
        }
    }

    /** 初始化定制模式的 RecyclerView */
    private fun setMoreGameAdapter() {
        // Five columns with item spacing of 10. The "show all" text toggles between the collapsed
        // and expanded grid.
        val rv = customView<RecyclerView>(R.id.rv_more_game)
        val gm = GridLayoutManager(requireActivity(), 5)
        rv.layoutManager = gm
        rv.adapter = moreGameAdapter
        rv.addItemDecoration(LinearSpaceItemDecoration(10))
        moreGameAdapter.setGridMode(true)
        customView<View>(R.id.tvShowAllGames).click { toggleCustomGridExpansion() }
    }

    /** 监听定制模式下的数据刷新 */
    private fun observeCustomModeData() {
        // Each emission replaces the list and redraws the grid. While collapsed, the config to
        // select is chosen in order: the requested default id (consumed only when found), then the
        // config selected before, then the first in the list. An expanded grid keeps the user's
        // view and selects nothing.
        mViewModel.cloudGoodListCustomLiveData.observe(viewLifecycleOwner) { resp ->
            customConfigs = resp?.recommend?.toMutableList()
            updateCustomGridData()
            if (!isCustomGridExpanded) {
                val targetConfig = mDefaultConfigId?.takeIf { it >= 0 }?.let { defaultId ->
                    customConfigs?.firstOrNull { it.configId == defaultId }?.also { mDefaultConfigId = -1 }
                } ?: mCurrState.currConfig?.configId?.let { history ->
                    customConfigs?.firstOrNull { it.configId == history }
                } ?: customConfigs?.firstOrNull()
                targetConfig?.let { selectCustomConfig(it) }
            }
        }
    }

    /**
     * 展示定制机型购买详情弹窗
     * 直接结合点击的配置数据触发弹窗
     */
    private fun showCustomPurchaseDetailPopup(config: Config) {
        // The popup gets its own state holder built from the tapped config and its first monthly
        // package, so browsing it does not change the page's config or package. A config with no
        // packages opens nothing.
        val targetWraps = mViewModel.goodTimeConvertGoodTimeWrap(config, true, "${config.configName}")
        if (targetWraps.isEmpty()) return
        val detailData = CvmStateHolder().apply {
            this.currConfig = config
            this.currGoodId = config.goodId
            this.rememberGroupId = mCurrState.rememberGroupId
            this.currGoodTimeWrap = targetWraps.firstOrNull()
        }
        activity?.let { act ->
            XPopup.Builder(act)
                .autoFocusEditText(false)
                .enableDrag(false)
                .dismissOnTouchOutside(true)
                .asCustom(
                    ComboPurchaseDetailPopup(
                        act,
                        "定制版",
                        detailData, 1, config.configName, targetWraps.toMutableList()
                    )
                )
                .show()
        }
    }

    /** 选择定制机型配置 */
    private fun selectCustomConfig(config: Config) {
        // Clearing mLastConfigId makes the next normal configLiveData emission apply even for this
        // same id. The custom packages are always built as monthly packages.
        mLastConfigId = null
        mCurrState.currConfig = config
        currentCustomPackageWraps = mViewModel.goodTimeConvertGoodTimeWrap(config, true, "${config.configName}").toMutableList()
        goodTimeAdapter.removeAllFooterView()
        goodTimeAdapter.setNewInstance(currentCustomPackageWraps.toMutableList())

        // The default package id is used once. An id with no match gives -1, which is raised to 0,
        // so the first package is selected and the default is still cleared.
        val targetIndex = mDefaultGoodTimeId?.takeIf { it >= 0 }?.let { defId ->
            currentCustomPackageWraps.indexOfFirst { it.goodTime.id == defId }.coerceAtLeast(0)
                .also { mDefaultGoodTimeId = null }
        } ?: 0
        goodTimeAdapter.updateSelectIndex(targetIndex)
        // Stores the selected package, which hands the pay panel rebuild to the state holder's
        // hook.
        mCurrState.currGoodTimeWrap = goodTimeAdapter.getItemOrNull(targetIndex)

        // 同步更多游戏网格列表高亮选中状态
        val selectedPosition = moreGameAdapter.data.indexOfFirst { it.configId == config.configId }
        // The highlight only moves when the config is in the grid's current data. A config outside
        // the collapsed first ten keeps the old highlight.
        if (selectedPosition >= 0) {
            moreGameAdapter.setSelectedPosition(selectedPosition)
        }

        updateCreateSummarySection()
        // Called last, because showing the confirm area needs both the config and the package list
        // set above.
        updateModeLayout()
    }

    /** 刷新定制更新/收起展开按钮文字与网格项 */
    private fun updateCustomGridData() {
        // Four cases. No configs: empty grid, no toggle. Ten or fewer: all shown, no toggle,
        // selection highlighted. Expanded: all shown, "collapse" toggle, no highlight. Otherwise:
        // the first ten and a toggle showing the total. Example: 14 configs with the selection at
        // index 12, collapsed, gives no highlight, because only the first ten are searched.
        val data = customConfigs
        val size = data?.size ?: 0
        val showAllGamesTv = customView<TextView>(R.id.tvShowAllGames)

        if (size == 0) {
            moreGameAdapter.setNewInstance(data)
            showAllGamesTv.visibleOrGone(false)
            return
        }

        if (size <= customGridDefaultCount) {
            moreGameAdapter.setNewInstance(data)
            showAllGamesTv.visibleOrGone(false)
            moreGameAdapter.setSelectedPosition(
                data?.indexOfFirst { it.configId == mCurrState.currConfig?.configId } ?: -1
            )
            return
        }

        if (isCustomGridExpanded) {
            moreGameAdapter.setNewInstance(data)
            showAllGamesTv.visibleOrGone(true)
            showAllGamesTv.text = "收起"
            showAllGamesTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            moreGameAdapter.setSelectedPosition(-1)
            return
        }

        val collapsedList = data?.take(customGridDefaultCount)?.toMutableList()
        moreGameAdapter.setNewInstance(collapsedList)
        showAllGamesTv.visibleOrGone(true)
        showAllGamesTv.text = "查看全部${data?.size}款热门游戏"
        showAllGamesTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

        val targetPosition = data?.take(customGridDefaultCount)?.indexOfFirst { it.configId == mCurrState.currConfig?.configId } ?: -1
        moreGameAdapter.setSelectedPosition(targetPosition)
    }

    /** 切换定制展开/关闭 */
    private fun toggleCustomGridExpansion() {
        // The grid is redrawn before the layout is updated, and the layout hides or shows the
        // confirm area based on the new expansion state.
        isCustomGridExpanded = !isCustomGridExpanded
        updateCustomGridData()
        updateModeLayout()
    }

    // endregion

    /**
     * 原价总价（单价 × 数量）
     */
    private val rawTotalPrice: BigDecimal? get() {
        // The undiscounted total for the current count, or null when no package is selected.
        val goodTime = mCurrState.currGoodTimeWrap?.goodTime ?: return null
        return goodTime.getTotalPrice(mCount.toBigDecimal())
    }

    /**
     * 优惠后总价：原价减去选中优惠券的优惠，最低为 0.01；无优惠时返回原价
     */
    private val finalPrice: BigDecimal? get() {
        // Example: a total of 20 with 25 of coupon deductions gives 0.01, a deduction of 5 gives
        // 15, and no deduction returns the total unchanged. This value is converted to cents for
        // the monthly order.
        val rawTotalPrice = this.rawTotalPrice ?: return null
        val coupons = selectedCoupons
        val totalDeduction = coupons.fold(BigDecimal.ZERO) { acc, coupon ->
            acc + (coupon.calDiscountPrice(rawTotalPrice) ?: BigDecimal.ZERO)
        }
        if (totalDeduction <= BigDecimal.ZERO) return rawTotalPrice
        val finalPrice = rawTotalPrice - totalDeduction
        return if (finalPrice <= BigDecimal("0.01")) BigDecimal("0.01") else finalPrice
    }

    /**
     * 应付金额：套餐单价 × 数量，减去选中优惠券的优惠；有优惠券时最低为 0.01。
     */
    private val sumMoney: BigDecimal? get() {
        // Unlike rawTotalPrice, this uses the package's goodPrice after toCloudVMOSBigDecimal
        // times the count, not getTotalPrice. The 0.01 floor applies only when coupons are
        // selected, so without coupons the result is the plain product.
        val goodTime = mCurrState.currGoodTimeWrap?.goodTime ?: return null
        val rawGoodPrice = goodTime.goodPrice?.toBigDecimal() ?: return null
        val goodPrice = rawGoodPrice.toCloudVMOSBigDecimal()
        val rawTotalPrice = goodPrice * mCount.toBigDecimal()
        val coupons = selectedCoupons
        val totalDeduction = coupons.fold(BigDecimal.ZERO) { acc, coupon ->
            acc + (coupon.calDiscountPrice(rawTotalPrice) ?: BigDecimal.ZERO)
        }
        var finalPrice = rawTotalPrice - totalDeduction
        if (coupons.isNotEmpty() && finalPrice < BigDecimal("0.01")) {
            finalPrice = BigDecimal("0.01")
        }
        Log.d("ComboFragment", "getSumMoney: goodPrice=$rawGoodPrice, mCount=$mCount, payPrice=$rawTotalPrice, couponIds=${coupons.map { it.couponId }}, couponMoney=$totalDeduction, result=${rawTotalPrice - totalDeduction}, sumMoney=$finalPrice")
        return finalPrice
    }

    /**
     * The single coupon reported in the order is the first selected one. All selected coupons are
     * sent as a separate id list.
     */
    private val selectedCoupon: CouponItem? get() = selectedCoupons.firstOrNull()

    private val selectedCoupons: List<CouponItem> get() {
        // With the switch off this is empty. selectedCoupon is then null, and both finalPrice and
        // sumMoney equal their undiscounted values.
        if (!enablePaymentCoupons) return emptyList()
        return couponListResp?.couponList?.filter { it.selected } ?: emptyList()
    }

    private fun setProtocolText(tv: TextView?, text: Spannable) {
        // LinkMovementMethod is what makes the clickable span respond to taps. The transparent
        // hint colour keeps the hint from showing behind the text.
        tv?.movementMethod = LinkMovementMethod.getInstance()
        tv?.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
        tv?.text = text
    }

    /**
     * 预下单服务协议提示文案，点“服务协议”打开协议页。
     */
    private val preorderTextDelegate = lazy {
        // The preorder agreement text is built once, on first use. Its link opens the protocol
        // dialog when the network is available and shows a toast otherwise.
        val span = StelLinkMovementMethod()

        val processSpan = LinkTextProcessSpan("服务协议") {
            if (isNetworkAvailable) {
                XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(UserProtocolDialog())
                    .show()
            } else {
                ToastUtils.showShort(R.string.no_network)
            }
        }

        span.appendSpan(processSpan)
        StelLinkMovementMethod.convertStrSpan("本次操作将视为您已认可并同意《服务协议》", processSpan)
    }

    /**
     * Reading this forces the lazy delegate, so the span is only built when a sold-out config is
     * first painted.
     */
    private val preorderText: Spannable get() = preorderTextDelegate.value

    private fun showPreorderDialog() {
        // The first time a user preorders, this confirmation appears and doPreorderPay stops. The
        // callback only records that the first run is done, so the user has to press buy again to
        // place the preorder.
        XPopup.Builder(context)
            .dismissOnTouchOutside(true)
            .isDestroyOnDismiss(true)
            .asCustom(PreorderConfirmView(requireContext()) {
                setFirstExecutionPreorder()
            }).show()
    }

    /**
     * 价格获取接口，调用后会自动刷新 UI
     */
    internal suspend fun fetchGoodPrice(item: GoodTimeWrap) {
        // Fetches the price for a package and writes it into that package's goodTime object before
        // repainting. The result is dropped if the selected package id has changed during the
        // request. A failed request shows "--" in every price field and hides the discounts.
        val resp = httpCall2(false) { fetchGoodPriceResp(item, this@ComboFragment) }

        // 竞态保护：如果当前选中的套餐已经切换，丢弃过期结果
        val currGoodTime = mCurrState.currGoodTimeWrap
        if (currGoodTime?.goodTime?.id != item.goodTime.id) {
            Log.d("ComboFragment", "fetchGoodPrice: goodTimeId=${item.goodTime.id} 已过期，当前为 ${currGoodTime?.goodTime?.id}，丢弃结果")
            return
        }

        if (resp.isOk()) {
            item.goodTime.goodPrice = resp.data?.goodPrice
            refreshPayUI(item)
        } else {
            mBinding.tvAmount.text = StringUtils.getString(R.string.format_rmb, "--")
            mBinding.tvTotal.text = StringUtils.getString(R.string.format_rmb, "--")
            mBinding.tvPayable.text = StringUtils.getString(R.string.format_rmb, "--")
            mBinding.tvDiscount1.gone()
            mBinding.tvDiscount2.gone()
        }
    }


    private fun doAddPay() {
        lifecycleScope.launch {
            if (!isAdded) return@launch

            // Nothing is paid without a selected package.
            val wrap = mCurrState.currGoodTimeWrap ?: return@launch
            when (wrap) {
                is GoodTimeWrap.Hourly -> {
                    // The bean price is the unit price times the count. A null price becomes 0,
                    // which passes the balance check.
                    val price = (wrap.goodTime.goodPrice?.let { BigDecimal.valueOf(it.toLong()) * BigDecimal.valueOf(mCount.toLong()) }) ?: BigDecimal.ZERO
                    Reporter.fire(REvent.ON_CLICK_CREATE_GOOD_BUY(mCurrState.currConfig?.configName, wrap.goodTime.showContent, mPayType.value.toString(), mCount.toString()))
                    val balance = UserManager.getCurrentUserInfo()?.accountBalance ?: 0L
                    // Not enough beans: offer to go recharge instead of paying
                    if (balance - price.toInt() < 0) {
                        MessageAlertDialog(requireContext())
                            .setMessage(R.string.v_bean_insufficient)
                            .setDialogTitle(R.string.purchase_prompt)
                            .setConfirmClickListener(R.string.go_recharge) { kt, _ ->
                                MyBeansActivity.startMyBeansActivity(requireContext())
                                kt.dismissDialog()
                            }
                            .showDialog()
                        return@launch
                    }
                    val currGoodId = mCurrState.currGoodId ?: return@launch
                    val id = wrap.goodTime.id ?: run {
                        Log.w("Utils", "Warning: payHourly id is null.")
                        return@launch
                    }
                    // The hourly payment carries the remembered group id. Its result arrives
                    // through payHourlyL, not through the pay status observer.
                    mViewModel.payHourly(mPayManager, price.toInt(), mCount, currGoodId, id, mCurrState.rememberGroupId)
                }
                is GoodTimeWrap.Monthly -> {
                    try {
                        val currGoodId = mCurrState.currGoodId ?: return@launch
                        val id = wrap.goodTime.id ?: run {
                            Log.w("ComboFragment", "doPay id is null.")
                            return@launch
                        }
                        val goodName = goodMonthAdapter.getItemOrNull(goodMonthAdapter.selectIndex)?.goodName
                        // The order remark is "goodName-packageTitle", or just the package title
                        // when the tab has no name.
                        val remark = if (goodName.isNullOrEmpty().not()) {
                            "$goodName-${wrap.title}"
                        } else {
                            wrap.title
                        }
                        // orderPrice is finalPrice in cents with scale 0. For example, 29.90
                        // becomes 2990. The group id, the coupons and the package's showContent as
                        // the config name go with the order.
                        val data = PrepayInfoData(
                            goodId = currGoodId,
                            goodNum = mCount,
                            goodTimeId = id,
                            orderPrice = finalPrice?.multiply(BigDecimal(100))?.setScale(0),
                            payType = mPayType.value,
                            couponId = selectedCoupon?.couponId,
                            couponUserId = selectedCoupon?.id,
                            couponUserIds = selectedCoupons.mapNotNull { it.id },
                            userGroupId = mCurrState.rememberGroupId,
                            goodsName = remark,
                            configName = wrap.goodTime.showContent
                        )
                        Reporter.fire(REvent.ON_CLICK_CREATE_GOOD_BUY(mCurrState.currConfig?.configName, wrap.goodTime.showContent, mPayType.value.toString(), mCount.toString()))
                        mPayManager.getPay(mPayType).doPay(data)
                    } catch (e: Exception) {
                        Log.w("Utils", "Warning: ${"Failed to ${ThrowableUtils.getFullStackTrace(e)}"}")
                    }
                }
                else -> {}
            }
        }
    }

    private fun doPreorderPay() {
        // A first-time preorder only shows the confirmation dialog. Later calls create the
        // preorder. Only monthly packages are handled, and a null price or id stops with a log.
        if (isFirstExecutionPreorder()) {
            showPreorderDialog()
            return
        }
        lifecycleScope.launch {
            val currGoodTimeWrap = mCurrState.currGoodTimeWrap ?: return@launch
            when (currGoodTimeWrap) {
                is GoodTimeWrap.Monthly -> {
                    val currGoodId = mCurrState.currGoodId ?: return@launch
                    val loader: GoodTime = currGoodTimeWrap.goodTime
                    if (loader.goodPrice == null) {
                        Log.w("Utils", "Warning: loader.goodPrice is null.")
                        return@launch
                    }
                    val id = loader.id ?: run {
                        Log.w("ComboFragment", "doPreorderPay id is null.")
                        return@launch
                    }
                    // The preorder amount is the unit price times the count. For example, a price
                    // of 30 with a count of 2 gives 60, with no coupons applied.
                    val data = CreatePreorderRequest(
                        goodId = currGoodId,
                        goodCount = mCount,
                        priceId = id,
                        amount = loader.goodPrice!! * mCount,
                        payType = mPayType.value.toString()
                    )
                    mPayManager.getPay(mPayType).createPreorder(data)
                }
                else -> {}
            }
        }
    }


    
    private fun observeMonthlyPayStatue() {   

        // Observed with the fragment itself as owner, not the view, so it is registered once
        // through isPayStatueObserved and stays active across view changes.
        mPayManager.payStatue.observe(this, Observer {

            Log.d(TAG, "observeMonthlyPayStatue: status=$it")

            when (it) {

                PayStatue.ALIPAY_YES, PayStatue.WEIXIN_YES -> {
                    // The pay result is reported only when CvmActivity.IS_FROM_ACTIVITY is set,
                    // with "1" for success and "0" for failure.
                    if (CvmActivity.IS_FROM_ACTIVITY) {
                        Reporter.fire(REvent.ON_EVENT_RESULT_PAY(GsonUtils.toJson(mPayManager.prepayInfoData), "1"))
                    }
                    ToastUtils.showLong(R.string.pay_success)

                    // Sold-out configs become a preorder instead of creating a cloud pod
                    if (mCurrState.currConfig.isSellOut) {
                        GlobalEventBus.getInstance().publisher.post(EventMessage("PREORDER_SUCCESS"))
                        goHome()
                        requireContext().startActivity(Intent(context, PreorderListActivity::class.java))
                    } else {
                        createCloudPod()
                    }
                }

                is PayStatue.CREATE_CLOUD_POD_YES -> {
                    // A created pod posts the creation event, then checks whether the new machine
                    // landed in the chosen group before going home.
                    GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                    
                    lifecycleScope.launch {
                        onPayYesCreatePod(it)
                    }
                }

                // These statuses also post the creation event but go straight home without the
                // group check.
                PayStatue.PAY_YES_BUT_NEED_CREATE_CLOUD_POD, PayStatue.PAY_HOURLY_YES -> {
                    GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                    goHome()
                }

                // A failed or cancelled payment is followed up asynchronously, and a recharge
                // prompt appears only if the order already has a payment record.
                PayStatue.ALIPAY_NO, PayStatue.WEIXIN_NO -> {
                    if (CvmActivity.IS_FROM_ACTIVITY) {
                        Reporter.fire(REvent.ON_EVENT_RESULT_PAY(GsonUtils.toJson(mPayManager.prepayInfoData), "0"))
                    }
                    lifecycleScope.launch {
                        onPayNoFollowUp()
                    }
                }

                else -> {}
            }

        })

    }
    

    
    private fun observeHourlyPayStatue() {
        if (!this.isAdded) {
            return
        }
        // The hourly result codes come from payHourly. 1015 opens the recharge dialog and 1017
        // shows the out-of-stock toast; null and any other code are ignored.
        mViewModel.payHourlyL.observe(this, Observer {
            when {
                it == null -> {
                    
                }

                it == 1015 -> {
                    MessageAlertDialog(requireContext())
                            .setMessage(R.string.home_cvm_boot_failure_by_vbean_not_enough)
                            .setDialogTitle(R.string.home_cvm_boot_failure)
                            .setCancelClickListener(R.string.commons_cancel, null)
                            .setConfirmClickListener(R.string.go_recharge, { messageDialog, _ ->
                                MyBeansActivity.startMyBeansActivity(requireContext())
                                messageDialog.dismissDialog()
                            })
                            .showDialog()
                }
                it == 1017 -> {
                    ToastUtils.showLong(R.string.commons_cvm_out_of_stock)
                }
            }
        })
    }
    

    
    fun goHome() {
        // Opens the main activity from whatever activity is on top, with argument 0.
        MainActivity.startMainActivityActivity(ActivityUtils.getTopActivity(), 0)
    }
    

    
    private fun createCloudPod() {
        // Without an order id no pod is created. The outcome is posted back to payStatue, so the
        // monthly observer above handles the next step.
        val orderId = mPayManager.orderId
        if (!orderId.isNullOrEmpty()) {
            lifecycleScope.launch {
                val isYes = mPayManager.getPay(mPayType).createCloudPod(orderId)
                mPayManager.payStatue.postValue(if (isYes) PayStatue.CREATE_CLOUD_POD_YES(orderId) else PayStatue.CREATE_CLOUD_POD_NO)
            }
        }
    }
    

    
    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        Log.d(TAG, "onEventMessageReceive eventMessage: $eventMessage")

        // Events that arrive while detached are dropped, because the handler needs the pay
        // manager, which is created from requireActivity.
        if (!this.isAdded || this.activity == null) {
            Log.w(TAG, "onEventMessageReceive: Fragment not attached, ignoring event. isAdded=${this.isAdded}")
            return
        }

        // A null message returns here. Other messages go to a new WxMessageReceiver bound to this
        // page's pay manager.
        WxMessageReceiver(mPayManager).onEventMessageReceive(eventMessage ?: return)
    }
    

    private fun showAgreementConfirmDialog() {
        XPopup.Builder(requireContext())
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .asCustom(AgreementConfirmDialog(requireContext(), {
                    // Accepting ticks the box, so later purchases skip this dialog, and payment
                    // starts directly without passing through performBuy again.
                    mBinding.cbAgreement.isChecked = true  
                    startPaymentProcess()
                }))
                .show()
    }

    private fun shouldShowPurchaseDetailPopup(): Boolean {
        // True only for a monthly package that is neither paused nor sold out. Hourly and preorder
        // purchases skip the popup.
        val goodTimeWrap = mCurrState.currGoodTimeWrap
        return goodTimeWrap is GoodTimeWrap.Monthly && !goodTimeWrap.goodTime.isPauseBuy && !mCurrState.currConfig.isSellOut
    }

    
    private fun showPurchaseDetailPopup(
            selectedGoodName: String?,
            customGameName: String? = null,
            packageList: List<GoodTimeWrap> = ArrayList()
    ) {
        
        // Unlike the custom-grid popup, this one receives the page's own state holder and current
        // count.
        val activity = this.activity ?: return
        
        XPopup.Builder(activity)
                .autoFocusEditText(false)  
                .enableDrag(false)  
                .dismissOnTouchOutside(true)  
                .asCustom(ComboPurchaseDetailPopup(
                    activity,
                    selectedGoodName,
                    mCurrState,
                    mCount,
                    customGameName,
                    packageList
                ))
                .show()
    }

    private fun setGameAdapter() {

    }
    

    override fun onDestroy() {
        super.onDestroy()
        // The subscriber is registered when the fragment is constructed, so it is released with
        // the fragment itself rather than with the view.
        mSub.unregister()
    }

    /**
     * 切换安卓版本：按所选版本重新生成套餐。
     */
    private suspend fun handleMultiAndroidVersionSelection(config: Config) {
        // Re-filters packages for the chosen version and makes it the current config once
        // filtering returns. A detached fragment does nothing.
        if (!isAdded) return
        mViewModel.filterGoodTimes(config, isMonth)
        mCurrState.currConfig = config
    }

    /**
     * 云机已创建：新云机不在所选分组时提示用户（前往首页查看），否则直接回首页。
     */
    private suspend fun onPayYesCreatePod(statue: PayStatue.CREATE_CLOUD_POD_YES) {
        // Finds the group the new machine was created in. If it differs from the remembered group,
        // a move-group popup offers to go home; otherwise the page goes home directly. A missing
        // activity or group id also goes home.
        val group = httpCall2 { queryCVMListResp(statue.orderId) }.data
        val rememberGroupId = mCurrState.rememberGroupId
        val activity = activity
        if (activity != null && rememberGroupId != null && group?.groupId != null && rememberGroupId != group.groupId) {
            CommonPopup.showMoveGroup(
                activity = activity,
                sourceGroupName = mCurrState.rememberGroupName ?: ResUtil.getString(R.string.default_group_name),
                targetGroupName = group.groupName ?: ResUtil.getString(R.string.default_group_name),
                isHourlyPayment = false,
                onGoNow = { goHome() },
                onCancel = {}
            )
        } else {
            goHome()
        }
    }

    /**
     * 支付失败或取消：订单已有支付流水时提示充值云豆后重试。
     */
    private suspend fun onPayNoFollowUp() {
        // Checks the order's payment status. The recharge popup appears only when a trade number
        // exists, using the retry count when retries are allowed and 1 otherwise. No follow-up
        // appears without an activity.
        val payResp = httpCall2 { verifyStatusResp(mPayManager.orderId) }.data
        val activity = activity ?: return
        if (payResp?.outTradeNo != null) {
            CommonPopup.showPayFailToRecharge(
                activity = activity,
                failCount = payResp.takeIf { it.allowRetry }?.times ?: 1,
                num = mCount,
                currentCvmState = mCurrState
            )
        }
    }

    /** 单次最多购买台数（按月或按时的配置项） */
    private suspend fun ApiService.nonCustomizedResp(configKey: String) = getSystemConfig(configKey)

    /** 首购限购台数 */
    private suspend fun ApiService.updateMaxBuyCountResp() =
        getSystemConfig(SystemConfigEnum.first_purchase_limits::class.java.simpleName)

    /** 支付页可用优惠券，按当前商品、套餐与数量筛选 */
    private suspend fun ApiService.fetchCouponResponse(business: CouponItem.Business) =
        paymentPageCouponListNew(
            PaymentPageCouponListReq(
                business = business.value,
                pageSize = 10,
                goodsId = mCurrState.currGoodId,
                goodsTimeId = mCurrState.currGoodTimeWrap?.goodTime?.id,
                unitCount = mCount
            )
        )

    companion object {
        private const val TAG = "ComboFragment"
    }
}
