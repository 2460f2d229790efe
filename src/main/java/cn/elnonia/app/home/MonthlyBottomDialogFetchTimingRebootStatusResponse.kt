/*
 * Wraps getTimingRebootNextFire for a nullable Int id, widening it to Long; a null id throws
 * NullPointerException.
 */
package cn.elnonia.app.home

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.TimingRebootNextFireVo

private suspend fun ApiService.fetchTimingRebootStatusResponse(
    equipmentId: Int?,
): BaseResponseV2<TimingRebootNextFireVo> {
    return getTimingRebootNextFire(equipmentId!!.toLong())
}
