/*
 * While registered, listens on the global event bus for the WX_PAY_FINISH action and passes each
 * event to a WxMessageReceiver built on payContext's payManager.
 */
package cn.elnonia.app.home.renew

import cn.elnonia.app.helper.message.receiver.WxMessageReceiver
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber

/**
 * 续费弹窗的微信支付结果：收到 WX_PAY_FINISH 后交给 [WxMessageReceiver] 结算该弹窗的订单。
 * Events arrive only between register and unregister.
 */
class WeChatEventMessageReceiver(private val payContext: PayContext) : IEventMessageReceiver {

    private var subscriber: Subscriber? = null

    fun register() {
        // A second register while subscribed is ignored and keeps the existing subscription.
        if (subscriber != null) return
        subscriber = GlobalEventBus.getInstance().getSubscriberMain(this)
            .addAction("WX_PAY_FINISH")
            .register()
    }

    fun unregister() {
        subscriber?.unregister()
        subscriber = null
    }

    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        // A null event is dropped, and a fresh WxMessageReceiver handles each event.
        WxMessageReceiver(payContext.payManager).onEventMessageReceive(eventMessage ?: return)
    }
}
