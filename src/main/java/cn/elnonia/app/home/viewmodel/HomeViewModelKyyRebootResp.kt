/*
 * Sends a restart request holding one cloud VM's pad code.
 */
package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.KyyPadReq
import com.galtator.bean.cvm.CloudVM

internal suspend fun ApiService.kyyPadRestartResp(cloudVM: CloudVM): BaseResponseV2<Unit> {
    // A null padCode throws here, before any request is sent.
    return kyyPadRestart(KyyPadReq(listOf(cloudVM.padCode!!)))
}
