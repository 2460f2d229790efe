/*
 * Gets operate information for a cloud VM by sending only its equipmentId to
 * getEquipmentOperateInfo.
 */
package cn.elnonia.app.home

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.EquipmentOperateInfo
import com.galtator.bean.cvm.CloudVM

internal suspend fun ApiService.fetchOpInfoResponse(
    vm: CloudVM
): BaseResponseV2<EquipmentOperateInfo> {
    return getEquipmentOperateInfo(vm.equipmentId)
}
