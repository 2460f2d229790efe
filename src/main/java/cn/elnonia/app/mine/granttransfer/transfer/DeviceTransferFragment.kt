/*
 * Shows a screen for transferring the user's selected devices to another account, identified by a
 * phone number. The selected devices live in the view model's vmList. A selection popup writes to
 * it, and a collector in observe draws it as a grid that is cut to 10 items with an expand footer.
 * The confirm button is enabled only when devices are selected, the phone number looks valid and
 * the agreement box is checked. Pressing it checks that a secure password is set, may show a tips
 * dialog, and then opens an SMS verification popup. On success that popup runs the transfer,
 * reports the outcome and finishes the activity.
 */
package cn.elnonia.app.mine.granttransfer.transfer

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentDeviceTransferBinding
import cn.elnonia.app.databinding.ItemDeviceGrantFooterExpandBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.mine.ResetPasswordFragment
import cn.elnonia.app.mine.granttransfer.GrantTransferDeviceSelectPopup
import cn.elnonia.app.mine.granttransfer.grant.GrantAdapter
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.galtator.user.UserManager
import com.galtator.utils.appendClickable
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.FragmentContainerActivity
import com.britenia.baseview.GridSpaceItemDecoration
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * 转移设备
 */
class DeviceTransferFragment : BaseCompatFragment<FragmentDeviceTransferBinding>() {

    /**
     * Scoped to this fragment; its vmList holds the selected devices and drives the list, the
     * count label and the confirm button state.
     */
    private val viewModel: TransferViewModel by viewModels()
    /**
     * Assigned in setUp before observe starts collecting, so the collector and the footer click
     * handlers can rely on it.
     */
    private lateinit var transferAdapter: GrantAdapter

    /**
     * Holds 1 or 0 to mirror the clear-data switch and the stored "device_transfer_clear_data"
     * value, and is sent as an Int to transfer.
     */
    private var clearDataFlag = 0

    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentDeviceTransferBinding {
        return FragmentDeviceTransferBinding.inflate(inflater, container, false)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        // The popup gets the equipmentId of each device already in vmList. Its callback emits the
        // chosen list back into vmList, which the collector in observe then draws. The popup is
        // destroyed on dismiss, so each click builds a new one.
        mBinding.clSelectDevice.click {
            XPopup.Builder(requireContext())
                .isDestroyOnDismiss(true)
                .asCustom(
                    GrantTransferDeviceSelectPopup(
                        requireContext(),
                        getString(R.string.select_transfer_device),
                        viewModel.vmList.value.map { it.equipmentId },
                        1,
                        true,
                        true,
                        getString(R.string.granted_disable_transfer)
                    ) { list ->
                        viewModel.vmList.tryEmit(list)
                    }
                ).show()
        }
        transferAdapter = GrantAdapter(R.layout.item_device_grant)
        mBinding.rvDeviceTransfer.adapter = transferAdapter
        // Both spacing values are 8 dp converted to pixels.
        mBinding.rvDeviceTransfer.addItemDecoration(
            GridSpaceItemDecoration(
                2,
                ConvertUtils.dp2px(8f),
                ConvertUtils.dp2px(8f)
            )
        )
        // Checkbox label: the agreement text followed by a clickable protocol title that opens the
        // transfer agreement page in WebViewActivity.
        mBinding.cbAgree.text = SpannedString(
            SpannableStringBuilder().apply {
                append(getString(R.string.agree_grant_protocol))
                appendClickable(
                    getString(R.string.transfer_device_protocol),
                    ColorUtils.getColor(R.color.b1_color)
                ) {
                    WebViewActivity.startWebViewActivity(
                        requireContext(),
                        getString(R.string.transfer_device_protocol),
                        "https://h.example/agreement/index.html?code=DEVICE_TRANSFER"
                    )
                }
            })
        // A ClickableSpan only receives taps when the TextView has a LinkMovementMethod; without
        // it, tapping the title would only toggle the checkbox.
        mBinding.cbAgree.movementMethod = LinkMovementMethod.getInstance()
        // The agreement state is one of the three conditions checked by updateConfirmButton.
        mBinding.cbAgree.setOnCheckedChangeListener { _, _ ->
            updateConfirmButton()
        }
        // Restores the last saved choice. The switch is set before its listener is attached, so
        // restoring the value does not write it back.
        clearDataFlag = if (VMOSMMKV.default().getBoolean("device_transfer_clear_data", false)) 1 else 0
        mBinding.sbTransferClearData.setCheckedNoEvent(clearDataFlag == 1)
        // Each toggle is saved at once and updates clearDataFlag, so the next transfer uses the
        // new value.
        mBinding.sbTransferClearData.setOnCheckedChangeListener { _, isChecked ->
            VMOSMMKV.default().putBoolean("device_transfer_clear_data", isChecked)
            clearDataFlag = if (isChecked) 1 else 0
        }
        // Only afterTextChanged does anything: the confirm button is re-evaluated after every edit
        // to the phone field.
        mBinding.etPhone.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton()
            }
        })
        // Flow: secure-password check, then the optional tips dialog, then SMS verification, which
        // performs the transfer.
        mBinding.btnConfirm.click {
            // With no secure password, the user is asked to set one and the rest of the flow is
            // stopped by the return.
            if (UserManager.getCurrentUserInfo()?.password == null) {
                DialogPacks.showConfirm(
                    requireContext(),
                    content = getString(R.string.need_set_secure_password),
                    confirm = getString(R.string.go_to_now)
                ) { val pop = this
                    // Confirming dismisses the dialog and opens ResetPasswordFragment inside a
                    // container activity.
                    pop.binding.dialogConfirm.click {
                        pop.dismiss()
                        lifecycleScope.launch {
                            FragmentContainerActivity.startContainer(
                                requireContext(),
                                ResetPasswordFragment::class.java
                            )
                        }
                    }
                }
                return@click
            }
            // When this stored flag is true, the tips dialog is skipped and verification opens
            // directly.
            val noShowPopup =
                VMOSMMKV.default().getBoolean("device_transfer_popup_no_remind", false)
            if (!noShowPopup) {
                DialogPacks.showConfirmCheckBox(
                    requireContext(),
                    content = StringUtils.getString(R.string.transfer_tips),
                    hintText = StringUtils.getString(R.string.transfer_confirm),
                ) { check -> val pop = this
                    // The checkbox state is saved, so ticking it skips the tips next time;
                    // verification continues either way.
                    VMOSMMKV.default().putBoolean("device_transfer_popup_no_remind", check)
                    pop.dismiss()
                    showSmsVerifyDialog()
                }
            } else {
                showSmsVerifyDialog()
            }
        }
        observe()
    }

    /**
     * Repeats the password check so this method enforces it on its own, whichever path calls it.
     */
    private fun showSmsVerifyDialog() {
        if (UserManager.getCurrentUserInfo()?.password == null) {
            DialogPacks.showConfirm(
                requireContext(),
                content = getString(R.string.need_set_secure_password),
                confirm = getString(R.string.go_to_now)
            ) { val pop = this
                pop.binding.dialogConfirm.click {
                    pop.dismiss()
                    lifecycleScope.launch {
                        FragmentContainerActivity.startContainer(
                            requireContext(),
                            ResetPasswordFragment::class.java
                        )
                    }
                }
            }
            return
        }
        // The popup's callback supplies the login password and SMS code; the popup is dismissed
        // before the transfer starts.
        XPopup.Builder(requireContext()).asCustom(
            PhoneSmsVerifyPopup(requireContext()) { pop, loginPwd, verifyCode ->
                pop.dismiss()
                lifecycleScope.launch {
                    // The phone number and clearDataFlag are read at this moment, not when the
                    // confirm button was pressed.
                    viewModel.transfer(
                        mBinding.etPhone.inputText.toString(),
                        loginPwd,
                        verifyCode,
                        clearDataFlag
                    ).catch {
                        // On failure, the exception message is shown and a failed event is
                        // reported. A null or blank message, for example "", is replaced in the
                        // report by commons_net_err.
                        ToastUtils.showLong(it.message)
                        Reporter.fire(
                            REvent.ON_CLICK_TRANSFER_DEVICE(
                                phone = mBinding.etPhone.inputText.toString(),
                                suc = false,
                                errMsg = it.message?.takeIf { str -> str.isNotBlank() }
                                    ?: getString(R.string.commons_net_err)
                            )
                        )
                    }.collect {
                        // For each value the flow emits: report success, show a toast, post
                        // "createCvmSuccess" on the global bus and finish the hosting activity. If
                        // catch handled an error, nothing here runs for it.
                        Reporter.fire(
                            REvent.ON_CLICK_TRANSFER_DEVICE(
                                phone = mBinding.etPhone.inputText.toString(),
                                suc = true,
                                errMsg = ""
                            )
                        )
                        ToastUtils.showShort(R.string.transfer_success)
                        GlobalEventBus.getInstance().publisher
                            .post(EventMessage("createCvmSuccess"))
                        activity?.finish()
                    }
                }
            }
        ).show()
    }

    private fun observe() {
        // Collects only while the fragment is at least started. Each emission refreshes the
        // button, the list, the empty state and the count.
        lifecycleScope.launchWhenStarted {
            viewModel.vmList.collect { list ->
                updateConfirmButton()
                // 超过 10 台时只展示前 10 台，并加上展开按钮
                if (list.size > 10) {
                    // Example: 13 devices adds the expand footer and shows only the first 10; the
                    // footer can reveal all 13.
                    addFooterExpandView()
                    transferAdapter.setList(list.take(10))
                } else {
                    // With 10 or fewer devices no footer is needed, so any earlier one is removed
                    // and the full list is shown.
                    transferAdapter.removeAllFooterView()
                    transferAdapter.setList(list)
                }

                // An empty selection hides the grid, shows the empty placeholder and shows the "no
                // device selected" text in the t2 color.
                if (list.isEmpty()) {
                    mBinding.llEmptyDevice.visibility = View.VISIBLE
                    mBinding.rvDeviceTransfer.visibility = View.GONE
                    mBinding.tvCount.text = getString(R.string.no_select_device)
                    mBinding.tvCount.setTextColor(ColorUtils.getColor(R.color.t2_color))
                } else {
                    mBinding.llEmptyDevice.visibility = View.GONE
                    mBinding.rvDeviceTransfer.visibility = View.VISIBLE
                    // The count label is filled with the list size, for example "3", and shown in
                    // the primary color.
                    mBinding.tvCount.text =
                        getString(R.string.grant_select_count, list.size.toString())
                    mBinding.tvCount.setTextColor(ColorUtils.getColor(R.color.primary))
                }
            }
        }
    }

    private fun updateConfirmButton() {
        // All three must hold. Example: 2 devices and a valid number but an unchecked agreement
        // gives a disabled button at 0.45 alpha.
        val canConfirm =
            viewModel.vmList.value.isNotEmpty() && RegexUtils.isMobileSimple(mBinding.etPhone.inputText) && mBinding.cbAgree.isChecked
        mBinding.btnConfirm.isEnabled = canConfirm
        mBinding.btnConfirm.alpha = if (canConfirm) 1f else 0.45f
    }

    /**
     * The footer's own state is the arrow's rotation: 0 means collapsed and 180 means expanded.
     */
    private fun addFooterExpandView() {
        val footerBinding = ItemDeviceGrantFooterExpandBinding.inflate(
            LayoutInflater.from(
                requireContext()
            )
        )
        footerBinding.root.click {
            // Collapsed: switch the label to collapse, turn the arrow to 180 and show all of
            // vmList. Otherwise revert to the first 10 items.
            if (footerBinding.ivExpand.rotation == 0f) {
                footerBinding.tvExpand.text = getString(R.string.collapse)
                footerBinding.ivExpand.animate().rotation(180f).start()
                transferAdapter.setList(viewModel.vmList.value)
            } else {
                footerBinding.tvExpand.text = getString(R.string.expand_all)
                footerBinding.ivExpand.animate().rotation(0f).start()
                transferAdapter.setList(viewModel.vmList.value.take(10))
            }
        }
        // The footer is attached after inflation, so it appears below the device grid.
        transferAdapter.setFooterView(footerBinding.root)
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all state comes from the view model and the
         * stored preferences.
         */
        fun newInstance(): DeviceTransferFragment {
            return DeviceTransferFragment()
        }
    }
}
