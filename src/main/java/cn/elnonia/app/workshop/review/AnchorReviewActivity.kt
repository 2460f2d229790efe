/*
 * Shows and edits the recognition box for one key page. It reads the machine ROI, any earlier edit
 * and page data from intent extras, loads the page image into AnchorEditorView, and returns an
 * AnchorEdit. VIEW and EDIT modes share two buttons. In EDIT, each finished drag starts a server
 * validation cached in lastValidate. Confirm uses that result, or runs a validation if none is
 * cached, then either returns to VIEW or offers a dialog to save anyway with riskFlag set.
 * validateSeq ensures only the newest validation is applied. Mock mode takes the image and
 * validation from AnchorMockData.
 */
package cn.elnonia.app.workshop.review

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.view.View
import android.widget.Toast
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.databinding.ActivityAnchorReviewBinding
import cn.elnonia.app.workshop.common.WsConfirmDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking

/**
 * 关键页 ROI 审核/编辑页。布局见 [ActivityAnchorReviewBinding]。
 *
 * 审核/编辑合进同一页，按钮文案随模式变（查看："编辑 / 保存"；编辑："取消 / 确认"）。
 */
class AnchorReviewActivity : Activity() {

    private lateinit var binding: ActivityAnchorReviewBinding

    private enum class Mode { VIEW, EDIT }

    private var stepIdx = -1
    /**
     * Empty when the page's rule does not exist yet; runValidate then skips the server, and the
     * feedback line says edits are not uploaded.
     */
    private var targetRuleId = ""
    /**
     * machineRoi is what the intent supplied; currentRoi is what gets saved, and it starts as the
     * earlier edit if one was passed.
     */
    private var machineRoi = AnchorRoi()
    private var currentRoi = AnchorRoi()
    private var source = "machine"
    private var confidence = 0.0
    private var riskFlag = false
    /**
     * Extra box shown read-only in VIEW mode and copied unchanged into the result; this screen
     * never edits it.
     */
    private var secondRoi: AnchorRoi? = null
    private var gameId: String? = null
    private var workflowId = 0L
    private var pageLabel = ""
    private var thumbUrl: String? = null
    private var isMock = false
    private var editBackupRoi = AnchorRoi()
    private var editBackupSource = "machine"

    /** 整页 Bitmap（异步加载），裁剪手动记号图用 */
    private var fullBitmap: Bitmap? = null

    private var mode = Mode.VIEW

    /**
     * Bumped per validation request and on cancel; a reply is applied only if its number still
     * matches, so outdated replies are dropped.
     */
    private var validateSeq = 0
    private var lastValidate: AnchorValidateResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAnchorReviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        stepIdx = intent.getIntExtra(EXTRA_STEP_IDX, -1)
        targetRuleId = intent.getStringExtra(EXTRA_TARGET_RULE_ID) ?: ""
        thumbUrl = intent.getStringExtra(EXTRA_THUMB_URL)
        // The typed getParcelableExtra exists from API 33; older levels use the deprecated call
        // and a safe cast. A missing extra becomes a zero-size AnchorRoi.
        machineRoi = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra(EXTRA_ROI, AnchorRoi::class.java) ?: AnchorRoi()
        else
            @Suppress("DEPRECATION") (intent.getParcelableExtra<Parcelable>(EXTRA_ROI) as? AnchorRoi ?: AnchorRoi())
        confidence = intent.getDoubleExtra(EXTRA_CONFIDENCE, 0.0)
        gameId = intent.getStringExtra(EXTRA_GAME_ID)
        workflowId = intent.getLongExtra(EXTRA_WORKFLOW_ID, 0L)
        pageLabel = intent.getStringExtra(EXTRA_PAGE_LABEL) ?: ""
        isMock = intent.getBooleanExtra(EXTRA_MOCK, false)
        // 重入时带已编辑 ROI 则沿用
        val editedRoi = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra(EXTRA_EDITED_ROI, AnchorRoi::class.java)
        else
            @Suppress("DEPRECATION") (intent.getParcelableExtra<Parcelable>(EXTRA_EDITED_ROI) as? AnchorRoi)
        Log.i(TAG, "[ANCHOR-DBG] onCreate step=$stepIdx editedRoi=${editedRoi ?: "NULL"} machineRoi=$machineRoi")
        // An earlier edit overrides the machine ROI and restores its source, risk flag and second
        // box.
        if (editedRoi != null) {
            currentRoi = editedRoi
            source = intent.getStringExtra(EXTRA_EDITED_SOURCE) ?: "manual"
            riskFlag = intent.getBooleanExtra(EXTRA_EDITED_RISK, false)
            secondRoi = if (Build.VERSION.SDK_INT >= 33)
                intent.getParcelableExtra(EXTRA_EDITED_SECOND_ROI, AnchorRoi::class.java)
            else
                @Suppress("DEPRECATION") (intent.getParcelableExtra<Parcelable>(EXTRA_EDITED_SECOND_ROI) as? AnchorRoi)
        } else {
            currentRoi = machineRoi
            source = "machine"
        }

        binding.tvTitle.text = if (pageLabel.isNotBlank()) "关键页 · $pageLabel"
        else "关键页 ${stepIdx + 1}"

        binding.btnBack.setOnClickListener { finish() }
        binding.btnSecondary.setOnClickListener { onSecondaryClicked() }
        binding.btnPrimary.setOnClickListener { onPrimaryClicked() }

        binding.anchorEditor.onRoiChangeEnd = { roi -> onRoiDragEnd(roi) }

        // The image loads asynchronously; enterView runs at once, and the editor draws once
        // setBitmap lays the image out.
        loadBitmap()
        enterView()
    }

    // ── 图片加载 ────────────────────────────────────────────────────────────
    private fun loadBitmap() {
        if (isMock) {
            val bitmap = AnchorMockData.fakePageBitmap()
            fullBitmap = bitmap
            binding.anchorEditor.setBitmap(bitmap)
            return
        }
        val url = thumbUrl
        // Without a URL the editor never gets a bitmap, so it draws nothing and ignores touches.
        if (url.isNullOrBlank()) {
            binding.tvCaption.text = "（无该页截图，仅可认可机器选定）"
            return
        }
        // Presigning runs on a worker thread; the result is handled on the UI thread and skipped
        // if the activity is finishing or destroyed by then.
        Thread({
            val signed = OssThumbSigner.presign(url)
            val objectKey = OssThumbSigner.objectKeyOf(url) ?: url
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                if (signed == null) {
                    binding.tvCaption.text = "（截图签名失败，无法加载，请重试）"
                    return@runOnUiThread
                }
                Glide.with(this)
                    .asBitmap()
                    // 第二参数为签名前的对象路径
                    .load(OssGlideUrl(signed, objectKey))
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            fullBitmap = resource
                            binding.anchorEditor.setBitmap(resource)
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }
        }, "OssThumbSign").start()
    }

    // ── 状态 ────────────────────────────────────────────────────────────────
    private fun enterView() {
        mode = Mode.VIEW
        binding.anchorEditor.editable = false
        binding.anchorEditor.setRoi(currentRoi)
        binding.anchorEditor.setStaticRoi(secondRoi)
        // Caption priority: manual with risk, then manual (noting a second box), otherwise machine
        // confidence as a whole percent, e.g. 0.873 shows 87%.
        binding.tvCaption.text = when {
            source == "manual" && riskFlag -> "已手动设置认页记号 · ⚠ 带风险保存"
            source == "manual" -> "已手动设置认页记号" + if (secondRoi != null) " · 含第二记号" else ""
            else -> "系统已自动选定认页位置 · 置信度 ${(confidence * 100).toInt()}%"
        }
        // A missing rule outranks the risk warning.
        if (targetRuleId.isBlank()) {
            binding.tvFeedback.visibility = View.VISIBLE
            binding.tvFeedback.setTextColor(COLOR_WARN)
            binding.tvFeedback.text = "关键页规则尚未生成：可先调整，规则补齐前不会上传"
        } else if (riskFlag) {
            binding.tvFeedback.visibility = View.VISIBLE
            binding.tvFeedback.setTextColor(COLOR_WARN)
            binding.tvFeedback.text = "⚠ 执行时可能认不准，将触发求助/前后页对齐兜底（不会盲点跳过）"
        } else {
            binding.tvFeedback.visibility = View.GONE
        }
        binding.btnSecondary.text = "编辑"
        binding.btnPrimary.text = "保存"
    }

    private fun enterEdit() {
        mode = Mode.EDIT
        editBackupRoi = currentRoi
        editBackupSource = source
        binding.anchorEditor.editable = true
        binding.anchorEditor.setStaticRoi(null)
        binding.anchorEditor.setRoi(currentRoi)
        binding.tvCaption.text = "用手指拖动框，框住固定不动的东西（四角可缩放）"  // caption 描述操作，反馈行留给置信度/校验
        showConfidenceLine()
        binding.btnSecondary.text = "取消"
        binding.btnPrimary.text = "确认"
        // Clears any result from an earlier session so confirm checks the current box.
        lastValidate = null
    }

    // ── 按钮分发 ────────────────────────────────────────────────────────────
    private fun onSecondaryClicked() {
        when (mode) {
            Mode.VIEW -> enterEdit()
            // Cancel restores the snapshot and bumps validateSeq, so a validation still in flight
            // cannot set lastValidate or reach gateOnConfirm.
            Mode.EDIT -> { currentRoi = editBackupRoi; source = editBackupSource; validateSeq++; enterView() }
        }
    }

    private fun onPrimaryClicked() {
        when (mode) {
            Mode.VIEW -> commitAndReturn()
            Mode.EDIT -> onConfirmEdit()
        }
    }

    private fun onConfirmEdit() {
        val roi = binding.anchorEditor.getRoi()
        if (!roi.isValid) {
            Toast.makeText(this, "请先框选一个区域", Toast.LENGTH_SHORT).show()
            return
        }
        val r = lastValidate
        if (r == null) {
            // 还没校验出结果，就地触发一次
            runValidate(roi) { result -> gateOnConfirm(roi, result) }
            return
        }
        gateOnConfirm(roi, r)
    }

    /**
     * Confirm marks the box manual whatever the result. A passing result clears riskFlag and
     * returns to VIEW without saving; a failing one opens the guard dialog.
     */
    private fun gateOnConfirm(roi: AnchorRoi, r: AnchorValidateResult) {
        currentRoi = roi
        source = "manual"
        if (r.ok) {
            riskFlag = false
            enterView()
        } else {
            showSaveGuard(r)
        }
    }

    // ── 保存拦截 ────────────────────────────────────────────────────────────
    private fun showSaveGuard(r: AnchorValidateResult) {
        // A non-discriminable result gets the seen-on-other-pages message; otherwise the server
        // hint is used, with default text when it is null.
        val msg = if (!r.discriminable) {
            "这块在其它页也有，可能认错，建议重框一个这页独有的。"
        } else {
            "${r.detectableHint ?: "这块可能认不出（太小/糊/会变）"}，建议换个更清楚固定的区域。"
        }
        WsConfirmDialog.Builder(this)
            .title("⚠ 记号可能不可靠")
            .message(msg)
            .neutral("去重框") {}
            .positive("仍然保存") {
                // Rereads the editor box, then saves with riskFlag set and closes.
                currentRoi = binding.anchorEditor.getRoi()
                source = "manual"
                riskFlag = true   // 仍然保存 → 带风险保存
                commitAndReturn()
            }
            .danger()
            .show()
    }

    // ── 实时校验 ────────────────────────────────────────────────────────────
    private fun onRoiDragEnd(roi: AnchorRoi) {
        // Clearing first means a confirm pressed before this reply starts its own run, which bumps
        // validateSeq and drops this one.
        lastValidate = null
        runValidate(roi) { lastValidate = it }
    }

    private fun showConfidenceLine() {
        binding.tvFeedback.visibility = View.VISIBLE
        if (targetRuleId.isBlank()) {
            binding.tvFeedback.setTextColor(COLOR_WARN)
            binding.tvFeedback.text = "规则待生成，可先框选；当前调整暂不上传"
            return
        }
        binding.tvFeedback.setTextColor(COLOR_MUTED)
        binding.tvFeedback.text = if (confidence > 0)
            "置信度 ${(confidence * 100).toInt()}%" else "手动框选记号"
    }

    private fun runValidate(roi: AnchorRoi, onResult: (AnchorValidateResult) -> Unit) {
        val seq = ++validateSeq
        if (isMock) {
            // Mock validation replies after 250 ms on the UI thread, with the same staleness
            // check.
            binding.root.postDelayed({
                if (seq == validateSeq && !isFinishing) onResult(AnchorMockData.validate(roi))
            }, 250)
            return
        }
        if (targetRuleId.isBlank()) {
            // With no rule to check against, a default AnchorValidateResult is passed back at
            // once.
            onResult(AnchorValidateResult())
            return
        }
        val token = UserManager.getCurrentUserToken()
        if (token.isNullOrBlank()) {
            Toast.makeText(this, "登录态失效，请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        Thread({
            runCatching {
                // runBlocking runs the suspend client call on this worker thread; runCatching
                // routes any exception to onFailure.
                runBlocking {
                    AiChatClient.validateAnchor(
                        AiChatConfig.BIZ_BASE_URL, token, workflowId, gameId.orEmpty(),
                        targetRuleId, roi.toMap()
                    )
                }
            }.onSuccess { result ->
                runOnUiThread {
                    if (isFinishing || isDestroyed || seq != validateSeq) return@runOnUiThread
                    onResult(result)
                }
            }.onFailure { e ->
                runOnUiThread {
                    if (isFinishing || isDestroyed || seq != validateSeq) return@runOnUiThread
                    Log.w(TAG, "validateAnchor failed: ${e.message}")
                    binding.tvFeedback.visibility = View.VISIBLE
                    binding.tvFeedback.setTextColor(COLOR_MUTED)
                    binding.tvFeedback.text = "校验暂不可用：${e.message ?: "网络异常"}"
                    // The callback still gets a default result, so a pending confirm can proceed.
                    onResult(AnchorValidateResult())
                }
            }
        }, "AnchorValidate").start()
    }

    // ── 保存赋值 + 关页 ─────────────────────────────────────────────────────
    private fun commitAndReturn() {
        // 手动框选时附带记号裁剪图（PNG → Base64）
        val img = if (source == "manual") cropBase64(currentRoi) else null
        val result = AnchorEdit(
            targetRuleId = targetRuleId, stepIdx = stepIdx, roi = currentRoi,
            source = source, riskFlag = riskFlag, anchorImageBase64 = img,
            secondRoi = secondRoi
        )
        Log.i(TAG, "[ANCHOR-DBG] commitAndReturn save step=$stepIdx roi=$currentRoi src=$source risk=$riskFlag imgLen=${img?.length ?: 0}")
        setResult(RESULT_OK, Intent().putExtra("anchor_edit_result", result))
        finish()
    }

    private fun cropBase64(roi: AnchorRoi): String? {
        // Null when no image has loaded, the crop fails or PNG encoding throws; NO_WRAP keeps the
        // Base64 on one line.
        val full = fullBitmap ?: return null
        val cropped = AnchorEditorView.cropRoi(full, roi) ?: return null
        return runCatching {
            val out = ByteArrayOutputStream()
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out)
            Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        }.getOrNull()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isMock) fullBitmap?.recycle()
    }

    companion object {
        private const val TAG = "AnchorReviewActivity"
        private val COLOR_WARN = Color.parseColor("#FFD9822B")
        private val COLOR_MUTED = Color.parseColor("#FF8F7B77")

        const val EXTRA_STEP_IDX = "step_idx"
        const val EXTRA_TARGET_RULE_ID = "target_rule_id"
        const val EXTRA_THUMB_URL = "thumb_url"
        const val EXTRA_ROI = "roi"
        const val EXTRA_CONFIDENCE = "confidence"
        const val EXTRA_GAME_ID = "game_id"
        const val EXTRA_WORKFLOW_ID = "workflow_id"
        const val EXTRA_PAGE_LABEL = "page_label"
        const val EXTRA_MOCK = "mock"
        const val EXTRA_EDITED_ROI = "edited_roi"
        const val EXTRA_EDITED_SOURCE = "edited_source"
        const val EXTRA_EDITED_RISK = "edited_risk"
        const val EXTRA_EDITED_SECOND_ROI = "edited_second_roi"

        /**
         * Builds the launch intent; existingEdit adds the edited extras that onCreate prefers over
         * roi, with the second box added only when present.
         */
        fun newIntent(
            ctx: Context, stepIdx: Int, targetRuleId: String, thumbUrl: String?,
            roi: AnchorRoi, confidence: Double, gameId: String?, workflowId: Long,
            pageLabel: String, isMock: Boolean, existingEdit: AnchorEdit?
        ): Intent = Intent(ctx, AnchorReviewActivity::class.java).apply {
            putExtra(EXTRA_STEP_IDX, stepIdx)
            putExtra(EXTRA_TARGET_RULE_ID, targetRuleId)
            putExtra(EXTRA_THUMB_URL, thumbUrl)
            putExtra(EXTRA_ROI, roi)
            putExtra(EXTRA_CONFIDENCE, confidence)
            putExtra(EXTRA_GAME_ID, gameId)
            putExtra(EXTRA_WORKFLOW_ID, workflowId)
            putExtra(EXTRA_PAGE_LABEL, pageLabel)
            putExtra(EXTRA_MOCK, isMock)
            existingEdit?.let {
                putExtra(EXTRA_EDITED_ROI, it.roi)
                putExtra(EXTRA_EDITED_SOURCE, it.source)
                putExtra(EXTRA_EDITED_RISK, it.riskFlag)
                it.secondRoi?.let { sr -> putExtra(EXTRA_EDITED_SECOND_ROI, sr) }
            }
        }
    }
}

/**
 * Reads a Parcelable extra as T, using the typed API on 33+ and a cast below it.
 */
private inline fun <reified T : Parcelable> Intent.getParcelableExtraCompat(key: String): T? =
    if (Build.VERSION.SDK_INT >= 33) {
        getParcelableExtra(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableExtra<Parcelable>(key) as? T
    }
