/*
 * Drives the custom-made purchase screen: a horizontal selector of monthly goods, a local or
 * already-bought game list, and a hot-game list that switches between a 5-column grid and a linear
 * list, with search. Data arrives from NewCvmModel LiveData (cloudGoodListCustomLiveData, goodsL,
 * goodLabelLiveData) and is pushed into the adapters. Clicks open either a full CvmCreatePayPopup
 * or the InlinePurchaseHelper panel. configs holds the whole hot list, currentDisplayConfigs holds
 * a search result or null, and isListMode with isGridExpanded decide what updateGridData renders.
 * A "WX_PAY_FINISH" subscription is registered at construction, forwarded to WxMessageReceiver and
 * dropped in onDestroy.
 */
package cn.elnonia.app.create.cvm.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.create.adapter.GameNewAdapter
import cn.elnonia.app.create.adapter.GoodMonthAdapter
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.create.cvm.CvmCreatePayPopup
import cn.elnonia.app.create.cvm.CvmGoodLabelStyle1Popup
import cn.elnonia.app.create.cvm.CvmGoodLabelStyle2Popup
import cn.elnonia.app.create.cvm.CvmGoodLabelStyle3Popup
import cn.elnonia.app.create.cvm.CvmGoodLabelStyle4Popup
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.create.cvm.ImmediateFeedbackActivity
import cn.elnonia.app.create.cvm.NewCvmModel
import cn.elnonia.app.databinding.LayoutCustomMadeNewFragmentBinding
import cn.elnonia.app.helper.message.receiver.WxMessageReceiver
import cn.elnonia.app.pay.PayManager
import cn.elnonia.app.service.vo.CloudGood
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.GoodLabelResponse
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.galtator.utils.gone
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.InsetAwareBottomPopupView
import com.britenia.baseview.LinearSpaceItemDecoration
import kotlinx.coroutines.launch

/**
 * 定制版 Fragment
 */
class CustomMadeFragmentNew :
    BaseCompatFragment<LayoutCustomMadeNewFragmentBinding>(),
    IEventMessageReceiver {

    /**
     * 本地游戏扫描 & 展示状态
     */
    enum class LocalGameState {
        /**
         * Each state sets the scan area's visibility in moveLocalGameState; only the
         * cloudGoodListCustomLiveData observer moves to EMPTY_GAME or HAS_GAME, while
         * NO_PERMISSION and SCANNING come from setUp and startScanGame.
         */
        NO_PERMISSION,
        SCANNING,
        EMPTY_GAME,
        HAS_GAME
    }
    /**
     * Scoped to this fragment; it supplies the goods, game lists, labels and time options that
     * every list and popup here reads.
     */
    private val mViewModel: NewCvmModel by viewModels()
    /**
     * Only rememberGroupId is written here, from arguments; pay popups and the inline panel copy
     * it into their own holders.
     */
    private val mCurrState = CvmStateHolder() // 主 RecyclerView 使用的状态
    /**
     * This one object is handed to InlinePurchaseHelper when the helper is created, so later
     * showInlinePurchase calls change the state the helper already holds.
     */
    private val mInlineCurrState = CvmStateHolder() // 内联购买使用的独立状态

    /* 传递进来的id，当Fragment初始化的时候匹配到数据，开始购买 */
    private var mDefaultGoodMonthId: Int? = null
    /**
     * Becomes -1 when arguments exist but the key is missing, and null once the first list
     * emission has used it; the auto-open in setUp only runs while it is non-null and >= 0.
     */
    private var mDefaultConfigId: Int? = 0
    private var mDefaultGoodTimeId: Int? = 0

    /* 回传进入等待支付的环节 */
    private val mPayManager by lazy {
        // Lazy, so requireActivity runs on first use after attach; the inline helper and
        // WxMessageReceiver share this instance.
        PayManager(requireActivity())
    }
    /**
     * Null until the first showInlinePurchase finishes, so earlier show/hide calls through ?. do
     * nothing.
     */
    private var inlinePurchaseHelper: InlinePurchaseHelper ?= null

    private val goodMonthAdapter by lazy { GoodMonthAdapter() }

    /* 临时记录一下，是用作游戏详情的拼接 */
    var configs: MutableList<@kotlin.jvm.JvmSuppressWildcards Config>? = null
    /**
     * Game whose label was last tapped; showLabelInfoPop passes it with !! to every label popup
     * style.
     */
    var config: Config? = null
    /**
     * Chooses between the full pay popup (list) and the inline panel (collapsed grid) when a hot
     * game is clicked.
     */
    private var isListMode = false // false: 网格模式, true: 列表模式
    /**
     * Reset to false on every search, clear and switch back to grid, so each new list starts
     * collapsed.
     */
    private var isGridExpanded: Boolean = false // 网格是否展开，默认收起
    /**
     * Collapsed-grid limit: with 23 games the grid shows the first 10 and the button reads "view
     * all 23"; with 10 or fewer there is no button.
     */
    private val GRID_DEFAULT_COUNT = 10

    // 存储当前展示的游戏列表（用于搜索或全量显示）
    private var currentDisplayConfigs: MutableList<Config>? = null

    /**
     * Built when the fragment object is constructed, before any view exists; only "WX_PAY_FINISH"
     * reaches onEventMessageReceive.
     */
    private val mSub = GlobalEventBus.getInstance()
        .getSubscriberMain(this)
        .addAction("WX_PAY_FINISH")
        .register()

    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): LayoutCustomMadeNewFragmentBinding {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        return LayoutCustomMadeNewFragmentBinding.inflate(inflater, container, false)
    }


    /**
     * Arguments are read before the observers are attached so the first list emission can see the
     * default ids.
     */
    override fun setUp(savedInstanceState: Bundle?) {

        // Missing int keys become -1 and a missing group id becomes 0L, which the checks below
        // treat as "no default".
        arguments?.let { bundle ->
            mDefaultGoodMonthId = bundle.getInt("key_cloud_good_month_id", -1)
            mDefaultConfigId = bundle.getInt("key_cloud_config_id", -1)
            mDefaultGoodTimeId = bundle.getInt("key_cloud_good_time_id", -1)
            mCurrState.rememberGroupId = bundle.getLong("KEY_CLOUD_GROUP_ID", 0L)
        }

        // 1. 初始化适配器
        setGoodMonthSelectorAdapter()
        // Both adapters are lazy; these calls attach them to their RecyclerViews and set the
        // layout managers before any data arrives.
        setLocalGameAdapter()
        setMoreGameAdapter()

        // 2. 触发商品列表请求
        lifecycleScope.launch {
            // Skips the request if the fragment was detached before the coroutine ran.
            if (!isAdded) return@launch
            mViewModel.fetchGoodsList()
        }

        /* 观察商品列表决定本地游戏列表与热门游戏列表 */
        mViewModel.cloudGoodListCustomLiveData.observe(viewLifecycleOwner) {
            /* 记录热门游戏数据 */
            configs = it?.recommend?.toMutableList()
            /* 按当前布局模式刷新热门游戏 */
            if (isListMode) {
                // List mode shows the whole recommend list; grid mode goes through updateGridData,
                // which prefers a search result.
                moreGameAdapter.setNewInstance(it?.recommend?.toMutableList() ?: mutableListOf())
            } else {
                updateGridData()
            }

            // A non-empty bought list wins over the scanned local configs and relabels the
            // section.
            if (!it?.buy.isNullOrEmpty()) {
                moveLocalGameState(LocalGameState.HAS_GAME)
                localGameAdapter.setNewInstance(it?.buy?.toMutableList() ?: mutableListOf())
                // 切换为已购视图
                mBinding.tvLocalGame.text = "已购游戏"
            } else {
                // A null or empty configs list counts as no local games.
                if ((it?.configs?.size ?: 0) <= 0) {
                    moveLocalGameState(LocalGameState.EMPTY_GAME)
                } else {
                    moveLocalGameState(LocalGameState.HAS_GAME)
                }
                localGameAdapter.setNewInstance(it?.configs?.toMutableList() ?: mutableListOf())
                // 切换为本地视图
                mBinding.tvLocalGame.text = "本地游戏"
            }

            // One-shot auto purchase: with id 42 the first emission looks for configId 42 in the
            // hot list and opens its pay popup if found; the id is nulled either way so later
            // emissions never reopen it.
            mDefaultConfigId?.let { id ->
                if (id >= 0) {
                    lifecycleScope.launch {
                        // 匹配传入的配置并直接开始购买
                        val defaultConfig = configs?.firstOrNull { config ->
                            config.configId == mDefaultConfigId
                        }
                        defaultConfig?.let { showPayPopup(it) }
                    }
                    mDefaultConfigId = null
                }
            }
        }

        // 触发本地游戏列表扫描
        if (!mViewModel.checkAllAppsPermission()) {
            // Without permission nothing is scanned; the placeholder with the scan button is shown
            // instead.
            moveLocalGameState(LocalGameState.NO_PERMISSION)
        } else {
            // With permission, the cached list is requested and a scan starts right away.
            mViewModel.getCloudGoodListCustom()
            mViewModel.isPrefetchAtFirst = true
            // Sets SCANNING; the observer above replaces it once a list is emitted.
            startScanGame()
        }
        // Only visible in EMPTY_GAME.
        mBinding.jumpToImmediateFeedback.click {
            ImmediateFeedbackActivity.start(requireActivity())
        }
        // Only visible in NO_PERMISSION.
        mBinding.tvScan.click {
            startScanGame()
        }

        /* 观察标签信息并弹出对应样式的弹窗 */
        mViewModel.goodLabelLiveData.observe(viewLifecycleOwner) {
            // Label data is loaded by the label click listeners of both game adapters.
            showLabelInfoPop(it!!)
        }

        /* 将数据直接拿下来初始化数据 */
        mViewModel.getCloudGoodListCustom()
        mViewModel.isPrefetchAtFirst = true


        // Clears the text only; the shown list changes when the search button is tapped.
        mBinding.ivSearchClear.click {
            mBinding.edSearch.setText("")
        }
        // Toggles grid/list and rebuilds the hot list.
        mBinding.ivSwitchLayout.click {
            toggleLayoutMode()
        }
        // Only shown in grid mode when there are more than GRID_DEFAULT_COUNT games.
        mBinding.tvShowAllGames.click {
            toggleGridExpansion()
        }
        mBinding.tvSearch.click {
            val text = mBinding.edSearch.text.toString()
            // A blank query drops the search result so both modes fall back to the full configs
            // list.
            if (text.isBlank()) {
                currentDisplayConfigs = null
                if (isListMode) {
                    moreGameAdapter.setNewInstance(configs)
                } else {
                    // 清空搜索后重置展开状态
                    isGridExpanded = false
                    updateGridData()
                }
                return@click
            }
            
            val filteredData = configs?.filter { config ->
                config.configName?.contains(text) == true
            }?.toMutableList()
            Log.e("HomeCVMAdapter", "setUp:text  = ${text} b =  ${configs}  a = ${filteredData}",)
            // With no hot list, the search leaves currentDisplayConfigs as it was.
            if (configs.isNullOrEmpty()) return@click
            // Case-sensitive substring match; games with a null name never match.
            currentDisplayConfigs = configs?.filter { config ->
                config.configName?.contains(text) == true
            }?.toMutableList()
            
            // No matches leaves an empty, non-null list, so the grid path hits its empty branch
            // and the adapter's empty view shows.
            if (currentDisplayConfigs.isNullOrEmpty()) {
                // 隐藏推荐区域
                inlinePurchaseHelper?.hide()
                mBinding.tvShowAllGames.gone()
            }
            if (isListMode) {
                // List mode shows every match; the grid path below trims to the collapsed limit.
                moreGameAdapter.setNewInstance(currentDisplayConfigs)
            } else {
                // 搜索后重置展开状态
                isGridExpanded = false
                updateGridData()
            }
        }
    }

    // region GoodMonth 腰线相关逻辑（底部选择器）
    private fun setGoodMonthSelectorAdapter() {
        // Horizontal strip of monthly goods; the selected item's name and blurb appear in the text
        // views.
        mBinding.rvGoodMonthSelector.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        mBinding.rvGoodMonthSelector.adapter = goodMonthAdapter

        goodMonthAdapter.setOnItemClickListener { _, _, position ->
            val item = goodMonthAdapter.getItemOrNull(position) ?: return@setOnItemClickListener
            // Selection is updated before any page switch so the strip reflects the tap.
            bindSelectedGoodMonth(item, position)
            // Tapping a good that is not custom-made asks the host CvmActivity to switch to the
            // monthly page for that goodId.
            if (!CvmActivity.isCustomMadeGood(item)) {
                (activity as? CvmActivity)?.switchToMonthlyFromModelSelector(item.goodId)
            }
        }

        // Failed results are ignored; only goods with month set are listed.
        mViewModel.goodsL.observe(viewLifecycleOwner) { result ->
            result.getOrNull()?.let { response ->
                val monthList = response
                    .filter { it.month }
                    .toMutableList()
                // An empty month list leaves the adapter and selection untouched.
                if (monthList.isEmpty()) return@let
                goodMonthAdapter.setNewInstance(monthList)

                // Target order: a positive default month id, else the first custom-made good in
                // the full response, else the literal 112.
                val targetGoodId = when {
                    mDefaultGoodMonthId != null && mDefaultGoodMonthId!! > 0 ->
                        mDefaultGoodMonthId!!
                    else ->
                        response.firstOrNull { CvmActivity.isCustomMadeGood(it) }?.goodId ?: 112
                }
                // If the id is absent, selectGoodMonthById may fall back or leave the selection
                // unchanged.
                selectGoodMonthById(targetGoodId)
            }
        }
    }

    /**
     * Highlights, scrolls to and describes one item; custom-made goods get fixed texts instead of
     * their own.
     */
    private fun bindSelectedGoodMonth(item: CloudGood, position: Int) {
        goodMonthAdapter.updateSelectIndex(position)
        mBinding.rvGoodMonthSelector.scrollToPosition(position)
        mBinding.tvGoodMonthNameSelector.text =
            if (CvmActivity.isCustomMadeGood(item)) "定制版" else item.goodName ?: ""
        mBinding.tvGoodMonthDescSelector.text =
            if (CvmActivity.isCustomMadeGood(item)) "按游戏定制专属环境" else item.goodBlurb ?: ""
    }

    /**
     * Public so the host activity can select a good by id.
     */
    fun selectGoodMonthById(goodId: Int) {
        var index = goodMonthAdapter.data.indexOfFirst { it.goodId == goodId }
        // Only for 112: if no item has that id, the first custom-made item is used; with ids [5,
        // 9], where 9 is custom-made, index 1 is chosen.
        if (index < 0 && goodId == 112) {
            index = goodMonthAdapter.data.indexOfFirst { CvmActivity.isCustomMadeGood(it) }
        }
        // Any other missing id changes nothing.
        if (index < 0) return
        val item = goodMonthAdapter.getItemOrNull(index) ?: return
        bindSelectedGoodMonth(item, index)
    }

    // endregion

    private fun showLabelInfoPop(labeInfo: GoodLabelResponse) {
        val activity = requireActivity()
        val builder = XPopup.Builder(activity)
            .autoFocusEditText(false)
            .enableDrag(false)
            .maxHeight((ScreenUtils.getScreenHeight() * 0.7f).toInt())

        // tagStyle 1 to 4 picks the popup class, and only style 3 also gets the view model; other
        // values show a toast.
        val view: InsetAwareBottomPopupView? = when (labeInfo.tagStyle) {
            1 -> {
                CvmGoodLabelStyle1Popup(activity, labeInfo, config!!)
            }
            2 -> {
                CvmGoodLabelStyle2Popup(activity, labeInfo, config!!)
            }
            3 -> {
                CvmGoodLabelStyle3Popup(activity, labeInfo, config!!, mViewModel)
            }
            4 -> {
                CvmGoodLabelStyle4Popup(activity, labeInfo, config!!)
            }
            else -> {
                ToastUtils.showShort("没有对应数据，请联系客服")
                null
            }
        }
        // Uses the builder set up above: no drag, no auto focus, at most 70% of the screen height.
        builder.asCustom(view).show()
    }

    /* 渲染热门游戏列表数据 */
    private val moreGameAdapter: GameNewAdapter by lazy {
        // Hot-game adapter, lazily created and shared by the grid and list layouts.
        val adapter = GameNewAdapter().apply {
            setOnLabelClickListener { tagInfo, position ->
                lifecycleScope.launch {
                    // The label response reaches goodLabelLiveData, whose observer in setUp opens
                    // the popup; the game is recorded after the fetch returns.
                    mViewModel.fetchGoodLabel(tagInfo)
                    // 记录被点击标签所属的游戏
                    config = moreGameAdapter.getItemOrNull(position)
                }
            }
        }
        // In list mode or an expanded grid a tap opens the full pay popup; in a collapsed grid it
        // highlights the item and loads the inline panel.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as Config
            if (isListMode) {
                showPayPopup(item)
            } else {
                // 判定是否处于展开状态
                if (isGridExpanded) {
                    showPayPopup(item)
                } else {
                    // 选中效果：更新选中位置
                    moreGameAdapter.setSelectedPosition(position)
                    // 内联独立购买方案：显示 helper（复用 InlinePurchaseHelper 逻辑）
                    showInlinePurchase(item)
                }
            }
        }
        return@lazy adapter
    }

    /**
     * Grid is the start state, matching isListMode = false.
     */
    private fun setMoreGameAdapter() {
        mBinding.rvMoreGame.apply {
            // 默认网格模式，5列
            layoutManager = GridLayoutManager(requireActivity(), 5)
            adapter = moreGameAdapter
            addItemDecoration(LinearSpaceItemDecoration(10))
        }
        // 初始网格模式：设置网格UI
        moreGameAdapter.setGridMode(true)
        // The icon shows the mode the button switches to.
        mBinding.ivSwitchLayout.setImageResource(cn.elnonia.app.R.mipmap.ic_list_view)
        // 设置热门游戏空视图
        moreGameAdapter.setEmptyView(cn.elnonia.app.R.layout.common_empty_view)
    }

    /*
    * 渲染本地游戏列表
    * */
    private val localGameAdapter: GameNewAdapter by lazy {
        // Local/bought list adapter; labels behave as in the hot list.
        val adapter = GameNewAdapter().apply {
            setOnLabelClickListener { tagInfo, position ->
                lifecycleScope.launch {
                    mViewModel.fetchGoodLabel(tagInfo)
                    // 记录被点击标签所属的游戏
                    config = localGameAdapter.getItemOrNull(position)
                }
            }
        }
        // Purchase starts from a child view click, not a tap on the whole row.
        adapter.setOnItemChildClickListener { adapter, _, position ->
            lifecycleScope.launch {
                showPayPopup(adapter.getItem(position) as Config)
            }
        }
        return@lazy adapter
    }

    private fun setLocalGameAdapter() {
        mBinding.rvLocalGame.apply {
            // Always linear, unlike the hot list.
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = localGameAdapter
            addItemDecoration(LinearSpaceItemDecoration(10))
        }
    }

    /**
     * 本地游戏区域的状态控制
     *
     * layGameScan ------> 整个游戏样式
     * rvLocalGame ------> 本地已购游戏列表
     * tvFeedback ------> 反馈提交按钮
     */
    private fun moveLocalGameState(localGameState: LocalGameState) {
        // HAS_GAME shows the list; every other state shows the scan placeholder. EMPTY_GAME, for
        // example, hides the list and the scan button and shows both feedback entries.
        mBinding.layGameScan.visibleOrGone(localGameState != LocalGameState.HAS_GAME)
        mBinding.rvLocalGame.visibleOrGone(localGameState == LocalGameState.HAS_GAME)

        mBinding.tvScan.visibleOrGone(localGameState == LocalGameState.NO_PERMISSION)
        mBinding.tvFeedback.visibleOrGone(localGameState == LocalGameState.EMPTY_GAME)
        mBinding.jumpToImmediateFeedback.visibleOrGone(localGameState == LocalGameState.EMPTY_GAME)
        when (localGameState) {
            LocalGameState.NO_PERMISSION -> {
                // Static picture and no animation path while waiting for permission.
                mBinding.ivGameScan.setBackgroundResource(cn.elnonia.app.R.mipmap.game_scan_wait)
                mBinding.ivGameScan.setPath(null)
                mBinding.tvGameTip.text = "暂无本地游戏，扫描添加"
            }
            LocalGameState.SCANNING -> {
                // Clears the background so the looping scan animation is visible.
                mBinding.ivGameScan.setBackgroundResource(0)
                mBinding.ivGameScan.setPath("assets://game_scanning.pag")
                mBinding.ivGameScan.setRepeatCount(-1)
                mBinding.ivGameScan.play()
                mBinding.tvGameTip.text = "游戏扫描中…"
            }
            LocalGameState.EMPTY_GAME -> {
                // Static empty picture; the animation path is cleared.
                mBinding.ivGameScan.setBackgroundResource(cn.elnonia.app.R.mipmap.game_scan_empty)
                mBinding.ivGameScan.setPath(null)
                mBinding.tvGameTip.text = "暂未发现本地游戏"
            }

            // The placeholder is hidden, so nothing else needs setting.
            LocalGameState.HAS_GAME -> {
            }
        }
    }

    /**
     * Nothing here leaves SCANNING; the list observer does once new data arrives.
     */
    private fun startScanGame() {
        lifecycleScope.launch {
            if (!isAdded) return@launch
            moveLocalGameState(LocalGameState.SCANNING)
            val packageInfoList = mViewModel.queryAllApps()
            // The scanned package list is uploaded through the view model.
            mViewModel.uploadLocalPkgInfo(packageInfoList)
        }
    }

    private fun showPayPopup(config: Config) {
        // A fresh holder per popup, so separate popups never share a selection; only the group id
        // is copied from mCurrState.
        val popCallBack = CvmStateHolder()
        popCallBack.currConfig = config
        popCallBack.currGoodId = config.goodId
        popCallBack.rememberGroupId = mCurrState.rememberGroupId
        lifecycleScope.launch {
            if (!isAdded) return@launch
            // Suspends while the config's time options are converted for the popup.
            val goodTimeL = mViewModel.goodTimeConvertGoodTimeWrap(
                orig = config,
                isMicroGame = true, // 热门游戏布局
                title = config.configName.toString()
            )
            // getActivity can be null after the suspension, so the popup is skipped instead of
            // crashing.
            val activity = getActivity() ?: return@launch

            val popup = CvmCreatePayPopup(
                context = activity,
                goodName = config.configName,
                currCvmState = popCallBack,
                cvmViewModel = mViewModel,
                isCustomCvm = true, // 热门游戏布局
                goodTimeWrapList = goodTimeL
            )
            // Same sizing as the label popups: no drag, no auto focus, at most 70% of the screen
            // height.
            XPopup.Builder(activity)
                .autoFocusEditText(false)
                .enableDrag(false)
                .maxHeight((ScreenUtils.getScreenHeight() * 0.7f).toInt())
                .asCustom(popup)
                .show()
        }
    }

    // 切换布局模式
    private fun toggleLayoutMode() {
        // Each toggle swaps layout manager, item style, icon and data together.
        isListMode = !isListMode
        
        if (isListMode) {
            // 切换为列表模式
            mBinding.rvMoreGame.layoutManager = LinearLayoutManager(requireActivity())
            // Switches item binding to list style; notifyDataSetChanged at the end rebinds the
            // visible rows.
            moreGameAdapter.setGridMode(false)
            mBinding.ivSwitchLayout.setImageResource(cn.elnonia.app.R.mipmap.ic_grid_view)
            // 列表模式下隐藏展开按钮
            mBinding.tvShowAllGames.visibleOrGone(false)
            // 隐藏内联购买弹窗
            inlinePurchaseHelper?.hide()
            // 列表模式显示搜索结果或全部
            moreGameAdapter.setNewInstance(currentDisplayConfigs ?: configs)
        } else {
            // 切换为网格模式
            mBinding.rvMoreGame.layoutManager = GridLayoutManager(requireActivity(), 5)
            moreGameAdapter.setGridMode(true)
            mBinding.ivSwitchLayout.setImageResource(cn.elnonia.app.R.mipmap.ic_list_view)
            // 网格模式下重置展开状态并更新UI
            isGridExpanded = false
            // Grid mode always restarts collapsed.
            updateGridData()
        }
        // Forces a rebind, since setGridMode alone may not refresh rows already on screen.
        moreGameAdapter.notifyDataSetChanged()
    }

    // 更新网格数据（根据展开状态过滤数据）
    private fun updateGridData() {
        // 确定当前展示的数据源
        val displayData = currentDisplayConfigs ?: configs
        // A null or empty list goes to the empty branch and hides the inline panel.
        val totalCount = displayData?.size ?: 0
        
        if (totalCount == 0) {
            moreGameAdapter.setNewInstance(displayData)
            inlinePurchaseHelper?.hide() // 游戏列表为空时隐藏购买控件
            return
        }
        
        // With 7 games all 7 show, the button hides, and the first game is selected and loaded
        // into the inline panel.
        if (totalCount <= GRID_DEFAULT_COUNT) {
            // 少于或等于默认数量，显示全部，隐藏展开按钮
            moreGameAdapter.setNewInstance(displayData)
            mBinding.tvShowAllGames.visibleOrGone(false)
            // 少于10个游戏，显示内联购买弹窗
            inlinePurchaseHelper?.show()
            // 自动选中第一个游戏
            if (!displayData.isNullOrEmpty()) {
                moreGameAdapter.setSelectedPosition(0)
                showInlinePurchase(displayData[0])
            }
        } else {
            // 大于默认数量，需要显示展开/收起按钮
            if (isGridExpanded) {
                // 展开状态：显示全部
                moreGameAdapter.setNewInstance(displayData)
                // Expanded grid: all games, a collapse button, no inline panel and no selection,
                // because taps then open the full popup.
                mBinding.tvShowAllGames.visibleOrGone(true)
                mBinding.tvShowAllGames.text = "收起"
                // 更新图标方向为向上
                mBinding.tvShowAllGames.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null,
                    ContextCompat.getDrawable(requireContext(), cn.elnonia.app.R.drawable.ic_arrow_up),
                    null
                )
                // 展开状态时隐藏内联购买弹窗
                inlinePurchaseHelper?.hide()
                // 展开状态时清除选中效果
                moreGameAdapter.setSelectedPosition(-1)
            } else {
                // 收起状态：只显示默认数量
                moreGameAdapter.setNewInstance(displayData?.take(GRID_DEFAULT_COUNT)?.toMutableList())
                // Collapsed grid: first 10 games, a "view all N" button with N the full count, and
                // the first game auto-selected.
                mBinding.tvShowAllGames.visibleOrGone(true)
                mBinding.tvShowAllGames.text = "查看全部${displayData?.size}款热门游戏"
                // 更新图标方向为向下
                mBinding.tvShowAllGames.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null,
                    ContextCompat.getDrawable(requireContext(), cn.elnonia.app.R.drawable.ic_arrow_down),
                    null
                )
                // 收起状态时显示内联购买弹窗
                inlinePurchaseHelper?.show()
                // 收起状态时自动选中第一个游戏
                if (!displayData.isNullOrEmpty()) {
                    moreGameAdapter.setSelectedPosition(0)
                    showInlinePurchase(displayData[0])
                }
            }
        }
    }

    // 显示内联购买请求（独立版本，使用 mInlineCurrState 且 rememberGroupId 同步为主状态）
    private fun showInlinePurchase(config: Config) {
        // 内联购买使用独立的 mInlineCurrState
        mInlineCurrState.currConfig = config
        mInlineCurrState.currGoodId = config.goodId
        // The group id comes from the arguments through mCurrState.
        mInlineCurrState.rememberGroupId = mCurrState.rememberGroupId

        lifecycleScope.launch {
            // Skipped when the fragment was detached before the coroutine ran.
            if (!isAdded) return@launch
            val goodTimeL = mViewModel.goodTimeConvertGoodTimeWrap(
                orig = config,
                isMicroGame = true,
                title = config.configName.toString()
            )

            // 复用 InlinePurchaseHelper 逻辑，但使用独立的状态和 binding
            // 只初始化一次 helper
            if (inlinePurchaseHelper == null) {
                // Created once, on the first call, tied to the view lifecycle and the root view;
                // later calls only refresh its content.
                inlinePurchaseHelper = InlinePurchaseHelper(
                    activity = requireActivity(),
                    lifecycleOwner = viewLifecycleOwner,
                    rootView = mBinding.root,
                    currCvmState = mInlineCurrState, // 使用独立状态
                    cvmViewModel = mViewModel,
                    payManager = mPayManager
                )
            }
            // Loads the selected game's name and time options, then shows the panel.
            inlinePurchaseHelper?.setupInlinePurchase(config.configName, goodTimeL)
            inlinePurchaseHelper?.show()
        }
    }

    // 切换展开/收起状态
    private fun toggleGridExpansion() {
        // updateGridData uses the new flag right away.
        isGridExpanded = !isGridExpanded
        updateGridData()
    }

    /* 回调刷新等待支付的环节 */
    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        Log.d("HomeCVMAdapter", "onEventMessageReceive eventMessage: $eventMessage")

        // 检查 Fragment 是否还存活，避免内存泄漏和崩溃
        if (!isAdded || activity == null) {
            Log.w("HomeCVMAdapter", "onEventMessageReceive: Fragment not attached, ignoring event. isAdded=$isAdded")
            return
        }

        // 临时传进去回调
        val receiver = WxMessageReceiver(mPayManager)
        // Null events are dropped; each event gets a new receiver that shares the fragment's
        // PayManager.
        receiver.onEventMessageReceive(eventMessage ?: return)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no event is delivered during teardown.
        mSub.unregister()
        super.onDestroy()
    }
}
