/*
 * Shows a list of bill types in a popup attached to an anchor view, drawing the selected type in
 * the primary color. A tap marks the tapped type selected, clears every other flag and closes the
 * popup. The choice is kept in the selected flags of the caller's own BillOrderTypeVo objects, so
 * the caller reads it from its list after dismissal. The adapter's convert passes each holder to
 * itemListener, which installs the click handler.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DropdownBillTypeBinding
import cn.elnonia.app.databinding.ItemGroupBinding
import cn.elnonia.app.service.vo.BillOrderTypeVo
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.AttachPopupView

class BillTypeDropDown(context: Context, val billTypes: List<BillOrderTypeVo>) :
    AttachPopupView(context) {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: DropdownBillTypeBinding

    override fun getImplLayoutId(): Int {
        return R.layout.dropdown_bill_type
    }

    override fun onCreate() {
        super.onCreate()
        binding = DropdownBillTypeBinding.bind(popupImplView)
        val adapter = BillTypeAdapter()
        binding.rvBillType.adapter = adapter
        adapter.setList(billTypes)
        adapter.itemListener = { vh, item ->

            vh.binding.tvContent.click {
                billTypes.forEach {
                    // Compares each entry with == against the tapped item, so entries equal to it
                    // are also marked.
                    it.selected = it == item
                }
                // Redraws the rows before dismissing, so the colors are already correct if the
                // popup is shown again.
                adapter.notifyDataSetChanged()
                dismiss()
            }
        }
    }

    class BillTypeAdapter : BaseQuickAdapter<BillOrderTypeVo, BillVH>(R.layout.item_group) {

        var itemListener: ((BillVH, BillOrderTypeVo) -> Unit)? = null

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BillVH {
            val billVH = BillVH(ItemGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            return billVH
        }

        override fun convert(holder: BillVH, item: BillOrderTypeVo) {
            // Runs on every bind, so a recycled holder gets a new click handler tied to its
            // current item each time it is rebound.
            itemListener?.invoke(holder, item)
            holder.binding.tvContent.text = item.billTypeName
            holder.binding.tvContent.setTextColor(
                ColorUtils.getColor(
                    if (item.selected) R.color.primary else R.color.t1_color
                )
            )
        }

    }

    class BillVH(val binding: ItemGroupBinding) : BaseViewHolder(binding.root)
}
