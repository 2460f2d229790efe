/*
 * Shows a centered preorder confirmation popup whose notice text colors two key phrases and whose
 * confirm button stays disabled through a five-second countdown. onCreate builds the spans and
 * starts the countdown in a lazily created main-thread scope, keeping the job in countdownJob. A
 * click on the enabled button runs confirmBlock and then dismisses, and dismiss cancels the
 * countdown and scope before closing.
 */
package cn.elnonia.app.create.preorder

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.TextView

import cn.elnonia.app.R

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.lxj.xpopup.core.CenterPopupView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 预约确认弹窗Popup，倒计时结束后才可确认
 */
class PreorderConfirmView constructor(
    context: Context, val confirmBlock: () -> Unit
) : CenterPopupView(context) {

    //-----------------------子类关键函数--start----------------------

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_preorder_confirm_view
    }

    //-------------------生命周期方法--------------------

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_notice_1)?.apply {
            val populateText = StringUtils.getString(R.string.preorder_notice_1)
            val mustReadText = StringUtils.getString(R.string.preorder_notice_5)
            val agreeRulesText = StringUtils.getString(R.string.preorder_notice_6)
            // Each span runs from a phrase's start offset to start plus its length, so both
            // phrases must occur in the notice text, where indexOf would otherwise give -1.
            val mustReadIndex = populateText.indexOf(mustReadText)
            val agreenRulesIndex = populateText.indexOf(agreeRulesText)
            val spanPopulateText =
                SpannableString.valueOf(populateText).apply {
                    setSpan(
                        ForegroundColorSpan(ColorUtils.getColor(R.color.b1_color)),
                        mustReadIndex, mustReadIndex + mustReadText.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        ForegroundColorSpan(ColorUtils.getColor(R.color.b1_color)),
                        agreenRulesIndex, agreenRulesIndex + agreeRulesText.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            movementMethod = LinkMovementMethod.getInstance()
            text = spanPopulateText
        }
        findViewById<Button>(R.id.btn_confirm)?.apply btnConfirm@{
            // 5 秒倒计时结束后才可以点击
            countdownJob = mainScope.launch {
                // Disabled first so it cannot be clicked mid-count; the loop shows 5, 4, 3, 2, 1,
                // each for one second, then enables the button with the plain label.
                isEnabled = false
                var counter = 0
                repeat(5) {
                    text = StringUtils.getString(R.string.format_i_hava_read_it, 5 - counter)
                    delay(1000)
                    counter++
                }
                isEnabled = true
                text = StringUtils.getString(R.string.i_hava_read_it)
            }
            // Reachable only once the countdown has enabled the button; confirmBlock runs before
            // dismiss, so the callback fires while the popup is still open.
            setOnClickListener {
                confirmBlock()
                dismiss()
            }
        }
    }

    private var countdownJob: Job? = null

    private val mainScope: CoroutineScope by lazy { MainScope() }

    /**
     * Cancelling the job and scope keeps the countdown from updating the button after the popup is
     * gone.
     */
    override fun dismiss() {
        countdownJob?.cancel()
        mainScope.cancel()
        super.dismiss()
    }
}
