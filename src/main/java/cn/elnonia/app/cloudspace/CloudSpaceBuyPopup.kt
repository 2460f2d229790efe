/*
 * Shows a bottom popup that confirms buying one cloud storage package. It fills the title, the
 * optional tip image, current and struck-through old prices, the expiry time and the user's
 * balance. When the balance does not cover the price, it shows a warning. Callers may set
 * itemListener before the popup is created to adjust the bound views.
 */
package cn.elnonia.app.cloudspace

import android.content.Context
import android.graphics.Paint

import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogBuyCloudStorageBinding
import cn.elnonia.app.helper.PrivacyViewHelper
import cn.elnonia.app.service.vo.StorageGoodsResponse

import com.blankj.utilcode.util.TimeUtils
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrGone
import com.galtator.user.UserManager
import com.galtator.utils.GlideUtils
import com.galtator.utils.text.TextUtil
import com.britenia.baseview.InsetAwareBottomPopupView

class CloudSpaceBuyPopup(
    context: Context,
    val bean: StorageGoodsResponse.DataBean,
    val ts: Long,
) : InsetAwareBottomPopupView(context) {
  /**
   * Bound to popupImplView in onCreate; reading it before onCreate throws.
   */
  private lateinit var binding: DialogBuyCloudStorageBinding

  override fun getImplLayoutId() = R.layout.dialog_buy_cloud_storage

  var itemListener: ((CloudSpaceBuyPopup, DialogBuyCloudStorageBinding, StorageGoodsResponse.DataBean) -> Unit)? = null

  override fun onCreate() {
    super.onCreate()
    binding = DialogBuyCloudStorageBinding.bind(popupImplView)

    // Runs before the defaults below, so any text it sets on views filled later in onCreate is
    // overwritten.
    itemListener?.invoke(this, binding, bean)
    binding.tvBuySpaceTitle.text = bean.storageName
    binding.ivBuyTip.visibleOrGone(!bean.subscriptTips.isNullOrBlank())
    GlideUtils.load(binding.ivBuyTip, bean.subscriptTips)

    binding.tvBuyPrice.text = context.getString(R.string.format_yundou, bean.parValue.toString())
    // The strikethrough old price appears only when oldParValue is non-null; toInt drops any
    // fraction.
    bean.oldParValue?.toInt()?.let { oldParValue ->
      binding.tvBuyOldPrice.visible()
      binding.tvBuyOldPrice.paint.flags = binding.tvBuyOldPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
      binding.tvBuyOldPrice.text = context.getString(R.string.format_yundou, oldParValue.toString())
    }

    // useTime is in minutes
    bean.useTime?.let { useTime ->
      binding.tvFailureTime.text = TimeUtils.millis2String(ts.plus(useTime.times(60).times(1000)))
    }

    binding.tvYunDou.text = context.getString(R.string.format_yundou, bean.parValue.toString())

    PrivacyViewHelper.initStoragePrivacyView(context, binding.tvBuyProtocol)

    val toDouble = TextUtil.toDouble(bean.parValue.toString())

    // A missing user counts as a zero balance; for example, a balance of 50 against a price of 80
    // gives -30.
    val balance = (UserManager.getUserInfo()?.accountBalance ?: 0L) - toDouble

    if (balance < 0) {
      binding.tvInsufficientBalance.visible()
      binding.btnRecharge.isEnabled = false
    }

    binding.tvYunDouBalance.text = context.getString(R.string.format_yundou, UserManager.getUserInfo()?.accountBalance.toString())
  }
}
