/*
 * Shows one news article's body in a WebView on a lightweight screen. Callers open it through
 * start, which packs the type, URL and optional title into the intent. setUp reads them back,
 * configures the WebView, and either fetches the article or shows the empty state. loadDetail
 * requests on lifecycleScope, and buildHtml wraps the returned body into a styled page loaded
 * against SITE_BASE. The spinner, WebView and empty text share visibility state that loadDetail
 * and showEmpty toggle.
 */
package cn.elnonia.app.discover

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.BuildConfig
import cn.elnonia.app.databinding.ActivityNewsDetailBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.TextInfoRequest
import cn.elnonia.app.service.vo.WebsiteText
import com.lxj.androidktx.core.click
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch
import kotlin.text.Charsets

/**
 * 新闻详情：轻量 Activity + WebView 展示正文。
 * 入参 textUrl 兼容两种：链接形式时用 textType+textUrl 查询；
 * 查不到正文且 textUrl 为数字时，当作 textId 重查。
 */
class NewsDetailActivity : BaseCompatActivity<ActivityNewsDetailBinding>() {

    /**
     * These keys are shared by start and setUp; changing one side alone makes setUp read empty
     * strings and show the empty state.
     */
    companion object {
        private const val EXTRA_TEXT_TYPE = "textType"
        private const val EXTRA_TEXT_URL = "textUrl"
        private const val EXTRA_TITLE = "title"

        // 正文 HTML 的 baseUrl：正文内相对路径据此补全
        private val SITE_BASE = BuildConfig.host("https://www.news-site.example")

        /**
         * title may be null, in which case setUp keeps the layout's own bar title.
         */
        fun start(context: Context, textType: String, textUrl: String, title: String?) {
            val intent = Intent(context, NewsDetailActivity::class.java).apply {
                putExtra(EXTRA_TEXT_TYPE, textType)
                putExtra(EXTRA_TEXT_URL, textUrl)
                putExtra(EXTRA_TITLE, title)
            }
            // A non-Activity context such as the application has no task to join, so Android
            // rejects the start without FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityNewsDetailBinding {
        return ActivityNewsDetailBinding.inflate(inflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.ivBack.click { finish() }

        // orEmpty maps a missing extra to an empty string, so the later blank check treats missing
        // and blank values alike.
        val textType = intent?.getStringExtra(EXTRA_TEXT_TYPE).orEmpty()
        val textUrl = intent?.getStringExtra(EXTRA_TEXT_URL).orEmpty()
        val title = intent?.getStringExtra(EXTRA_TITLE)
        // This title shows only until the fetched article supplies a non-blank one.
        if (!title.isNullOrBlank()) mBinding.tvBarTitle.text = title

        // Scripts and DOM storage are enabled for markup embedded in the article; mixed content
        // lets http resources load under the https base, and LOAD_NO_CACHE skips the WebView
        // cache.
        mBinding.webDetail.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            defaultTextEncodingName = Charsets.UTF_8.name()
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        // Both values are required; without either, no request is made at all.
        if (textType.isNotBlank() && textUrl.isNotBlank()) {
            loadDetail(textType = textType, textUrl = textUrl)
        } else {
            showEmpty()
        }
    }

    /**
     * 先按 textType+textUrl 查询；没有正文且 textUrl 为数字时，按 textId 重查。
     */
    private fun loadDetail(textType: String, textUrl: String) {
        // The spinner is hidden again on every path, either directly after the requests or through
        // showEmpty.
        mBinding.pbLoading.visibility = View.VISIBLE
        lifecycleScope.launch {
            // 主路径：textType + textUrl
            var resp = httpCall2(showFailed = false) {
                getWebsiteTextInfo(
                    TextInfoRequest(textType = textType, textUrl = textUrl),
                )
            }
            // 兜底：textUrl 若是数字 → 当 textId 重查
            if (resp.data?.text.isNullOrBlank()) {
                // For example, textUrl "10523" yields 10523 and triggers the retry, while a link
                // string yields null and the first response stands.
                val textId = textUrl.toLongOrNull()
                if (textId != null) {
                    // The retry replaces resp entirely, so if it also lacks text the empty state
                    // is shown.
                    resp = httpCall2(showFailed = false) {
                        getWebsiteTextInfo(TextInfoRequest(textType = textType, textId = textId))
                    }
                }
            }
            mBinding.pbLoading.visibility = View.GONE
            val info = resp.data
            val html = info?.text
            // Null data and blank text both end in the empty state.
            if (info != null && !html.isNullOrBlank()) {
                val realTitle = info.displayTitle()
                if (realTitle.isNotBlank()) mBinding.tvBarTitle.text = realTitle
                // SITE_BASE lets relative image and link paths in the body resolve against the
                // site.
                mBinding.webDetail.loadDataWithBaseURL(SITE_BASE, buildHtml(info), "text/html", "utf-8", null)
            } else {
                showEmpty()
            }
        }
    }

    /**
     * Nothing in this activity makes the WebView visible again after this.
     */
    private fun showEmpty() {
        mBinding.pbLoading.visibility = View.GONE
        mBinding.webDetail.visibility = View.GONE
        mBinding.tvEmpty.visibility = View.VISIBLE
    }

    /**
     * 把正文包成完整 HTML 页面：标题、作者/时间行，
     * 再加让图片与内嵌媒体自适应屏宽的样式。
     */
    private fun buildHtml(info: WebsiteText): String {
        // Title, author and date are HTML-escaped, while info.text is inserted raw because it is
        // already markup.
        val title = TextUtils.htmlEncode(info.displayTitle())
        // A null or blank author falls back to the placeholder name.
        val author = TextUtils.htmlEncode(info.author?.takeIf { it.isNotBlank() } ?: "示例作者")
        val date = TextUtils.htmlEncode(info.releaseTime?.trim().orEmpty())
        // With author A and release time T the meta line reads "A · T"; with no time it shows only
        // A.
        return """
            <!DOCTYPE html>
            <html>
            <head>
            <meta charset="utf-8">
            <meta name="viewport" content="width=device-width, initial-scale=1.0, user-scalable=no">
            <style>
              body { margin:0; padding:16px; background:#FFFFFF; color:#332321;
                     font-size:16px; line-height:1.75;
                     font-family:-apple-system,'PingFang SC','Helvetica Neue',sans-serif; }
              h1 { font-size:21px; line-height:1.4; margin:0 0 10px; font-weight:700; }
              .meta { color:#A19691; font-size:13px; margin:0 0 18px;
                      padding-bottom:14px; border-bottom:0.5px solid #EEE3DF; }
              img { max-width:100% !important; height:auto !important; border-radius:8px; margin:6px 0; }
              p { margin:0 0 14px; }
              a { color:#BC5D43; word-break:break-all; }
              video,iframe { max-width:100% !important; }
            </style>
            </head>
            <body>
              <h1>$title</h1>
              <div class="meta">${if (date.isNotBlank()) "$author · $date" else author}</div>
              ${info.text}
            </body>
            </html>
        """.trimIndent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView once the activity is torn down; the safe calls skip this if the
        // binding is null.
        mBinding?.webDetail?.destroy()
    }
}
