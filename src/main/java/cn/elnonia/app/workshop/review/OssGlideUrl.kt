package cn.elnonia.app.workshop.review

import com.bumptech.glide.load.model.GlideUrl

/**
 * OSS 签名 URL 专用 GlideUrl —— cacheKey 取签名前稳定 key
 *
 * 默认 GlideUrl 的 cacheKey 是完整 URL（含每次重签都不同的 query 参数），
 * 用签名前的稳定 key 作为 cacheKey，重签后仍命中同一份缓存。
 */
class OssGlideUrl(signedUrl: String, private val stableKey: String) : GlideUrl(signedUrl) {
    /**
     * URLs sharing a stableKey share one Glide cache entry, whatever their signature.
     */
    override fun getCacheKey(): String = stableKey
}
