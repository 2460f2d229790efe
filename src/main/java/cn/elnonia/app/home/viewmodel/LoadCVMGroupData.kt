/*
 * Fetches every CVM group, drops the reply if a newer request has started, then filters and sorts
 * each group's pads before publishing the list. It picks a group from the saved GROUP_ID or the
 * first one, points selectedCVMGroup and mCurShowCVM at the fresh objects, and saves the choice.
 * Unless this is a screenshot follow-up, it then asks for details of the chosen group's normal and
 * kyy pads and may launch the pending screenshot refresh.
 */
package cn.elnonia.app.home.viewmodel

import androidx.lifecycle.viewModelScope
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vmosHttpRequest
import com.galtator.bean.cvm.CloudVM
import kotlinx.coroutines.launch

/** 请求组列表并更新 [HomeViewModel] 的状态，必要时补拉截图。 */
internal suspend fun HomeViewModel.loadCVMGroupData(
    generation: Long,
    screenshotFollowup: Boolean,
    searchKeyword: String?,
) {
    val cvmGroupListRespOrNull = vmosHttpRequest {
        setApiServer {
            ServiceManager.retrofit.userCVMGroupList("-1", true)
        }
        setErrorHandler { failure ->
            _homeUIState.value = HomeViewModel.HomeUIState.Fail(failure.message)
            _homeUIState.value = HomeViewModel.HomeUIState.Loading(false, true)
            _homeUIState.value = HomeViewModel.HomeUIState.CVMRefreshing
        }
    }
    // If groupRequestGeneration changed while the reply was awaited, this result is stale and
    // leaves all state untouched.
    if (generation != groupRequestGeneration) {
        return
    }

    if (cvmGroupListRespOrNull == null) {
        _homeUIState.value = HomeViewModel.HomeUIState.CVMRefreshing
        return
    }

    // Each group's pads are filtered by the keyword, then sorted, and userPads receives its own
    // copy of the sorted list.
    cvmGroupListRespOrNull.data = cvmGroupListRespOrNull.data?.mergeToNewGroupAndPrepend()
    cvmGroupListRespOrNull.data?.forEach {
        it.filterNameOrId(searchKeyword ?: "")
        it.currUserPads = it.currUserPads.toMutableList().sortCVMList()
        it.userPads = it.currUserPads.toMutableList()
    }
    _homeUIState.value = HomeViewModel.HomeUIState.CVMRefreshing
    _homeUIState.value = HomeViewModel.HomeUIState.Loading(false, true)
    cvmGroupListRespOrNull.data?.let {
        _mGroupList.value = cvmGroupListRespOrNull.data
    }

    // With save_group on (the default), the group matching the stored GROUP_ID is marked selected;
    // if none matches, the first group is used but not marked.
    var selectedGroup = if (VMOSMMKV.config().getBoolean("save_group", true)) {
        val lastGroupId = VMOSMMKV.config().getInt("GROUP_ID", -1)
        val firstOrNullGroup = cvmGroupListRespOrNull.data?.firstOrNull { it.groupId == lastGroupId }
        firstOrNullGroup?.isSelected = true
        firstOrNullGroup ?: cvmGroupListRespOrNull.data?.firstOrNull()
    } else {
        val firstItem = cvmGroupListRespOrNull.data?.firstOrNull()
        firstItem?.isSelected = true
        firstItem
    }
    val currShowCloudPhoneList = mutableListOf<CloudVM>()
    cvmGroupListRespOrNull.data?.forEach {
        // A group that was already selected wins over that choice, matched by groupId, so its
        // refreshed object replaces the old one.
        if (selectedCVMGroup.value != null && it.groupId == selectedCVMGroup.value?.groupId) {
            selectedGroup = it
        }

        // Each pad with a padCode is indexed in mPadCodeCVMMap by that code; only non-empty codes
        // also go into currShowCloudPhoneList.
        it.currUserPads.forEach { curPadItem ->
            curPadItem.padCode?.let { padCode ->
                mPadCodeCVMMap.value?.let { mPadCodeGroupCVMMap ->
                    mPadCodeGroupCVMMap[padCode] = curPadItem
                }
                if (padCode.isNotEmpty()) {
                    currShowCloudPhoneList.add(curPadItem)
                }
            }
            // The CVM being shown is swapped for the new object with the same equipmentId.
            if (mCurShowCVM.value != null) {
                if (curPadItem.equipmentId == mCurShowCVM.value?.equipmentId) {
                    mCurShowCVM.value =
                        curPadItem
                }
            }
        }
    }

    // 首次加载时若选中组暂无 pad，改用 autoGetGroupAtFirst() 选出的组，保证首屏不空
    var finallySelectedGroup = selectedGroup
    if (fetchCVMGroupDataCount == 1) {
        finallySelectedGroup?.let { group ->
            if (group.currUserPads?.isEmpty() == true) {
                val fallbackGroup = autoGetGroupAtFirst()
                if (fallbackGroup != null) {
                    finallySelectedGroup = fallbackGroup
                }
            }
        }
    }

    // The final group is stored as GROUP_ID even when save_group is off.
    finallySelectedGroup?.let {
        VMOSMMKV.config().putInt("GROUP_ID", it.groupId)
        selectedCVMGroup.value = it
    }
    // Screenshot follow-ups stop here and send no pad detail requests.
    if (screenshotFollowup) {
        return
    }
    // Pads with a blank code are skipped; the rest are split by isKyyPod, and each part goes
    // through its own detail call.
    val firstShowPads = finallySelectedGroup?.currUserPads?.filter { pad ->
        !pad.padCode.isNullOrBlank() && !pad.isKyyPod
    }
    val kyyPads = finallySelectedGroup?.currUserPads?.filter { pad ->
        !pad.padCode.isNullOrBlank() && pad.isKyyPod
    }
    if (!firstShowPads.isNullOrEmpty()) {
        httpCall2(false, cvmPadsHttpCall(firstShowPads))
    }
    if (!kyyPads.isNullOrEmpty()) {
        httpCall2(false, cvmKyyPodsHttpCall(kyyPads))
    }
    // The generation is checked again so a superseded load does not start the refresh; clearing
    // the flag first keeps a later call from launching it again.
    if (
        firstScreenshotRefreshPending &&
        generation == groupRequestGeneration &&
        (!firstShowPads.isNullOrEmpty() || !kyyPads.isNullOrEmpty())
    ) {
        firstScreenshotRefreshPending = false
        firstScreenshotRefreshJob = viewModelScope.launch {
            screenshotRefreshCall(searchKeyword)
        }
    }
}
