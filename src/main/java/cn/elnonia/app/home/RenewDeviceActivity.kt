/*
 * Lets the user pick devices to renew, then either hands the selection back to the caller, passes
 * it to the code screen, or opens the payment dialog. setUp reads the extras and starts
 * setupConfig, which decides where the good id comes from and asks RenewPresenter for configs.
 * Each config list that arrives selects a config, stores its id in mConfigId and calls fetchList.
 * The device pages then arrive through renewData, where earlier selections are reapplied and
 * updateRenewBtn refreshes the buttons. mGoodId, mConfigId and mRenewMode are shared across these
 * steps, and fetchData runs only once all three are set.
 */
package cn.elnonia.app.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.AutoLayoutManager
import cn.elnonia.app.create.adapter.ConfigAdapter
import cn.elnonia.app.create.adapter.CvmAdapter
import cn.elnonia.app.create.adapter.CvmItemData
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.databinding.ActivitRenewDeviceLayoutBinding
import cn.elnonia.app.dialog.VoucherPopupHelper
import cn.elnonia.app.helper.adapter.SimpleOnCheckListener
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.renew.RenewPayDialog
import cn.elnonia.app.mine.UseCodeActivity
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.CloudGood
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.utils.ex.textChangedFlow
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

/**
 * Lint check is suppressed because selection changes are redrawn with notifyDataSetChanged on the
 * whole device list.
 */
@SuppressLint("NotifyDataSetChanged")
class RenewDeviceActivity : BaseCompatActivity<ActivitRenewDeviceLayoutBinding>() {

    companion object {
        const val TAG = "RenewDeviceActivity"

        const val IS_FROM_CODE = "isFromCode"
        const val RESULT_EXTRA_SELECTED_CVM_LIST = "result_selected_cvm_list"

        private const val RENEW_PARAMETER = "RENEW_PARAMETER"

        /**
         * The list is copied into an ArrayList so it travels as a Serializable extra; handleIntent
         * and setUp read it back under the same "cvm_list" key.
         */
        fun createIntent(
            context: Context,
            renewParameters: RenewParameters,
            cvmList: List<CvmItemData.Renew>?,
            isFromCode: Boolean,
        ) = Intent(context, RenewDeviceActivity::class.java).apply {
            putExtra(
                RENEW_PARAMETER,
                renewParameters as Parcelable,
            )
            putExtra("cvm_list", cvmList?.let { ArrayList(it) })
            putExtra(IS_FROM_CODE, isFromCode)
        }

        /**
         * Only an explicit true counts as coming from the code flow, so null behaves like false.
         * CLEAR_TOP with SINGLE_TOP reuses an instance already at the top, which then gets the
         * intent in onNewIntent. The jump report fires after startActivity, with the ids as
         * strings or null.
         */
        fun start(
            context: Context,
            renewParameters: RenewParameters,
            cvmList: List<CvmItemData.Renew>? = null,
            isFromCode: Boolean? = false,
        ) {
            val intent = createIntent(context, renewParameters, cvmList, isFromCode == true)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            // 报表上报
            val configId = renewParameters.configId
            val good = renewParameters.goodId
            Reporter.fire(
                REvent.ON_JUMP_RENEW(
                    toPage = TAG,
                    configId = configId?.toString(),
                    goodId = good?.toString()
                )
            )
        }
    }

    /**
     * Devices the caller wants pre-checked. They are matched by equipmentId and checked again
     * after every renewData emission.
     */
    private var cvmList: List<CvmItemData.Renew>? = null

    /**
     * When true, btnRenew returns the selection with setResult instead of opening RenewPayDialog.
     */
    private var isFromCode = false

    internal val mCvmPresenter: RenewPresenter by lazy {
        RenewPresenter()
    }
    /**
     * Reaching the bottom calls presenter.loadMore. Its pages come back through renewData, where
     * any page that is not the first is appended rather than replacing the list.
     */
    private val mCvmListAdapter: CvmAdapter by lazy {
        CvmAdapter().apply {
            onCheckRenewCallback = CvmCheckListener(this@RenewDeviceActivity)

            // 当 RecyclerView 滚动到底部时，会触发 loadMore 回调。
            loadMoreModule.setOnLoadMoreListener {
                Log.d(TAG, "setOnLoadMoreListener")
                lifecycleScope.launch {
                    mCvmPresenter.loadMore()
                }
            }
        }
    }

    private val mSkuLayoutManager: AutoLayoutManager by lazy {
        AutoLayoutManager().apply {
            setAutoMeasureEnabled(true)
        }
    }

    /**
     * Tapping a config records its id, reloads the device list for it and resets mAll, so the next
     * tvAll tap selects everything again.
     */
    private val mSkuAdapter: ConfigAdapter by lazy {
        ConfigAdapter(R.layout.item_config, mutableListOf(), true).apply {
            setOnItemClickListener { _, _, i ->
                updateSelectedPosition(i) { _, _ ->
                    updateSelectData()
                    fetchList()
                    mAll = true
                }
            }
        }
    }

    /**
     * Set from the launch parameters, from the first goods tab, or from the tab the user selects.
     */
    internal var mGoodId: Int? = null
    private var mConfigId: Int? = null
    private var mGoodName: String? = null

    /**
     * Stays null until setupConfig sets Bulk. Until then fetchList returns without loading.
     */
    private var mRenewMode: RenewMode? = null
    private lateinit var mRenewParameters: RenewParameters

    /**
     * With SINGLE_TOP a repeat launch arrives here. handleIntent updates cvmList, isFromCode and
     * mRenewParameters; the fields that setUp derived from them keep their values.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        intent?.apply {
            cvmList = getSerializableExtra("cvm_list") as ArrayList<CvmItemData.Renew>?
            isFromCode = getBooleanExtra(IS_FROM_CODE, false)
            // Throws if the extra is missing or is not a RenewParameters, so callers must build
            // the intent with createIntent.
            mRenewParameters = (getParcelableExtra<Parcelable>(RENEW_PARAMETER) as? RenewParameters)!!
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivitRenewDeviceLayoutBinding {
        return ActivitRenewDeviceLayoutBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * An Enter key event anywhere in the screen searches the current text of edSearch and hides
     * the keyboard. Returning true keeps the key from reaching other handlers.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
            val query = mBinding.edSearch.text.toString()
            lifecycleScope.launch {
                mCvmPresenter.search(query)
            }
            KeyboardUtils.hideSoftInput(this)
            // 已消费事件，不继续传递
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Toggle state for tvAll: true means the next tap checks every device, false means it unchecks
     * them.
     */
    private var mAll = true

    override fun setUp(savedInstanceState: Bundle?) {

        cvmList = intent.getSerializableExtra("cvm_list") as ArrayList<CvmItemData.Renew>?
        isFromCode = intent.getBooleanExtra(IS_FROM_CODE, false)
        mRenewParameters = (intent.getParcelableExtra<Parcelable>(RENEW_PARAMETER) as? RenewParameters)!!
        Log.d(TAG, "setUp: $mRenewParameters")

        // The voucher popup appears only after setupConfig returns, and setupConfig can suspend
        // while the goods list loads.
        lifecycleScope.launch {
            setupConfig()
            showVoucherPopup()
        }

        mBinding.titleText.text = getString(R.string.renew_devices)
        mBinding.iconBackIcon.setOnClickListener {
            finish()
        }

        mGoodId = mRenewParameters.goodId
        mConfigId = mRenewParameters.configId
        // The loader's good name is preferred; padName is used only when the loader or its name is
        // null.
        mGoodName = mRenewParameters.loader?.goodName ?: mRenewParameters.padName

        mBinding.renewList.adapter = mCvmListAdapter
        // Shown whenever the adapter has no data, including after a failure or a first page with
        // no records.
        mCvmListAdapter.setEmptyView(R.layout.item_renew_empty)

        setupSearch()

        // Example: the first tap with mAll true checks every row and sets mAll to false; the
        // second tap unchecks them all and sets it back to true.
        mBinding.tvAll.setOnClickListener {
            // 根据当前 mAll 的状态决定勾选/取消勾选
            val shouldSelect = mAll
            mCvmListAdapter.data.forEach { renew ->
                if (renew is CvmItemData.Renew) {
                    renew.isSelected = shouldSelect
                }
            }
            mCvmListAdapter.notifyDataSetChanged()
            updateRenewBtn()
            // 切换 mAll 状态
            mAll = !mAll
        }

        // On failure the list is cleared. On success the first page, or a result with no page
        // info, replaces the data; empty records become null so the empty view shows. Later pages
        // are appended. Load-more stays active while the page is not the end and is closed
        // otherwise.
        mCvmPresenter.renewData.observe(this) { data ->
            if (data == RenewState.Failure) {
                mCvmListAdapter.setNewInstance(null)
            } else if (data is RenewState.Success) {
                val pageResponse = data.pageResponse
                if (pageResponse != null && !pageResponse.isFirstPage) {
                    mCvmListAdapter.addData(data.records)
                } else {
                    mCvmListAdapter.setNewInstance(data.records.ifEmpty { null }?.toMutableList())
                }
                if (pageResponse != null && !pageResponse.isEnd) {
                    mCvmListAdapter.loadMoreModule.loadMoreComplete()
                } else {
                    mCvmListAdapter.loadMoreModule.loadMoreEnd(true)
                }
            }
            // Checks the caller's devices in whatever rows are now loaded, including rows on newly
            // appended pages.
            cvmList?.let { selectedList ->
                if (selectedList.isNotEmpty()) {
                    val current =
                        mCvmListAdapter.data.filterIsInstance<CvmItemData.Renew>()
                    if (current.isNotEmpty()) {
                        selectedList.forEach { selected ->
                            current
                                .filter { it.equipmentId == selected.equipmentId }
                                .forEach { it.isSelected = true }
                        }
                    }
                }
            }
            // The parameter holds the id as a String, so each row's numeric equipmentId is
            // converted before comparing.
            mRenewParameters.equipmentId?.let { equipmentId ->
                mCvmListAdapter.data.filterIsInstance<CvmItemData.Renew>()
                    .filter { it.equipmentId.toString() == equipmentId }
                    .forEach { it.isSelected = true }
            }
            // Failure already reset the adapter with setNewInstance, so only success needs a full
            // redraw here.
            if (data is RenewState.Success) {
                mCvmListAdapter.notifyDataSetChanged()
            }
            updateRenewBtn()
        }
        // Shows the loader and tries an initial fetch. The fetch runs only if the good id, config
        // id and mode are all known by now; the loader is dismissed either way.
        lifecycleScope.launch {
            showCommonLoading()
            mGoodId?.let { goodId ->
                mConfigId?.let { configId ->
                    mRenewMode?.let { mode ->
                        mCvmPresenter.fetchData(goodId, configId, mode)
                    }
                }
            }
            dismissLoading()
        }
        // Needs at least one checked device and passes those full items on to UseCodeActivity.
        mBinding.btnRenewByCode.click {
            if (devices().isEmpty()) {
                ToastUtils.showShort(StringUtils.getString(R.string.tips_no_devices_are_selected))
                return@click
            }
            val items: List<CvmItemData.Renew> =
                mCvmListAdapter.data.filterIsInstance<CvmItemData.Renew>().filter { it.isSelected }.toList()
            UseCodeActivity.startUseCodeActivity(this, items)
        }
        mBinding.btnRenew.click {
            val devices = devices()
            if (devices.isEmpty()) {
                ToastUtils.showShort(StringUtils.getString(R.string.tips_no_devices_are_selected))
                Log.w(TAG, "no devices are selected.")
                return@click
            } else if (isFromCode) {
                val selectedCvmList =
                    mCvmListAdapter.data.filterIsInstance<CvmItemData.Renew>().filter { it.isSelected }
                // Sends the checked items back to the code screen that opened this activity, under
                // RESULT_EXTRA_SELECTED_CVM_LIST.
                setResult(
                    RESULT_OK, Intent().putExtra(
                        RESULT_EXTRA_SELECTED_CVM_LIST, ArrayList(selectedCvmList)
                    )
                )
                finish()
            } else {
                Log.d(TAG, "devices:$devices")
                // The report fires before the null checks below, so it is sent even when the
                // dialog then does not open.
                Reporter.fire(REvent.ON_CLICK_RENEW_RENEW(mGoodName, "$mGoodId"))
                // If the good id, config id or good name is null, the click returns without
                // showing the dialog.
                XPopup.Builder(this).autoFocusEditText(false).enableDrag(false).asCustom(
                    RenewPayDialog(
                        this, mGoodId ?: return@click,
                        mConfigId ?: return@click, devices,
                        mGoodName ?: return@click
                    )
                ).show()
            }
        }
        // Sets the starting button state, with zero devices checked.
        updateRenewBtn()
    }

    /**
     * Delegates to VoucherPopupHelper with this activity and the shared Retrofit instance. The
     * trailing lambda simply invokes the action it receives.
     */
    private suspend fun showVoucherPopup() {
        VoucherPopupHelper.showVoucherPopup(
            this,
            ServiceManager.retrofit,
            2
        ) { it() }
    }

    /**
     * Loads the goods list and turns it into tabs. A bad response hides the tab bar. An empty list
     * swaps in the empty layout with a link to CvmActivity. Otherwise there is one tab per good,
     * tagged with its CloudGood, and the first good's configs are loaded.
     */
    private suspend fun setupGoodsAdapter() {
        val response = httpCall2 { GoodMonthListLoader().load(this) }
        if (response.isBad()) {
            response.data
            mBinding.tabGoods.gone()
            return
        }
        if (response.data?.isEmpty() == true) {
            // 没有任何托管\出租机型
            mBinding.layEmpty.visible()
            mBinding.layNormal.gone()
            mBinding.tvBuyCvm.click {
                CvmActivity.start(this)
            }
            return
        }
        mBinding.tabGoods.visible()
        mBinding.tabGoods.removeAllTabs()
        response.data?.forEach {
            // 创建标签
            val tab: TabLayout.Tab = mBinding.tabGoods.newTab()
            tab.text = it.goodName
            tab.tag = it
            // 添加标签
            mBinding.tabGoods.addTab(tab)
        }
        // Runs after every tab is added, because it walks tabCount to give each tab a custom
        // TextView.
        attachRenewGoodsTabCustomViews()
        mBinding.tabGoods.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tag is the CloudGood stored when the tab was built. Other tags are ignored.
                val goods = tab?.tag as? CloudGood ?: return
                lifecycleScope.launch {
                    mGoodId = goods.goodId
                    mCvmPresenter.loadConfigs(goods.goodId.toString())
                }
                // Visuals are refreshed on both select and unselect so exactly one tab looks
                // active.
                applyRenewGoodsTabVisuals()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                applyRenewGoodsTabVisuals()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // 渲染选中的机型
        val firstGoods = response.data!!.first()
        // addTab had already selected the first tab before the listener existed. So select() below
        // reaches onTabReselected, which does nothing, and the first good's configs must be loaded
        // here directly.
        mGoodId = firstGoods.goodId
        mCvmPresenter.loadConfigs(firstGoods.goodId.toString())
        mBinding.tabGoods.getTabAt(0)?.select()
        applyRenewGoodsTabVisuals()
    }

    /**
     * Each tab gets an inflated TextView holding its text. applyRenewGoodsTabVisuals skips any tab
     * without one.
     */
    private fun attachRenewGoodsTabCustomViews() {
        for (i in 0 until mBinding.tabGoods.tabCount) {
            val tab = mBinding.tabGoods.getTabAt(i) ?: continue
            val view = layoutInflater.inflate(
                R.layout.item_renew_type_tab,
                mBinding.tabGoods,
                false,
            ) as TextView
            view.text = tab.text
            tab.customView = view
        }
    }

    /**
     * The selected tab gets the selected background and color. The others have their background
     * cleared (resource 0) and use the normal text color.
     */
    private fun applyRenewGoodsTabVisuals() {
        val selected = mBinding.tabGoods.selectedTabPosition
        for (i in 0 until mBinding.tabGoods.tabCount) {
            val tab = mBinding.tabGoods.getTabAt(i) ?: continue
            val tv = tab.customView as? TextView ?: continue
            if (i == selected) {
                tv.setBackgroundResource(R.drawable.bg_renew_tab_selected)
                tv.setTextColor(getColor(R.color.home_main_tab_selected_color))
            } else {
                tv.setBackgroundResource(0)
                tv.setTextColor(getColor(R.color.renew_goods_tab_text_normal))
            }
        }
    }

    /**
     * Fixes the mode to Bulk and shows the bulk header before any config arrives. It then picks
     * the good id: from home it uses goodId, building tabs only if that is null. Otherwise it
     * tries goodId, then loader.goodId, then falls back to tabs.
     */
    private suspend fun setupConfig() {
        mRenewMode = RenewMode.Bulk
        mBinding.apply {
            tvSwitchMode.gone()
            tvDeviceCount.visible()
            tvDeviceCount.text =
                StringUtils.getString(R.string.format_renew_device_count, 0)
            tvAll.visible()
            edSearch.visible()
            llHeader.visible()
            llHeaderVersion.visible()
            rvVersion.visible()
            tvVersion.gone()
        }
        mBinding.rvVersion.layoutManager = mSkuLayoutManager
        mBinding.rvVersion.adapter = mSkuAdapter

        // On each config list the caller's configId, if any, becomes the default selection. Its id
        // then goes to mConfigId before devices are fetched.
        mCvmPresenter.configsData.observe(this) {
            mSkuAdapter.setNewInstance(it)
            if (mRenewParameters.configId != null) {
                mSkuAdapter.setDefaultRenewConfigId(mRenewParameters.configId!!)
            }
            updateSelectData()
            fetchList()
        }

        if (mRenewParameters.isFromHome()) {
            lifecycleScope.launch {
                mCvmPresenter.loadConfigs(mRenewParameters.goodId?.toString() ?: return@launch)
            }
            if (mRenewParameters.goodId == null) {
                setupGoodsAdapter()
            }
        } else {
            // The assignment inside let makes the lambda return Unit, not null, so loader.goodId
            // is used only when goodId itself is null.
            var goodMonthId: String? = null
            mRenewParameters.goodId?.let { goodId: Int ->
                goodMonthId = goodId.toString()
            } ?: mRenewParameters.loader?.goodId?.let { id ->
                goodMonthId = id.toString()
            }
            goodMonthId?.let { id ->
                lifecycleScope.launch {
                    mCvmPresenter.loadConfigs(id)
                }
            } ?: setupGoodsAdapter()
        }
        // Example: a count of 5 is formatted with format_renew_device_count and replaces the
        // initial text showing 0.
        mCvmPresenter.countData.observe(this) {
            // 续费设备：5
            mBinding.tvDeviceCount.text =
                StringUtils.getString(R.string.format_renew_device_count, it)
        }
    }

    /**
     * If no config is selected, mConfigId keeps its previous value.
     */
    private fun updateSelectData() {
        val selectedPositionData = mSkuAdapter.getSelectedPositionData()
        selectedPositionData?.let {
            mConfigId = it.id
        }
    }

    /**
     * Waits 300 ms after typing stops. A new query cancels any unfinished search, and the upstream
     * work runs on IO.
     */
    private fun setupSearch() {
        mBinding.edSearch.textChangedFlow()
            .debounce(300)
            .flatMapLatest { query ->
                flow { emit(mCvmPresenter.search(query.toString())) }
            }
            .flowOn(Dispatchers.IO)
            .launchIn(lifecycleScope)

    }

    /**
     * Returns without loading if the good id, config id or mode is still null.
     */
    private fun fetchList() {
        lifecycleScope.launch {
            mCvmPresenter.fetchData(
                mGoodId ?: return@launch,
                mConfigId ?: return@launch, mRenewMode ?: return@launch
            )
        }
    }

    /**
     * The equipment ids of checked rows, as strings, in list order. The pay dialog takes this
     * list.
     */
    private fun devices(): List<String> {
        return mCvmListAdapter.data.filterIsInstance<CvmItemData.Renew>().filter { it.isSelected }
            .map { it.equipmentId.toString() }.toList()
    }

    /**
     * btnRenewByCode looks active only when something is checked, and btnRenew shows the count.
     * From home, mGoodName is rebuilt from the first checked device's name and the selected
     * config's name. For example, a device "A" and a config "B" are joined with two_two_strings.
     */
    internal fun updateRenewBtn() {
        mBinding.apply {
            val selectedData = devices()
            val selectedSize = selectedData.size
            btnRenewByCode.isSelected = selectedSize > 0
            btnRenew.text = StringUtils.getString(R.string.renew_btn_selected_count, selectedSize)
            btnRenew.isSelected = true
        }
        if (mRenewParameters?.isFromHome() == true) {
            mCvmListAdapter.data.filterIsInstance<CvmItemData.Renew>()
                .firstOrNull { it.isSelected }?.run {
                    deviceName?.let { deviceName ->
                        mSkuAdapter.getSelectedPositionData()?.run {
                            configName?.let { configName ->
                                mGoodName =
                                    StringUtils.getString(R.string.two_two_strings, deviceName, configName)
                            }
                        }
                    }
                }
        }
    }

}
