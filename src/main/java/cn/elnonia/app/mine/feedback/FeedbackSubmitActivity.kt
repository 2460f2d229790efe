/*
 * Collects a feedback form made of one of four type chips, a trimmed description, an optional
 * contact and up to three image URLs, then posts it through httpCall2. Gallery picks pass through
 * a Luban compress engine, and each resulting path goes to uploadAttachment. uploadAttachment
 * fetches OSS info on the IO dispatcher, uploads the file, and back on the main side stores the
 * URL and adds a thumbnail. Picking, uploading, thumbnail removal and submit all share
 * attachmentUrls and uploadingCount, and those two together enforce the three-image cap. Submit is
 * guarded by a submitting flag plus a five-second window measured with elapsedRealtime.
 */
package cn.elnonia.app.mine.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.databinding.ActivityFeedbackSubmitBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.FeedbackSubmitReq

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.lxj.androidktx.core.click
import com.makeramen.roundedimageview.RoundedImageView
import com.galtator.utils.GlideUtils
import com.britenia.baseview.BaseCompatActivity

import cn.elnonia.app.upload.UploadServer

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

// 用户反馈提交页：问题类型 chip 单选 / 描述（5–2000 字）/ 联系方式（选填）/ 图片（最多 3 张，经 UploadServer 上传）。
// 提交失败时 Toast 服务端 msg（频控原样提示，校验/敏感词统一提示内容不合规）。
// 提交成功后 Toast，setResult(RESULT_OK) 并关闭。
class FeedbackSubmitActivity : BaseCompatActivity<ActivityFeedbackSubmitBinding>() {

    companion object {
        /**
         * No extras are passed, so the form always opens empty, with the first type chip selected
         * by setUp.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackSubmitActivity::class.java))
        }
    }

    /**
     * Holds 1–4, the 1-based position of the chosen chip in chips, and is sent unchanged as the
     * feedback type.
     */
    private var selectedType = 1
    /**
     * URLs are appended as uploads finish, so their order follows completion rather than pick
     * order; submit serialises the list as a JSON array.
     */
    private val attachmentUrls = mutableListOf<String>()
    /**
     * Counts uploads that have started but not returned; onResult subtracts it so in-flight images
     * still count toward the cap of three.
     */
    private var uploadingCount = 0

    /** 创建 ViewBinding */
    override fun inflateViewBinding(inflater: LayoutInflater): ActivityFeedbackSubmitBinding =
        ActivityFeedbackSubmitBinding.inflate(LayoutInflater.from(this))


    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.feedbackTitle.setBackClickListener { finish() }

        // 问题类型 chip 点选（单选）
        chips.forEachIndexed { index, tv ->
            tv.click { selectType(index + 1) }
        }
        // The chips are painted once here because selectedType starts at 1 but no click has run
        // yet.
        selectType(1)

        // 描述字数统计
        mBinding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateCount()
        })
        // The watcher only fires on edits, so this call shows the initial "0/2000".
        updateCount()

        mBinding.flAddAttach.click { pickImage() }
        mBinding.tvSubmit.click { submit() }
    }

    /**
     * List order defines the type numbers, tvType1 → 1 through tvType4 → 4; lazy so mBinding is
     * read on first use.
     */
    private val chips by lazy {
        listOf(mBinding.tvType1, mBinding.tvType2, mBinding.tvType3, mBinding.tvType4)
    }

    private fun selectType(type: Int) {
        selectedType = type
        // Every chip is repainted on each call; for example, type 3 gives index 2 the selected
        // background and white text, and the other three get the normal background and grey-brown
        // text.
        chips.forEachIndexed { index, tv ->
            val on = index + 1 == type
            tv.setBackgroundResource(
                if (on) cn.elnonia.app.R.drawable.bg_feedback_chip_selected
                else cn.elnonia.app.R.drawable.bg_feedback_chip_normal
            )
            tv.setTextColor(if (on) Color.WHITE else Color.parseColor("#6B5F5A"))
        }
    }

    private fun updateCount() {
        // This shows the untrimmed length while submit checks the trimmed text, so "  abc  " shows
        // 7/2000 yet is rejected as shorter than 5.
        mBinding.tvCount.text = "${mBinding.etContent.text?.length ?: 0}/2000"
    }

    // ── 图片（每张先经 Luban 压缩，小于 100KB 的不压缩，再经 UploadServer.uploadImage 上传 OSS，最多 3 张） ──
    private fun pickImage() {
        // Only finished URLs are counted here; in-flight uploads are subtracted later in onResult.
        if (attachmentUrls.size >= 3) {
            ToastUtils.showShort("最多上传3张")
            return
        }
        PictureSelector.create(this)
            .openSystemGallery(SelectMimeType.ofImage())
            .setCompressEngine(CompressFileEngine { context, source, call ->
                Luban.with(context).load(source).ignoreBy(100)
                    .setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {}
                        override fun onSuccess(source: String?, compressFile: File?) {
                            // On error, null is handed back as the compressed path, which is why
                            // onResult falls back to availablePath and then realPath.
                            call?.onCallback(source, compressFile?.absolutePath)
                        }
                        override fun onError(source: String?, e: Throwable?) {
                            call?.onCallback(source, null)
                        }
                    }).launch()
            })
            .forSystemResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // A null result or null entries become an empty list, so nothing is uploaded.
                    val picked = result?.filterNotNull().orEmpty()
                    // Finished uploads are in attachmentUrls and in-flight ones in uploadingCount.
                    // For example, with 1 URL stored, none in flight and 4 images picked, remaining
                    // is 2, the toast shows, and only the first two are uploaded.
                    val remaining = (3 - attachmentUrls.size - uploadingCount).coerceAtLeast(0)
                    if (picked.size > remaining) ToastUtils.showShort("最多上传3张，多余的已忽略")
                    picked.take(remaining).forEach { media ->
                        // 优先取压缩后的路径；拿不到再退回原图（> 5MB 时上传前会提示过滤）
                        val path = media.compressPath?.takeIf { it.isNotBlank() }
                            ?: media.availablePath?.takeIf { it.isNotBlank() }
                            ?: media.realPath
                        // Items with no usable path are skipped silently, without a toast.
                        if (!path.isNullOrBlank()) uploadAttachment(path)
                    }
                }
                override fun onCancel() {}
            })
    }

    private fun uploadAttachment(localPath: String) {
        val file = File(localPath)
        // The limit is 5 × 1024 × 1024 = 5,242,880 bytes, so a file of exactly that size passes;
        // File.length() returns 0 for a missing file, so a missing file also passes here and only
        // fails during upload.
        if (file.length() > 5L * 1024 * 1024) {
            ToastUtils.showShort("单张图片不超过5MB")
            return
        }
        ToastUtils.showShort("图片上传中…")
        // The count is raised on the main thread before launch, so a second pick made during this
        // upload already sees it.
        uploadingCount++
        lifecycleScope.launch {
            val url = withContext(Dispatchers.IO) {
                // runCatching turns any exception from the OSS info call or the upload into null,
                // the same result as failed info checks, so both end in the upload-failed toast.
                runCatching {
                    // 先取 OSS STS 信息（bucket/endpoint/sts），任一缺失则视为失败
                    val resp = ServiceManager.retrofit.getOssInfo()
                    val info = resp.data
                    if (resp.isOk && info != null && info.bucket.isNotEmpty()
                        && info.endpoint.isNotEmpty() && info.stsServer.isNotEmpty()
                    ) {
                        // UploadServer.oss 未初始化时才初始化
                        if (UploadServer.oss == null) UploadServer.initServer(info.endpoint, info.stsServer)
                        UploadServer.uploadImage(info.bucket, file, "clawcloud/feedback")
                    } else null
                }.getOrNull()
            }
            // The count is lowered after both success and failure, so it cannot stay high and
            // block later picks.
            uploadingCount--
            if (!url.isNullOrBlank()) {
                // The URL and its thumbnail are added together so the close handler can remove
                // both and keep the list and the views in step.
                attachmentUrls.add(url)
                addThumbnail(url)
            } else {
                ToastUtils.showShort("图片上传失败")
            }
        }
    }

    private fun addThumbnail(url: String) {
        // Each thumbnail is a 72dp square with a 18dp close badge pinned to its top-end corner.
        val size = SizeUtils.dp2px(72f)
        val wrap = FrameLayout(this)
        val img = RoundedImageView(this).apply {
            cornerRadius = SizeUtils.dp2px(8f).toFloat()
            scaleType = ImageView.ScaleType.CENTER_CROP
            GlideUtils.load(this, url)
        }
        wrap.addView(img, FrameLayout.LayoutParams(size, size))
        val close = ImageView(this).apply {
            setImageResource(cn.elnonia.app.R.mipmap.icon_close)
            layoutParams = FrameLayout.LayoutParams(SizeUtils.dp2px(18f), SizeUtils.dp2px(18f))
                .apply { gravity = android.view.Gravity.END or android.view.Gravity.TOP }
            click {
                // 点关闭角标：移除对应 URL / 缩略图，并恢复「+」可见
                attachmentUrls.remove(url)
                mBinding.llAttachments.removeView(wrap)
                // After a removal at most two images remain, so the add button is shown again.
                mBinding.flAddAttach.visibility = View.VISIBLE
            }
        }
        wrap.addView(close)
        val lp = LinearLayout.LayoutParams(size, size).apply {
            marginEnd = SizeUtils.dp2px(8f)
        }
        // 把缩略图插到「+」之前
        mBinding.llAttachments.addView(wrap, mBinding.llAttachments.childCount - 1, lp)
        // The size is checked after the add, so the third successful upload hides the add button.
        if (attachmentUrls.size >= 3) mBinding.flAddAttach.visibility = View.GONE
    }

    // ── 提交 ──
    private var lastSubmitAt = 0L
    /**
     * submitting blocks taps while a request is in flight, and lastSubmitAt also blocks taps
     * within five seconds of any accepted one.
     */
    private var submitting = false

    private fun submit() {
        // 前端节流：5s 内只响应一次
        val now = SystemClock.elapsedRealtime()
        // For example, a tap accepted at 10,000 ms blocks a tap at 13,000 (a gap of 3,000 <
        // 5,000), while a tap at 15,000 goes through if no request is pending.
        if (submitting || now - lastSubmitAt < 5_000) return

        val content = mBinding.etContent.text?.toString()?.trim().orEmpty()
        if (content.length < 5) {
            ToastUtils.showShort("描述至少 5 个字")
            return
        }
        if (content.length > 2000) {
            ToastUtils.showShort("描述最多 2000 字")
            return
        }
        val contact = mBinding.etContact.text?.toString()?.trim().takeIf { !it.isNullOrBlank() }
        // With no uploaded images the field is null rather than "[]"; uploads still in flight are
        // not included.
        val attachments = if (attachmentUrls.isNotEmpty()) GsonUtils.toJson(attachmentUrls) else null

        submitting = true
        lastSubmitAt = now
        mBinding.tvSubmit.isEnabled = false

        lifecycleScope.launch {
            val vo = httpCall2(false) {
                feedbackSubmit(FeedbackSubmitReq(selectedType, content, contact, attachments))
            }
            // The flag and the button are reset in both outcomes, but lastSubmitAt still holds off
            // the next tap for the rest of the five seconds.
            submitting = false
            mBinding.tvSubmit.isEnabled = true
            if (!vo.isBad) {
                ToastUtils.showLong("反馈已收到，我们会尽快处理")
                // RESULT_OK lets a caller that used startActivityForResult tell that a submission
                // succeeded.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                val msg = vo.msg?.trim().orEmpty()
                ToastUtils.showShort(
                    when {
                        // The branch order matters: a message containing both the rate-limit
                        // substring and a validation substring is shown raw; a blank message falls
                        // to the generic text.
                        msg.contains("频繁") -> msg
                        msg.contains("校验") || msg.contains("敏感") -> "内容不合规，请修改后重试"
                        msg.isNotBlank() -> msg
                        else -> "提交失败，请稍后重试"
                    }
                )
            }
        }
    }
}
