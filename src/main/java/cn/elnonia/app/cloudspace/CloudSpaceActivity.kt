/*
 * Hosts four upload-list pages (apps, install packages, images, files) in a ViewPager2 that is
 * switched only by the tab bar, and drives search, multi-select delete, install or download to
 * cloud VMs, and the entry to the upload screen. setUp reads the intent extras and builds one
 * UploadListFragment per tab with the same cloud VM list and pre-install flag. Tab changes keep
 * the page, the bottom button text, the search keyword and select mode in step. Actions from the
 * global event bus switch tabs, toggle select mode or flush the upload queue. Install or download
 * goes straight to the given VM list or through a group-picker result.
 */
package cn.elnonia.app.cloudspace

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.activity.GroupManageParams
import cn.elnonia.app.adapter.ViewPager2Adapter
import cn.elnonia.app.databinding.ActivityCloudSpaceBinding
import cn.elnonia.app.helper.AppDataHelper
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.upload.UploadActivity
import cn.elnonia.app.upload.UploadExtras
import cn.elnonia.app.upload.util.FileUploadManage
import cn.elnonia.app.upload.util.bean.QueryTaskResponse
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.listener.OnTabSelectListener
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.utils.function.SafeClickListener
import com.galtator.utils.ex.generateGroupManageIntent
import com.galtator.utils.ex.requestManageExternalStoragePermissionAndDo
import com.galtator.utils.ex.waitGroupResults
import com.galtator.utils.setVisible
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.ability.utils.ActivityUtils
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.BaseConfirmWarringDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as both the click target for its bottom buttons and the event-bus receiver for the
 * subscriber below; every page-specific action goes through getCurrentFragment.
 */
class CloudSpaceActivity : BaseCompatActivity<ActivityCloudSpaceBinding>(), SafeClickListener,
    IEventMessageReceiver {

    /**
     * Built when the activity object is constructed, before setUp, for the six actions handled in
     * onEventMessageReceive; onDestroy unregisters it.
     */
    private val mSub: Subscriber =
        GlobalEventBus.getInstance().getSubscriberMain(this).addAction("recovery_cvm_action")
            .addAction("select_upload_type")
            .addAction("SEND_NEED_UPLOAD_LIST")
            .addAction("longClickUploadedItem").addAction("CLOUD_SPACE_EXPAND_SUCCESS").addAction("cancelSelect")
            .register()
    /**
     * Empty until setUp fills the four tab titles; its indices also bound the tab index accepted
     * from the "select_upload_type" event.
     */
    private var mTitles = arrayOf<String>()
    private var fragmentLazyStateAdapter: ViewPager2Adapter? = null
    /**
     * Order must match mTitles, because getCurrentFragment indexes this list by the pager position
     * and casts each entry to UploadListFragment.
     */
    private val mFragments: MutableList<Fragment> = ArrayList()

    companion object {
        const val DEFAULT_INDEX = "selectedIndex"
        const val SHOW_UPLOAD = "showUpload"
        const val JSON_DATA = "JSON_DATA"

        const val IS_PREINSTALL_MODE = "isPreInstallMode"

        private const val TAG = "CloudSpaceActivity"

        // Generates Java overloads so callers can omit trailing defaults; setUp reads each extra
        // back under the same keys.
        @JvmOverloads
        fun startCloudSpaceActivity(
            context: Context,
            selectedIndex: Int = 0,
            currentCvm: ArrayList<CloudVM>? = null,

            showUpload: Boolean = true,
            toJson: String? = null,

            isPreInstallMode: Boolean? = false,

            ) {
            val intent = Intent(context, CloudSpaceActivity::class.java).apply {
                putExtra(SHOW_UPLOAD, showUpload)
                putExtra(DEFAULT_INDEX, selectedIndex)
                putExtra(JSON_DATA, toJson)
                // setUp reads this literal key back with getParcelableArrayListExtra, so both
                // places must use the same string.
                putParcelableArrayListExtra("EXTRA_CLOUD_VM_LIST", currentCvm)
                putExtra(IS_PREINSTALL_MODE, isPreInstallMode)
            }
            ActivityUtils.safeStartActivity(context, intent)
        }
    }

    private var currentCvm: ArrayList<CloudVM>? = null
    private var showUpload = true
    private var currentSearchKeyword: String = ""

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityCloudSpaceBinding {
        // Inflates with this activity's own LayoutInflater rather than the one passed in.
        return ActivityCloudSpaceBinding.inflate(LayoutInflater.from(this@CloudSpaceActivity))
    }

    /**
     * Runs once from the base activity; the fragments, adapter and listeners it sets up all depend
     * on the extras it reads first.
     */
    override fun setUp(savedInstanceState: Bundle?) {
        // 拿到控制上传按钮状态
        showUpload = intent?.getBooleanExtra(SHOW_UPLOAD, true) ?: true

        // 拿到云机List
        currentCvm = intent?.getParcelableArrayListExtra("EXTRA_CLOUD_VM_LIST")
        // 拿到预安装模式
        val isPreInstallMode = intent?.getBooleanExtra(IS_PREINSTALL_MODE, false)

        val selectedIndex = intent?.getIntExtra(DEFAULT_INDEX, 0) ?: 0

        // 加载应用信息列表
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher in lifecycleScope, so it is cancelled with the activity,
            // and its return value is not used here.
            AppDataHelper.getAppInfoListInfo()
        }


        //设置tab
        mTitles = arrayOf(
            getString(R.string.app),
            getString(R.string.install_package),
            getString(R.string.image),
            getString(R.string.files)
        )
        // Clearing first means a repeated setUp does not add a second set of four pages.
        mFragments.clear()
        // Type codes 1 to 4 follow tab positions 0 to 3, so position 2 (images) gets type 3.
        mFragments.add(
            UploadListFragment.newInstance(
                1,
                currentCvm,
                isPreInstallMode
            )
        )
        mFragments.add(
            UploadListFragment.newInstance(
                2,
                currentCvm,
                isPreInstallMode
            )
        )
        mFragments.add(
            UploadListFragment.newInstance(
                3,
                currentCvm,
                isPreInstallMode
            )
        )
        mFragments.add(
            UploadListFragment.newInstance(
                4,
                currentCvm,
                isPreInstallMode
            )
        )

        mBinding.iconBackIcon.setOnClickListener { finish() }
        mBinding.chooseUpload.setOnClickListener(this)
        mBinding.deleteFile.setOnClickListener(this)
        mBinding.installOrDownload.setOnClickListener(this)
        initSearch()
        // 控制上传按钮状态
        mBinding.chooseUpload.visibility =
            if (showUpload) View.VISIBLE else View.GONE
        fragmentLazyStateAdapter = ViewPager2Adapter(this, mFragments)
        mBinding.viewPager.adapter = fragmentLazyStateAdapter
        // With swiping off, only the tab bar and setCurrentIndex change pages, which keeps the
        // tab, page and button text in step.
        mBinding.viewPager.isUserInputEnabled = false
        // Keeping all four pages alive lets notifySearchKeywordChanged reach every fragment, not
        // only the visible one.
        mBinding.viewPager.offscreenPageLimit = mFragments.size
        mBinding.tabLayout.setTabData(mTitles)
        mBinding.tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Read before the pager moves, so this is the page being left, whose select mode
                // is cleared below.
                val currentFragment = getCurrentFragment()
                mBinding.tabLayout.currentTab = position
                mBinding.viewPager.setCurrentItem(position, false) // 禁用平滑滚动
                updateBottomUploadText(position)
                // The newly shown page gets the keyword typed while another tab was active.
                getCurrentFragment().applySearch(currentSearchKeyword)
                // Only a started fragment has its select mode reset, so views of a page not yet
                // started are not touched.
                if (currentFragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    currentFragment.isSelectMode(false)
                }
                // This call now acts on the new page and restores the upload button and delete
                // bar.
                isSelectMode(false)
                fragmentLazyStateAdapter?.notifyDataSetChanged()
                // Only the app tab (position 0) installs; every other tab downloads.
                mBinding.installOrDownload.text =
                    getString(if (position == 0) R.string.install else R.string.download)
            }

            override fun onTabReselect(position: Int) {}
        })

        // Uses the index from the intent as given, default 0, without the range check that the
        // event handler applies.
        setCurrentIndex(selectedIndex)
        // 监听uploadList集合是否有数据需要上传
        if (!currentCvm.isNullOrEmpty()) {
            // The pending upload queue is flushed only when a VM list came with the intent.
            FileUploadManage.uploadToService()
        }
    }

    private fun initSearch() {
        mBinding.etSearchSpace.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Null text becomes an empty keyword, and trimming means whitespace-only input
                // searches with "".
                currentSearchKeyword = s?.toString()?.trim().orEmpty()
                // Fires on every edit, so each page filters while the user types.
                notifySearchKeywordChanged()
            }
        })
        // Filtering already happens on each text change, so the search key only hides the
        // keyboard; returning true consumes the action.
        mBinding.etSearchSpace.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(mBinding.etSearchSpace)
                true
            } else {
                false
            }
        }
    }

    private fun notifySearchKeywordChanged() {
        mFragments
            .filterIsInstance<UploadListFragment>()
            .forEach { it.applySearch(currentSearchKeyword) }
    }

    /**
     * 设置当前内容（切换tab页）
     */
    private fun setCurrentIndex(index: Int) {
        mBinding.tabLayout.currentTab = index
        mBinding.viewPager.setCurrentItem(index, false)
        updateBottomUploadText(index)
    }

    /**
     * 不同页面显示不同的底部导航按钮文字
     */
    private fun updateBottomUploadText(position: Int) {
        mBinding.chooseUpload.text = when (position) {
            0 -> getString(R.string.cloud_space_upload_app)
            1 -> getString(R.string.cloud_space_upload_package)
            2 -> getString(R.string.cloud_space_upload_image)
            else -> getString(R.string.cloud_space_upload_file)
        }
    }

    private fun getCurrentFragment(): UploadListFragment {
        // Throws if the pager position is outside mFragments or the entry is not an
        // UploadListFragment.
        return mFragments[mBinding.viewPager.currentItem] as UploadListFragment
    }

    override fun onSafeClick(view: View) {
        when (view.id) {
            // 点击删除按钮
            R.id.delete_file -> {
                val currentFragment = getCurrentFragment()
                // A null uploadedList is treated the same as having nothing selected.
                val selectedItem = currentFragment.uploadedList?.filter { it.isSelected }
                if (selectedItem.isNullOrEmpty()) {
                    ToastUtils.showShort(getString(R.string.place_choose_file))
                    return
                }
                // The selection is captured now, so the request deletes these items even if the
                // selection changes while the dialog is open.
                BaseConfirmWarringDialog(this)
                    .setMessage(R.string.delete_confirm_msg)
                    .setDialogTitle(R.string.delete_alert)
                    .setConfirmClickListener(
                        R.string.commons_delete,
                        clickListener = { dialog, v ->
                            v.isEnabled = false

                            lifecycleScope.launch {
                                withContext(Dispatchers.Main) {
                                    showCommonLoading()
                                }

                                // A null result takes the run branch: loading is hidden, the
                                // dialog stays open, and the error handler has already re-enabled
                                // the confirm button.
                                vmosHttpRequest<BaseResponse> {
                                    setApiServer {
                                        // Only the fileId of each captured item is sent.
                                        ServiceManager.retrofit.deleteCloudFile(selectedItem.map { it.fileId })
                                    }
                                    setErrorHandler {
                                        v.isEnabled = true
                                        ToastUtils.showShort(it.toString())
                                    }
                                } ?: run {
                                    dismissLoading()
                                    return@launch
                                }

                                withContext(Dispatchers.Main) {
                                    dismissLoading()
                                }

                                v.isEnabled = true
                                ToastUtils.showShort(R.string.delete_success)

                                dialog.dismissDialog()
                                // Clears select mode on the fragment captured at click time before
                                // removing the deleted items from its list.
                                currentFragment.isSelectMode(false)
                                currentFragment.removeAndNotify(selectedItem)
                                // Then resets the bars for whichever page is current, on the main
                                // thread.
                                withContext(Dispatchers.Main) { isSelectMode(false) }
                                UserManager.userAction?.updateUserInfo()
                            }

                        }
                    ).showDialog()

            }

            // 安装或下载选中的文件
            R.id.install_or_download -> {
                val currentFragment = getCurrentFragment()
                val choosItem = currentFragment.uploadedList?.filter { it.isSelected }
                if (choosItem.isNullOrEmpty()) {
                    ToastUtils.showShort(getString(R.string.place_pick_file))
                    return
                }
                // Each selected entry becomes a TaskContent holding its URL, name, type and id.
                val item = choosItem.map {
                    TaskContent(it.downloadUrl, it.fileName, it.fileType, it.fileId)
                }
                // Kept so the group-picker callback, which runs later, still has the chosen items.
                mCurrentSelectedItem = item

                // Local copy so the nullable field can be smart-cast for the non-empty branch.
                val cvmGroupList = currentCvm
                if (!cvmGroupList.isNullOrEmpty()) {
                    lifecycleScope.launch {
                        // lifecycleScope runs on the main dispatcher, so this path calls
                        // doInstallTasks on main and clears select mode only after it returns.
                        doInstallTasks(item, cvmGroupList)
                        isSelectMode(false)
                    }
                } else {
                    // 未指定云机时，通过 Activity Result API 选择云机后再执行
                    val intent = generateGroupManageIntent(
                        this, GroupManageParams(
                            botFuncText = StringUtils.getString(R.string.group_manage_install)
                        )
                    )
                    // With no intent from generateGroupManageIntent, the click does nothing
                    // further.
                    if (intent != null) {
                        mWaitGroupResults.launch(intent)
                    }
                }
            }
            //进入点击上传button
            R.id.choose_upload -> {
                // The upload screen opens only once the storage permission callback runs, and it
                // receives the current tab index.
                requestManageExternalStoragePermissionAndDo({
                    UploadActivity.startSelf(this@CloudSpaceActivity,
                        UploadExtras(mBinding.tabLayout.currentTab))
                })
            }
        }
    }

    // 获取用户授予的权限状态（回调方法）
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // Only delegates; no result is handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    private var mCurrentSelectedItem: List<TaskContent>? = null
    /**
     * Registered as a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires. The callback runs doInstallTasks on IO with the last stored selection
     * and does nothing if none was stored.
     */
    private val mWaitGroupResults: ActivityResultLauncher<Intent> =
        waitGroupResults { _, cloudVMList ->
            lifecycleScope.launch(Dispatchers.IO) {
                mCurrentSelectedItem?.let {
                    doInstallTasks(
                        it,
                        cloudVMList
                    )
                }
            }

        }

    /**
     * 执行下载和安装到云端的req
     */
    suspend fun doInstallTasks(item: List<TaskContent>, cloudVMList: ArrayList<CloudVM>) {
        // Re-reads the current page and its selection at call time and passes them to the helper
        // together with the mapped item list.
        val fragment = getCurrentFragment()
        val selectedItem = fragment.uploadedList?.filter { it.isSelected }

        val response: QueryTaskResponse? =
            CloudFileInstallOrDownloadHelper.installOrDownloadToRemote(item,
                cloudVMList,
                getTaskType(),
                selectedItem)

        // Only code 200 reloads and shows the toast; a null response or any other code passes
        // silently here.
        if (response?.code == 200) {
            // 重新加载下刚安装的数据
            withContext(Dispatchers.Main) {
                fragment.reloadHistoryList()
                ToastUtils.showShort(ResUtil.getString(R.string.crate_task_success))
            }
        }
    }

    // 获取下载的任务类型，所有页面都按文件类操作处理
    private fun getTaskType(): Int {
        mBinding.viewPager.currentItem
        // Every tab returns the same task type, whichever page is shown.
        return 10000
    }

    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        // A null message gives a null action, so no branch runs.
        when (eventMessage?.action) {
            "recovery_cvm_action" -> {
                // The activity finishes only when the event carries a non-empty pad array;
                // otherwise the user is asked to retry.
                val padArray = eventMessage.getStringArrayExtra("group_manage_pad_array_extra")
                if (padArray.isNullOrEmpty()) {
                    ToastUtils.showLong(R.string.please_retry)
                } else {
                    finish()
                }
            }

            "SEND_NEED_UPLOAD_LIST" -> {
                FileUploadManage.uploadToService()
            }
            "longClickUploadedItem" -> {
                isSelectMode(true)
            }

            "cancelSelect" -> {
                isSelectMode(false)
            }

            "select_upload_type" -> {
                // The -1 default fails the indices check and is ignored. With four titles, 2
                // selects the image tab and 4 is dropped.
                val position = eventMessage.getIntExtra("upload_type_index", -1)
                if (position in mTitles.indices) {
                    setCurrentIndex(position)
                }
            }

            "CLOUD_SPACE_EXPAND_SUCCESS" -> {
                UserManager.userAction?.updateUserInfo()
            }
        }
    }

    /**
     * 设置当前是否处于选择模式，切换上传按钮与删除操作栏的显示
     */
    fun isSelectMode(selectMode: Boolean) {
        // Acts only on the page now shown; the delete bar is shown in select mode, the upload
        // button otherwise when showUpload allows it.
        val currentTab = getCurrentFragment()
        currentTab.isSelectMode(selectMode)
        // When showUpload is false the upload button stays hidden even after select mode ends.
        mBinding.chooseUpload.setVisible(!selectMode && showUpload)
        mBinding.deleteOptionLayout.setVisible(selectMode)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery after super.onDestroy, so no actions reach this destroyed activity.
        mSub.unregister()
    }

}
