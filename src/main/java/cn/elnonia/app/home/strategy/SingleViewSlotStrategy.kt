/*
 * Switches the home list to one horizontal row with a plain LinearLayoutManager, so unlike
 * penetrate mode the row can still be scrolled. It also shows batch operations, sets the single
 * icon and saves the mode.
 */
package cn.elnonia.app.home.strategy

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter.ViewSlotType
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import com.tencent.mmkv.MMKV

class SingleViewSlotStrategy() : ViewSlotStrategy {
    override fun refreshSpanCountUI(mBinding: LayoutHomeFragmentBinding) {
        mBinding.ivHomeViewing.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_home_viewing_single,
            0,
            R.drawable.ic_dropdown_16dp,
            0
        )
        mBinding.rvHome.layoutManager = LinearLayoutManager(
            mBinding.rvHome.context,
            LinearLayout.HORIZONTAL,
            false
        )
        mBinding.clBatchOperate.visibility = View.VISIBLE
        MMKV.defaultMMKV().encode("home_cvm_list_span_count", ViewSlotType.SINGLE.index)
        // Pull-to-refresh is off here, unlike the grid modes, which turn it on.
        mBinding.refreshCvm.setEnableRefresh(false)
    }
}
