/*
 * Requests migrate-then-start for each device ID in order, refreshing group data after each
 * success and showing a toast on failure.
 */
package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.MigrationRequest
import com.blankj.utilcode.util.ToastUtils

internal suspend fun HomeViewModel.migrateDcThenStart(equipmentIdList: List<Int>) {
    equipmentIdList.forEach { equipmentId ->
        val operate = httpCall2 {
            migrationStart(
                MigrationRequest(
                    equipmentId
                )
            )
        }
        if (operate.isOk()) {
            fetchCVMGroupData(false, true)
        } else {
            // A failed ID only shows a toast; the remaining IDs are still sent.
            ToastUtils.showShort(operate.msg)
        }
    }
}
