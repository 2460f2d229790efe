/*
 * Fetches the user's device group list for GroupManageActivity, filtered by the activity's
 * mGroupManageParams, and optionally shows a loading indicator for the duration. A non-empty
 * result replaces activity.mGroupList, with groupId -1 entries dropped unless
 * showDefaultMonthGroup is set. Afterwards, the current keyword is re-applied through applySearch.
 */
package cn.elnonia.app.activity

import cn.elnonia.app.service.HttpApiResult
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.UserPadListResponse

import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.getGroupListRequest(activity: GroupManageActivity, showLoading: Boolean) {
    if (showLoading) {
        activity.showCommonLoading()
    }
    // A null or empty supplierType is sent as "-1".
    val supplierType = activity.mGroupManageParams.supplierType
    Log.d("GroupManageActivity", "getGroupList: supplierType=$supplierType, equipmentType=${activity.mGroupManageParams.equipmentType}, isTimeLimit=${activity.mGroupManageParams.isTimeLimit}")
    val response: UserPadListResponse? = vmosHttpRequest {
        setApiServer<UserPadListResponse?> {
            // The second parameter is left at its default value
            ServiceManager.retrofit.userCVMGroupList(
                if (supplierType.isNullOrEmpty()) "-1" else supplierType,
                equipmentType = activity.mGroupManageParams.equipmentType,
                isTimeLimit = activity.mGroupManageParams.isTimeLimit
            )
        }
        setErrorHandler<HttpApiResult.Failure> {
            Log.e("GroupManageActivity", "getGroupList error: ${it.message}")
            activity.updateButtonStyle()
            ToastUtils.showShort(it.message)
        }
    }
    // A null result leaves mGroupList untouched and skips applySearch; loading is dismissed only
    // if this call showed it.
    if (response == null) {
        Log.e("GroupManageActivity", "getGroupList: request failed, response is null")
        if (showLoading) {
            activity.dismissLoading()
        }
        return
    }
    if (showLoading) {
        activity.dismissLoading()
    }
    Log.i("GroupManageActivity", "getGroupList success: dataSize=${response.data?.size}")
    val data = response.data
    // Null or empty data keeps the previous mGroupList, so an empty reply never clears the shown
    // groups.
    if (data != null && data.isNotEmpty()) {
        activity.mGroupList = data
        if (!activity.mGroupManageParams.showDefaultMonthGroup) {
            activity.mGroupList?.removeAll { it.groupId == -1 }
        }
        Log.d("GroupManageActivity", "getGroupList: groupListSize=${activity.mGroupList?.size}")
    }
    // Runs even when the list was not replaced.
    activity.applySearch(activity.mCurrentKeyword)
}
