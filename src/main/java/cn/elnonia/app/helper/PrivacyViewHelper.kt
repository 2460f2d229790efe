/*
 * Builds a TextView sentence in which three agreement titles become tappable links, each opening
 * WebViewActivity on a fixed agreement page. Both methods take the same steps. They load three
 * title strings, put them into the buy_protocol format and find each title with indexOf. They then
 * lay a coloured ClickableSpan over each title, turn on link movement and set the text. They
 * differ only in the first title resource and the page it opens.
 */
package cn.elnonia.app.helper

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView

import cn.elnonia.app.R
import cn.elnonia.app.webview.WebViewActivity

import com.galtator.utils.ClickableSpan
import com.britenia.ability.utils.ResUtil

object PrivacyViewHelper {
    /**
     * Links the cloud space purchase title to its own agreement page, plus the shared user
     * agreement and privacy policy pages.
     */
    fun initStoragePrivacyView(context: Context, textView: TextView) {

        val beanPrivacy = ResUtil.getString(R.string.cloud_space_buy_privacy)
        val userAgreement = ResUtil.getString(R.string.user_agreement_text)
        val privacyPolicy = ResUtil.getString(R.string.privacy_policy_text)
        // Each title must appear word for word in the formatted text, because the spans below are
        // placed by searching for it.
        val text = ResUtil.getString(R.string.buy_protocol, beanPrivacy, userAgreement, privacyPolicy)
        val spannableString = SpannableString.valueOf(text)

        // indexOf gives the first match, so a title that also occurs earlier in the sentence gets
        // its span there; a title missing from the text gives -1, which setSpan does not accept.
        val beanPrivacyIndex = text.indexOf(beanPrivacy)
        val userAgreementIndex = text.indexOf(userAgreement)
        val privacyPolicyIndex = text.indexOf(privacyPolicy)

        // The span covers [index, index + length): a 5-character title found at 12 makes
        // characters 12 to 16 clickable.
        spannableString.setSpan(ClickableSpan(
            ResUtil.getColor(R.color.b1_color), false
        ) {
            // The page title is the label without its 《 and 》 brackets, so a label 《Terms》 opens
            // with the title Terms.
            WebViewActivity.startWebViewActivity(
                context,
                beanPrivacy.replace("《", "").replace("》", ""),
                "https://h.agreement.example/agreement/cloud_space_agreement.html"
            )
        }, beanPrivacyIndex, beanPrivacyIndex + beanPrivacy.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(ClickableSpan(
            ResUtil.getColor(R.color.b1_color), false
        ) {
            WebViewActivity.startWebViewActivity(
                context,
                userAgreement.replace("《", "").replace("》", ""),
                "https://h.agreement.example/agreement/index.html?code=USER_AGREEMENT"
            )
        }, userAgreementIndex, userAgreementIndex + userAgreement.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(ClickableSpan(
            ResUtil.getColor(R.color.b1_color), false
        ) {
            WebViewActivity.startWebViewActivity(
                context,
                privacyPolicy.replace("《", "").replace("》", ""),
                "https://h.agreement.example/agreement/index.html?code=PRIVACY_POLICY"
            )
        }, privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
        // links would not respond.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
        textView.text = spannableString
    }

    /**
     * Same steps as initStoragePrivacyView, but the first link uses the my_beans_protocol title
     * and opens the recharge agreement page.
     */
    fun initPrivacyView(context: Context, textView: TextView) {

        val beanPrivacy = ResUtil.getString(R.string.my_beans_protocol)
        val userAgreement = ResUtil.getString(R.string.user_agreement_text)
        val privacyPolicy = ResUtil.getString(R.string.privacy_policy_text)
        val text = ResUtil.getString(R.string.buy_protocol, beanPrivacy, userAgreement, privacyPolicy)
        val spannableString = SpannableString.valueOf(text)

        val beanPrivacyIndex = text.indexOf(beanPrivacy)
        val userAgreementIndex = text.indexOf(userAgreement)
        val privacyPolicyIndex = text.indexOf(privacyPolicy)

        spannableString.setSpan(ClickableSpan(
            ResUtil.getColor(R.color.b1_color), false
        ) {
            WebViewActivity.startWebViewActivity(
                context,
                beanPrivacy.replace("《", "").replace("》", ""),
                "https://h.agreement.example/agreement/recharge_agreement.html"
            )
        }, beanPrivacyIndex, beanPrivacyIndex + beanPrivacy.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(ClickableSpan(
            ResUtil.getColor(R.color.b1_color), false
        ) {
            WebViewActivity.startWebViewActivity(
                context,
                userAgreement.replace("《", "").replace("》", ""),
                "https://h.agreement.example/agreement/index.html?code=USER_AGREEMENT"
            )
        }, userAgreementIndex, userAgreementIndex + userAgreement.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(ClickableSpan(
            ResUtil.getColor(R.color.b1_color), false
        ) {
            WebViewActivity.startWebViewActivity(
                context,
                privacyPolicy.replace("《", "").replace("》", ""),
                "https://h.agreement.example/agreement/index.html?code=PRIVACY_POLICY"
            )
        }, privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
        textView.text = spannableString
    }
}
