/*
 * Shows a bottom popup that asks the user to accept an agreement, with parts of its text turned
 * into links that open web pages. onCreate binds the layout and fills the text: it uses the
 * caller's text and link pairs only when both are given, and otherwise uses the fixed resource
 * string with one link. The agree button calls onAgree and then closes the popup. The close button
 * only closes it, so onAgree never runs on that path.
 */
package cn.elnonia.app.dialog

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod

import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogAgreementConfirmBinding
import cn.elnonia.app.webview.WebViewActivity

import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.click
import com.galtator.utils.ClickableSpan
import com.britenia.ability.utils.AppContext
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.InsetAwareBottomPopupView

/**
 * 用户协议强制确认对话框
 *
 * @param context 上下文
 * @param onAgree 用户同意后的回调
 */
class AgreementConfirmDialog(
    context: Context,
    private val onAgree: () -> Unit,
    private val customProtocolText: String? = null,
    private val protocolPairs: List<ProtocolPair>? = null
) : InsetAwareBottomPopupView(context) {

    /**
     * Set in onCreate. Reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: DialogAgreementConfirmBinding

    override fun getImplLayoutId(): Int = R.layout.dialog_agreement_confirm

    override fun onCreate() {
        super.onCreate()

        // Binds to popupImplView, the view that holds the layout returned by getImplLayoutId.
        mBinding = DialogAgreementConfirmBinding.bind(popupImplView)

        // 设置协议文本样式
        if (customProtocolText != null && protocolPairs != null) {
            // Both values must be non-null. If only one is supplied, the default resource text is
            // used and the supplied value is ignored.
            setupCustomProtocolText()
        } else {
            setupProtocolText()
        }

        // 同意按钮点击
        mBinding.btnAgree.click {
            // The callback runs before dismiss, so it still sees the popup as showing.
            onAgree.invoke()
            dismiss()
        }

        // 关闭按钮点击
        mBinding.ivClose.click {
            dismiss()
        }
    }

    /**
     * 设置自定义协议文本样式
     */
    private fun setupCustomProtocolText() {
        // The non-null assertions hold because onCreate calls this only when both values are
        // non-null.
        val content = customProtocolText!!
        val spannableString = SpannableString.valueOf(content)
        var startIndex = 0
        protocolPairs!!.forEach { pair ->
            val keyString = pair.text
            // The search starts where the previous match ended, so pairs must be listed in the
            // order their text appears. For content "A and B" with pairs [B, A], B matches at 6
            // and startIndex becomes 7. A is then searched for from 7, is not found and stays
            // unlinked.
            val index = content.indexOf(keyString, startIndex)
            // A pair whose text is missing is skipped and does not move startIndex.
            if (index != -1) {
                startIndex = index + keyString.length
                // The span covers [index, startIndex). When title is null, the page title falls
                // back to the link text.
                spannableString.setSpan(
                    ClickableSpan(
                        ResUtil.getColor(R.color.b1_color), false,
                        onClickEvent = {
                            WebViewActivity.startWebViewActivity(
                                AppContext.getContext(),
                                pair.title ?: keyString, pair.url
                            )
                        }),
                    index, startIndex,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        // LinkMovementMethod is what passes taps on the text to the ClickableSpan handlers.
        mBinding.tvContent.movementMethod = LinkMovementMethod.getInstance()
        mBinding.tvContent.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
        mBinding.tvContent.text = spannableString
    }

    /**
     * 设置协议文本样式
     * 将"用户购买协议"部分设置为可点击
     */
    private fun setupProtocolText() {
        val fullText = ResUtil.getString(R.string.agreement_confirm_content)
        val vipPurchaseAgreement = ResUtil.getString(R.string.vmos_vip_purchase_agreement)
        val index = fullText.indexOf(vipPurchaseAgreement)
        // If the agreement name is not in the full text, no span is set and tvContent keeps the
        // text from its layout.
        if (index != -1) {
            val spannableString = SpannableString.valueOf(fullText)
            // Only the first occurrence is linked. It opens a fixed agreement page, titled from a
            // string resource.
            spannableString.setSpan(
                ClickableSpan(ResUtil.getColor(R.color.b1_color), false,
                    onClickEvent = {
                        WebViewActivity.startWebViewActivity(
                            AppContext.getContext(),
                            StringUtils.getString(R.string.vmos_purchase_agreement),
                            "https://h.app.example/agreement/index.html?code=VIP_PURCHASE_AGREEMENT"
                        )
                    }),
                index, index + vipPurchaseAgreement.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            mBinding.tvContent.movementMethod = LinkMovementMethod.getInstance()
            mBinding.tvContent.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
            mBinding.tvContent.text = spannableString
        }
    }

    /**
     * text is the exact substring to link, url is the page to open, and title is an optional page
     * title that defaults to text.
     */
    data class ProtocolPair(
        val text: String,
        val url: String,
        val title: String? = null
    )
}
