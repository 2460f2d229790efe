/*
 * Binds banner entries to the banner library's image holder, one page per entry, loading each
 * page's picture from its URL.
 */
package cn.elnonia.app.mine.adapter

import cn.elnonia.app.service.vo.GetActivityBannerResp
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * Banner pages that show each entry's banner image.
 */
class ImageAdapter(data: List<GetActivityBannerResp>) : BannerImageAdapter<GetActivityBannerResp>(data) {
    override fun onBindView(holder: BannerImageHolder, data: GetActivityBannerResp, position: Int, size: Int) {
        // Loading into the holder's own view lets Glide replace any earlier load when a page is
        // reused.
        Glide.with(holder.imageView).load(data.bannerUrl).into(holder.imageView)
    }
}
