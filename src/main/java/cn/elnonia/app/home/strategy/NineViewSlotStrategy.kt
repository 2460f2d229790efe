/*
 * Switches the home list to a three-column grid with the same steps as the four-slot mode,
 * differing only in span count, icon and saved mode index.
 */
package cn.elnonia.app.home.strategy

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter.ViewSlotType
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import com.tencent.mmkv.MMKV

class NineViewSlotStrategy : ViewSlotStrategy {
    override fun refreshSpanCountUI(mBinding: LayoutHomeFragmentBinding) {
        mBinding.ivHomeViewing.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_home_viewing_triple,
            0,
            R.drawable.ic_dropdown_16dp,
            0
        )
        mBinding.rvHome.layoutManager = GridLayoutManager(mBinding.rvHome.context, 3)
        mBinding.clBatchOperate.visibility = View.VISIBLE
        // The key holds the mode's index rather than a span count, and every strategy writes this
        // same key, so the last mode applied wins.
        MMKV.defaultMMKV().encode("home_cvm_list_span_count", ViewSlotType.NINE.index)
        mBinding.refreshCvm.setEnableRefresh(true)
    }
}
