/*
 * Builds the third tab of the floating-ball sheet: a list of the ball's cloud VMs in which tapping
 * a row switches the active VM. The adapter's convert hands each bound row to itemListener, which
 * installs that row's click handler. The listener therefore only affects rows bound after it is
 * assigned. On a tap, the selection flag moves to the tapped VM in both the adapter data and
 * ball.vmList, ball.toggleVm performs the switch, and the header's name and ID labels are
 * refreshed from ball.currVm().
 */
package cn.elnonia.app.activity.ball

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogFloatBallTab3Binding
import cn.elnonia.app.databinding.ItemFloatBallCvmListBinding
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.click
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM

class BallTab3Fragment : BaseBallTabFragment<DialogFloatBallTab3Binding>() {
    companion object {
        fun newInstance(): BallTab3Fragment {
            Log.d(BallTab3Fragment::class.java.simpleName, "newInstance")
            return BallTab3Fragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogFloatBallTab3Binding {
        Log.d(TAG, "inflateViewBinding: inflater=$inflater, container=$container")
        return DialogFloatBallTab3Binding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated: view=$view, savedInstanceState=$savedInstanceState")
        super.onViewCreated(view, savedInstanceState)
        // This reads IBallHolder.instance when the view is created, not the iBall captured when
        // the fragment was constructed.
        val ball = IBallHolder.instance
        if (ball == null || ball.vmList.isEmpty()) return
        val selectedVm = ball.vmList.find { it.isSelected } ?: return

        val adapter = VmAdapter()
        mBinding.rv.adapter = adapter
        adapter.setList(ball.vmList)
        adapter.itemListener = { holder, item ->
            holder.binding.root.click {
                // Tapping the VM that is already selected does nothing.
                if (item.isSelected) return@click
                // Only items equal to the tapped one are flagged selected. All rows are then
                // redrawn so the activated highlight moves.
                adapter.data.forEach {
                    it.isSelected = it == item
                }
                adapter.notifyDataSetChanged()
                // The same flags are set on ball.vmList, which ball.currVm() reads for the header
                // labels below.
                ball.vmList.forEach {
                    it.isSelected = it == item
                }
                ball.toggleVm(requireContext(), item)
                // The name and ID labels lie in the sheet header outside this tab's layout, so
                // they are found by walking up from the root view.
                val headerRoot = floatBallHeaderRoot(requireView())

                headerRoot.findViewById<TextView?>(R.id.tv_name)?.let {
                    it.text = ball.currVm()?.padName
                }
                headerRoot.findViewById<TextView?>(R.id.tv_id)?.let {
                    it.text = StringUtils.getString(R.string.commons_id_prefix, ball.currVm()?.subCode)
                }
            }
        }
    }

    class VmVH(val binding: ItemFloatBallCvmListBinding) : BaseViewHolder(binding.root)
    class VmAdapter : BaseQuickAdapter<CloudVM, VmVH>(R.layout.item_float_ball_cvm_list) {
        private val TAG = VmAdapter::class.java.simpleName
        /**
         * convert calls this on every bind. BallTab3Fragment uses it to set the row's click
         * handler.
         */
        var itemListener: ((VmVH, CloudVM) -> Unit)? = null

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VmVH {
            Log.d(TAG, "onCreateDefViewHolder: parent=$parent, viewType=$viewType")
            return VmVH(ItemFloatBallCvmListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun convert(holder: VmVH, item: CloudVM) {
            Log.d(TAG, "convert: holder=$holder, item=${item.padCode}")
            // This runs on each rebind, before the row's fields are set, so a recycled row's click
            // handler is replaced with one for its new item.
            itemListener?.invoke(holder, item)
            // isActivated marks the selected row for highlighting.
            holder.binding.root.isActivated = item.isSelected
            holder.binding.tvName.text = item.padName
            holder.binding.tvId.text = StringUtils.getString(R.string.commons_id_prefix, item.subCode)
        }
    }
}
