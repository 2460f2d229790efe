/*
 * Shows a centered popup with two horizontal rows of group QR codes: welfare groups fetched once,
 * and game groups fetched once per config id found on the user's cloud devices. onCreate binds the
 * layout, creates one adapter per row and hands both to loadData. loadData runs its requests one
 * after another in the caller's coroutine scope, then swaps the loading spinner for the content.
 * Tapping a code opens a full-screen image viewer whose save button is moved below the image once
 * the viewer has been posted a layout pass.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutWelfareGroupDialogBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.GroupQrcode
import cn.elnonia.app.service.vo.UserPadListResponse
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.SmartGlideImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The caller owns the scope, so cancelling it also cancels loading that is still in progress.
 */
class WelfareGroupDialog(
  context: Context,
  private val scope: CoroutineScope
) : CenterPopupView(context) {

  private lateinit var binding: LayoutWelfareGroupDialogBinding

  companion object {
    private const val TAG = "WelfareGroupDialog"
  }

  override fun getImplLayoutId() = R.layout.layout_welfare_group_dialog

  /**
   * Caps the popup width at 88% of the app's screen width, so a 1080 px screen gives (1080 ×
   * 0.88).toInt() = 950.
   */
  override fun getMaxWidth(): Int = (ScreenUtils.getAppScreenWidth() * 0.88f).toInt()

  override fun onCreate() {
    super.onCreate()
    binding = LayoutWelfareGroupDialogBinding.bind(popupImplView)
    binding.ivClose.click { dismiss() }

    val welfareAdapter = QrcodeAdapter()
    val gameAdapter = QrcodeAdapter()
    binding.rvWelfare.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    binding.rvGame.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    binding.rvWelfare.adapter = welfareAdapter
    binding.rvGame.adapter = gameAdapter

    // This must come after binding is assigned, because the launched coroutine writes to binding.
    loadData(welfareAdapter, gameAdapter)
  }

  private fun loadData(welfareAdapter: QrcodeAdapter, gameAdapter: QrcodeAdapter) {
    scope.launch {
      Log.i(TAG, "GET /clawcloud/api/qrcode/list?category=welfare")
      val welfareResp = httpCall2(false) { getGroupQrcodeList("welfare") }
      Log.i(TAG, "welfare resp: code=${welfareResp.code}, msg=${welfareResp.msg}, size=${welfareResp.data?.size}, data=${welfareResp.data}")
      // The welfare data is used whatever code came back, with null becoming an empty list; the
      // code is only logged.
      val welfareList = welfareResp.data ?: ArrayList()
      val gameList = mutableListOf<GroupQrcode>()

      // 获取用户所有云机的 configId，逐个调游戏群列表
      val configIds = loadUserConfigIds()
      Log.i(TAG, "user game configIds = $configIds")
      // Each config id costs one sequential request, and results are appended in id order. A
      // response that is not ok, or has null data, adds nothing.
      configIds.forEach { configId ->
        Log.i(TAG, "GET /clawcloud/api/qrcode/list?category=game&configId=$configId")
        val resp = httpCall2(false) { getGroupQrcodeList("game", configId) }
        Log.i(TAG, "game(configId=$configId) resp: code=${resp.code}, msg=${resp.msg}, size=${resp.data?.size}")
        if (resp.isOk) resp.data?.let { gameList.addAll(it) }
      }

      // The spinner is hidden only after every request has finished, whether the lists are empty
      // or not.
      binding.pbLoading.visibility = View.GONE
      binding.svContent.visibility = View.VISIBLE

      welfareAdapter.setList(welfareList)
      binding.tvWelfareEmpty.visibility = if (welfareList.isEmpty()) View.VISIBLE else View.GONE

      // 用户下没有云机 / 没有对应游戏群时，游戏群分组整体隐藏
      if (gameList.isEmpty()) {
        binding.llGame.visibility = View.GONE
      } else {
        binding.llGame.visibility = View.VISIBLE
        gameAdapter.setList(gameList)
      }
    }
  }

  /** 从 VMOS 拿用户设备列表，提取所有云机的 configId（去重 + 过滤 <=0） */
  private suspend fun loadUserConfigIds(): List<Int> {
    val response = vmosHttpRequest<UserPadListResponse> {
      setApiServer { ServiceManager.retrofit.userCVMGroupList("-1") }
      setErrorHandler { }
    } ?: return emptyList()
    val pads = (response.data ?: emptyList()).flatMap { group -> group.userPads }
    val allConfigIds = pads.map { it.configId }
    Log.i(TAG, "device list: groups=${response.data?.size}, pads=${pads.size}, allConfigIds=$allConfigIds")
    return allConfigIds.filter { it > 0 }.distinct()
  }

  /**
   * 点击二维码 → 全屏大图 + 保存按钮，沿用 xpopup 的 asImageViewer
   */
  private fun openImageViewer(src: ImageView, url: String?) {
    // A null or blank URL leaves the tap with no effect.
    if (url.isNullOrBlank()) return
    val viewer = XPopup.Builder(context)
      .asImageViewer(src, url, SmartGlideImageLoader())
    viewer.show()

    // "保存"按钮放在图片正下方
    viewer.post { styleSaveButton(viewer, src) }
  }

  /**
   * 只改 xpopup 图片预览自带"保存"按钮的样式，横向居中
   * 位置放在图片正下方，不改弹窗结构/动画
   */
  private fun styleSaveButton(popup: View, src: ImageView) {
    val save = popup.findViewById<TextView>(com.lxj.xpopup.R.id.tv_save) ?: return
    // The density converts the dp values below into pixels.
    val d = resources.displayMetrics.density
    save.visibility = View.VISIBLE
    save.text = "保存"
    save.setTextColor(Color.WHITE)
    save.textSize = 14f
    save.setBackgroundResource(R.drawable.bg_qr_save_btn)
    save.setPadding((24 * d).toInt(), (9 * d).toInt(), (24 * d).toInt(), (9 * d).toInt())
    (save.layoutParams as? FrameLayout.LayoutParams)?.let { lp ->
      lp.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
      // 目标图片显示矩形（等比 fitCenter），量出它的底边作为按钮锚点
      val screenW = popup.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
      val screenH = popup.height.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
      val iw = src.drawable?.intrinsicWidth ?: 0
      val ih = src.drawable?.intrinsicHeight ?: 0
      // For a 1080×2000 screen and a 400×600 image: dispH = 1620, imageBottom = 1000 + 810 = 1810.
      // With d = 3, top = 1882, which is capped to 2000 − 192 = 1808. With no drawable, the image
      // is treated as square.
      val dispH = if (iw > 0 && ih > 0) (screenW.toFloat() * ih / iw).toInt().coerceAtMost(screenH) else screenW
      val imageBottom = screenH / 2 + dispH / 2
      val top = (imageBottom + 24 * d).toInt().coerceAtMost(screenH - (64 * d).toInt())
      // With TOP gravity, topMargin alone sets the vertical position, so the other margins are
      // zeroed.
      lp.topMargin = top
      lp.bottomMargin = 0
      lp.marginStart = 0
      lp.marginEnd = 0
      save.layoutParams = lp
    }
  }

  /**
   * It is an inner class so that item clicks can reach openImageViewer on the dialog.
   */
  private inner class QrcodeAdapter :
    BaseQuickAdapter<GroupQrcode, BaseViewHolder>(R.layout.item_group_qrcode) {
    override fun convert(holder: BaseViewHolder, item: GroupQrcode) {
      val iv = holder.getView<ImageView>(R.id.iv_qr)
      Glide.with(iv).load(item.qrcodeUrl).into(iv)

      holder.setText(R.id.tv_platform, item.getPlatformLabel() ?: "")
      holder.setGone(R.id.tv_platform, item.getPlatformLabel().isNullOrBlank())

      holder.setText(R.id.tv_title, item.title ?: "")
      // The condition is true when the title is null or blank, which hides the view.
      holder.setGone(R.id.tv_title, item.title?.isBlank() != false)

      iv.setOnClickListener { openImageViewer(iv, item.qrcodeUrl) }
    }
  }
}
