/*
 * Bottom popup for label style 4. It shows the label's title (or the config name), its description
 * and, when the label has one, an H5 page in a WebView. Buying closes the popup and starts
 * CvmActivity for this config's good and config.
 */
package cn.elnonia.app.create.cvm

import android.annotation.SuppressLint
import android.app.Activity
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupGoodLabelStyle4Binding
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.GoodLabelResponse
import com.lxj.androidktx.core.click
import com.britenia.baseview.InsetAwareBottomPopupView

/**
 * 标签样式 4：标题、说明和一个 H5 介绍页；「立即购买」回到创建页并直接购买该配置。
 */
@SuppressLint("ViewConstructor")
class CvmGoodLabelStyle4Popup(
    private val activity: Activity,
    val mLabelInfo: GoodLabelResponse,
    val config: Config
) : InsetAwareBottomPopupView(activity) {
    private lateinit var binding: PopupGoodLabelStyle4Binding

    override fun getImplLayoutId(): Int = R.layout.popup_good_label_style_4

    override fun onCreate() {
        super.onCreate()
        // Bound here, after the base class has inflated popupImplView from the layout id above.
        binding = PopupGoodLabelStyle4Binding.bind(popupImplView)
        binding.tvTitle.text = mLabelInfo.tagName ?: config.configName
        binding.tvContent.text = mLabelInfo.tagDesc
        // Nothing is loaded when the label has no page.
        mLabelInfo.tagStyleUrl?.let { binding.webView.loadUrl(it) }
        binding.tvClose.click { dismiss() }
        binding.clBuyNow.click {
            dismiss()
            // Only the good and config ids are passed; package id and charge type are left out.
            CvmActivity.start(activity, goodMonthId = config.goodId, goodConfigId = config.configId)
        }
    }
}
