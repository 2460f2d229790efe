/*
 * A single method that reconfigures the home layout binding for one viewing mode.
 */
package cn.elnonia.app.home.strategy

import cn.elnonia.app.databinding.LayoutHomeFragmentBinding

interface ViewSlotStrategy {

    fun refreshSpanCountUI(mBinding: LayoutHomeFragmentBinding)
}
