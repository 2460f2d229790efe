package cn.elnonia.app.home

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.EquipmentOperateInfo
import com.galtator.bean.cvm.CloudVM

/**
 * Looks up operate info using the equipment id of the given VM.
 */
private suspend fun ApiService.fetchOpInfoResponse(
    vm: CloudVM,
): BaseResponseV2<EquipmentOperateInfo> {
    return getEquipmentOperateInfo(vm.equipmentId)
}
