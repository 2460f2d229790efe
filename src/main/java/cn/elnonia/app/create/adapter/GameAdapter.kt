/*
 * Renders game config rows. The row binding lives in a companion function so that the list mode of
 * the other game adapter fills the same layout in the same way.
 */
package cn.elnonia.app.create.adapter

import android.widget.ImageView
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.Config
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.GlideUtils
import com.galtator.utils.ex.toCloudVMOSBigDecimal

/**
 * 定制版游戏列表：游戏图标、名称、简介与最低价；「立即购买」由调用方注册子控件点击。
 */
class GameAdapter : BaseQuickAdapter<Config, BaseViewHolder>(R.layout.item_custom_made_game) {

    override fun convert(holder: BaseViewHolder, item: Config) {
        bindGameRow(holder, item)
    }

    companion object {
        /**
         * Shared with [GameNewAdapter]'s list mode. The price is the lowest package price of the
         * config; it is hidden when the config has no priced package.
         */
        internal fun bindGameRow(holder: BaseViewHolder, item: Config) {
            GlideUtils.load(holder.getView<ImageView>(R.id.gameIcon), item.configIcon, R.mipmap.gallery, R.mipmap.gallery)
            holder.setText(R.id.gameName, item.configName)
            holder.setText(R.id.tvConfigBlurb, item.configBlurb)
            // The blurb view collapses when the blurb is null or blank.
            holder.setGone(R.id.tvConfigBlurb, item.configBlurb.isNullOrBlank())
            // Null prices are skipped, so prices 19.9, null and 9.9 give 9.9. A null or all-null
            // package list gives null, which hides the price.
            val lowest = item.goodTimeList?.mapNotNull { it.goodPrice }?.minOrNull()
            holder.setGone(R.id.tvPrice, lowest == null)
            if (lowest != null) {
                // The price text is set only when a price exists, so a hidden price view keeps
                // whatever text the recycled row had.
                holder.setText(
                    R.id.tvPrice,
                    StringUtils.getString(R.string.format_rmb, lowest.toBigDecimal().toCloudVMOSBigDecimal())
                )
            }
        }
    }
}
