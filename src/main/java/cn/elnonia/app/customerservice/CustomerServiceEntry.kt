package cn.elnonia.app.customerservice

import android.net.Uri
import com.google.gson.annotations.SerializedName

/**
 * 客服入口响应。
 *
 * `data` 为 `{"entryUrl":"", "enabled":false}`：
 * - [entryUrl] 客服基础 URL，由 [buildUrl] 拼装成 WebView 客服 URL；
 * - [enabled] 客服入口开关。
 */
data class CustomerServiceEntry(
    @SerializedName("entryUrl")
    val entryUrl: String = "",
    @SerializedName("enabled")
    val enabled: Boolean = false,
) {
    /**
     * 拼装客服入口 URL：在去掉首尾空白的 [entryUrl] 上追加当前时间戳参数 _t。
     */
    fun buildUrl(): String = Uri.parse(entryUrl.trim()).buildUpon()
        .appendQueryParameter("_t", System.currentTimeMillis().toString())
        .build()
        .toString()
}
