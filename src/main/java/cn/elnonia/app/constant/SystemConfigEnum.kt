/*
 * Models system configuration entries as a sealed family, where each class is named after a config
 * key and carries that key's value. Because the interface is sealed, a when over it can cover
 * every case without an else branch.
 */
package cn.elnonia.app.constant

sealed interface SystemConfigEnum{
    /**
     * Numeric values are nullable Ints, while string values are non-null.
     */
    class app_idle_time(val second:Int?):SystemConfigEnum
    class bean_charge_limit_min(val min:Int?):SystemConfigEnum
    class buy_cloud_goods_times(val maxTimes:Int?):SystemConfigEnum
    class buy_cloud_goods_hourly_times(val maxTimes:Int?):SystemConfigEnum
    class coupon_list_page_url(val url:String):SystemConfigEnum
    class create_cvm_tab_text_1(val text:String):SystemConfigEnum
    class create_cvm_tab_text_2(val text:String):SystemConfigEnum
    class first_purchase_limits(val count:Int?):SystemConfigEnum
    class voucher_popup_style(val configValue:String):SystemConfigEnum//优惠券弹窗形式：list=弹窗列表样式；detail=单个优惠券样式
    class speed_test_url(val url:String):SystemConfigEnum//网络检测地址
    class is_use_wechat_pay(val configValue:String):SystemConfigEnum//是否使用微信支付：true=使用；false=不使用
    companion object{
        /**
         * This dotted key has no subclass here and is kept as a plain constant.
         */
        const val CUSTOMER_QRCODE_URL = "customer.qrcode.url"
    }
}
