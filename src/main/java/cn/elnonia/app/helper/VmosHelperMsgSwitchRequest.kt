/*
 * A suspend invoke that returns the ApiService message-system response, which carries a MsgSwitch,
 * without changing it.
 */
package cn.elnonia.app.helper

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.MsgSwitch

internal class VmosHelperMsgSwitchRequest  {

    suspend operator fun invoke(service: ApiService): BaseResponseV2<MsgSwitch> {
        return service.getMessageSystem()
    }
}
