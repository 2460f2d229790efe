package cn.elnonia.app.create.cvm.fragment

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.AutoLayoutManager
import cn.elnonia.app.create.adapter.CenterLayoutManager
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.create.cvm.PurchaseGroupSelectActivity
import cn.elnonia.app.databinding.LayoutComboFragmentBinding
import cn.elnonia.app.service.vo.CloudGood
import cn.elnonia.app.service.vo.Config
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visible
import com.galtator.utils.gone
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import kotlinx.coroutines.launch

class ComboFragment :
    BaseCompatFragment<LayoutComboFragmentBinding>(),
    IEventMessageReceiver {
    companion object

    private val mCurrState = CvmStateHolder()

    // true while the monthly goods tab is shown, false for the timed goods tab
    private var isMonth = false

    private fun handleMultiAndroidVersionDisplay(config: Config) {
        if (config.showMultiAndroidVersion == true) {
            val multiVersions = config.multiAndroidVersionConfigs
            // A null or empty version list falls through to the single-config path below.
            if (!multiVersions.isNullOrEmpty()) {
                multiAndroidVersionAdapter.setNewInstance(multiVersions.toMutableList())
                // Index 0 matches the first entry filtered below, so the highlighted chip and the
                // filtered goods agree.
                val selectIndex = 0
                multiAndroidVersionAdapter.updateSelectIndex(selectIndex)
                mBinding.llMultiVersionContainer.visible()
                multiVersions.firstOrNull()?.let {
                    lifecycleScope.launch {
                        // The coroutine may resume after the fragment is detached, so the view
                        // model and state are only touched while it is still added.
                        if (!isAdded) return@launch
                        mViewModel.filterGoodTimes(it, isMonth)
                        mCurrState.currConfig = it
                    }
                }
                // Returning here keeps the version list shown; the code below would clear it and
                // hide the container.
                return
            }
        }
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

    private fun initGroupSelectionUi() {
        mBinding.tvGroup.text = getString(R.string.default_group_name)
        mBinding.llGroup.click {
            val ctx = activity ?: return@click
            PurchaseGroupSelectActivity.start(ctx, mCurrState.rememberGroupId) { selected ->
                mCurrState.rememberGroupId = selected.groupId
                // A group without a name shows the default label.
                mBinding.tvGroup.text = selected.groupName ?: getString(R.string.default_group_name)
            }
        }
        lifecycleScope.launch {
            if (!isAdded) return@launch
            val resolved = PurchaseGroupSelectActivity.resolveSelectedGroup(mCurrState.rememberGroupId)
            // The resolved group replaces the remembered id, so later picks start from it.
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

        goodMonthAdapter.setOnItemClickListener { _, _, position ->
            goodMonthAdapter.updateSelectIndex(position)
            onGoodsTabChanged(isMonth)
            (mBinding.rvGoodMonth.layoutManager as CenterLayoutManager).smoothScrollToPosition(
                mBinding.rvGoodMonth,
                RecyclerView.State(),
                indexPosition,
                position,
            )
            // Keeps the last clicked position as the start point for the next smooth scroll.
            if (indexPosition != position) indexPosition = position
        }
        if (!isAdded) return
        mViewModel.goodsL.observe(viewLifecycleOwner) { result ->
            result.onSuccess {
                // Monthly goods are ordered by sort, then by id so that equal sort values keep a
                // fixed order; timed goods keep their incoming order.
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
                // An empty result leaves the previous goods list and selection on screen.
                if (list.isNotEmpty()) {
                    goodMonthAdapter.setNewInstance(list)
                    scrollToTab(list)
                    // Runs after the new list is set so the selected index refers to the new
                    // items.
                    mBinding.rvGoodMonth.scrollToPosition(goodMonthAdapter.selectIndex)
                    onGoodsTabChanged(isMonth)
                }
            }
        }
    }

    private var indexPosition = 0
}
