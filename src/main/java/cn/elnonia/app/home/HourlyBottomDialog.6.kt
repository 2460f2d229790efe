package cn.elnonia.app.home

import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogHomeCvmDetailBinding
import cn.elnonia.app.home.timingreboot.TimingRebootTaskListActivity
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BootRequest
import com.lxj.androidktx.core.visibleOrGone
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.gone
import com.britenia.ability.utils.ResUtil
import kotlinx.coroutines.launch

class HourlyBottomDialog : BaseBottomDialog() {
    private lateinit var binding: DialogHomeCvmDetailBinding

    companion object

    // 查询定时重启下次触发时间并刷新状态行
    private fun fetchTimingRebootStatus(equipmentId: Int?) {
        // A null id skips the request and shows the "off" texts directly.
        val equipmentId = equipmentId ?: return applyTimingRebootStatusUI(null)
        lifecycleScope.launch {
            val res = httpCall2(false) { it.getTimingRebootNextFireTime(equipmentId) }
            var continueDays: String? = null
            // A failed request or a missing time also falls through to the "off" texts.
            if (res.isOk()) {
                continueDays = res.data?.nextFireTime
            }
            applyTimingRebootStatusUI(continueDays)
        }
    }

    // 刷新定时重启行：根据下次触发时间展示「已开启 + 时间」或「未开启」文案
    private fun applyTimingRebootStatusUI(nextFireTime: String?) {
        // A blank time counts as no schedule, the same as null.
        val enabled = !nextFireTime.isNullOrBlank()
        binding.tvTimingRebootStatus.text = if (enabled) {
            ResUtil.getString(R.string.timing_reboot_status_on)
        } else {
            ResUtil.getString(R.string.timing_reboot_status_off)
        }
        binding.tvNextFireTime.text = if (enabled) {
            ResUtil.getString(R.string.timing_reboot_next_fire_time, nextFireTime)
        } else {
            ResUtil.getString(R.string.timing_reboot_next_fire_default)
        }
        // The click reads the VM shown at click time, not the id used for the fetch. The listener
        // is set again on every refresh.
        binding.tvViewTimingRebootTask.setOnClickListener {
            val cvm = viewModel.mCurShowCVM.value ?: return@setOnClickListener
            TimingRebootTaskListActivity.start(requireContext(), cvm.equipmentId)
        }
    }

    // 根据是否有定时重启任务显示对应行
    private fun updateTimingRebootEntryUI(cvm: CloudVM) {
        val hasTask = cvm.hasScheduledRebootTask
        binding.tvTimingRebootStatus.visibleOrGone(hasTask)
        binding.tvViewTimingRebootTask.visibleOrGone(hasTask)
        binding.tvNextFireTime.visibleOrGone(hasTask)
        // The status is fetched only when a task exists; otherwise the three rows stay hidden.
        if (hasTask) fetchTimingRebootStatus(cvm.equipmentId)

    }

    /**
     * 授权模式精简 UI
     * 隐藏所有可写按钮，进入按钮按能否渲染画面显示
     */
    private fun applyAuthorizeRestrictedUI(curShowCVM: CloudVM) {
        // Only authorized VMs are trimmed; other VMs keep their layout unchanged.
        if (!curShowCVM.isAuthorized) return
        //进入按钮
        binding.clVmEnter.visibleOrGone(curShowCVM.canRenderStream())
        // 显示更新字节版本
        binding.clUpdateImage.visibleOrGone(curShowCVM.isByteDancePod())

        // 隐藏所有可写/高风险按钮
        binding.renameIcon.gone()// 重命名
        binding.ivDelete.gone()// 删除
        binding.setTimingContainer.gone()// 定时开机/重启/关机
        binding.shutdown.gone()// 关机
        binding.clVmBackup.gone()// 备份
        binding.tvRebootTip.gone()//顶部重启警告
        binding.tvHourlyToMonthly.gone()//转monthly
        binding.clVmReboot.gone()//重启  
        binding.clVmUpload.gone()//上传 
        binding.clVmChange.gone()//切换 
        binding.clVmReplace.gone()//替换 
        binding.clVmUpOrDownConfig.gone()//上下调
        binding.clVmReset.gone()//重置
        binding.clVideoCustomize.gone() //定制录屏
    }


    private fun doBoot(curShowCVM: CloudVM) {
        val bootRequest = BootRequest()
        bootRequest.equipmentIdList = arrayListOf(curShowCVM.equipmentId)
        // A backup file id is sent, as a string, only when it is positive.
        if (curShowCVM.fileId > 0) {
            bootRequest.backUpFileId = curShowCVM.fileId.toString()
        }
        // The local status is set to 99 before the boot request is sent.
        viewModel.updateVmStatus(curShowCVM.equipmentId, 99)
        viewModel.batchBoot(bootRequest)
    }

}
