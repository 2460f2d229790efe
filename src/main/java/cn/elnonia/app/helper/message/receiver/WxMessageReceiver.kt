/*
 * Handles WeChat pay result events from the event bus and updates PayManager from the reported
 * code. Only the WX_PAY_FINISH action is processed, and its code and message are read from the
 * event extras.
 */
package cn.elnonia.app.helper.message.receiver

import cn.elnonia.app.R
import cn.elnonia.app.pay.PayManager
import cn.elnonia.app.pay.PayStatue

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver

class WxMessageReceiver(private val payManager: PayManager) : IEventMessageReceiver {

    companion object {
        private const val TAG = "WxMessageReceiver"
    }

    override fun onEventMessageReceive(eventMessage: EventMessage) {
        Log.d(TAG, "onEventMessageReceive:" + eventMessage.action)
        if ("WX_PAY_FINISH" == eventMessage.action) {
            val payStatus: Int = eventMessage.getIntExtra("WX_PAY_CODE_KEY", -1)
            val msg: String? = eventMessage.getStringExtra("WX_PAY_MESSAGE_KEY")

            val orderId: String? = payManager.orderId
            // A blank order id is only logged, and the result is still applied.
            if (orderId.isNullOrBlank()) {
                Log.w(TAG, "what??? order id is null.")
            }

            // -2 cancels the pending order and shows a cancel toast. -1 cancels and shows the
            // event's own message. 0 posts WEIXIN_YES to payStatue. Any other code does nothing.
            when (payStatus) {
                -2 -> {
                    payManager.cancelPendingOrder(PayStatue.WEIXIN_NO)
                    ToastUtils.showShort(StringUtils.getString(R.string.user_cancel_pay))
                }

                -1 -> {
                    payManager.cancelPendingOrder(PayStatue.WEIXIN_NO)
                    ToastUtils.showShort(msg)
                }

                0 -> payManager.payStatue.postValue(PayStatue.WEIXIN_YES)
            }
        }
    }
}
