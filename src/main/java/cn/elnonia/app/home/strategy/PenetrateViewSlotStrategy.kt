/*
 * Puts the home screen into penetrate mode. The list becomes a single horizontal row that can't be
 * dragged, and batch operations and pull-to-refresh are turned off. The normal title and mode
 * button are hidden in favour of the penetrate title, cancel button and bottom bar, and an event
 * is posted to hide the app's bottom tabs.
 */
package cn.elnonia.app.home.strategy

import android.view.View
import android.widget.LinearLayout
import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter.ViewSlotType
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import com.tencent.mmkv.MMKV
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus

class PenetrateViewSlotStrategy : ViewSlotStrategy {
    private var homeBinding: LayoutHomeFragmentBinding? = null

    override fun refreshSpanCountUI(mBinding: LayoutHomeFragmentBinding) {
        // 保存首页的binding
        homeBinding = mBinding
        mBinding.ivHomeViewing.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_penetrate,
            0,
            R.drawable.ic_dropdown_16dp,
            0
        )

        mBinding.rvHome.layoutManager = NoScrollLinearLayoutManager(mBinding.rvHome.context, LinearLayout.HORIZONTAL, false)
        mBinding.clBatchOperate.visibility = View.GONE
        MMKV.defaultMMKV().encode("home_cvm_list_span_count", ViewSlotType.PENETRATE.index)
        mBinding.refreshCvm.setEnableRefresh(false)

        /****显示穿透模式视图******/
        mBinding.clPenetrateTitle.visible()
        mBinding.tvHomeGroupTitle.gone()
        mBinding.ivHomeViewing.gone()
        mBinding.btnPenetrateCancel.visible()
        mBinding.clPenetrateBottom.visible()


        /****隐藏应用操作底部tab******/
        EventMessage().apply {
            action = "toggle_home_bottom_tab_visibility"
            putExtra("toggle_home_bottom_show_tab_extra", false)
            GlobalEventBus.getInstance().publisher.post(this)
        }
    }

}
