/*
 * Carries the parameters for placing an order that changes a device's configuration; only goodNum
 * and payMethod have non-null defaults, 1 and "APP".
 */
package cn.elnonia.app.service.vo

data class CreateUpOrDownOrderReq(
    val equipmentId:String?=null,        // 设备id
    val targetConfigId:String?=null,     // 目标配置ID
    val orderPrice:Int?=null,            // 金额
    val creditAmount:Int?=null,          // 扣除费用，单位：分
    val goodNum:Int?=1,                  // 商品数量
    val holdDataFlag:Boolean?=null,      // 是否保留数据
    val payType:String?=null,            // 支付类型
    val payMethod:String?="APP",         // 发起地类型
)
