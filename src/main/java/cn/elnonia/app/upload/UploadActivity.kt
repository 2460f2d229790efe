/*
 * Hosts four upload pages (installed apps, APKs, pictures, files) in a ViewPager2 that only
 * changes through its tab TextViews. It collects the items reported through the selection
 * callbacks and turns them into upload tasks. Setup runs only after the manage-external-storage
 * permission is granted. Selections build up in mSelectedItemList through onSelected and
 * onUnselected, and the count bar reflects its size. Every clearing path posts
 * "cvm_upload_clean_selected_item" so listeners drop their own selection. The bottom button either
 * returns a single item as the activity result in web mode, or checks the limit and cloud space
 * before doUpload queues tasks in UploadViewModel.uploadList and finishes.
 */
package cn.elnonia.app.upload

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.R
import cn.elnonia.app.adapter.ViewPager2Adapter
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.databinding.ActivityCvmUploadBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.service.HttpApiResult
import cn.elnonia.app.service.HttpException
import cn.elnonia.app.service.vo.GlideSupportSelectableItemInfo
import cn.elnonia.app.service.vo.WebItemInfo
import cn.elnonia.app.upload.listener.SelectOperatorCallback
import cn.elnonia.app.upload.sub.ApkUploadFragment
import cn.elnonia.app.upload.sub.FileUploadFragment
import cn.elnonia.app.upload.sub.InstalledAppUploadFragment
import cn.elnonia.app.upload.sub.PicUploadFragment

import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.user.util.IUserAction
import com.galtator.utils.gone
import com.galtator.utils.ex.requestManageExternalStoragePermissionAndDo
import com.galtator.utils.function.SafeClickListener
import com.galtator.utils.visible
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.FragmentContainerActivity
import com.britenia.baseview.MessageAlertDialog

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pers.pslilysm.sdk_library.util.ViewUtil
import pers.pslilysm.sdk_library.util.reflection.ReflectionUtil

class UploadActivity : BaseCompatActivity<ActivityCvmUploadBinding>(), SafeClickListener,
    IEventMessageReceiver, FragmentContainerActivity.BackPressedHandler, SelectOperatorCallback {

  override fun onClick(v: View) {
    super.onClick(v)
  }

  override fun inflateViewBinding(layoutInflater: LayoutInflater): ActivityCvmUploadBinding {
    return ActivityCvmUploadBinding.inflate(layoutInflater)
  }

  /**
   * Position of the active tab and page, 0 to 3, seeded from the extras; it is also passed to
   * CloudSpaceActivity from the history button.
   */
  private var mCurrentIndex: Int = 0
  /**
   * Target cloud VMs from the extras; when null or empty, the history button is hidden and the
   * fragments get no EXTRA_CLOUD_VM_LIST argument.
   */
  var mSelectedCvmList: ArrayList<CloudVM>? = null

  /**
   * Everything runs inside the permission success block, and a refusal finishes the activity.
   * mSelectedCvmList must be read before findOrCreateFmt, which copies it into each fragment's
   * arguments.
   */
  override fun setUp(savedInstanceState: Bundle?) {
    requestManageExternalStoragePermissionAndDo({
      mSelectedCvmList = extra?.cvmList
      mCurrentIndex = extra?.tabIndex ?: 0
      ViewUtil.setDoFinishOnClickListener(mBinding.ivBack)

      // The order of this list defines the tab index, and it must match the order of mFragments
      // below; the index also becomes each tab's tag, which onSafeClick uses as the page number.
      mTabTvList.add(mBinding.tvCvmUploadTabApp)
      mTabTvList.add(mBinding.tvCvmUploadTabApk)
      mTabTvList.add(mBinding.tvCvmUploadTabPic)
      mTabTvList.add(mBinding.tvCvmUploadTabFile)


      if (mSelectedCvmList.isNullOrEmpty()) {
        mBinding.ivCvmUploadHistory.gone()
      } else {
        mBinding.ivCvmUploadHistory.visible()
      }
      mBinding.ivCvmUploadHistory.setOnClickListener(this)
      mBinding.ivCvmUploadSelectedClose.setOnClickListener(this)
      mBinding.flCvmUploadSelectedCount.setOnClickListener(this)


      mTabTvList.forEachIndexed { index, tv ->
        tv.tag = index
        tv.setOnClickListener(this)
        // Only a provisional highlight; the loop after the adapter is set recolours every tab
        // according to mCurrentIndex.
        if (index == 0) {
          tv.setTextColor(
            com.britenia.ability.utils.ResUtil.getColor(R.color.change_config_btn_gradient_end)
          )
        }
      }

      // Each page gets type = index + 1, so its tag is "f1" to "f4" and its arguments carry both
      // numbers.
      mFragments.add(
        findOrCreateFmt(
          InstalledAppUploadFragment::class.java, 1, 0
        )
      )
      mFragments.add(
        findOrCreateFmt(
          ApkUploadFragment::class.java, 2, 1
        )
      )
      mFragments.add(
        findOrCreateFmt(
          PicUploadFragment::class.java, 3, 2
        )
      )
      mFragments.add(
        findOrCreateFmt(
          FileUploadFragment::class.java, 4, 3
        )
      )

      // Swiping is disabled so the page can only change through onSafeClick, which keeps
      // mCurrentIndex and the highlighted tab in step with the pager.
      mBinding.vp2CvmUpload.isUserInputEnabled = false
      mBinding.vp2CvmUpload.offscreenPageLimit = 1
      mBinding.vp2CvmUpload.adapter = ViewPager2Adapter(supportFragmentManager, lifecycle, mFragments)
      mTabTvList.forEachIndexed { index, tv ->
        tv.isSelected = mCurrentIndex == index
        tv.setTextColor(
          if (mCurrentIndex == index) com.britenia.ability.utils.ResUtil.getColor(R.color.change_config_btn_gradient_end) else com.britenia.ability.utils.ResUtil.getColor(
            R.color.text_color_6
          )
        )
      }
      mBinding.vp2CvmUpload.setCurrentItem(mCurrentIndex, false)
    }, failure = {
      this.finish()
    })
  }

  /**
   * Read once, under the same "_extra_" key that newIntent writes; null when started without
   * extras, in which case the tab defaults to 0 and there are no VMs.
   */
  private val extra: UploadExtras? by lazy {
    intent?.getParcelableExtra("_extra_")
  }

  private val mTabTvList = mutableListOf<TextView>()

  override fun onEventMessageReceive(eventMessage: EventMessage) {
    if (TextUtils.equals(eventMessage.action, "finish_uploads_activity")) {
      finish()
    }
  }

  /**
   * Registered on the main thread as soon as the activity object is constructed, and unregistered
   * in onDestroy; only the "finish_uploads_activity" action reaches onEventMessageReceive.
   */
  private val mSub: Subscriber =
    GlobalEventBus.getInstance().getSubscriberMain(this).addAction("finish_uploads_activity")
      .register()

  val mFragments: MutableList<Fragment> = mutableListOf()
  /**
   * Items currently chosen on the visible page; every clear of it is paired with updateSelectUi(0)
   * so the count bar stays consistent.
   */
  val mSelectedItemList: MutableList<GlideSupportSelectableItemInfo> = mutableListOf()

  /**
   * Reuses a fragment already in the manager under tag "f" + type (type 3 gives "f3"), otherwise
   * builds one by reflection, and a reflective failure becomes a RuntimeException. The arguments
   * are replaced even on a reused fragment, and the cast to T is unchecked.
   */
  private fun <T : Fragment> findOrCreateFmt(fmtClazz: Class<T>, type: Int, index: Int): T {
    val name = "f$type"
    val fragment: Fragment? =
      supportFragmentManager.findFragmentByTag(name) ?: try {
        ReflectionUtil.newInstance(fmtClazz)
      } catch (e: ReflectiveOperationException) {
        throw RuntimeException(e)
      }
    fragment?.arguments = Bundle().apply {
      if (!mSelectedCvmList.isNullOrEmpty()) {
        putParcelableArrayList("EXTRA_CLOUD_VM_LIST", mSelectedCvmList)
      }
      putInt("index", index)
      putInt("type", type)
    }
    return fragment as T

  }

  /**
   * The history and close buttons act and return. A tab click falls through to the switching code
   * only when that tab is not already selected, and any other view is ignored.
   */
  override fun onSafeClick(v: View) {
    when (v.id) {
      R.id.iv_cvm_upload_history -> {
        CloudSpaceActivity.startCloudSpaceActivity(
          this, mCurrentIndex, mSelectedCvmList, true
        )
        return
      }

      R.id.iv_cvm_upload_selected_close -> {
        GlobalEventBus.getInstance().getPublisher()
          .post(EventMessage("cvm_upload_clean_selected_item"))
        mSelectedItemList.clear()
        updateSelectUi(0)
        return
      }

      R.id.tv_cvm_upload_tab_app, R.id.tv_cvm_upload_tab_apk, R.id.tv_cvm_upload_tab_pic, R.id.tv_cvm_upload_tab_file -> {
        if (v.isSelected) return
      }

      else -> return
    }

    // Stays -1 only if the clicked view is not in mTabTvList, which the when above does not allow.
    var seletedIndex = -1

    mTabTvList.forEachIndexed { index, tv ->
      val isSelected = v === tv
      tv.setTextColor(
        if (isSelected) com.britenia.ability.utils.ResUtil.getColor(R.color.change_config_btn_gradient_end) else com.britenia.ability.utils.ResUtil.getColor(
          R.color.text_color_6
        )
      )
      tv.isSelected = isSelected
      if (isSelected) {
        seletedIndex = index
        mCurrentIndex = index
      }
      // The page number is the clicked tab's tag, set to its index in setUp.
      mBinding.vp2CvmUpload.setCurrentItem(v.tag as Int, false)
    }
    // 通知上传类型改变
    GlobalEventBus.getInstance().getPublisher().post(EventMessage("select_upload_type").apply {
      putExtra("upload_type_index", seletedIndex)
    })
    GlobalEventBus.getInstance().getPublisher()
      .post(EventMessage("cvm_upload_clean_selected_item"))
    mSelectedItemList.clear()
    updateSelectUi(0)
  }

  /**
   * Depends on mFragments having the same order as the pager; it throws if called before setUp has
   * filled the list.
   */
  fun getCurrentFragment(): Fragment {
    return mFragments[mBinding.vp2CvmUpload.currentItem]
  }

  /**
   * A positive size shows the bar with the formatted count, for example 3 gives the
   * cvm_upload_selected_count text with 3; zero or less hides it.
   */
  private fun updateSelectUi(size: Int) {
    if (size > 0) {
      mBinding.flCvmUploadSelectedCount.visibility = View.VISIBLE
      mBinding.tvCvmUploadSelectedCount.text =
        com.britenia.ability.utils.ResUtil.getString(R.string.cvm_upload_selected_count, size)
    } else {
      mBinding.flCvmUploadSelectedCount.visibility = View.GONE
    }
  }

  /**
   * A visible count bar means a selection exists, so it is cleared as on the close button; the
   * method returns false in every case.
   */
  override fun onHandleBackPressed(): Boolean {
    if (mBinding.flCvmUploadSelectedCount.isVisible) {
      GlobalEventBus.getInstance().getPublisher()
        .post(EventMessage("cvm_upload_clean_selected_item"))
      mSelectedItemList.clear()
      updateSelectUi(0)
    }
    return false
  }

  override fun onDestroy() {
    super.onDestroy()
    mSub.unregister()
  }

  /**
   * In web mode more than one item is refused. Zero items still produce a WebItemInfo with null
   * name, path and size, plus the current page index.
   */
  override fun onBottomButtonClick(
    config: SelectOperatorCallback.SelectConfig,
    ui: SelectOperatorCallback.SelectorUi
  ) {
    if (extra?.isWebMode == true) {
      // 只允许选择一个文件
      if (mSelectedItemList.size > 1) {
        ToastUtils.showLong(R.string.only_one_file)
        return
      }
      val selectInfo = mSelectedItemList.firstOrNull()
      val item = WebItemInfo(
        fileName = selectInfo?.fileName,
        filePath = selectInfo?.filePath,
        fileSize = selectInfo?.fileSize,
        tabIndex = mBinding.vp2CvmUpload.currentItem
      )

      val intent = Intent()
      intent.putExtra("_extra_", item)
      setResult(RESULT_OK, intent)
      finish()
      return
    }

    // Both report events fire before the limit check, so rejected clicks are counted too.
    Reporter.fire(REvent.ON_CLICK_SPACE_UPLOAD((config.pageIndex.toString())))
    Reporter.fire(REvent.ON_CLICK_FILE_UPLOAD())
    // Up to 5 items pass; 6 or more show the limit toast and nothing is queued.
    if (mSelectedItemList.size > 5) {
      ToastUtils.showLong(getString(R.string.upload_limit))
      return
    }

    // With low cloud space the dialog's cancel button continues into doUpload, while the confirm
    // button drops the whole selection and resets the button state.
    if (UserManager.getUserAction()?.getCloudSpaceStatus() == IUserAction.CloudSpaceStatus.LOW) {
      MessageAlertDialog(this).setMessage(getString(R.string.cloud_space_low_message))
        .setDialogTitle(getString(R.string.cloud_space_insufficient_notice))
        .setCancelClickListener(getString(R.string.continue_upload)) { dialog, _ ->
          doUpload(config, ui)
          dialog.dismissDialog()
        }.setConfirmClickListener(getString(R.string.i_know)) { dialog, _ ->
          dialog.dismissDialog()
          dismissLoading()
          ui.cleanSelected()
          ui.clearButtonLoadingStatus()
          mSelectedItemList.clear()
          updateSelectUi(0)
        }.showDialog()
      return
    }

    doUpload(config, ui)
  }

  /**
   * The coroutine starts on IO with the handler, but its body switches straight to Main, where the
   * selection lists and LiveData values are touched. On failure the handler relaunches on Main to
   * reset the button. It shows a dialog only for ApiRespFailure code 1026, shows nothing for other
   * ApiRespFailure codes, toasts other HttpException results, and only resets the UI for other
   * throwables.
   */
  private fun doUpload(
    config: SelectOperatorCallback.SelectConfig,
    ui: SelectOperatorCallback.SelectorUi
  ) {
    dismissLoading()
    ui.setButtonLoadingStatus()

    val errCoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
      lifecycleScope.launch(Dispatchers.Main) {
        dismissLoading()
        ui.clearButtonLoadingStatus()

        if (throwable is HttpException) {
          val result = throwable.result
          if (result is HttpApiResult.Failure.ApiRespFailure) {
            // 1026: 云空间不足
            if (result.errorCode == 1026) {
              MessageAlertDialog(this@UploadActivity).setMessage(getString(R.string.cloud_space_insuficient_message))
                .setDialogTitle(getString(R.string.cloud_space_insufficient_notice))
                .setConfirmClickListener(getString(R.string.i_know)) { dialog, _ ->
                  dialog.dismissDialog()
                }.showDialog()
            }
          } else {
            ToastUtils.showShort(result.toString())
          }
        }
      }
    }

    lifecycleScope.launch(Dispatchers.IO + errCoroutineExceptionHandler) {
      withContext(Dispatchers.Main) {
        dismissLoading()
        ui.cleanSelected()
        ui.clearButtonLoadingStatus()
        // fileType starts as the current fragment's position + 1 and is then set again from the
        // pager's current item; with the two in step both give, for example, 3 on the picture tab.
        val listTracker: MutableList<FileUploadTask> = ArrayList()
        for (item in mSelectedItemList) {
          // 设置上传任务
          val task = FileUploadTask(
            fileName = item.fileName,
            fileType = MutableLiveData(mFragments.indexOf(getCurrentFragment()) + 1),
            shouldInstall = MutableLiveData(config.autoInstall),
            cloudVMList = mSelectedCvmList
          )
          task.filePath = item.filePath
          task.fileSize = item.fileSize
          task.fileType.value = mBinding.vp2CvmUpload.currentItem + 1
          listTracker.add(task)
        }
        // 跳过已在上传列表中的任务
        for (uploadTask in listTracker) {
          // 判断是否有正在上传的任务
          if (!UploadViewModel.uploadList.value.isNullOrEmpty()) {
            Log.i("UploadActivity", "doUpload: ${containerFile(uploadTask.filePath)}   ${uploadTask.filePath}")
            if (!containerFile(uploadTask.filePath)) {
              UploadViewModel.uploadList.value?.add(uploadTask)
              UploadViewModel.uploadList.postValue(UploadViewModel.uploadList.value)
            }
          } else {
            UploadViewModel.uploadList.value?.add(uploadTask)
            UploadViewModel.uploadList.postValue(UploadViewModel.uploadList.value)
          }
        }
        //通知上传列表页
        val message = EventMessage().apply {
          action = "SEND_NEED_UPLOAD_LIST"
        }
        // CloudSpaceActivity opens only when target VMs were given, and the SEND_NEED_UPLOAD_LIST
        // event is posted after the queue has been filled.
        if (!mSelectedCvmList.isNullOrEmpty()) {
          CloudSpaceActivity.startCloudSpaceActivity(
            this@UploadActivity, config.pageIndex, mSelectedCvmList, true
          )
        }
        GlobalEventBus.getInstance().getPublisher().post(message)
        finish()
      }
    }
  }

  /**
   * Linear scan by filePath equality over the queued tasks; a null path matches a queued task with
   * a null path, and a null list yields false.
   */
  fun containerFile(filePath: String?): Boolean {
    if (UploadViewModel.uploadList.value == null) {
      return false
    }
    for (filePath1 in UploadViewModel.uploadList.value!!) {
      if (filePath == filePath1.filePath) {
        return true
      }
    }
    return false
  }

  /**
   * Duplicates are not checked, so the same item reported twice counts twice; onUnselected removes
   * only the first equal entry.
   */
  override fun onSelected(itemBean: GlideSupportSelectableItemInfo) {
    mSelectedItemList.add(itemBean)
    selectChange()
  }

  override fun onUnselected(itemBean: GlideSupportSelectableItemInfo) {
    mSelectedItemList.remove(itemBean)
    selectChange()
  }

  private fun selectChange() {
    updateSelectUi(mSelectedItemList.size)
  }

  companion object {
    const val TAG: String = "UploadActivity"

    @Keep
    @JvmStatic
    fun startSelf(
      context: Context, uploadExtras: UploadExtras?
    ) {
      context.startActivity(newIntent(context, uploadExtras))
    }

    /**
     * Stores the extras under "_extra_", the key the lazy extra property reads; callers that want
     * the web-mode result can start this intent for a result.
     */
    fun newIntent(
      context: Context, uploadExtras: UploadExtras?
    ): Intent {
      return Intent(context, UploadActivity::class.java).apply {
        putExtra("_extra_", uploadExtras)
      }
    }
  }
}
