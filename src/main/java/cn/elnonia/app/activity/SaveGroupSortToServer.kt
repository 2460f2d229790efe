/*
 * Turns the given group order into per-group sort values and sends them to the server through
 * vmosHttpRequest, logging each mapped group. When the request fails, the error handler logs the
 * error and shows a short toast.
 */
package cn.elnonia.app.activity

import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.SaveGroupSortRequest
import cn.elnonia.app.service.vo.SortItem
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.model.CVMGroupNode

/**
 * 将分组排序保存到服务器
 */
internal suspend fun GroupManageActivity.saveGroupSortRequest(sortedGroupNodes: List<CVMGroupNode>) {
    // The list index becomes the sort value: for three groups, the first gets 0 and the third gets
    // 2.
    val sortItems = sortedGroupNodes.mapIndexed { index, item ->
        Log.d("GroupManageActivity", "saveGroupSortToServer: groupId=${item.cvmGroup.groupId}, groupName=${item.cvmGroup.groupName}, sort=$index")
        SortItem(groupId = item.cvmGroup.groupId, sort = index)
    }
    val request = SaveGroupSortRequest(sortItems)
    val response = vmosHttpRequest<BaseResponse> {
        apiServer = { ServiceManager.retrofit.saveGroupSort(request) }
        errorHandler = {
            Log.e("GroupManageActivity", "保存分组排序失败: ${it.message}")
            ToastUtils.showShort("保存分组排序失败: ${it.message}")
        }
    }
    // A null result is logged as a failure and ends the call before the success log.
    if (response == null) {
        Log.e("GroupManageActivity", "saveGroupSortToServer: request failed, response is null")
        return
    }
    Log.i("GroupManageActivity", "分组排序保存成功")
}
