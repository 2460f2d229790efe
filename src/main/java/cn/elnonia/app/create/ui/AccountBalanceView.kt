/*
 * Shows a balance line with a recharge button and passes recharge taps to a Callback set from
 * outside. The balance text is written on two paths. setData formats a string passed in. Each time
 * the view becomes visible, the text is replaced by getUserYundouBalance(). Whichever write
 * happens last is what shows.
 */
package cn.elnonia.app.create.ui

import android.annotation.SuppressLint
import android.content.Context
import android.icu.text.DecimalFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemAccountBalanceBinding
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.tencent.mars.xlog.Log
import com.galtator.utils.ex.getUserYundouBalance
import com.galtator.utils.ex.runNullOrEmptyPower

class AccountBalanceView : FrameLayout {

    private val mRootView: ItemAccountBalanceBinding

    private var callback: Callback? = null

    interface Callback {
        fun onClickRecharge()
    }

    /**
     * All three constructors inflate the layout and wire the button the same way, so a change to
     * one must be made in all three.
     */
    constructor(context: Context) : super(context) {
        mRootView = ItemAccountBalanceBinding.inflate(LayoutInflater.from(context), this, true)
        mRootView.tvRecharge.setOnClickListener {
            // The callback is read at click time, so setCallback may come after construction. With
            // no callback set, a tap does nothing.
            callback?.onClickRecharge()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mRootView = ItemAccountBalanceBinding.inflate(LayoutInflater.from(context), this, true)
        mRootView.tvRecharge.setOnClickListener {
            callback?.onClickRecharge()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mRootView = ItemAccountBalanceBinding.inflate(LayoutInflater.from(context), this, true)
        mRootView.tvRecharge.setOnClickListener {
            callback?.onClickRecharge()
        }
    }

    fun getCallback(): Callback? {
        return callback
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * Any change to VISIBLE refreshes the text, whichever view reported it, since changedView is
     * not checked.
     */
    @SuppressLint("SetTextI18n")
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            mRootView.tvBalance.text = getUserYundouBalance()
        }
    }

    fun setData(balance: String) = mRootView.run {
        // ",###" groups by thousands and keeps no fraction digits, so "1234567" becomes
        // "1,234,567" before it is put into format_yundou.
        val decimal = DecimalFormat(",###")

        balance.runNullOrEmptyPower({
            try {
                tvBalance.text =
                    StringUtils.getString(cn.elnonia.app.R.string.format_yundou, decimal.format(balance.toDouble()))
            } catch (e: NumberFormatException) {
                Log.e(TAG, "balance parse failed. ${ThrowableUtils.getFullStackTrace(e)}")
            }
        }, {
            tvBalance.text = "0"
        })
    }

    companion object {
        private const val TAG = "AccountBalanceView"
    }

}
