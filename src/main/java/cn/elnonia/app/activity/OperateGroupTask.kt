/*
 * Sends one group operation (add, modify or delete) through operateUserPadGroup. On success, it
 * marks the activity to skip the loading indicator on its next refresh, posts a "createCvmSuccess"
 * event on the global bus, dismisses loading and shows a result toast. On failure, the error
 * handler logs, dismisses loading and toasts the server message.
 */
package cn.elnonia.app.activity

import cn.elnonia.app.R
import cn.elnonia.app.service.HttpApiResult
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.OperateGroupRequest

import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.operateGroupTask(operateType: Int, groupId: Int?, groupName: String?, activity: GroupManageActivity) {
    val request = OperateGroupRequest().apply {
        this.operateType = operateType
        // The groupId argument is sent as oldGroupId.
        oldGroupId = groupId
        this.groupName = groupName
    }
    val response: BaseResponse? = vmosHttpRequest {
        setApiServer<BaseResponse?> {
            ServiceManager.retrofit.operateUserPadGroup(request)
        }
        setErrorHandler<HttpApiResult.Failure> {
            Log.e("GroupManageActivity", "operateGroup error: ${it.message}")
            activity.dismissLoading()
            ToastUtils.showShort(it.message)
        }
    }
    // A null result returns without posting the event or toasting.
    if (response == null) {
        Log.e("GroupManageActivity", "operateGroup: request failed, response is null")
        return
    }
    Log.i("GroupManageActivity", "operateGroup success: type=$operateType")
    // Set before the event is posted, so the flag is already true for anything that handles it.
    activity.suppressNextRefreshLoading = true
    //发布事件
    val eventMessage = EventMessage("createCvmSuccess")
    GlobalEventBus.getInstance().publisher.post(eventMessage)
    activity.dismissLoading()
    // Only types 1, 2 and 0 show a toast; any other type shows none.
    when (operateType) {
        1 -> ToastUtils.showLong(activity.getString(R.string.add_success))
        2 -> ToastUtils.showLong(activity.getString(R.string.modify_success))
        0 -> ToastUtils.showLong(activity.getString(R.string.delete_success))
    }
}
