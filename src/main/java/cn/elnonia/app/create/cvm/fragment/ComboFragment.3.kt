package cn.elnonia.app.create.cvm.fragment

import android.content.Context
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.AutoLayoutManager
import cn.elnonia.app.create.adapter.ImageData
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.create.cvm.CvmTypeThemeFactory
import cn.elnonia.app.create.cvm.NewCvmModel
import cn.elnonia.app.databinding.LayoutComboFragmentBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.service.vo.CloudGood
import cn.elnonia.app.service.vo.Config
import com.lxj.androidktx.core.visible
import com.tencent.mars.xlog.Log
import com.galtator.utils.gone
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ComboFragment : BaseCompatFragment<LayoutComboFragmentBinding>(), IEventMessageReceiver {

    // 下单层状态
    private val mCurrState = CvmStateHolder()
    // Tab 上次是 month(true) 还是 timing(false)
    private var isMonth = false
    // 月商品未选中，先选中指定 id
    private var mDefaultGoodMonthId: Int? = null
    // 配置未加载，先选中指定 id
    private var mDefaultConfigId: Int? = 0
    // 上次已刷新的配置 id
    private var mLastConfigId : Int? = null
    // 选中指定的开机时长 id
    private var mDefaultGoodTimeId: Int? = 0
    private var fetchGoodJob: Job? = null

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

        mViewModel.configListLiveData.observe(viewLifecycleOwner) { it ->
            if (!it.isNullOrEmpty() && it.size > 0) {
                goodConfigAdapter.setNewInstance(it)
                //配置未加载，先选中指定 id
                scrollToConfig(it)
                // scrollToConfig has just set selectIndex to a found index or 0, and the list is
                // non-empty here, so the index is in range.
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
                // Skips a repeat emit of the same config. onGoodsTabChanged clears mLastConfigId,
                // so the same configId under a newly chosen good still reloads the boot durations.
                if (configId == mLastConfigId) {
                    Log.d("ComboFragment", "configLiveData: configId=$configId 未变化，跳过刷新")
                    return@observe
                }
                mLastConfigId = configId
                val wrapList = mViewModel.goodTimeConvertGoodTimeWrap(this, isMonth, mCurrState.currConfig?.configName.toString())
                goodTimeAdapter.removeAllFooterView()
                goodTimeAdapter.setNewInstance(wrapList.toMutableList())
                //重置选中，尝试应用defaultGoodTimeId
                goodTimeAdapter.updateSelectIndex(0)
                mDefaultGoodTimeId?.takeIf { it >= 0 }?.let { defaultId ->
                    val idx = wrapList.indexOfFirst { it.goodTime.id == defaultId }
                    if (idx >= 0 && idx < goodTimeAdapter.data.size) {
                        goodTimeAdapter.updateSelectIndex(idx)
                    }
                    // The default boot duration is applied once. After that, config changes always
                    // start at index 0.
                    mDefaultGoodTimeId = null
                }
                // Null when wrapList is empty.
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
            // Consumed once. Later goods lists keep whatever index the adapter already has.
            mDefaultGoodMonthId = null
        }
    }

    private fun scrollToConfig(configList: List<Config>) {
        val indexOf = configList.indexOfFirst { it.configId == mDefaultConfigId }
        if (indexOf >= 0) {
            goodConfigAdapter.updateSelectIndex(indexOf)
        } else {
            goodConfigAdapter.updateSelectIndex(0)
        }
        // The default id is used only for the first list. Afterwards -1 matches no config unless
        // one has that id, so later lists select index 0.
        mDefaultConfigId = -1
    }

    private fun onGoodsTabChanged(isMonth: Boolean) {
        // Nothing to do until a good is selected.
        val selectedGood = goodMonthAdapter.getItemOrNull(goodMonthAdapter.selectIndex) ?: return
        // Custom mode applies only on the month tab. Any other path leaves it.
        if (isMonth && CvmActivity.isCustomMadeGood(selectedGood)) {
            enterCustomMode(selectedGood)
            return
        }
        exitCustomMode()

        // 记录当前商品
        mCurrState.currGoodId = selectedGood.goodId
        // 按型号等级切换主题色
        CvmTypeThemeFactory.setCurrentTheme(selectedGood.goodLevel)
        //清除Level level=0样式
        mBinding.rvParameter.background.level = 1
        // Cleared so the next configLiveData emit is treated as new, even when its configId equals
        // the last one.
        mLastConfigId = null

        // Drops the load started for a previously selected good, so only the latest selection's
        // coroutine keeps running.
        fetchGoodJob?.cancel()
        fetchGoodJob = lifecycleScope.launch {
            // The fragment may be detached before the coroutine runs.
            if (!isAdded) {
                return@launch
            }
            mViewModel.loadConfigs(selectedGood.goodId.toString(), isMonth)
        }
    }

    //更新数据（根据isMonth切换月付/按开机时长）
    fun updateData(isMonth: Boolean) {
        this.isMonth = isMonth
        // The timing tab never shows custom mode.
        if (!isMonth) { exitCustomMode() }
        lifecycleScope.launch {
            if (!isAdded) {
                return@launch
            }
            // Selection restarts at the first good before the new list is fetched.
            goodMonthAdapter.updateSelectIndex(0)
            mViewModel.fetchGoodsList()
        }
        val pvEvent = if (isMonth) REvent.PV_BUY("month") else REvent.PV_BUY("timing")
        Reporter.fire(pvEvent)
    }

    //外部调用，根据商品ID选中Tab
    fun selectGoodMonthById(goodId: Int, isMonth: Boolean = true) {
        this.isMonth = isMonth
        // Kept so scrollToTab can apply it once a fresh goods list arrives, when the id is not in
        // the current data.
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
    private fun showIosNotSupportDialog(goodName: String) {
        MessageAlertDialog(requireActivity())
            .setMessage(R.string.ios_not_support_pc)
            .setDialogTitle(R.string.kind_tips)
            .setCancelClickListener(R.string.commons_cancel) { dialog: MessageAlertDialog, _: View ->
                dialog.dismissDialog()
            }
            .setTitleCenter(true)
            .setConfirmClickListener(R.string.commons_confirm) { dialog, _ ->
                performBuy()
                dialog.dismissDialog()
            }
            .showDialog()
    }

}
