/*
 * Shows one file category's in-progress uploads and its uploaded cloud files in a single list, and
 * lets the user stop uploads, select files, search, save files to the file library or send them to
 * cloud VMs. Upload tasks come from the UploadViewModel observer and are merged by MD5 into
 * currentUploadTasks, while the uploaded history is fetched from the server into
 * uploadedHistoryList. Both lists feed renderUploadList, which applies the search keyword and
 * replaces the adapter data, so every change to either list must be followed by a render. Sending
 * to a VM uses the cloud VM list passed in the arguments, or, when none was passed, a group picker
 * whose result arrives through mWaitGroupResults.
 */
package cn.elnonia.app.cloudspace

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.activity.GroupManageParams
import cn.elnonia.app.databinding.LayoutUploadFileFragmentBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.CloudFileEntity
import cn.elnonia.app.service.vo.CommonOSSReq
import cn.elnonia.app.service.vo.UpdateCloudFileRequest
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.upload.FileUploadTask
import cn.elnonia.app.upload.UploadViewModel
import cn.elnonia.app.upload.util.FileUploadManage
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrGone
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.utils.ex.generateGroupManageIntent
import com.galtator.utils.ex.waitGroupResults
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UploadListFragment : BaseCompatFragment<LayoutUploadFileFragmentBinding>() {
    private var mTitles: ArrayList<String> = arrayListOf()
    /**
     * Default only; onViewCreated overwrites it with the category from the arguments, and it
     * drives both task filtering and the history request.
     */
    private var mCurrentType = FILE_TYPE
    private var mTitle: String = ""
    private var uploadAdapter: UploadAdapter? = null
    /**
     * Unfinished upload tasks for this category, at most one per fileMD5.
     */
    private val currentUploadTasks = mutableListOf<FileUploadTask>()
    /**
     * Server-side uploaded files; replaced as a whole by reloadHistory and trimmed by
     * removeAndNotify.
     */
    private val uploadedHistoryList = mutableListOf<CloudFileEntity>()
    private var currentSearchKeyword: String = ""
    //点击的item
    private var mCurrentOperatorItem: CloudFileEntity? = null
    //由本页面触发的当前操作类型
    private var mCurrentOperatorType: Int? = null
    /**
     * VMs passed in through newInstance; when non-empty, sending to a VM skips the group picker.
     */
    private var currentCvm: java.util.ArrayList<CloudVM>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitles = arrayListOf()
        mTitles.add(ResUtil.getString(R.string.app))
        mTitles.add(ResUtil.getString(R.string.install_package))
        mTitles.add(ResUtil.getString(R.string.image))
        mTitles.add(ResUtil.getString(R.string.files))
    }

    override fun onResume() {
        super.onResume()
        // Refetches the history each time the fragment resumes.
        reloadHistory()
    }

    override fun inflateViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): LayoutUploadFileFragmentBinding = LayoutUploadFileFragmentBinding.inflate(inflater, container,false)


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the STARTED state set in initAdapter, so the adapter's lifecycle ends with
        // the fragment.
        uploadAdapter?.lifecycleRegistry?.currentState = Lifecycle.State.DESTROYED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mCurrentType = requireArguments().getInt(TYPE_KEY)
        currentCvm = requireArguments().getParcelableArrayList("EXTRA_CLOUD_VM_LIST")
        mTitle = when (mCurrentType) {
            APP_TYPE -> getString(R.string.commons_app)
            PACKAGE_TYPE -> getString(R.string.commons_apk)
            IMAGE_TYPE -> getString(R.string.commons_pic)
            else -> getString(R.string.commons_file)
        }

        initAdapter()

        // Each emission carries the full task list, so the merge below rebuilds the task list from
        // scratch rather than applying single changes.
        UploadViewModel.getUploadList().observe(viewLifecycleOwner) {
            val filterList = getFilterList(it)
            Log.i(TAG, "filterList: ${filterList.size }")
            // The merge and render run 200 ms later on the main thread, posted through the root
            // view.
            mBinding.root.postDelayed({
                if (view == null) return@postDelayed
                // Tasks with status 10010 never join the visible task list. Old tasks whose MD5 is
                // missing from the new list are dropped, matching ones are replaced and new ones
                // are appended: old {A,B} with new {B',C} gives {B',C}.
                filterList.filter { task -> task.status != 10010 }.apply {
                    currentUploadTasks.removeAll { oldTask ->
                        all { newTask -> oldTask.fileMD5 != newTask.fileMD5 }
                    }
                }.forEach { newTask ->
                    val index = currentUploadTasks.indexOfFirst { oldTask -> newTask.fileMD5 == oldTask.fileMD5 }
                    if (index >= 0) {
                        currentUploadTasks[index] = newTask
                    } else {
                        currentUploadTasks.add(newTask)
                    }
                }

                renderUploadList()
                //存在处理(无需上传)
                filterList.forEach { task ->
                    if (task.status == 10010){
                        Log.i(TAG, "onViewCreated: $task")
                        // A task already on the server only needs a history refresh and removal
                        // from the view model.
                        if (task.isExist){
                            reloadHistory()
                            UploadViewModel.removeTaskWhenSuccess()
                        } else if (!task.finishReported) {
                            // Set before the coroutine starts, so later emissions of the same task
                            // object do not send a second finish report.
                            task.finishReported = true
                            viewLifecycleOwner.lifecycleScope.launch {
                                val resp = FileUploadManage.reportUploadFinish(
                                        task.userFile,
                                        task.fileId,
                                        task.filePath
                                    )
                                if (resp!=null&&resp.isOk){
                                    reloadHistory()
                                    UploadViewModel.removeTaskWhenSuccess()
                                    // Builds a CloudFileEntity from the report response so that
                                    // autoInstall gets the server's URL, type and name together
                                    // with the task's fileId.
                                    val cloudFile = CloudFileEntity()
                                    cloudFile.downloadUrl = resp.data?.downloadUrl
                                    cloudFile.fileType = resp.data?.fileType!!
                                    cloudFile.fileName = resp.data?.fileName
                                    task.fileId?.let {
                                        cloudFile.fileId = it
                                    }
                                    task.cloudFile = cloudFile
                                    FileUploadManage.autoInstall(task)
                                }
                            }

                        }

                    }
                }

            }, 200)

        }
    }




    private fun initAdapter() {
        // Null when there are no arguments; the download_to_vm branch then treats it as false.
        val isPreInstallMode = arguments?.getBoolean("isPreInstallMode", false)
        uploadAdapter = UploadAdapter(mCurrentType, isPreInstallMode)
        uploadAdapter?.lifecycleRegistry?.currentState = Lifecycle.State.STARTED
        mBinding.uploadCompleteList.adapter = uploadAdapter
        uploadAdapter?.setEmptyView(R.layout.common_empty_view)
        uploadAdapter?.apply {

            // Only the uploaded_item view of a CloudFileEntity starts selection mode, with the
            // pressed item already selected. The listener always returns true, so the long click
            // is consumed.
            setOnItemLongClickListener { _, view, position ->
                val data = getItem(position)
                if (view.id == R.id.uploaded_item && data is CloudFileEntity) {
                    GlobalEventBus.getInstance().getPublisher().post(EventMessage("longClickUploadedItem"))
                    data.isSelected = true
                    isSelectMode = true
                    mBinding.uploadCompleteRightTitle.text = ResUtil.getString(R.string.cancel_select)
                    notifyDataSetChanged()
                }
                true
            }


            // Child clicks reach the listener below only for the view IDs registered here.
            addChildClickViewIds(R.id.download_to_vm,R.id.uploaded_item, R.id.uploaded_select_check_box,R.id.stop_upload)


            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.download_to_vm -> {
                        if (isPreInstallMode==true) {
                            doUploadToFileLib(position)
                        } else {
                            doDownloadToVm(position)
                        }
                    }
                    R.id.stop_upload -> {
                        val item = getItem(position)
                        if (item is FileUploadTask){
                            // The task is dropped locally and rendered first, then removed from
                            // the view model and cancelled in the manager, so the row disappears
                            // even before the cancel completes.
                            currentUploadTasks.removeAll { oldTask ->
                                return@removeAll oldTask.fileMD5 == item.fileMD5
                            }
                            renderUploadList()
                            UploadViewModel.removeTask(item.fileMD5)
                            item.fileMD5.let { FileUploadManage.cancelTask(it) }
                            // Only a task that already has a server fileId gets an update request,
                            // with status 0 and its file path.
                            item.fileId?.let {
                                this@UploadListFragment.lifecycleScope.launch(Dispatchers.Main) {
                                    vmosHttpRequest {
                                        apiServer = {
                                            UpdateCloudFileRequest().apply {
                                                filePath = item.filePath
                                                status = 0
                                                fileId = it
                                            }.let {
                                                ServiceManager.retrofit.updateCloudFile(it)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    R.id.uploaded_select_check_box -> {
                        val data = getItem(position)
                        if (data is CloudFileEntity) {
                            data.apply { isSelected = !isSelected }
                            notifyItemChanged(position)
                        }
                    }
                }
            }
        }

        mBinding.apply {
            uploadCompleteRightTitle.setOnClickListener {
                // Acts only in selection mode; it leaves the mode and brings back the count title
                // and the batch icon.
                if (uploadAdapter?.isSelectMode == true) {
                    GlobalEventBus.getInstance().getPublisher().post(EventMessage("cancelSelect"))
                    uploadAdapter!!.isSelectMode = false
                    uploadCompleteRightTitle.text =
                        getString(R.string.file_count_des, uploadAdapter?.data?.size!!.toString())
                    ivBatch.visible()
                    uploadAdapter?.notifyDataSetChanged()
                }
            }
            // Enters selection mode without selecting any item, unlike the long-click path.
            ivBatch.click {
                GlobalEventBus.getInstance().getPublisher().post(EventMessage("longClickUploadedItem"))
                uploadAdapter!!.isSelectMode = true
                mBinding.uploadCompleteRightTitle.text =
                    ResUtil.getString(R.string.cancel_select)
                uploadAdapter?.notifyDataSetChanged()
            }
        }

        mBinding.uploadCompleteTitle.text =
            ResUtil.getString(R.string.uploaded_file, mTitle)
        // Sets the title's initial text; later changes go through updateRightTitle.
        mBinding.uploadCompleteRightTitle.text =
            if (uploadAdapter?.isSelectMode == true) ResUtil.getString(R.string.cancel_select)
            else getString(R.string.file_count_des, uploadAdapter?.data?.size!!.toString())

    }

    /**
     * Keeps tasks whose status is 40010, 10010 or 30010 and whose fileType value equals this
     * fragment's category. For example, a fragment created with IMAGE_TYPE (3) keeps only tasks
     * whose fileType value is 3.
     */
    fun getFilterList(list: ArrayList<FileUploadTask>): List<FileUploadTask> = list.filter {
        (it.status == 40010
                || it.status == 10010
                || it.status == 30010)
                && it.fileType.value?.toInt() == mCurrentType
    }





    /**
     * 保存文件到个人云
     */
    private fun doUploadToFileLib(position: Int) {
        // Sends the file to the file library after first checking it with checkAppExist. An ok
        // answer only shows the saving message. Code 1090 triggers saveUserApp with the file's
        // MD5, name, URL, type and 1. Any other code shows the server's message.
        val item = uploadAdapter?.getItem(position)
        if (item is CloudFileEntity) {
            lifecycleScope.launch {
                val resp = httpCall2(false) { checkAppExist(    CommonOSSReq(item.fileMd5, fileType = item.fileType)) }
                if (resp.isOk) {
                    ToastUtils.showShort(R.string.saving_file)
                } else if (resp.code == 1090) {
                    val newResp = httpCall2 { saveUserApp(    CommonOSSReq(item.fileMd5, item.fileName, item.downloadUrl, item.fileType, 1)) }
                    if (newResp.isOk) {
                        ToastUtils.showShort(R.string.saving_file)
                    }
                } else {
                    ToastUtils.showShort(resp.msg)
                }
            }
        }
    }

    /**
     * 上传至vm
     */
    private fun doDownloadToVm(position: Int) {
        val item = uploadAdapter?.getItem(position)
        if (item is CloudFileEntity){
        val fType = item.fileType
        // With VMs given up front, the file goes straight to them and mCurrentOperatorItem is left
        // untouched.
        if (!currentCvm.isNullOrEmpty()) {

            applyCVMListResult(item,currentCvm!!)

        }else{
        // Stored so the group-picker callback knows which file the result belongs to.
        this.mCurrentOperatorItem = item

         // File types 1 and 2 open the picker with the install label; every other type gets the
         // download label.
         if (fType == 1 || fType == 2) {
            mCurrentOperatorType = 7
            val params = GroupManageParams(
                botFuncText = StringUtils.getString(R.string.group_manage_install)
            )
            val intent = generateGroupManageIntent(context, params)
            intent?.let { mWaitGroupResults.launch(it) }
        } else {
            mCurrentOperatorType = 8
            val params = GroupManageParams(
                botFuncText = StringUtils.getString(R.string.group_manage_download)
            )
            val intent = generateGroupManageIntent(context, params)
            intent?.let { mWaitGroupResults.launch(it) }
        }


    }}}

    /**
     * Created in the property initializer, so the launcher exists before any click can call
     * launch. The callback ignores results when no item was stored.
     */
    private val mWaitGroupResults: ActivityResultLauncher<Intent> = waitGroupResults { _, list ->
        val item = mCurrentOperatorItem?:return@waitGroupResults
        applyCVMListResult(item,list)

    }

    /**
     * Does nothing while there is no view, because viewLifecycleOwner is unavailable then. The
     * request runs on IO and the swap and render run on Main, so the list is only changed on the
     * main thread. A null result leaves the history empty.
     */
    internal fun reloadHistory(){
        if (view!= null){
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val list = reloadHistoryList()
                withContext(Dispatchers.Main) {
                    uploadedHistoryList.clear()
                    uploadedHistoryList.addAll(list ?: emptyList())
                    renderUploadList()
                    arguments
                }
            }
            // Refreshes the user info each time the history reload runs.
            UserManager.userAction?.updateUserInfo()
        }
    }

    /**
     * Asks for the storage file list using FILE_LIST_TYPE and this fragment's category; returns
     * null when the request gives no response.
     */
    suspend fun reloadHistoryList(): List<CloudFileEntity>? {
        val resp =vmosHttpRequest {
            apiServer = {
                ServiceManager.retrofit
                    .getStorageFileList(FILE_LIST_TYPE, mCurrentType)
            }
        }
        return resp?.data
    }

    private fun applyCVMListResult(mySection: CloudFileEntity,targetCvmList: List<CloudVM>) {

        // Waits 500 ms, then shows loading while one file is sent to all target VMs. Loading is
        // dismissed whatever the result, and the history reloads only on code 200.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                delay(500)
                showCommonLoading()
                val taskContentList = listOf(
                    TaskContent(
                        mySection.downloadUrl,
                        mySection.fileName,
                        mySection.fileType,
                        mySection.fileId
                    )
                )
                val dataList = listOf(mySection)
                val response = CloudFileInstallOrDownloadHelper.installOrDownloadToRemote(
                    taskContentList, targetCvmList, 10000, dataList
                )
                dismissLoading()
                if (response?.code == 200) {
                    reloadHistory()
                }
            }
        }

    /**
     * Only the uploaded files currently shown, keyword filter included, with in-progress tasks
     * left out, as a new list.
     */
    val uploadedList: List<CloudFileEntity>? get() =
        uploadAdapter?.data?.filterIsInstance<CloudFileEntity>()?.toMutableList()

    fun applySearch(keyword: String) {
        // The keyword is trimmed before use. Without a view it is only stored and takes effect at
        // the next render.
        currentSearchKeyword = keyword.trim()
        if (view != null) {
            renderUploadList()
        }
    }

    /**
     * Driven from outside; the batch icon is hidden while selecting and shown again when selection
     * ends.
     */
    fun isSelectMode(isSelect: Boolean) {
        uploadAdapter?.isSelectMode = isSelect
        mBinding.ivBatch.visibleOrGone(!isSelect)
        uploadAdapter?.notifyDataSetChanged()
        updateRightTitle()
    }

    /**
     * 移除已删除的uploadedFile并更新UI
     */
    fun removeAndNotify(cloudFileList: List<CloudFileEntity>?) {
        // Matches by fileId, so every history entry sharing an ID with a removed file goes,
        // including duplicates.
        if (cloudFileList.isNullOrEmpty()) return

        val removeIdSet = cloudFileList.map { it.fileId }.toSet()
        uploadedHistoryList.removeAll { it.fileId in removeIdSet }
        renderUploadList()
    }

    /**
     * Tasks always come before history items. setNewInstance replaces the adapter data, and the
     * count title is then recomputed from the filtered data.
     */
    internal fun renderUploadList() {
        val list = mutableListOf<MultiItemEntity>()
        list.addAll(filterByKeyword(currentUploadTasks) { it.taskName })
        list.addAll(filterByKeyword(uploadedHistoryList) { it.fileName })
        uploadAdapter?.setNewInstance(list)

        updateRightTitle()
    }

    /**
     * Outside selection mode the count is the size of the adapter data, which covers both upload
     * tasks and history files.
     */
    private fun updateRightTitle() {
        mBinding.uploadCompleteRightTitle.text =
            if (uploadAdapter?.isSelectMode == true) ResUtil.getString(R.string.cancel_select)
            else getString(R.string.file_count_des, uploadAdapter?.data?.size!!.toString())
    }

    /**
     * A blank keyword returns the list unchanged. Otherwise names are matched without regard to
     * case, so "Doc" matches "mydoc.pdf", and a null name never matches.
     */
    private fun <T> filterByKeyword(list: List<T>, nameSelector: (T) -> String?): List<T> {
        if (currentSearchKeyword.isBlank()) return list
        return list.filter {
            nameSelector(it)?.contains(currentSearchKeyword, ignoreCase = true) == true
        }
    }

    companion object {
        /**
         * 获取文件列表 需要的type类型
         */
        private const val FILE_LIST_TYPE = 2
        private const val OPER_TYPE_UPLOAD = 2
        private const val TAG = "UploadItemFragment"
        private const val TYPE_KEY = "TYPE_KEY"
        const val APP_TYPE = 1
        const val PACKAGE_TYPE = 2
        const val IMAGE_TYPE = 3
        const val FILE_TYPE = 4
        /**
         * The arguments written here are read back in onViewCreated and initAdapter under the same
         * keys; a null isPreInstallMode is stored as false.
         */
        fun newInstance(type: Int, currentCvm: ArrayList<CloudVM>?, isPreInstallMode: Boolean? = false): UploadListFragment {
            return UploadListFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE_KEY, type)
                    putParcelableArrayList("EXTRA_CLOUD_VM_LIST", currentCvm)
                    putBoolean("isPreInstallMode", isPreInstallMode ?: false)
                }
            }
        }
    }
}
