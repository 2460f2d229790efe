/*
 * Binds each article into a load-more list row that shows its title, a category label from
 * DiscoverCategory.labelOf and an author/date meta line, and hides the cover card when there is no
 * cover image.
 */
package cn.elnonia.app.discover

import android.widget.ImageView
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.WebsiteText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.GlideUtils

class DiscoverArticleAdapter :
    BaseQuickAdapter<WebsiteText, BaseViewHolder>(R.layout.item_discover_article), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: WebsiteText) {
        holder.setText(R.id.tv_title, item.displayTitle())
        holder.setText(R.id.tv_tag, DiscoverCategory.labelOf(item.textType))
        holder.setText(R.id.tv_meta, buildMeta(item))

        val cover = item.cover()
        // A null or blank cover hides the whole cover card, not just the image.
        if (cover.isNullOrBlank()) {
            holder.setGone(R.id.cv_cover, true)
        } else {
            holder.setGone(R.id.cv_cover, false)
            GlideUtils.load(holder.getView<ImageView>(R.id.iv_cover), cover)
        }
    }

    private fun buildMeta(item: WebsiteText): String {
        val author = item.author?.takeIf { it.isNotBlank() } ?: "示例品牌"
        // Keeps only the text before the first space of the trimmed release time, so "A B" becomes
        // "A".
        val date = item.releaseTime?.trim()?.split(" ")?.firstOrNull().orEmpty()
        // A blank date leaves the author alone, with no separator.
        return if (date.isBlank()) author else "$author · $date"
    }
}
