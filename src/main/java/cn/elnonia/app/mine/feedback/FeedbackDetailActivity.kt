/*
 * Shows one feedback entry on a detail screen opened through start, which passes the id as an
 * intent extra. setUp reads that id, fetches the entry on the lifecycle scope and hands non-null
 * data to render. render fills the text fields and appends attachment thumbnails and reply rows to
 * their containers. Tapping a thumbnail opens a full-screen image dialog, and all times go through
 * formatFeedbackTime.
 */
package cn.elnonia.app.mine.feedback

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityFeedbackDetailBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.FeedbackItem
import cn.elnonia.app.service.vo.FeedbackReply

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.click
import com.makeramen.roundedimageview.RoundedImageView
import com.galtator.utils.GlideUtils
import com.britenia.baseview.BaseCompatActivity

import kotlinx.coroutines.launch

/**
 * 反馈详情。根据反馈 id 拉取详情。
 */
class FeedbackDetailActivity : BaseCompatActivity<ActivityFeedbackDetailBinding>() {

    override fun inflateViewBinding(inflater: LayoutInflater) =
        ActivityFeedbackDetailBinding.inflate(LayoutInflater.from(this))

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.feedbackTitle.setBackClickListener { finish() }
        val id = intent.getIntExtra(EXTRA_ID, -1)
        // The extra defaults to -1, so a missing or non-positive id closes the screen before any
        // request is made; the return stops the fetch from starting.
        if (id <= 0) { finish(); return }
        lifecycleScope.launch {
            val v = httpCall2(true) { feedbackDetail(id) }
            // A bad response or null data leaves the layout unfilled, and no error is shown here.
            if (v.isBad() || v.data == null) return@launch
            render(v.data!!)
        }
    }

    private fun render(item: FeedbackItem) {
        mBinding.tvType.text = item.feedbackTypeText.orEmpty()
        mBinding.tvStatus.text = item.statusText.orEmpty()
        mBinding.tvStatus.setTextColor(statusColor(item.status))
        mBinding.tvTime.text = "提交时间：${formatFeedbackTime(item.createTime)}"
        mBinding.tvContent.text = item.content.orEmpty()
        // Null or blank contact info skips this block, so tvContact keeps the visibility the
        // layout gives it.
        item.contactInfo?.takeIf { it.isNotBlank() }?.let {
            mBinding.tvContact.visibility = View.VISIBLE
            mBinding.tvContact.text = "联系方式：$it"
        }

        // 图片附件
        val urls = parseUrls(item.attachmentUrls)
        if (urls.isNotEmpty()) {
            mBinding.llAttachments.visibility = View.VISIBLE
            urls.forEach { addThumb(it) }
        }

        // 回复列表：优先服务端 replyList，回退到 replyContent（单条）
        val replies = when {
            // A non-empty replyList wins even when replyContent is also set; if the list is empty
            // or null and replyContent has text, the screen shows one reply built from
            // replyContent and replyTime.
            !item.replyList.isNullOrEmpty() -> item.replyList!!
            !item.replyContent.isNullOrBlank() -> listOf(FeedbackReply(item.replyContent, item.replyTime))
            else -> emptyList()
        }
        if (replies.isEmpty()) {
            mBinding.tvReplyEmpty.visibility = View.VISIBLE
        } else {
            replies.forEach { addReply(it) }
        }
    }

    private fun addReply(reply: FeedbackReply) {
        // The parent is passed only so the row gets LinearLayout params; attachToRoot is false
        // because addView below attaches it.
        val v = layoutInflater.inflate(R.layout.item_feedback_reply, mBinding.llReplies, false)
        v.findViewById<TextView>(R.id.tv_reply_content).text = reply.replyContent.orEmpty()
        v.findViewById<TextView>(R.id.tv_reply_time).text = formatFeedbackTime(reply.replyTime)
        mBinding.llReplies.addView(v)
    }

    private fun parseUrls(json: String?): List<String> {
        if (json.isNullOrBlank()) return emptyList()
        // Malformed JSON gives an empty list instead of throwing. The filter then drops entries
        // that do not start with http, so a relative path is removed while https entries pass.
        val list = runCatching {
            GsonUtils.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
        }.getOrNull() ?: return emptyList()
        return list.filter { it.startsWith("http") }
    }

    private fun addThumb(url: String) {
        // Each thumbnail is a 72dp square with 8dp corners and an 8dp end margin, added in list
        // order.
        val size = SizeUtils.dp2px(72f)
        val img = RoundedImageView(this).apply {
            cornerRadius = SizeUtils.dp2px(8f).toFloat()
            scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            layoutParams = LinearLayout.LayoutParams(size, size).apply {
                marginEnd = SizeUtils.dp2px(8f)
            }
        }.apply { click { showBigImage(url) } }
        GlideUtils.load(img, url)
        mBinding.llAttachments.addView(img)
    }

    private fun showBigImage(url: String) {
        val big = android.widget.ImageView(this).apply {
            scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
            setBackgroundColor(Color.parseColor("#EE000000"))
        }
        GlideUtils.load(big, url)
        // The image fills the full-screen dialog, so any tap on it dismisses the dialog.
        android.app.Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(big, ViewGroup.LayoutParams(-1, -1))
            big.click { dismiss() }
            show()
        }
    }

    /**
     * Status values 1 and 2 each get their own colour; any other value, including null, gets the
     * fallback colour.
     */
    private fun statusColor(status: Int?): Int = when (status) {
        1 -> Color.parseColor("#3B82C4")
        2 -> Color.parseColor("#3BA55D")
        else -> Color.parseColor("#9C8F89")
    }

    companion object {
        private const val EXTRA_ID = "feedback_id"

        /**
         * The id must be above zero, because setUp finishes at once otherwise.
         */
        fun start(context: Context, id: Int) {
            context.startActivity(Intent(context, FeedbackDetailActivity::class.java).putExtra(EXTRA_ID, id))
        }
    }
}
