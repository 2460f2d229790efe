/*
 * Binds a group header with the wrap's goodMonthName as its title and an optional subtitle derived
 * from that name.
 */
package cn.elnonia.app.home.changeconfig

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.visibleOrGone
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemChooseConfigHeaderBinding

class HeaderProvider(override val itemViewType: Int = 0,
                     @LayoutRes override val layoutId: Int = R.layout.item_choose_config_header) : BaseNodeProvider() {

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        if(item is HeaderNode){
            val binding = ItemChooseConfigHeaderBinding.bind(helper.itemView)
            binding.tvProvince.text=  item.wrap.goodMonthName
            val subtitle = chooseConfigSectionSubtitle(item.wrap.goodMonthName)
            // When the subtitle is null, the text is cleared and the view hidden, so recycled
            // headers do not keep another group's subtitle.
            binding.tvSectionSubtitle.text = subtitle ?: ""
            binding.tvSectionSubtitle.visibleOrGone(!subtitle.isNullOrBlank())
        }
    }
}
