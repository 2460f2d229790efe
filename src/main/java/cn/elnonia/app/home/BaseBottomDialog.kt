/*
 * Shows home-screen bottom-sheet actions for one cloud VM, sharing a HomeViewModel with the parent
 * fragment so requests made here reach the parent's state. Subclasses call the protected helpers:
 * the rename dialog checks its input before passing it to the view model, and the reset dialog
 * confirms before resetting the currently shown VM. The companion's image-upgrade prompt remembers
 * a per-pad, per-image "never remind" choice and calls an upgrade endpoint. On success it also
 * closes the optional bottom sheet passed in.
 */
package cn.elnonia.app.home

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import cn.elnonia.app.R
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.viewmodel.HomeViewModel
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.UpdatePadNameRequest
import cn.elnonia.app.service.vo.UpdateRomRequest
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galtator.bean.cvm.CloudVM
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.InsetAwareBottomSheetDialogFragment
import com.britenia.baseview.MessageAlertDialog
import com.britenia.baseview.SingleLineInputDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class BaseBottomDialog : InsetAwareBottomSheetDialogFragment() {

    /**
     * Scoped to the parent fragment, so this sheet and its host share one instance; the sheet must
     * be shown as a child fragment, or requireParentFragment throws on first access.
     */
    protected val viewModel: HomeViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be fixed before the dialog itself is built.
        setStyle(STYLE_NORMAL, R.style.Theme_CloudVMOS_Dialog)
    }

    protected fun showUpdatePadNameDialog(cloudVM: CloudVM) {
        SingleLineInputDialog(requireActivity())
            .setText(cloudVM._padName)
            .apply {
                // Lets the name wrap to at most three lines instead of scrolling on one line, with
                // a minimum height of 40dp.
                val editText = this.editText
                val minHeight = SizeUtils.dp2px(40f)

                editText.ellipsize = null
                editText.isSingleLine = false
                editText.maxLines = 3
                editText.setHorizontallyScrolling(false)
                editText.minHeight = minHeight

                // The input's container gets the same 40dp minimum and layout height, so it
                // matches the edit text.
                editText.parent.let {
                    if (it is ViewGroup) {
                        it.apply {
                            minimumHeight = minHeight
                            layoutParams = layoutParams.also { it.height = minHeight }
                        }
                    }
                }

                // Posted so the cursor is placed at the end of the current name after the text has
                // been set.
                editText.post { editText.setSelection(editText.text.length) }
            }
            .setMaxLength(15)
            .setDialogTitle(ResUtil.getString(R.string.home_cvm_modify_pad_name))
            .setConfirmClickListener(ResUtil.getString(R.string.commons_confirm)) { dialog, _ ->
                dialog as SingleLineInputDialog
                val newName = dialog.editText.text.toString()
                // Only a truly empty name is rejected; a name of spaces passes. An early return
                // keeps the dialog open.
                if (newName.isEmpty()) {
                    ToastUtils.showLong(ResUtil.getString(R.string.group_name_can_not_empty))
                    return@setConfirmClickListener
                }

                // Same 15-character limit as setMaxLength above.
                if (newName.length > 15) {
                    ToastUtils.showShort(ResUtil.getString(R.string.commons_name_too_long))
                    return@setConfirmClickListener
                }

                // The dialog closes before the request; the view model receives the new name with
                // the equipment id and the original CloudVM.
                dialog.dismissDialog()
                viewModel.updatePadName(UpdatePadNameRequest(cloudVM.equipmentId, newName), cloudVM)
            }
            .setCancelClickListener(ResUtil.getString(R.string.commons_cancel)) { dialog, _ -> dialog.dismissDialog() }
            .showDialog()
    }

    protected fun showResetDialog() {
        MessageAlertDialog(requireContext())
            .setMessage(getString(R.string.reset_message))
            .setDialogTitle(getString(R.string.reset_title))
            .setCancelClickListener(ResUtil.getString(R.string.commons_cancel)) { dia, _ ->
                dia.dismissDialog()
                // Cancelling closes both the alert and this bottom sheet.
                this@BaseBottomDialog.dismiss()
            }
            .setConfirmClickListener(R.string.commons_reset_cvm2) { dia, _ ->
                viewModel.batchReset(arrayListOf(viewModel.mCurShowCVM.value))
                dia.dismissDialog()
                this@BaseBottomDialog.dismiss()
            }
            .apply {
                // The confirm button gets a red background.
                confirmTextView.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
            }
            .showDialog()

        // Fires as soon as the alert is shown, whether the user later confirms or cancels; each
        // field is read null-safely from the current VM.
        Reporter.fire(
            REvent.ON_CLICK_HOME_ITEM_OP(
                viewModel.mCurShowCVM.value?.padCode,
                "reset",
                viewModel.mCurShowCVM.value?.supplierType,
                viewModel.mCurShowCVM.value?.equipmentId,
            )
        )
    }

    companion object {

        fun showImageUpdateDialog(
            context: Context,
            dialog: BaseBottomDialog? = null,
            coroutineScope: CoroutineScope,
            cloudVm: CloudVM?,
            imageId: String?,
            onCancel: () -> Unit,
        ) {
            // If "never remind" is stored for this pad and image, no prompt is shown and onCancel
            // runs, so the caller carries on as if the user cancelled.
            if (VMOSMMKV.imageUpdateNeverRemind(cloudVm?.padCode, imageId)) {
                onCancel.invoke()
                return
            }

            val imageUpgradeMsg = StringUtils.getString(R.string.image_version_too_old)

            // Both callbacks store the checkbox state for this pad and image before acting, so
            // either button can set the never-remind flag.
            DialogPacks.showConfirmCheckBox(
                context,
                content = imageUpgradeMsg,
                onCancel = { neverRemind -> val popup = this
                    VMOSMMKV.imageUpdateNeverRemind(cloudVm?.padCode, imageId, neverRemind)
                    popup.dismiss()
                    onCancel.invoke()
                },
                onConfirm = { show -> val ppw = this
                    VMOSMMKV.imageUpdateNeverRemind(cloudVm?.padCode, imageId, show)

                    coroutineScope.launch {
                        val result = httpCall2 {
                            // Only pads with local storage use the local upgrade call; a null
                            // cloudVm falls through to the else branch with a null pad code.
                            if (cloudVm?.isLocalStorage == true) {
                                return@httpCall2 upgradeLocalPodImg(
                                    UpdateRomRequest(
                                        cloudVm.padCode,
                                        imageId
                                    )
                                )
                            } else {
                                return@httpCall2 upgradePodImg(
                                    UpdateRomRequest(
                                        cloudVm?.padCode,
                                        imageId
                                    )
                                )
                            }
                        }
                        // Only a successful call shows the toast, posts the "createCvmSuccess"
                        // event and closes the popup and optional sheet; on failure both stay
                        // open.
                        if (result.isOk()) {
                            ToastUtils.showLong(R.string.wait_image_updating)
                            GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))

                            ppw.dismiss()
                            dialog?.dismiss()
                        }
                    }
                },
            )

        }
    }

}
