package cn.elnonia.app.home

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BootRequest
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.isDeviceProtectionPeriod
import com.galtator.utils.ex.isPayMonthly
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.MessageAlertDialog
import java.util.Date
import kotlinx.coroutines.launch

class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(), HomeCVMAdapter.HomeCVMAdapterInterface,
    IEventMessageReceiver, OnItemDragListener {

  companion object

  private lateinit var mHomeCVMAdapter: HomeCVMAdapter
  override fun onItemClick(
        data: Any,
        vh: RecyclerView.ViewHolder,
        pos: Int,
        v: View
    ) {
      // Any item that is not a CloudVM is treated as the create entry and handled in the else
      // branch below.
      if (data is CloudVM) {
        (homeViewModel.mCurShowCVM as MutableLiveData<CloudVM>).value = data
        when (v.id) {
          R.id.cl_workshop_task_status -> {
            (activity as? MainActivity)?.openWorkshopRealtimeTasks()
          }

          R.id.tv_item_home_cvm_task_status, R.id.iv_item_home_cvm_menu -> {
            (homeViewModel.mCurShowCVM as MutableLiveData<CloudVM>).value = data
            showDetailMenu(data)
          }

          R.id.tv_item_home_cvm_boot -> {
            // A scheduled startup only takes effect when the item has a startupTime and the remote
            // switch is on. Otherwise the item boots straight away.
            if (data.startupTime != null && VmosHelper.getCommonConfig()?.appointmentStartupSwitch == true) {
              // startupTime is epoch milliseconds. For example, 0 formats as 1970-01-01 plus the
              // device's UTC offset.
              val time = TimeUtils.date2String(Date(data.startupTime!!), "yyyy-MM-dd HH:mm:ss")
              MessageAlertDialog(requireContext())
                  .setMessage(getString(R.string.boot_description, time))
                  .setDialogTitle(getString(R.string.boot_alert))
                  .setCancelClickListener(R.string.commons_cancel) { dialog, _ ->
                    dialog.dismissDialog()
                  }
                  .setConfirmClickListener(getString(R.string.cancel_and_boot)) { dialog, _ ->
                    homeViewModel.cancelStartUpRequest(data)
                    dialog.dismissDialog()
                  }
                  .showDialog()
            } else {
              lifecycleScope.launch {
                // If the request fails or returns no data, the code falls through to doBoot. A
                // failed version check never blocks a boot.
                val response = httpCall2(false) { // 检查是否有新镜像版本需要更新
                  fetchImageVersion(data)
                }
                if (response.isOk) {
                  val imageVersionListResp = response.data
                  if (imageVersionListResp != null && imageVersionListResp.hasNewVersion == true) {
                    BaseBottomDialog.showImageUpdateDialog(
                      requireContext(),
                      null,
                      lifecycleScope,
                      data,
                      imageVersionListResp.latestImg?.imageId
                    ) {
                      doBoot(data)
                    }
                    // Returning here stops a second doBoot. In this path, the boot runs only from
                    // the dialog callback.
                    return@launch
                  }
                }
                doBoot(data)
              }
            }
          }

          R.id.iv_item_home_cvm_screenshot, R.id.cl_time_remaining_month -> {
            if (mHomeCVMAdapter.batchOperateMode && vh is HomeCVMAdapter.VerticalVH) {
              // The new selection state comes from the overlay's visibility, not from
              // data.isSelected. A hidden overlay means the item becomes selected.
              data.isSelected = vh.mBinding.clBatchSelected.visibility == View.GONE
              notifyCVMChanged(data)
              // The count is taken again over all adapter items after each toggle, so the label
              // cannot drift from the data.
              val selectedCount = mAdapterData.count { it is CloudVM && it.isSelected }
              mBinding.tvSelectVmCount.text = ResUtil.getString(
                R.string.home_selected_vm_count,
                selectedCount.toString()
              )
            } else {
              enterVM(data)
            }
          }

          R.id.tv_item_home_cvm_error_retry -> {
            // Only statuses 104 and 105 act here. 104 asks for confirmation before a reboot, 105
            // resets at once, and any other status does nothing.
            if (data.cvmStatus == 104) {
              MessageAlertDialog(requireContext())
                .setMessage(getString(R.string.reboot_message))
                .setDialogTitle(getString(R.string.reboot_title))
                .setCancelClickListener(ResUtil.getString(R.string.commons_cancel)) { dialog, _ ->
                  dialog.dismissDialog()
                }
                .setConfirmClickListener(R.string.commons_reboot_cvm) { dialog, _ ->
                  if (data.isKyyPod) {
                    homeViewModel.kyyReboot(data)
                  } else {
                    homeViewModel.batchReboot(arrayListOf(data))
                  }
                  dialog.dismissDialog()
                }
                .also { d -> d.confirmTextView.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46) }
                .showDialog()
            } else if (data.cvmStatus == 105) {
              homeViewModel.batchReset(arrayListOf(data))
            }
          }

          R.id.tv_item_home_cvm_error_new_device -> {
            if (data.isByteDancePod) {
              // A null or empty padCode makes this tap do nothing.
              data.padCode?.let { padCode ->
                if (padCode.isNotEmpty()) {
                  homeViewModel.updateVolcanoPodStatus(padCode)
                }
              }
            } else {
              // VMOS通用的换新机逻辑
              showAutoNewDeviceDialog { homeViewModel.autoNewDevice(data) }
            }
          }

          R.id.contact_customer -> {
            VmosHelper.startCustomerActivity(requireContext())
          }

          R.id.tv_renew -> {
            val parameters = RenewParameters(
              data.goodId,
              data.configId,
              data.equipmentId.toString(),
              data.padName,
              data.subCode,
              data.authorizedExpirationTimeTamp,
              data
            )
            RenewDeviceActivity.start(requireContext(), parameters)
            val curShowCVM = homeViewModel.mCurShowCVM.value
            Reporter.fire(
              REvent.ON_CLICK_HOME_ITEM_OP(curShowCVM?.padCode, "renew", curShowCVM?.supplierType, curShowCVM?.equipmentId)
            )
          }
        }
      } else {
        // Batch mode is left before the create screen opens.
        toggleBatchOperateMode(false)
        CvmActivity.start(
          requireContext(),
          groupId = homeViewModel.selectedCVMGroup.value?.groupId,
        )
        Reporter.fire(REvent.ON_CLICK_HOME_ITEM_CREATE())
        Reporter.fire(REvent.ON_CLICK_HOME_ITEM_CREATE())
      }
    }

  private fun doBoot(data: CloudVM) {
    val request = BootRequest()
    request.equipmentIdList = arrayListOf(data.equipmentId)
    // A fileId of zero or less means the boot request carries no backup file.
    if (data.fileId > 0) {
      request.backUpFileId = data.fileId.toString()
    }
    // The local status changes to 99 before the request is sent.
    updateVmStatus(data.equipmentId, 99)
    homeViewModel.batchBoot(request)
  }

  private fun enterVM(data: CloudVM) {
    if (data.cvmStatus == 106) {
      ToastUtils.showShort("该云机正在维护请耐心等待")
    }
    Reporter.fire(
      REvent.ON_CLICK_HOME_ITEM_ENTER(data.padCode, data.supplierType, data.equipmentId),
    )
    // For statuses above 107 that allow entry, this path skips the padCode, stream and expiry
    // checks below.
    if (data.cvmStatus > 107) {
      if (data.statusConfig?.canGetIn() == true) {
        if (data.supplierType == "7") {
          // Arm云进入方式不同
          openGalnoLix(data)
        } else {
          showUnsupportedCloudPhone(data)
        }
        return
      }
    }
    // If padCode is empty or the item cannot render a stream, the tap is ignored with no message.
    if (TextUtils.isEmpty(data.padCode) || !data.canRenderStream()) {
      return
    }
    // A monthly device in its protection period is logged and not entered.
    if (isPayMonthly(data) && isDeviceProtectionPeriod(data)) {
      Log.w("VMOS-HomeFragment2", "the(${data.equipmentId}) device has expired")
      return
    }
    if (data.supplierType == "7") {
      // Arm云进入方式不同
      openGalnoLix(data)
    } else {
      showUnsupportedCloudPhone(data)
    }
  }

}
