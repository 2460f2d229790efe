/*
 * Builds a confirmation dialog for an order. The init block sets the content layout and fills the
 * cost notice and the usable-time prompt. It also sets up a single-option pay type list, the
 * clickable protocol links and a device-count editor limited to 1–10. Each accepted editor change
 * recomputes the price from createPay and rewrites the amount, device count, remaining balance and
 * usable time. showDialog writes the initial amount, count and balance from the constructor values
 * before showing. The last accepted editor count is kept in vmCount, while cvmCount stays fixed
 * and is the divisor in the usable-time calculation.
 */
package cn.elnonia.app.create

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.helper.widget.Layer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.webview.WebViewActivity

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.pro.view.BaseAnimationDialog
import com.galtator.pro.view.NumberEditView
import com.galtator.user.UserManager
import com.galtator.utils.ClickableSpan
import com.galtator.utils.gone
import com.galtator.utils.sp
import com.galtator.utils.text.TextUtil
import com.galtator.utils.text.span.TextVerticalAlignSpan
import com.britenia.ability.utils.AppContext
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.ViewUtils

class ConfirmOrderDialog
(
    context: Context,
    unitTimePrice: Double = 0.0,
    createPay: String? = null,
    private val orderPrice: Double = 0.0,
    val cvmCount: Int = 1,
    private val fromBuyStorage: Boolean = false,
    isGoneNumberWidget: Boolean = false,
    isGoneInitialCostWidget: Boolean = false
) : BaseAnimationDialog(context) {

    // Index of the selected pay type; it starts at 0 to match the first item, which is created
    // with isSelected true.
    private var mLastSelectPosition = 0

    // Changed only by the number editor listener, and only to counts from 1 to 10.
    var vmCount: Int = 1

    // Built on first access. It formats the combined sentence, finds each link text in it with
    // indexOf, and spans exactly that text. For example, a link text of length 6 starting at index
    // 3 gets a span over 3 until 9.
    private val protocolText by lazy {
        val htmlText = ResUtil.getString(
            R.string.buy_cvm_privacy_policy,
            ResUtil.getString(R.string.buy_cvm_protocol),
            ResUtil.getString(R.string.privacy_policy_text)
        )
        val protocolStart = htmlText.indexOf(ResUtil.getString(R.string.buy_cvm_protocol))
        val protocolEnd =
            protocolStart + ResUtil.getString(R.string.buy_cvm_protocol).length
        val pricavyStart =
            htmlText.indexOf(ResUtil.getString(R.string.privacy_policy_text))
        val pricavyEnd = pricavyStart + ResUtil.getString(R.string.privacy_policy_text).length
        val spannbleString = SpannableString.valueOf(htmlText)
        // SPAN_INCLUSIVE_EXCLUSIVE extends the span to text inserted at its start but not at its
        // end; each span opens its own web page when tapped.
        spannbleString.setSpan(ClickableSpan(ResUtil.getColor(R.color.b1_color), false) {
            WebViewActivity.startWebViewActivity(
                AppContext.getContext(),
                ResUtil.getString(R.string.buy_cvm_protocol_text),
                "https://agreement-host.example/agreement/deduction_instructions.html"
            )
        }, protocolStart, protocolEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannbleString.setSpan(ClickableSpan(ResUtil.getColor(R.color.b1_color), false) {
            WebViewActivity.startWebViewActivity(
                AppContext.getContext(),
                ResUtil.getString(R.string.privacy_policy_create_text),
                "https://agreement-host.example/agreement/index.html?code=PRIVACY_POLICY"
            )
        }, pricavyStart, pricavyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return@lazy spannbleString
    }

    private var mPayTypeRecyclerView: RecyclerView? = null

    init {
        // The lookups below all go through contentView, so the layout is set first.
        setDialogContentView(R.layout.createvm_dialog_order_confirm)
        val orderBalancePrompt = contentView?.findViewById<TextView>(R.id.order_balance_prompt)
        val cvmCostNotice = contentView?.findViewById<TextView>(R.id.cvm_cost_notice)
        // The initial usable time is based on the constructor's orderPrice; the editor listener
        // later replaces it with the count-based price.
        setUseTime(orderPrice, unitTimePrice, orderBalancePrompt)
        // Both prices are truncated by toInt, so 12.9 is shown as 12.
        cvmCostNotice?.text =
            context.getString(R.string.cvm_cost_notice, orderPrice.toInt(), unitTimePrice.toInt())
        mPayTypeRecyclerView = contentView?.findViewById(R.id.pay_type_list)
        mPayTypeRecyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A null item animator means notifyItemChanged redraws rows without change animations.
        mPayTypeRecyclerView?.itemAnimator = null
        val adapter = PayTypeAdapter()
        adapter.setList(
            listOf(
                PayTypeAdapter.PayTypeItemBean(
                    R.drawable.sic_paytype_vbean,
                    context.getString(R.string.v_bean),
                    true
                )
            )
        )
        // Clears the old row's flag, sets the clicked row's flag, then refreshes both rows so
        // convert redraws their checkmarks.
        adapter.setOnItemClickListener { _, _, position ->
            if (position != mLastSelectPosition) {
                adapter.data[mLastSelectPosition].isSelected = false
                adapter.data[position].isSelected = true
                adapter.notifyItemChanged(mLastSelectPosition)
                adapter.notifyItemChanged(position)
                mLastSelectPosition = position
            }
        }
        mPayTypeRecyclerView?.adapter = adapter
        val cvmCountLabelView = contentView?.findViewById<TextView>(R.id.order_devices_count_label)
        val cvmCountNumView = contentView?.findViewById<TextView>(R.id.order_devices_count)
        val orderBalancePromptLayout =
            contentView?.findViewById<LinearLayout>(R.id.order_balance_prompt_layout)
        val priom = contentView?.findViewById<TextView>(R.id.protocol)
        // When fromBuyStorage is true, the balance prompt and the device-count rows are hidden.
        ViewUtils.setVisible(orderBalancePrompt, !fromBuyStorage)
        ViewUtils.setVisible(cvmCountNumView, !fromBuyStorage)
        ViewUtils.setVisible(cvmCountLabelView, !fromBuyStorage)
        ViewUtils.setVisible(orderBalancePromptLayout, !fromBuyStorage)
        setProtocolText(priom)
        val numberEditor = contentView?.findViewById<NumberEditView>(R.id.number_editor)
        numberEditor?.setMinNumber(1)
        numberEditor?.setMaxNumber(10)
        // Re-applies the current number after the bounds are set.
        numberEditor?.setNumber(numberEditor.currentNumber)
        numberEditor?.setNumberChangeListener {
            // Text that does not parse becomes -1, so neither branch runs. A count above 10 only
            // shows a toast and updates nothing.
            val count = TextUtil.toInt(it, -1)
            if(count > 10) {
                ToastUtils.showShort(context.getString(R.string.max_create_vm_tips, 10))
            } else if(count >= 1) {
                // createPay is read as an integer and multiplied by the count; for example, "30"
                // with count 3 gives 90.
                val price = TextUtil.toInt(createPay) * count
                val colorString =
                    TextUtil.getTextOfBold(TextUtil.getTextOfAbsoluteTextSize(price.toString(), sp(36)))
                vmCount = count
                // Only the price changes here; the divisor inside setUseTime still uses the
                // constructor's cvmCount.
                setUseTime(price.toDouble(), unitTimePrice, orderBalancePrompt)
                setText(R.id.order_amount,
                    TextUtil.getText(colorString,
                        TextUtil.getTextByVerticalAlignType(
                            TextUtil.getTextOfAbsoluteTextSize(context.getString(R.string.v_bean), sp(12)),
                            TextVerticalAlignSpan.VerticalAlignType.CENTER
                        ))
                )
                setText(R.id.order_devices_count,
                    TextUtil.getTextOfAbsoluteTextSize(
                        context.getString(R.string.devices_count_template, vmCount.toString()), sp(12))
                )
                // The remaining balance is the account balance (0 when there is no user info)
                // minus the price, formatted as "#,###": 1500 − 90 = 1410, shown as "1,410".
                setText(R.id.order_balance,
                    context.getString(R.string.v_bean_balance,
                        TextUtil.formatNumber((UserManager.getCurrentUserInfo()?.accountBalance?.toDouble() ?: 0.0) - price.toDouble(), "#,###"))
                )
            }
        }
        // These widgets are hidden only after all setup, so their views are still configured.
        if (isGoneNumberWidget) contentView?.findViewById<Layer>(R.id.layer_numbers)?.gone()
        if (isGoneInitialCostWidget) contentView?.findViewById<TextView>(R.id.cvm_cost_notice)
            ?.gone()
    }

    class PayTypeAdapter :
        BaseQuickAdapter<PayTypeAdapter.PayTypeItemBean, BaseViewHolder>(R.layout.dialog_item_pay_type) {
        /**
         * Binds the icon and name, and mirrors isSelected onto the checkmark view's selected
         * state.
         */
        override fun convert(holder: BaseViewHolder, item: PayTypeItemBean) {
            holder.setImageResource(R.id.pay_type_icon, item.iconRes)
            holder.setText(R.id.pay_type_name, item.payTypeName)
            holder.getView<View>(R.id.pay_type_checked).isSelected = item.isSelected
        }

        class PayTypeItemBean(
            @DrawableRes val iconRes: Int,
            val payTypeName: String,
            var isSelected: Boolean = false
        )
    }

    // The usable time is (balance − price) / (cvmCount × unitTimePrice), or 0 when the balance
    // would go negative, and is shown as toInt() + 1. For example, balance 100, price 40, cvmCount
    // 2 and unit 10 give 60 / 20 = 3, shown as 4; a negative balance shows 1.
    private fun setUseTime(orderPrice: Double, unitTimePrice: Double, orderBalancePrompt: TextView?) {
        val balanceLeft =
            (UserManager.getCurrentUserInfo()?.accountBalance?.toDouble() ?: 0.0) - orderPrice
        // 余额不足时按0计算可用时长
        val availableTime: Number =
            if (balanceLeft < 0.0) 0 else balanceLeft / (cvmCount * unitTimePrice)
        orderBalancePrompt?.text =
            context.getString(R.string.balance_notice, availableTime.toInt() + 1)
    }

    private fun setProtocolText(textView: TextView?) {
        // LinkMovementMethod lets the ClickableSpans in protocolText receive taps.
        textView?.movementMethod = LinkMovementMethod.getInstance()
        textView?.setHintTextColor(ResUtil.getColor(R.color.transparent_color))
        textView?.text = protocolText
    }

    // Writes the amount (orderPrice truncated to an integer), the device count from cvmCount and
    // the balance left after orderPrice, then shows the dialog through the superclass.
    override fun showDialog() {
        setText(R.id.order_amount,
            TextUtil.getText(
                if (fromBuyStorage)
                    TextUtil.getTextOfBold(
                        TextUtil.getTextOfAbsoluteTextSize(orderPrice.toInt().toString(), sp(36)))
                else
                    TextUtil.getTextOfBold(
                        TextUtil.getTextOfAbsoluteTextSize(orderPrice.toInt().toString(), sp(36))),
                TextUtil.getTextByVerticalAlignType(
                    TextUtil.getTextOfAbsoluteTextSize(context.getString(R.string.v_bean), sp(12)),
                    TextVerticalAlignSpan.VerticalAlignType.CENTER
                )
            )
        )
        setText(R.id.order_devices_count,
            TextUtil.getTextOfAbsoluteTextSize(
                context.getString(R.string.devices_count_template, cvmCount.toString()), sp(12))
        )
        setText(R.id.order_balance,
            context.getString(R.string.v_bean_balance,
                TextUtil.formatNumber((UserManager.getCurrentUserInfo()?.accountBalance?.toDouble() ?: 0.0) - orderPrice, "#,###")
            )
        )
        super.showDialog()
    }
}
