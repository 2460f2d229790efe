/*
 * Immutable option set for a group-management activity, made Serializable so one value can carry
 * every option between components.
 */
package cn.elnonia.app.activity

import java.io.Serializable

/**
 * Every field has a default, so callers pass only what they change; nullable fields mostly default
 * to null, while selectedCVMIdList defaults to an empty list.
 */
data class GroupManageParams(
    val needShowBackupTips: Boolean? = false,
    val supplierType: String? = null,
    val showDefaultMonthGroup: Boolean = true,
    val isNewGroupFuncEnabled: Boolean = false,
    val botFuncText: String? = null,
    val isNeedBootStatus: Boolean = true,
    val equipmentType: Int? = null,
    val isTimeLimit: Boolean? = null,
    // 是否禁用已授权设备
    val disableGrantedDevice: Boolean? = null,
    // 点击已授权设备的提示语
    val onClickGrantedDeviceToast: String? = null,
    val selectedCVMIdList: List<Int> = listOf(),
    val showDeviceSearch: Boolean = false
) : Serializable
