/*
 * Moves one device into another group by sending a group-operation request, then logs and
 * refreshes the group list when a non-null response comes back.
 */
package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.OperateGroupRequest
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log

/**
 * 将设备移动到指定分组
 * 
 * @param equipmentId 设备ID
 * @param newGroupId 目标分组ID
 */
internal suspend fun HomeViewModel.movePadToGroup(equipmentId: Int, newGroupId: Int) {
    val request = OperateGroupRequest().apply {
        operateType = 3  // 移动分组
        this.newGroupId = newGroupId
        this.equipmentList = arrayListOf(equipmentId)
    }
    // A null result returns early, so nothing is logged or refreshed.
    val result = vmosHttpRequest<BaseResponse> {
        setApiServer { ServiceManager.retrofit.operateUserPadGroup(request) }
        // Request errors are shown as a short toast of the exception message.
        setErrorHandler { e -> ToastUtils.showShort(e.message) }
    } ?: return

    Log.i("HomeViewModel", "movePadToGroup success: pad=$equipmentId -> group=$newGroupId")
    // 刷新列表
    fetchCVMGroupData()
}
