package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.AddScreenshotTaskResp
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.KyyPadReq

import com.galtator.bean.cvm.CloudVM

/**
 * Queues a screenshot task for all given VMs in one request that carries only their pad codes.
 */
internal suspend fun ApiService.requestScreenshotTask(vms: List<CloudVM>) : BaseResponseV2<List<AddScreenshotTaskResp>> {
    return addScreenshotTask(
        KyyPadReq(
            vms.map { it.padCode!! }
        )
    )
}
