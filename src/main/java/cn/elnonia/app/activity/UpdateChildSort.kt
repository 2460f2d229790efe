package cn.elnonia.app.activity

import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import com.tencent.mars.xlog.Log

/**
 * Sends the new order of child ids to the server; failures are only logged.
 */
internal suspend fun GroupManageActivity.updateChildSortRequest(ids: List<String>) {
    // The response is discarded and no toast is shown, so callers never learn whether the new
    // order was saved.
    vmosHttpRequest<BaseResponse> {
        apiServer = { ServiceManager.retrofit.updateSort(ids) }
        errorHandler = {
            Log.e("GroupManageActivity", "updateChildSort error: ${it.message}")
        }
    }
}
