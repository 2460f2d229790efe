/*
 * Shows a centered popup with group QR codes in a horizontal list. Each item loads its image with
 * Glide and hides its platform and title labels when they are blank. Tapping a code opens the
 * XPopup image viewer. Once the viewer is shown, its save button is restyled and moved below the
 * centered image. The binding is set only in onCreate, so the adapter and click handlers depend on
 * the popup having been created.
 */
package cn.elnonia.app.create.cvm

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutWelcomeGroupDialogBinding
import cn.elnonia.app.service.vo.GroupQrcode

import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.SmartGlideImageLoader

/**
 * 入群二维码弹窗。
 * 支持多个群二维码横向滚动，点击二维码通过 [XPopup.Builder.asImageViewer] 查看大图。
 */
class WelcomeGroupDialog(
    context: Context,
    private val qrcodes: List<GroupQrcode>
) : CenterPopupView(context) {

    /**
     * This is bound to popupImplView in onCreate, and because it is lateinit, reading it earlier
     * throws.
     */
    private lateinit var binding: LayoutWelcomeGroupDialogBinding

    override fun getImplLayoutId(): Int = R.layout.layout_welcome_group_dialog

    /**
     * Width is capped at 82% of the app screen width; for example, 1080 px gives 885 px after
     * truncation.
     */
    override fun getMaxWidth(): Int = (ScreenUtils.getAppScreenWidth() * 0.82f).toInt()

    override fun onCreate() {
        super.onCreate()
        binding = LayoutWelcomeGroupDialogBinding.bind(popupImplView)

        binding.ivClose.click { dismiss() }

        val adapter = QrcodeAdapter()
        binding.rvQr.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvQr.adapter = adapter
        adapter.setList(qrcodes)
    }

    /** 大图查看二维码，并显示保存按钮 */
    private fun openImageViewer(src: ImageView, url: String?) {
        // Null or blank URLs open nothing, so such items do nothing when tapped.
        if (url.isNullOrBlank()) return
        val popup = XPopup.Builder(context).asImageViewer(
            src,
            url,
            SmartGlideImageLoader()
        )
        popup.show()
        // The styling is posted so it runs after show() returns and the viewer's views can be
        // found and measured; zero sizes are still handled in styleSaveButton.
        popup.post { styleSaveButton(popup, src) }
    }

    /** 保存按钮置于二维码图片下方居中，且与底部至少保留 64dp */
    private fun styleSaveButton(popup: View, src: ImageView) {
        // This returns silently when the viewer layout has no tv_save view.
        val saveBtn = popup.findViewById<TextView>(com.lxj.xpopup.R.id.tv_save) ?: return
        val density = resources.displayMetrics.density
        saveBtn.visibility = View.VISIBLE
        saveBtn.text = "保存"
        saveBtn.setTextColor(Color.WHITE)
        saveBtn.textSize = 14f
        saveBtn.setBackgroundResource(R.drawable.bg_qr_save_btn)
        val padH = (24 * density).toInt()
        val padV = (9 * density).toInt()
        saveBtn.setPadding(padH, padV, padH, padV)

        // The viewer's own size is used as the screen area, falling back to display metrics while
        // it still measures zero.
        val screenW = popup.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        val screenH = popup.height.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
        val imgW = src.drawable?.intrinsicWidth ?: 0
        val imgH = src.drawable?.intrinsicHeight ?: 0
        // The image is taken to fill the width, so its height is the width scaled by the aspect
        // ratio, capped at the area height. For example, 1080 wide with a 500x500 drawable gives
        // 1080. With no intrinsic size, the image is treated as a square.
        val qrSize = if (imgW > 0 && imgH > 0) {
            (screenW * imgH.toFloat() / imgW.toFloat()).toInt().coerceAtMost(screenH)
        } else {
            screenW
        }
        val bottomMargin = (24 * density).toInt()
        val avoidEdge = (64 * density).toInt()
        // The button sits 24dp below the vertically centered image but no lower than 64dp above
        // the bottom. For example, at density 3 with screenH 2400 and qrSize 1080,
        // 1200+540+72=1812, which is under the 2208 cap.
        val topMargin = (screenH / 2 + qrSize / 2 + bottomMargin)
            .coerceAtMost(screenH - avoidEdge)
        // Only a FrameLayout parent gets the new placement; any other parent keeps the library's
        // layout.
        val lp = saveBtn.layoutParams as? FrameLayout.LayoutParams
        if (lp != null) {
            lp.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            lp.topMargin = topMargin
            lp.bottomMargin = 0
            lp.marginStart = 0
            lp.marginEnd = 0
            saveBtn.layoutParams = lp
        }
    }

    private inner class QrcodeAdapter :
        BaseQuickAdapter<GroupQrcode, BaseViewHolder>(R.layout.item_group_qrcode) {

        override fun convert(holder: BaseViewHolder, item: GroupQrcode) {
            val iv = holder.getView<ImageView>(R.id.iv_qr)
            Glide.with(iv).load(item.qrcodeUrl).into(iv)

            // The text is always set, even to empty, so recycled holders drop stale labels before
            // blank ones are hidden.
            holder.setText(R.id.tv_platform, item.platformLabel.orEmpty())
            holder.setGone(R.id.tv_platform, item.platformLabel.isNullOrBlank())

            holder.setText(R.id.tv_title, item.title.orEmpty())
            holder.setGone(R.id.tv_title, item.title.isNullOrBlank())

            iv.setOnClickListener { openImageViewer(iv, item.qrcodeUrl) }
        }
    }
}
