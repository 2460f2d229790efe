/*
 * Holds the home screen's state and turns user actions on cloud machines into HTTP calls launched
 * in viewModelScope. That state covers the group list, the chosen group, the shown machine, the
 * sort order and the grid layout. The actions are boot, shutdown, reboot, reset, backup, delete,
 * rename, root and scheduled boot. Results reach the UI as HomeUIState values in _homeUIState; the
 * scheduled-boot dialog instead gets one-shot LiveDataEvent wrappers in _bottomDialogUIState.
 * After a successful action most paths reload the list, either at once through fetchCVMGroupData
 * or later through fetchCVMGroupDataWithCalculatedDelay. Each reload takes a fresh
 * groupRequestGeneration before calling loadCVMGroupData, and delayJob holds the single pending
 * delayed reload.
 */
package cn.elnonia.app.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.dialog.SortPopup
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.home.viewmodel.migrateDcThenReplace as migrateDcThenReplaceBody
import cn.elnonia.app.home.viewmodel.migrateDcThenStart as migrateDcThenStartBody
import cn.elnonia.app.home.viewmodel.movePadToGroup as movePadToGroupBody
import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.HttpApiResult
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.AddScreenshotTaskResp
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.BaseSingleCVMOperRequest
import cn.elnonia.app.service.vo.BaseTaskOperRequest
import cn.elnonia.app.service.vo.BatchRootRequest
import cn.elnonia.app.service.vo.BootRequest
import cn.elnonia.app.service.vo.CVMAutoNewDeviceRequest
import cn.elnonia.app.service.vo.CancelStartUpRequest
import cn.elnonia.app.service.vo.DeletePadRequest
import cn.elnonia.app.service.vo.PadInfo
import cn.elnonia.app.service.vo.PadTaskRequest2
import cn.elnonia.app.service.vo.PadTaskResponse
import cn.elnonia.app.service.vo.StartupTimeListResponse
import cn.elnonia.app.service.vo.StopEquipmentAuthorizeRequest
import cn.elnonia.app.service.vo.UpdatePadNameRequest
import cn.elnonia.app.service.vo.UpdateStartUpRequest
import cn.elnonia.app.service.vo.UpdateVmStatusRequest
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import com.galtator.conf.MMKVKeys
import com.galtator.pro.view.BaseAlertDialogKt
import com.tencent.mars.xlog.Log
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * All writes here use LiveData.value, so they must happen on the main thread; viewModelScope runs
 * on Dispatchers.Main.immediate and is cancelled when the ViewModel is cleared, which also stops
 * pending delayed reloads.
 */
class HomeViewModel : ViewModel() {

    /** 首页一次性界面状态（加载、失败、列表刷新等） */
    internal val _homeUIState = MutableLiveData<HomeUIState>()
    val homeUIState: LiveData<HomeUIState> = _homeUIState

    /** 详情弹窗的一次性事件（定时开机） */
    private val _bottomDialogUIState = MutableLiveData<LiveDataEvent<BottomDialogUIState>>()
    val bottomDialogUIState: LiveData<LiveDataEvent<BottomDialogUIState>> = _bottomDialogUIState

    /** 分组列表，首项为合并出的“所有设备” */
    internal val _mGroupList = MutableLiveData<ArrayList<CVMGroup>>()
    val mGroupList: LiveData<ArrayList<CVMGroup>> = _mGroupList

    val selectedCVMGroup = MutableLiveData<CVMGroup?>()

    /** 当前操作/展示的云机 */
    val mCurShowCVM = MutableLiveData<CloudVM?>()

    /** Restored from the index the view-slot strategies save under "home_cvm_list_span_count"; NINE when none is saved. */
    val mCurrViewSlotType = MutableLiveData(HomeCVMAdapter.ViewSlotType.getType(
        MMKV.defaultMMKV().decodeInt(MMKVKeys.HOME_CVM_LIST_SPAN_COUNT, HomeCVMAdapter.ViewSlotType.NINE.index)))

    /** padCode -> 云机，随每次分组刷新更新 */
    val mPadCodeCVMMap = MutableLiveData<HashMap<String, CloudVM>>(HashMap())

    /** 首页是否在前台；后台时不再轮询 */
    val mForeground = MutableLiveData(false)

    /** 当前选中分组显示的云机 */
    var mCurrCVMList: List<CloudVM> = emptyList()
        private set

    /** Read from the ordinal HomeFragment saves under "home_cvm_sort_type". */
    var currentSortType: SortPopup.SortType =
        SortPopup.SortType.values().getOrElse(VMOSMMKV.config().getInt("home_cvm_sort_type", 0)) {
            // getOrElse falls back to DEFAULT when the stored ordinal is outside the enum, for
            // example a negative number or one past the last constant.
            SortPopup.SortType.DEFAULT
        }

    /** 拖拽排序进行中，期间暂停轮询 */
    var isDragging = false
        /**
         * beginDrag sets this to true, and no code in this class sets it back to false; the
         * internal setter lets other code in the module clear it.
         */
        internal set

    /** 延时轮询任务，批量模式下会被取消 */
    var delayJob: Job? = null
        /**
         * Only fetchCVMGroupDataWithCalculatedDelay assigns this. Both that method and beginDrag
         * cancel the previous job first, so at most one delayed reload is pending.
         */
        private set

    /** Counts the fetches that were not polls; the first one decides the onboarding and the fallback group. */
    var fetchCVMGroupDataCount = 0
        /**
         * Incremented in fetchCVMGroupData whenever isPolling is false. screenshotRefreshCall
         * calls loadCVMGroupData directly, so its reload never adds to the count.
         */
        private set

    /** Each fetch takes a new generation; a reply of an older generation is dropped. */
    internal var groupRequestGeneration = 0L
    /**
     * Set by fetchCVMGroupData when first is true; nothing in this class clears it.
     */
    internal var firstScreenshotRefreshPending = false
    internal var firstScreenshotRefreshJob: Job? = null

    /**
     * 拉取分组与云机列表。
     *
     * @param first 首次加载：显示加载框，并在截图请求后补刷一次列表
     * @param autoSelect the group is picked again from the reply (the current one, else the saved
     * or first group), which every fetch does
     * @param keyword 搜索框文本，按名称或 ID 过滤
     * @param hideLoading 不显示加载框
     * @param isPolling 轮询刷新：不计入首次加载次数，也不再请求截图
     */
    @Suppress("UNUSED_PARAMETER")
    fun fetchCVMGroupData(
        first: Boolean = false,
        autoSelect: Boolean = false,
        keyword: String? = null,
        hideLoading: Boolean = false,
        isPolling: Boolean = false,
    ) {
        // Polls leave the count unchanged, so a count of 1 after this line means this is the first
        // non-polling load.
        if (!isPolling) fetchCVMGroupDataCount++
        if (first) firstScreenshotRefreshPending = true
        // Pre-increment passes on the new value. With 4 stored, this fetch gets 5 and the field
        // becomes 5, so a reply still tagged 4 belongs to an earlier request.
        val generation = ++groupRequestGeneration
        // The loading dialog appears only on a first load that doesn't set hideLoading; every
        // other fetch refreshes without it.
        if (first && !hideLoading) {
            // The dialog is shown and can be cancelled by the user.
            _homeUIState.value = HomeUIState.Loading(true, true)
        }
        // The count and the generation are updated synchronously before launch, so two quick calls
        // always get distinct generations, even if their coroutines finish out of order.
        viewModelScope.launch {
            loadCVMGroupData(generation, isPolling, keyword)
        }
    }

    /** 操作后延时刷新列表（1s 与 3.5s 各一次），仅在前台且未拖拽时进行 */
    fun fetchCVMGroupDataWithCalculatedDelay(keyword: String?) {
        // Cancelling first means several operations in a row restart one delayed reload instead of
        // stacking several.
        delayJob?.cancel()
        delayJob = viewModelScope.launch {
            refreshWhileForeground(keyword)
        }
    }

    /** 首次加载时选中组无云机，则改选第一个有云机的分组 */
    internal fun autoGetGroupAtFirst(): CVMGroup? =
        _mGroupList.value?.firstOrNull { it.currUserPads.isNotEmpty() }

    /**
     * Returns the request as a lambda with ApiService as receiver, so the caller decides when and
     * through which call helper it runs; nothing is sent by this method itself.
     */
    internal fun cvmPadsHttpCall(pads: List<CloudVM>): suspend ApiService.() -> BaseResponseV2<PadTaskResponse> =
        { requestPadScreenShots(pads) }

    /**
     * Same shape as cvmPadsHttpCall, for the screenshot-task request, whose reply data is a list
     * of AddScreenshotTaskResp.
     */
    internal fun cvmKyyPodsHttpCall(pads: List<CloudVM>): suspend ApiService.() -> BaseResponseV2<List<AddScreenshotTaskResp>> =
        { requestScreenshotTask(pads) }

    /** Reloads the list once the screenshot tasks had time to finish, without asking for new screenshots. */
    internal suspend fun screenshotRefreshCall(searchKeyword: String?) {
        // Waits FIRST_SCREENSHOT_REFRESH_DELAY_MS, which is 3 000 ms, before reloading.
        delay(FIRST_SCREENSHOT_REFRESH_DELAY_MS)
        // Passes true in the isPolling position and takes a fresh generation. The reload therefore
        // supersedes any reply still in flight, and it leaves fetchCVMGroupDataCount alone.
        loadCVMGroupData(++groupRequestGeneration, true, searchKeyword)
    }

    fun initGroupDeviceData(group: CVMGroup) {
        // Stores a reference to the group's list rather than a copy, and this is the only writer
        // of mCurrCVMList in this class.
        mCurrCVMList = group.currUserPads
    }

    /** 按当前排序方式排序；DEFAULT 保持服务端顺序 */
    fun sortCVMList(list: MutableList<CloudVM>): MutableList<CloudVM> = list.sortCVMList()

    /**
     * The member sortCVMList(list) and this member extension would compile to the same JVM
     * signature, because an extension takes its receiver as the first parameter; renaming this one
     * for the JVM avoids the clash.
     */
    @JvmName("sortCVMListInPlace")
    fun MutableList<CloudVM>.sortCVMList(): MutableList<CloudVM> {
        // Sorts in place and returns the same list. Kotlin's sortBy is stable, so items with equal
        // keys keep their server order.
        when (currentSortType) {
            SortPopup.SortType.DEFAULT -> Unit
            // createTime is compared as text, so the order follows the characters of each value. A
            // null becomes empty, which sorts first when ascending and last when descending.
            SortPopup.SortType.CREATE_TIME_DESC -> sortByDescending { it.createTime.orEmpty() }
            SortPopup.SortType.CREATE_TIME_ASC -> sortBy { it.createTime.orEmpty() }
            // signExpirationTimeTamp is compared by its own natural order; DESC puts the largest
            // value first.
            SortPopup.SortType.REMAINING_TIME_DESC -> sortByDescending { it.signExpirationTimeTamp }
            SortPopup.SortType.REMAINING_TIME_ASC -> sortBy { it.signExpirationTimeTamp }
            // String natural order compares character codes and is case-sensitive. For example,
            // "Zeta" sorts before "alpha".
            SortPopup.SortType.NAME_ASC -> sortBy { it.padName.orEmpty() }
            SortPopup.SortType.NAME_DESC -> sortByDescending { it.padName.orEmpty() }
        }
        return this
    }

    fun beginDrag() {
        isDragging = true
        // Cancels the pending delayed reload so that a list reload can't replace items in the
        // middle of a drag.
        delayJob?.cancel()
    }

    fun endDragResumeLater() {
        // Does not clear isDragging itself. It hands DRAG_RESUME_DELAY_MS (1 000 ms) to
        // resumeAfterDragDelay in a new coroutine.
        viewModelScope.launch { resumeAfterDragDelay(DRAG_RESUME_DELAY_MS) }
    }

    /**
     * Sends the new order as a list of string ids. Success only writes a log line, and neither
     * success nor failure reloads the list.
     */
    fun updateSort(sortedList: List<String>) {
        viewModelScope.launch {
            val response = vmosHttpRequest<BaseResponse> {
                apiServer = { updateSortApi(sortedList) }
                errorHandler = {
                    _homeUIState.value = HomeUIState.Fail(it.message)
                }
            } ?: return@launch

            Log.i("HomeViewModel", "updateSort success$response")
        }
    }

    private suspend fun updateSortApi(sortedList: List<String>): BaseResponse =
        ServiceManager.retrofit.updateSort(sortedList)

    fun updateVolcanoPodStatus(updateVmStatusRequest: UpdateVmStatusRequest) {
        viewModelScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = { ServiceManager.retrofit.updateVolcanoPodStatus(updateVmStatusRequest) }
                // Loading(false, true) is posted before Fail, so a visible dialog is hidden first.
                // This handler reports failure.toString() rather than the message. Success posts
                // nothing and starts no reload.
                errorHandler = {
                    _homeUIState.value = HomeUIState.Loading(false, true)
                    _homeUIState.value = HomeUIState.Fail(it.toString())
                }
            }
        }
    }

    /** 火山云机异常时重新开机（状态 0 为开机）；padCode 不在当前列表中时不发请求 */
    fun updateVolcanoPodStatus(padCode: String) {
        // The machine is looked up in mPadCodeCVMMap. An unknown padCode, or a map with no value,
        // returns without sending a request.
        val cloudVM = mPadCodeCVMMap.value?.get(padCode) ?: return
        updateVolcanoPodStatus(UpdateVmStatusRequest(cloudVM.equipmentId, 0))
    }

    /** 本地更新云机状态（如 99 开机中、100 正常），列表与详情随之刷新 */
    fun updateVmStatus(equipmentId: Int, status: Int) {
        // Mutates the CloudVM objects in place. Both userPads and currUserPads of every group are
        // walked, including the merged first group, so every held copy gets the status.
        // _mGroupList itself is not set again.
        _mGroupList.value?.forEach { group ->
            group.userPads.forEach { if (it.equipmentId == equipmentId) it.cvmStatus = status }
            group.currUserPads.forEach { if (it.equipmentId == equipmentId) it.cvmStatus = status }
        }
        mCurShowCVM.value?.takeIf { it.equipmentId == equipmentId }?.let {
            it.cvmStatus = status
            // Setting the same object back into value is what notifies observers of mCurShowCVM;
            // changing the field alone would not.
            mCurShowCVM.value = it
        }
    }

    fun batchBoot(request: BootRequest) {
        // The loading dialog can't be cancelled during the request; the error handler and the
        // success path both post Loading(false, true) to hide it.
        _homeUIState.value = HomeUIState.Loading(true, false)
        viewModelScope.launch {
            val resp = vmosHttpRequest<BaseResponseV2<*>> {
                apiServer = { ServiceManager.retrofit.newBatchStartEquipment(request) }
                // setValue delivers to active observers at once. Each requested id therefore gets
                // its own UpdateVmStatus event, even though the value is overwritten right after.
                errorHandler = { failure ->
                    _homeUIState.value = HomeUIState.Loading(false, true)
                    request.equipmentIdList?.forEach { _homeUIState.value = HomeUIState.UpdateVmStatus(it) }
                    if (failure is HttpApiResult.Failure.ApiRespFailure && failure.errorCode == CODE_OUT_OF_STOCK) {
                        // API error code 1017 takes the out-of-stock path; it carries the
                        // requested ids, or an empty list when none were set.
                        _homeUIState.value = HomeUIState.OutOfStockBootFail(true, request.equipmentIdList.orEmpty())
                    } else {
                        // Any other failure becomes Fail. A failure that is not an ApiRespFailure
                        // has no errorCode and is reported with 10012.
                        _homeUIState.value = HomeUIState.Fail(
                            failure.message,
                            (failure as? HttpApiResult.Failure.ApiRespFailure)?.errorCode ?: 10012
                        )
                    }
                }
            } ?: return@launch
            _homeUIState.value = HomeUIState.Loading(false, true)
            // A reply that still carries a message means only a part of the devices booted.
            if (request.equipmentIdList.orEmpty().size > 1 && resp.msg.isNotBlank() && resp.data != null) {
                // For example, a two-id request whose reply has a non-blank msg and non-null data
                // posts BatchBootSuccess. A single-id boot never does, whatever msg says.
                _homeUIState.value = HomeUIState.BatchBootSuccess(resp.msg)
            }
            // Success is followed by a delayed reload rather than an immediate one.
            fetchCVMGroupDataWithCalculatedDelay(null)
        }
    }

    fun batchReboot(cloudVMs: List<CloudVM?>) {
        // Nulls and machines without a padCode are dropped. If none remain, no request is sent, so
        // the padCode!! below can't throw.
        val vms = cloudVMs.filterNotNull().filter { !it.padCode.isNullOrEmpty() }
        if (vms.isEmpty()) return
        viewModelScope.launch {
            vmosHttpRequest<BaseResponseV2<*>> {
                apiServer = { ServiceManager.retrofit.batchReboot2(PadTaskRequest2(vms.map { PadInfo(it.padCode!!, it.supplierType) })) }
                // Only the error path posts BatchReboot, which carries the failure; success goes
                // straight to the delayed reload.
                errorHandler = { _homeUIState.value = HomeUIState.BatchReboot(it) }
            } ?: return@launch
            fetchCVMGroupDataWithCalculatedDelay(null)
        }
    }

    fun batchReset(cloudVMs: List<CloudVM?>) {
        val vms = cloudVMs.filterNotNull().filter { !it.padCode.isNullOrEmpty() }
        if (vms.isEmpty()) return
        viewModelScope.launch {
            vmosHttpRequest<BaseResponseV2<*>> {
                apiServer = { ServiceManager.retrofit.batchReset2(vms.map { PadInfo(it.padCode!!, it.supplierType) }) }
                // BatchReset is a single object with no detail, posted only on failure.
                errorHandler = { _homeUIState.value = HomeUIState.BatchReset }
            } ?: return@launch
            fetchCVMGroupDataWithCalculatedDelay(null)
        }
    }

    fun kyyReboot(cloudVM: CloudVM) {
        viewModelScope.launch {
            // Uses httpCall2 rather than vmosHttpRequest and posts no error state; only
            // resp.isOk() decides whether the list is reloaded.
            val resp = httpCall2 { kyyPadRestartResp(cloudVM) }
            if (resp.isOk()) fetchCVMGroupDataWithCalculatedDelay(null)
        }
    }

    /**
     * 关机。
     * @param dialog 发起关机的确认框，请求结束后关闭
     */
    fun batchShutdown(dialog: BaseAlertDialogKt? = null, requestBean: BaseCVMOperRequest) {
        // Like batchBoot, it shows a loading dialog the user can't cancel until the request ends.
        _homeUIState.value = HomeUIState.Loading(true, false)
        viewModelScope.launch {
            val resp = vmosHttpRequest<BaseResponse> {
                apiServer = { ServiceManager.retrofit.newBatchShutdown(requestBean) }
                errorHandler = { failure ->
                    _homeUIState.value = HomeUIState.Loading(false, true)
                    _homeUIState.value = HomeUIState.Fail(failure.message, CODE_SHUTDOWN_FAILED)
                }
            }
            // Runs before the null check, so the confirm dialog is dismissed whether the request
            // succeeded or not.
            dialog?.dismissDialog()
            resp ?: return@launch
            _homeUIState.value = HomeUIState.Loading(false, true)
            // Posts one CloudVMShutdown event per equipment id; a null id list posts none.
            requestBean.equipmentIdList?.forEach { _homeUIState.value = HomeUIState.CloudVMShutdown(it) }
            fetchCVMGroupDataWithCalculatedDelay(null)
        }
    }

    fun batchBackup(requestBean: BaseCVMOperRequest) {
        viewModelScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = { ServiceManager.retrofit.batchBackup(requestBean) }
                // An API error keeps its own code; any other failure falls back to 1080.
                errorHandler = { _homeUIState.value = HomeUIState.Fail(it.message, (it as? HttpApiResult.Failure.ApiRespFailure)?.errorCode ?: 1080) }
            } ?: return@launch
            fetchCVMGroupDataWithCalculatedDelay(null)
        }
    }

    /** 重新发起恢复任务 */
    fun retryRestoreCVM(requestBean: BaseCVMOperRequest) {
        viewModelScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = { ServiceManager.retrofit.addRecoveryTask(requestBean) }
                // Unlike batchBackup, the code is 1080 even when the server returned its own code.
                errorHandler = { _homeUIState.value = HomeUIState.Fail(it.message, 1080) }
            } ?: return@launch
            fetchCVMGroupDataWithCalculatedDelay(null)
        }
    }

    fun cleanDeviceTaskDetail(request: BaseSingleCVMOperRequest, onSuccess: (() -> Unit)? = null) {
        viewModelScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = { ServiceManager.retrofit.cleanDeviceTaskDetail(request) }
                errorHandler = { onCleanDeviceTaskDetailFailed(it) }
            } ?: return@launch
            // onSuccess runs before the reload starts. The reload is immediate, hides the loading
            // dialog and counts as a non-polling fetch.
            onSuccess?.invoke()
            fetchCVMGroupData(hideLoading = true)
        }
    }

    fun interruptTask(request: BaseTaskOperRequest) {
        viewModelScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = { interruptTaskCall(request) }
                errorHandler = { handleInterruptTaskFailure(it) }
            } ?: return@launch
            // Same immediate, dialog-free reload as cleanDeviceTaskDetail; it also adds to
            // fetchCVMGroupDataCount.
            fetchCVMGroupData(hideLoading = true)
        }
    }

    /** 取消备份任务；请求异常时返回 null */
    internal suspend fun cancelBackupTask(request: BaseTaskOperRequest): BaseResponse? =
        runCatching { interruptTaskCall(request) }.getOrNull()

    fun doCancelBackupAndShutdown(curShowCVM: CloudVM) {
        // Runs cancelBackupAndShutdown in viewModelScope, so the work stops if the ViewModel is
        // cleared.
        viewModelScope.launch { cancelBackupAndShutdown(curShowCVM) }
    }

    /**
     * 换新机。
     * @param recover 是否保留原机数据
     * @param onSuccess 换机请求成功后调用
     */
    fun autoNewDevice(cloudVM: CloudVM, recover: Boolean = false, onSuccess: (() -> Unit)? = null) {
        _homeUIState.value = HomeUIState.Loading(true, false)
        viewModelScope.launch {
            vmosHttpRequest<BaseResponseV2<*>> {
                // The recover flag goes into the request unchanged.
                apiServer = { ServiceManager.retrofit.autoNewDevice(CVMAutoNewDeviceRequest(cloudVM.equipmentId, recover)) }
                errorHandler = { failure ->
                    _homeUIState.value = HomeUIState.Loading(false, true)
                    if (failure is HttpApiResult.Failure.ApiRespFailure && failure.errorCode == CODE_OUT_OF_STOCK) {
                        // Code 1017 posts the out-of-stock state with this machine; other failures
                        // post Fail with 1080.
                        _homeUIState.value = HomeUIState.OutOfStockChangeDeviceFail(true, cloudVM)
                    } else {
                        _homeUIState.value = HomeUIState.Fail(failure.message, 1080)
                    }
                }
            } ?: return@launch
            _homeUIState.value = HomeUIState.Loading(false, true)
            // onSuccess runs after the loading dialog is hidden and before the delayed reload is
            // scheduled.
            onSuccess?.invoke()
            fetchCVMGroupDataWithCalculatedDelay(null)
        }
    }

    fun migrateDcThenStart(equipmentIdList: List<Int>) {
        // The import alias ending in Body makes this call resolve to the package-level function of
        // the same name instead of recursing into this member.
        viewModelScope.launch { migrateDcThenStartBody(equipmentIdList) }
    }

    fun migrateDcThenReplace(equipmentIdList: List<Int>) {
        // Same alias pattern as migrateDcThenStart.
        viewModelScope.launch { migrateDcThenReplaceBody(equipmentIdList) }
    }

    fun movePadToGroup(equipmentId: Int, newGroupId: Int) {
        // Same alias pattern, calling the package-level movePadToGroup.
        viewModelScope.launch { movePadToGroupBody(equipmentId, newGroupId) }
    }

    fun deletePad(request: DeletePadRequest, cloudVM: CloudVM) {
        viewModelScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = { requestDeletePad(request) }
                errorHandler = { onDeletePadFailed(it) }
            } ?: return@launch
            // On success it posts DeletePad with the caller's CloudVM and starts no reload.
            _homeUIState.value = HomeUIState.DeletePad(cloudVM)
        }
    }

    fun batchDeletePad(cloudVMs: List<CloudVM>) {
        // Starts one independent request and coroutine per machine, all at once. Each success
        // posts its own DeletePad, and a failure doesn't stop the others.
        cloudVMs.forEach { deletePad(DeletePadRequest(it.equipmentId), it) }
    }

    /** @param rootPermission "ROOT" 开启，其他值关闭 */
    fun batchRoot(padCodes: List<String>, rootPermission: String) {
        viewModelScope.launch {
            vmosHttpRequest<BaseResponse> {
                // Only the exact, case-sensitive string "ROOT" maps to 1; "root" or any other
                // value sends 0.
                apiServer = { ServiceManager.retrofit.batchRoot(BatchRootRequest(padCodes, if (rootPermission == "ROOT") 1 else 0)) }
                errorHandler = { _homeUIState.value = HomeUIState.Fail(it.message, 1080) }
            } ?: return@launch
            // Success only shows a toast; the list is not reloaded.
            ToastUtils.showShort(R.string.operate_success)
        }
    }

    fun updatePadName(request: UpdatePadNameRequest, cloudVM: CloudVM) {
        viewModelScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = { ServiceManager.retrofit.updatePadName(request) }
                errorHandler = { _homeUIState.value = HomeUIState.Fail(it.message, 1080) }
            } ?: return@launch
            // The name is written into the passed CloudVM only after the server accepts it.
            cloudVM.padName = request.padName
            _homeUIState.value = HomeUIState.UpdateVmName(cloudVM)
            // mCurShowCVM is replaced only when it shows the same equipmentId, so the detail view
            // follows a rename made from the list.
            if (mCurShowCVM.value?.equipmentId == cloudVM.equipmentId) mCurShowCVM.value = cloudVM
        }
    }

    /** 取消授权给他人 */
    fun cancelGrant(cloudVM: CloudVM) {
        viewModelScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = { ServiceManager.retrofit.stopEquipmentAuthorize(StopEquipmentAuthorizeRequest(cloudVM.equipmentId)) }
                errorHandler = { _homeUIState.value = HomeUIState.Fail(it.message, 1080) }
            } ?: return@launch
            fetchCVMGroupData(hideLoading = true)
        }
    }

    /** 拉取可选的定时开机时间，交给详情弹窗选择 */
    fun setCVMBootTime(cloudVM: CloudVM) {
        viewModelScope.launch {
            val resp = vmosHttpRequest<StartupTimeListResponse> {
                apiServer = { ServiceManager.retrofit.getScheduledStartupTimeList() }
                errorHandler = { ToastUtils.showShort(it.message) }
            } ?: return@launch
            // The data list may be null. Because it is wrapped in a LiveDataEvent, an observer
            // that subscribes again gets null from getContentIfNotHandle and doesn't open the
            // picker twice.
            _bottomDialogUIState.value = LiveDataEvent(BottomDialogUIState.TimingBoot(resp.data, cloudVM))
        }
    }

    /** 设置定时开机时间 */
    fun setStartUpTime(cloudVM: CloudVM, startupTimeId: Long?, startupTime: String?) {
        // A null or blank time returns before any request, so startupTime is non-null from here
        // on.
        if (startupTime.isNullOrBlank()) return
        viewModelScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = { ServiceManager.retrofit.updateScheduledStartupTime(UpdateStartUpRequest(cloudVM.equipmentId, startupTime)) }
                errorHandler = { ToastUtils.showShort(it.message) }
            } ?: return@launch
            _bottomDialogUIState.value = LiveDataEvent(BottomDialogUIState.SetTimeSuccess(startupTime.orEmpty()))
            // The success event is posted before the immediate reload starts.
            fetchCVMGroupData(hideLoading = true)
        }
    }

    /** 取消定时开机 */
    fun cancelStartUptime(needShowDialog: Boolean, cloudVM: CloudVM) {
        viewModelScope.launch {
            if (!requestCancelStartUp(cloudVM)) return@launch
            // needShowDialog is passed through unchanged, together with the localized un_setting
            // text.
            _bottomDialogUIState.value = LiveDataEvent(
                BottomDialogUIState.SetTimeCancel(StringUtils.getString(R.string.un_setting), needShowDialog)
            )
            fetchCVMGroupData(hideLoading = true)
        }
    }

    /** 取消定时开机并立即开机 */
    fun cancelStartUpRequest(cloudVM: CloudVM) {
        viewModelScope.launch {
            if (!requestCancelStartUp(cloudVM)) return@launch
            // startupTime is cleared locally only after the cancel succeeds.
            cloudVM.startupTime = null
            // batchBoot is not a suspend function; it launches its own coroutine and shows its own
            // loading dialog, so this coroutine ends right away.
            batchBoot(BootRequest().apply { equipmentIdList = arrayListOf(cloudVM.equipmentId) })
        }
    }

    /**
     * Collapses the reply into a Boolean: true when vmosHttpRequest returns a response, false when
     * it returns null. Errors are shown as a toast.
     */
    private suspend fun requestCancelStartUp(cloudVM: CloudVM): Boolean =
        vmosHttpRequest<BaseResponse> {
            apiServer = { ServiceManager.retrofit.cancelScheduledStartupTime(CancelStartUpRequest(cloudVM.equipmentId)) }
            errorHandler = { ToastUtils.showShort(it.message) }
        } != null

    /**
     * 云机的租用信息，取自列表中的云机：有备份文件或备份时间即视为有可用备份。
     */
    fun getLeaseInfo(cloudVM: CloudVM): RequestResult<LeaseInfo?> =
        RequestResult<LeaseInfo?>().apply { live.value = LeaseInfo(cloudVM) }

    /**
     * 开关机：powerState 0 关机，其他值开机。成功后回调 onSuccess，失败回调 onFailure。
     */
    fun batchSetPowerState(
        cloudVMs: List<CloudVM>,
        powerState: Int,
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
    ) {
        val ids = cloudVMs.map { it.equipmentId }
        viewModelScope.launch {
            val resp = vmosHttpRequest<BaseResponse> {
                // A powerState of 0 calls newBatchShutdown and any other value calls
                // newBatchStartEquipment. Unlike batchBoot and batchShutdown, no loading dialog or
                // per-id event is posted.
                apiServer = {
                    if (powerState == 0) ServiceManager.retrofit.newBatchShutdown(BaseCVMOperRequest(ids))
                    else ServiceManager.retrofit.newBatchStartEquipment(BootRequest(ids))
                }
                errorHandler = { _homeUIState.value = HomeUIState.Fail(it.message, 1080) }
            }
            // A null response calls onFailure after whatever the error handler posted. onSuccess
            // runs before the delayed reload is scheduled.
            if (resp == null) onFailure() else {
                onSuccess()
                fetchCVMGroupDataWithCalculatedDelay(null)
            }
        }
    }

    /**
     * 退出（释放）云机：逐台删除，全部成功后回调 onSuccess。
     *
     * @param onStart 发起请求前调用
     * @param showLoading 请求期间显示加载框
     * @param refresh 完成后刷新列表
     */
    fun batchQuit(
        cloudVMs: List<CloudVM>,
        onStart: () -> Unit,
        onSuccess: () -> Unit,
        showLoading: Boolean,
        refresh: Boolean,
    ) {
        // onStart runs synchronously, before the loading dialog and before any request.
        onStart()
        if (showLoading) _homeUIState.value = HomeUIState.Loading(true, false)
        viewModelScope.launch {
            // With an empty cloudVMs list no request is made and allOk stays true, so onSuccess
            // still runs.
            var allOk = true
            // The deletes run one after another in a single coroutine. With three machines, the
            // second request starts only after the first reply, and a failure doesn't stop the
            // rest.
            cloudVMs.forEach { cloudVM ->
                val resp = vmosHttpRequest<BaseResponse> {
                    apiServer = { requestDeletePad(DeletePadRequest(cloudVM.equipmentId)) }
                    // Once any delete fails, allOk stays false, so onSuccess is skipped even
                    // though other machines were removed.
                    errorHandler = { allOk = false; ToastUtils.showShort(it.message) }
                }
                if (resp != null) _homeUIState.value = HomeUIState.DeletePad(cloudVM)
            }
            if (showLoading) _homeUIState.value = HomeUIState.Loading(false, true)
            if (allOk) onSuccess()
            // refresh does not depend on allOk, so the list is also reloaded after a partial
            // failure.
            if (refresh) fetchCVMGroupData(hideLoading = true)
        }
    }

    /** 一次请求的结果，完成后由 [live] 发出 */
    class RequestResult<T> {
        /**
         * Starts with no value; getLeaseInfo sets it at once, and LiveData hands the latest value
         * to any observer added afterwards.
         */
        val live = MutableLiveData<T>()
    }

    class LeaseInfo(private val cloudVM: CloudVM) {
        /**
         * For example, fileId 0 with a null lastBackupTime gives false, while fileId 0 with any
         * non-empty time gives true.
         */
        fun isValidBackUpCloudPhone(): Boolean = cloudVM.fileId > 0 || !cloudVM.lastBackupTime.isNullOrEmpty()
    }

    /**
     * Sent through plain LiveData rather than LiveDataEvent, so a new observer receives the last
     * state again.
     */
    sealed class HomeUIState {
        class ShowRefresh(val showRefresh: Boolean) : HomeUIState()
        object CVMRefreshing : HomeUIState()

        /** @param code 服务端错误码，或本地约定的码（-1 忽略、1080 仅提示、100010 关机失败） */
        class Fail(val message: String, val code: Int = 0) : HomeUIState()

        /** @param res 加载文案资源，0 为默认 */
        class Loading(val showLoading: Boolean, val cancelable: Boolean, val res: Int = 0) : HomeUIState()
        /**
         * Posted by batchBoot on code 1017, with the ids that the request asked to boot.
         */
        class OutOfStockBootFail(val canMigrate: Boolean, val equipmentIdList: List<Int>) : HomeUIState()
        /**
         * Posted by autoNewDevice on code 1017.
         */
        class OutOfStockChangeDeviceFail(val canMigrate: Boolean, val cloudVM: CloudVM) : HomeUIState()
        /**
         * item is an equipment id; batchShutdown posts one event per id.
         */
        class CloudVMShutdown(val item: Int) : HomeUIState()
        /**
         * Carries the failure object that batchReboot's error handler received.
         */
        class BatchReboot(val failure: HttpApiResult.Failure?) : HomeUIState()

        /** 操作失败，云机状态恢复为正常 */
        class UpdateVmStatus(val item: Int) : HomeUIState()
        object BatchReset : HomeUIState()
        class DeletePad(val cloudVM: CloudVM) : HomeUIState()
        class UpdateVmName(val cloudVM: CloudVM) : HomeUIState()
        /**
         * message is the server's msg from a boot request with more than one id.
         */
        class BatchBootSuccess(val message: String) : HomeUIState()
    }

    /**
     * Always wrapped in LiveDataEvent when posted, so each value is meant to be handled once.
     */
    sealed class BottomDialogUIState {
        class TimingBoot(val data: ArrayList<StartupTimeListResponse.DataBean>?, val cloudVM: CloudVM) : BottomDialogUIState()
        class SetTimeSuccess(val time: String) : BottomDialogUIState()
        class SetTimeCancel(val message: String, val needShowDialog: Boolean) : BottomDialogUIState()
    }

    companion object {
        private const val FIRST_SCREENSHOT_REFRESH_DELAY_MS = 3_000L
        private const val DRAG_RESUME_DELAY_MS = 1_000L
        /**
         * The server error code that makes batchBoot and autoNewDevice post their out-of-stock
         * states.
         */
        private const val CODE_OUT_OF_STOCK = 1017
        private const val CODE_SHUTDOWN_FAILED = 100010
    }
}
