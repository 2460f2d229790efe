package cn.elnonia.app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogHomeCvmDetailBinding
import cn.elnonia.app.dialog.TimingBootDialog
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.home.viewmodel.HomeViewModel
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.EquipmentOperateInfo
import cn.elnonia.app.service.vo.ImageVersionListResp
import com.lxj.androidktx.core.visibleOrGone
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.setVisible
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BasePromptDialog
import kotlinx.coroutines.launch

class HourlyBottomDialog(
    private val onEnterVmCallback: (() -> Unit)? = null
) : BaseBottomDialog() {

    private lateinit var binding: DialogHomeCvmDetailBinding
    private var imageResp: ImageVersionListResp? = null
    private var opInfo: EquipmentOperateInfo? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogHomeCvmDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fetchOpInfo()
        setClick()
        (binding.root.parent as FrameLayout).setBackgroundColor(ResUtil.getColor(R.color.transparent_color))

        // Runs on every change of the shown VM, so the detail UI and the scheduled-startup row
        // follow the current VM rather than the one present when the dialog opened.
        viewModel.mCurShowCVM.observe(viewLifecycleOwner) { earliestVm ->
            updateCVMDetailUI(earliestVm)
            // Scheduled startup is not offered for supplier type "2"
            val isT0 = earliestVm.supplierType == "2"
            binding.setTimingContainer.setVisible(
                VmosHelper.getCommonConfig()?.appointmentStartupSwitch == true
                        && !isT0
            )
        }

        val earliestVm = viewModel.mCurShowCVM.value
        // Evaluated once from the value at view creation, and not updated when the shown VM
        // changes later.
        binding.tvHourlyToMonthly.visibleOrGone(
            earliestVm?.monthTransferSwitch == true
                    && earliestVm.canRenderStream())
        viewModel.bottomDialogUIState.observe(viewLifecycleOwner) {
            it.contentIfNotHandle?.run {
                when (this) {
                    is HomeViewModel.BottomDialogUIState.TimingBoot -> {
                        TimingBootDialog(requireContext(), this.data).apply {
                            this.setOnChooseListener { cancel, commitTimeModelIndex ->
                                viewModel.setStartUpTime(this@run.cloudVM, cancel, commitTimeModelIndex)
                                false
                            }
                            this.setCancelTimingListener {
                                viewModel.cancelStartUptime(false, this@run.cloudVM)
                                false
                            }
                        }.showDialog()
                    }

                    is HomeViewModel.BottomDialogUIState.SetTimeSuccess -> {
                        binding.timeText.text = time
                        BasePromptDialog(requireContext())
                            .setPromptIcon(R.mipmap.invite_success)
                            .setMessage(getString(R.string.set_startup_time_success))
                            .showDialog()
                        dismiss()
                    }

                    is HomeViewModel.BottomDialogUIState.SetTimeCancel -> {
                        binding.timeText.text = message
                        // Without needShowDialog, only the text is updated and this dialog stays
                        // open.
                        if (needShowDialog) {
                            BasePromptDialog(requireContext())
                                .setPromptIcon(R.mipmap.invite_success)
                                .setMessage(getString(R.string.cancel_success))
                                .showDialog()
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    private fun fetchOpInfo() {
        lifecycleScope.launch {
            // Read once when the coroutine starts; if no VM is shown yet, nothing is requested.
            val vm = viewModel.mCurShowCVM.value ?: return@launch
            val v = httpCall2(false) {
                requestOpInfo(vm)
            }
            // On failure, opInfo keeps its previous value and the UI is not redrawn.
            if (!v.isOk()) return@launch
            opInfo = v.data
            // Redraws with the VM captured before the request, even if the shown VM changed while
            // it was in flight.
            updateCVMDetailUI(vm)
        }
    }

    companion object {
        const val TAG = "HomeBottomDialog"
    }
}
