/*
 * Requests migrate-then-replace for each device ID in order, refreshing group data after each
 * success and showing a toast on failure.
 */
package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.MigrationRequest
import com.blankj.utilcode.util.ToastUtils

internal suspend fun HomeViewModel.migrateDcThenReplace(equipmentIdList: List<Int>) {
    equipmentIdList.forEach { equipmentId ->
        val operate = httpCall2 {
            migrationReplace(
                MigrationRequest(
                    equipmentId
                )
            )
        }
        // Each success triggers its own refresh, so three successful IDs cause three refreshes.
        if (operate.isOk()) {
            fetchCVMGroupData(false, true)
        } else {
            ToastUtils.showShort(operate.msg)
        }
    }
}
