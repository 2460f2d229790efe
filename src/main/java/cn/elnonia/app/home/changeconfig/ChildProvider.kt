/*
 * Binds one selectable configuration row in the grouped config list, showing its name, daily
 * average price, description, an optional category chip and a badge saying whether it is dearer or
 * cheaper than the current configuration. ConfigAdapter registers it for view type 1 and passes in
 * the current configuration and an optional per-row callback.
 */
package cn.elnonia.app.home.changeconfig

import android.view.View
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visibleOrGone
import com.galtator.utils.visible
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemChooseConfigBinding
import cn.elnonia.app.service.vo.GetUpOrDownEquipmentResp

class ChildProvider(val currConfigResp: GetUpOrDownEquipmentResp?,
    val itemListener: ((ItemChooseConfigBinding, ChildNode) -> Unit)? = null,
    override val itemViewType: Int = 1,
    @LayoutRes
    override val layoutId: Int = R.layout.item_choose_config,) : BaseNodeProvider() {

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        if(item is ChildNode){
            val binding = ItemChooseConfigBinding.bind(helper.itemView)
            // The callback runs before the fields below are set, so anything it changes on the
            // logo, activation, check mark, texts, chip or badge is overwritten by this method.
            itemListener?.invoke(binding, item)
            binding.ivLogo.visibility = View.GONE
            // Selection drives both the row's activated state and the check mark, so the two
            // always match the node.
            binding.root.isActivated = item.node.isSelected
            binding.ivCheck.isSelected = item.node.isSelected
            binding.tvTargetConfig.text = item.node.configName
            binding.tvAvgPrice.text = context.getString(R.string.per_day , item.node.dayAveragePrice)
            binding.tvTargetDesc.text = item.node.configBlurb
            binding.tvCategoryChip.apply {
                text = item.categoryName ?: ""
                // The chip is hidden for a null, empty or whitespace-only category, so recycled
                // rows do not keep an old chip.
                visibleOrGone(!item.categoryName.isNullOrBlank())
            }
            // 与当前配置的日均价比较，显示升级/降级标记
            val currDayAveragePrice = currConfigResp?.dayAveragePrice?.toFloatOrNull() ?: 0F
            val dayAveragePrice = item.node.dayAveragePrice?.toFloatOrNull() ?: 0F
            if (dayAveragePrice > currDayAveragePrice) {
                binding.tvBadge.apply {
                    text = this@ChildProvider.context.getString(R.string.choose_config_badge_upgrade)
                    setTextColor(this@ChildProvider.context.getColor(R.color.white))
                    setBackgroundResource(R.drawable.bg_choose_config_badge_upgrade)
                    visible()
                }
            } else if (dayAveragePrice < currDayAveragePrice) {
                binding.tvBadge.apply {
                    text = this@ChildProvider.context.getString(R.string.choose_config_badge_downgrade)
                    setTextColor(this@ChildProvider.context.getColor(R.color.white))
                    setBackgroundResource(R.drawable.bg_choose_config_badge_downgrade)
                    visible()
                }
            } else {
                // Equal prices hide the badge. The explicit gone clears a badge left on a recycled
                // view.
                binding.tvBadge.gone()
            }

        }
    }
}
