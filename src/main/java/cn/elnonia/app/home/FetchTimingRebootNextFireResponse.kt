/*
 * Fetches the next scheduled reboot time for one equipment id through ApiService.
 */
package cn.elnonia.app.home

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.TimingRebootNextFireVo

internal suspend fun ApiService.fetchTimingRebootNextFireResponse(
    equipmentId: Int
): BaseResponseV2<TimingRebootNextFireVo> {
    // The call takes a Long, so the Int id is widened.
    return getTimingRebootNextFire(equipmentId.toLong())
}
