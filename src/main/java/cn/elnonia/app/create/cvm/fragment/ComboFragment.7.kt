package cn.elnonia.app.create.cvm.fragment

import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.create.cvm.ComboPurchaseDetailPopup
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.create.cvm.CvmTypeThemeFactory
import cn.elnonia.app.databinding.LayoutComboFragmentBinding
import cn.elnonia.app.service.vo.CloudGood
import cn.elnonia.app.service.vo.Config
import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.galtator.utils.gone
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.LinearSpaceItemDecoration
import java.math.BigDecimal

/**
 * 套餐 Fragment
 *
 * 通过不同的 CvmTypeTheme 动态切换 UI 风格，主布局为 layout_combo_fragment，定制模式也在该布局内显示。
 */
class ComboFragment :
    BaseCompatFragment<LayoutComboFragmentBinding>(),
    IEventMessageReceiver {
    private val mCurrState: CvmStateHolder = CvmStateHolder()

    private var mLastConfigId: Int? = null

    private var mDefaultConfigId: Int? = 0

    private var mDefaultGoodTimeId: Int? = 0

    // region 定制模式状态
    private var isCustomMode = false
    private var customConfigs: MutableList<Config>? = null
    private var currentCustomPackageWraps: List<GoodTimeWrap> = mutableListOf()
    private var isCustomGridExpanded = false

    // 收起状态下网格默认展示的数量
    private val customGridDefaultCount: Int

    private val protocolText: Spannable by lazy { SpannableString("") }
    // endregion

    // region 定制模式核心方法

    /**
     * 更新创建套餐时的底部摘要信息
     */
    private fun updateCreateSummarySection() {
        // 保护：非定制模式下，当前配置不属于选中的版本时不更新摘要
        val selectedVersion = goodMonthAdapter.getItemOrNull(goodMonthAdapter.getSelectIndex())
        val currGoodId = mCurrState.currConfig?.goodId
        // Outside custom mode, skip the update when the current config belongs to a different good
        // than the selected version. This keeps the summary from mixing two versions.
        if (!isCustomMode && selectedVersion != null && currGoodId != null && currGoodId != selectedVersion.goodId) return
        val goodTime = mCurrState.currGoodTimeWrap?.goodTime
        val iconNames = mCurrState.currConfig?.icons
            ?.mapNotNull { icon -> icon.name?.takeIf { it.isNotBlank() } }
            ?: emptyList()
        val displayName = if (isCustomMode) {
            "定制专属机型"
        } else {
            // 拼接规则：去除图标名称，按分隔符拆分后以空格拼接
            var originalName = selectedVersion?.goodBlurb ?: ""
            // Example: blurb "A｜B｜Icon" with icon name "Icon" becomes "A B". If nothing is left,
            // the good name or "--" is shown instead.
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
        val totalPrice = goodTime?.getTotalPrice(BigDecimal.ONE)
        mBinding.tvSummaryPrice.text = StringUtils.getString(
            R.string.format_rmb,
            totalPrice ?: "--"
        )
        mBinding.tvSummaryPackage.text = goodTime?.showContent?.let { "${it}套餐" } ?: "--"
    }

    private fun syncCreateFooter() {
        // In collapsed custom mode the footer shows a fixed buy label. Otherwise it copies the
        // confirm button's text, and the next lines copy its enabled state, dimming it to half
        // opacity when disabled.
        mBinding.appCompatTextView.text = if (isCustomMode && !isCustomGridExpanded) {
            getString(R.string.buy_immediate)
        } else {
            mBinding.tvConfirmBuy.text
        }
        mBinding.clPayNow.isEnabled = mBinding.tvConfirmBuy.isEnabled
        mBinding.clPayNow.alpha = if (mBinding.tvConfirmBuy.isEnabled) 1f else 0.5f
    }

    private fun <T : View> customView(id: Int): T = mBinding.root.findViewById(id)

    /** 进入定制模式 */
    private fun enterCustomMode(itemData: CloudGood) {
        isCustomMode = true
        isCustomGridExpanded = false
        // The previous config and package are cleared before the custom list loads. This makes the
        // refresh observer pick a new default.
        mCurrState.currGoodId = itemData.goodId
        mCurrState.currConfig = null
        mCurrState.currGoodTimeWrap = null

        CvmTypeThemeFactory.setCurrentTheme(itemData.goodLevel)
        mBinding.rvParameter.background.setLevel(1)
        moreGameAdapter.setGridMode(true)

        updateModeLayout()
        updateCreateSummarySection()
        mViewModel.getCloudGoodListCustom()
    }

    /** 退出定制模式 */
    private fun exitCustomMode() {
        // Selection is cleared only when leaving custom mode, so calling this outside custom mode
        // keeps the normal-mode selection.
        if (isCustomMode) {
            mCurrState.currConfig = null
            mCurrState.currGoodTimeWrap = null
        }
        isCustomMode = false
        updateModeLayout()
    }

    /** 根据当前模式动态显隐现有布局元素 */
    private fun updateModeLayout() {
        val layoutCustom = customView<View>(R.id.layout_custom_mode)
        layoutCustom.visibleOrGone(isCustomMode)
        mBinding.versionLayout.visibleOrGone(!isCustomMode)
        // The confirm area shows in custom mode only when the grid is collapsed, a config is
        // chosen and it has packages.
        val shouldShowConfirmLayout = isCustomMode && !isCustomGridExpanded &&
                mCurrState.currConfig != null && currentCustomPackageWraps.isNotEmpty()
        mBinding.shoppingLayout.visibleOrGone(!isCustomMode || shouldShowConfirmLayout)
        // The pay button is hidden exactly when custom mode is on and the confirm area is hidden.
        mBinding.clPayNow.visibleOrGone(!(isCustomMode && !shouldShowConfirmLayout))
        if (isCustomMode) {
            mBinding.llMultiVersionContainer.gone()
            mBinding.parameterLayout.gone()
            mBinding.rlTimeDiscount.gone()
        }
    }

    /** 初始化定制模式的 RecyclerView */
    private fun setMoreGameAdapter() {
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
        mViewModel.cloudGoodListCustomLiveData.observe(viewLifecycleOwner) { resp ->
            customConfigs = resp?.recommend?.toMutableList()
            updateCustomGridData()
            // While the grid is expanded, a data refresh does not auto-select a config, so the
            // user's browsing is not interrupted.
            if (!isCustomGridExpanded) {
                // The default config id is used once: after it matches, it is set to -1 so later
                // refreshes fall back to the current config, then to the first recommended config.
                // It starts at 0, so 0 also counts as a valid default id.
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
        val targetWraps = mViewModel.goodTimeConvertGoodTimeWrap(config, true, "${config.configName}")
        // With no packages for this config, no popup is shown.
        if (targetWraps.isEmpty()) return
        // The popup gets its own state holder, so choices made in it do not change mCurrState.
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
        mLastConfigId = null
        mCurrState.currConfig = config
        currentCustomPackageWraps = mViewModel.goodTimeConvertGoodTimeWrap(config, true, "${config.configName}").toMutableList()
        goodTimeAdapter.removeAllFooterView()
        goodTimeAdapter.setNewInstance(currentCustomPackageWraps.toMutableList())

        // The default package id is also used once and then cleared to null. If no package has
        // that id, indexOfFirst returns -1, which is coerced to 0 (the first package).
        val targetIndex = mDefaultGoodTimeId?.takeIf { it >= 0 }?.let { defId ->
            currentCustomPackageWraps.indexOfFirst { it.goodTime.id == defId }.coerceAtLeast(0)
                .also { mDefaultGoodTimeId = null }
        } ?: 0
        goodTimeAdapter.updateSelectIndex(targetIndex)
        mCurrState.currGoodTimeWrap = goodTimeAdapter.getItemOrNull(targetIndex)

        // 同步更多游戏网格列表高亮选中状态
        val selectedPosition = moreGameAdapter.data.indexOfFirst { it.configId == config.configId }
        // A config not present in the grid's current data leaves the highlight unchanged.
        if (selectedPosition >= 0) {
            moreGameAdapter.setSelectedPosition(selectedPosition)
        }

        updateCreateSummarySection()
        updateModeLayout()
    }

    /** 刷新定制更新/收起展开按钮文字与网格项 */
    private fun updateCustomGridData() {
        val data = customConfigs
        val size = data?.size ?: 0
        val showAllGamesTv = customView<TextView>(R.id.tvShowAllGames)

        // A null list also counts as empty here.
        if (size == 0) {
            moreGameAdapter.setNewInstance(data)
            showAllGamesTv.visibleOrGone(false)
            return
        }

        // When everything fits in the collapsed grid, no expand/collapse toggle is needed.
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
            // The expanded grid shows no selection highlight.
            moreGameAdapter.setSelectedPosition(-1)
            return
        }

        val collapsedList = data?.take(customGridDefaultCount)?.toMutableList()
        moreGameAdapter.setNewInstance(collapsedList)
        showAllGamesTv.visibleOrGone(true)
        showAllGamesTv.text = "查看全部${data?.size}款热门游戏"
        showAllGamesTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

        // Only the collapsed items are searched. A selected config beyond customGridDefaultCount
        // gives -1, so nothing is highlighted.
        val targetPosition = data?.take(customGridDefaultCount)?.indexOfFirst { it.configId == mCurrState.currConfig?.configId } ?: -1
        moreGameAdapter.setSelectedPosition(targetPosition)
    }

    /** 切换定制展开/关闭 */
    private fun toggleCustomGridExpansion() {
        isCustomGridExpanded = !isCustomGridExpanded
        updateCustomGridData()
        updateModeLayout()
    }

    // endregion
}
