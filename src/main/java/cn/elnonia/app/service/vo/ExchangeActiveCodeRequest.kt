/*
 * Holds an active-code exchange request as mutable nullable properties. Every field defaults to
 * null except isMonthNewVersion, which defaults to true.
 */
package cn.elnonia.app.service.vo

data class ExchangeActiveCodeRequest(
    var activeGoodType: Int? = null,
    var goodId: Int? = null,
    var goodTimeId: Int? = null,
    var activeCodeId: Int? = null,
    var userGroupId: Long? = null,
    var groupId: Long? = null,
    var appChannel: String? = null,
    var activeCode: String? = null,
    var isMonthNewVersion: Boolean? = true,
    var renewEquipmentIds: String? = null,
    var amount: Int? = null,
    var channelName: String? = null,
    var instanceName: String? = null,
)
