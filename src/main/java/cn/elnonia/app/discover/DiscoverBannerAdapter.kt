/*
 * Builds banner pages in code rather than from a layout. Each page is a transparent, flat, rounded
 * CardView that wraps a full-size center-cropped ImageView. Binding loads the item's cover into
 * that image. The holder keeps the image reference, so binding does not need to look it up in the
 * card.
 */
package cn.elnonia.app.discover

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.service.vo.WebsiteText
import com.galtator.utils.GlideUtils
import com.youth.banner.adapter.BannerAdapter

class DiscoverBannerAdapter(data: List<WebsiteText>) :
    BannerAdapter<WebsiteText, DiscoverBannerAdapter.BannerVH>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerVH {
        // Converts 12dp to pixels, so at density 3 the radius is 36px.
        val radius = 12f * parent.context.resources.displayMetrics.density
        val image = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        val card = CardView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            this.radius = radius
            cardElevation = 0f
            setCardBackgroundColor(Color.TRANSPARENT)
            addView(image)
        }
        return BannerVH(card, image)
    }

    override fun onBindView(holder: BannerVH, data: WebsiteText, position: Int, size: Int) {
        GlideUtils.load(holder.imageView, data.cover())
    }

    /**
     * The card is the item's root view, and imageView is the only child that binding touches.
     */
    class BannerVH(card: CardView, val imageView: ImageView) : RecyclerView.ViewHolder(card)
}
