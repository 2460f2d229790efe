/*
 * Closed set of payment flow states; reorder, WeChat, Alipay, hourly, repay and unstocking each
 * have an in-progress, a yes and a no state.
 */
package cn.elnonia.app.pay

/**
 * Being sealed lets a when over these states be exhaustive without an else branch.
 */
sealed class PayStatue {
    /**
     * 重置状态
     */
    object INIT : PayStatue()
    object REORDERING : PayStatue()
    object REORDER_YES : PayStatue()
    object REORDER_NO : PayStatue()

    /**
     * 支付微信状态
     */
    object PAYING_WEIXIN : PayStatue()
    object WEIXIN_YES : PayStatue()
    object WEIXIN_NO : PayStatue()

    /**
     * 支付宝状态
     */
    object PAYING_ALIPAY : PayStatue()
    object ALIPAY_YES : PayStatue()
    object ALIPAY_NO : PayStatue()

    /**
     * 支付时长
     */
    object PAYING_HOURLY : PayStatue()

    object PAY_HOURLY_YES : PayStatue()

    object PAY_HOURLY_NO : PayStatue()

    /**
     * 创建cloud pod
     */
    class CREATE_CLOUD_POD_YES(val orderId: String) : PayStatue()
    /**
     * Unlike CREATE_CLOUD_POD_YES, carries no order id, so it is a singleton.
     */
    object CREATE_CLOUD_POD_NO : PayStatue()


    object DESTORY : PayStatue()

    object RE_PAY_ING : PayStatue()

    object RE_PAY_YES : PayStatue()

    object RE_PAY_NO : PayStatue()

    //支付完成，但是没来得及创建机器
    object PAY_YES_BUT_NEED_CREATE_CLOUD_POD : PayStatue()

    object UN_STOCKING : PayStatue()
    object UN_STOCKING_YES : PayStatue()
    object UN_STOCKING_NO : PayStatue()
}
