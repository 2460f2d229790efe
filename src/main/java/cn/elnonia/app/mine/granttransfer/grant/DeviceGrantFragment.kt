/*
 * Drives a device grant form: the user picks devices, an authorize type and a day/hour duration,
 * types a phone number and ticks the agreement before submitting. Each picker writes its choice
 * straight into a view-model flow with tryEmit. Collectors started in observe redraw the device
 * list, the duration label and the type label from those flows. The confirm button is re-checked
 * on phone edits, checkbox changes and duration emissions. Submitting collects the view model's
 * grant flow, reports the outcome, and on success opens the main screen, posts an event and
 * finishes the host activity.
 */
package cn.elnonia.app.mine.granttransfer.grant

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.buildSpannedString
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentDeviceGrantBinding
import cn.elnonia.app.databinding.ItemDeviceGrantFooterExpandBinding
import cn.elnonia.app.dialog.DayHourChooseDialog
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.mine.granttransfer.GrantTransferActivity
import cn.elnonia.app.mine.granttransfer.GrantTransferDeviceSelectPopup
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.toast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.galtator.utils.appendClickable
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.GridSpaceItemDecoration
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * 设备授权-设备授权申请
 */
class DeviceGrantFragment : BaseCompatFragment<FragmentDeviceGrantBinding>() {

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentDeviceGrantBinding {
        return FragmentDeviceGrantBinding.inflate(inflater, container, false)
    }

    /**
     * Fragment-scoped view model whose flows vmList, duration and authorizeType hold all form
     * state; the views only mirror them.
     */
    private val viewModel by viewModels<GrantViewModel>()

    /**
     * Assigned in setUp before observe() runs, because the vmList collector calls setList on it.
     */
    private lateinit var grantAdapter: GrantAdapter

    companion object {
        fun newInstance(): DeviceGrantFragment {
            return DeviceGrantFragment()
        }

        /** Opens GrantTransferActivity, whose first page is this grant screen. */
        @JvmStatic
        fun startSelf(context: Context) {
            context.startActivity(Intent(context, GrantTransferActivity::class.java))
        }
    }

    override fun setUp(savedInstanceState: Bundle?) {
        // The ids of the devices already selected are passed to the popup as its current
        // selection. The callback emits whatever list the popup returns, replacing the selection
        // as a whole.
        mBinding.clSelectDevice.click {
            XPopup.Builder(requireContext())
                .isDestroyOnDismiss(true)
                .asCustom(
                    GrantTransferDeviceSelectPopup(requireContext(),
                        getString(R.string.select_grant_device), viewModel.vmList.value.map { it.equipmentId }, 1, true, true,
                        getString(R.string.already_granted)
                    ) {
                        viewModel.vmList.tryEmit(it)
                    },
                )
                .show()
        }

        grantAdapter = GrantAdapter(
            layoutResId = R.layout.item_device_grant
        )
        mBinding.rvDeviceGrant.adapter = grantAdapter
        // Both spacing arguments are 8dp converted to pixels, so the gap stays the same across
        // screen densities.
        mBinding.rvDeviceGrant.addItemDecoration(
            GridSpaceItemDecoration(
                2,
                ConvertUtils.dp2px(8f),
                ConvertUtils.dp2px(8f)
            )
        )

        mBinding.clAuthorizeType.click {
            XPopup.Builder(requireContext())
                .isDestroyOnDismiss(true)
                .asCustom(
                    GrantAuthorizeTypePopup(requireContext(),viewModel.authorizeType.value) {
                        viewModel.authorizeType.tryEmit(it)
                    }
                )
                .show()
        }

        mBinding.clGrantDuration.click {

            // A new dialog is built on each tap, so the max-hour cap is recomputed from the
            // current selection every time.
            val dialog = DayHourChooseDialog(requireContext())

            XPopup.Builder(requireContext())

                .setPopupCallback(object : SimpleCallback() {
                    // Setup runs in onCreated, after the popup view exists, and reads the flows'
                    // current values at that moment.
                    override fun onCreated(popupView: BasePopupView?) {
                        super.onCreated(popupView)
                        dialog.setTitle(getString(R.string.grant_duration))
                        // Takes the selected device whose authorization expires first; its
                        // remaining time caps the duration. For example, 50.5 hours left is 181800
                        // s, and integer division gives 50. An empty list gives null, so no cap is
                        // set.
                        val earliestAuthorizedExpirationTimeCloudVM = viewModel.vmList.value
                            .minByOrNull { it.authorizedExpirationTimeTamp }
                        //最长授权时间-设备已授权的最早到期时间
                        val authorizeDuration=earliestAuthorizedExpirationTimeCloudVM?.let {
                            val currentTime=System.currentTimeMillis()
                            val spanSecond=(it.authorizedExpirationTimeTamp-currentTime)/1000
                            spanSecond/60/60//小时
                        }
                        authorizeDuration?.toInt()?.let { dialog.setMaxHour(it) }
                        dialog.setCurrentDate(viewModel.duration.value.first, viewModel.duration.value.second)
                        // Each pick is emitted as a (day, hour) pair. The duration collector then
                        // updates the label and the button.
                        dialog.setOnChooseListener { day, hour ->
                            viewModel.duration.tryEmit(Pair(day, hour))
                            false
                        }
                    }

                })
                .asCustom(dialog)
                .show()
        }

        // The agreement text ends with a tappable protocol link, which opens the agreement page in
        // the in-app web view.
        mBinding.cbAgree.text = buildSpannedString {
            append(getString(R.string.agree_grant_protocol))
            appendClickable(getString(R.string.grant_device_protocol), ColorUtils.getColor(R.color.b1_color)) {
                WebViewActivity.startWebViewActivity(
                    requireContext(),
                    getString(R.string.grant_device_protocol),
                    "https://h.vendor.example/agreement/index.html?code=DEVICE_AUTHORIZATION"
                )
            }
        }
        // Without LinkMovementMethod the clickable span would not receive taps.
        mBinding.cbAgree.movementMethod = LinkMovementMethod.getInstance()

        mBinding.cbAgree.setOnCheckedChangeListener { buttonView, isChecked ->
            updateConfirmButton()
        }

        // Only afterTextChanged does work: every edit re-validates the phone for the confirm
        // button.
        mBinding.etPhone.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton()
            }

        })

        mBinding.btnConfirm.click {
            // Launched in lifecycleScope, so the request is cancelled if the fragment is
            // destroyed.
            lifecycleScope.launch {
                showCommonLoading()
                viewModel.grant(mBinding.etPhone.inputText.toString())
                    .catch {
                        dismissLoading()
                        val msg=if(it.message.isNullOrBlank()){
                            getString(R.string.commons_net_err)
                        }else{
                            it.message
                        }
                        toast(msg)

                        Reporter.fire(
                            REvent.ON_CLICK_GRANT_DEVICE(
                                mBinding.etPhone.inputText.toString(),
                                false,
                                msg
                            )
                        )
                    }
                    .collect {
                        // Every emission of the grant flow is treated as success: it is reported,
                        // a toast is shown and the screen navigates away.
                        dismissLoading()

                        Reporter.fire(
                            REvent.ON_CLICK_GRANT_DEVICE(mBinding.etPhone.inputText.toString(),
                            true,"")
                        )
                        toast(getString(R.string.grant_success))

                        // Opens the main activity with 0, then broadcasts "createCvmSuccess" on
                        // the global bus, then finishes the host activity.
                        MainActivity.startMainActivityActivity(requireContext(), 0)
                        GlobalEventBus.getInstance().publisher.post(
                            EventMessage(
                                "createCvmSuccess"
                            )
                        )
                        activity?.finish()
                    }
            }
        }

        observe()
    }

    /**
     * 更新确认按钮状态
     */
    private fun updateConfirmButton() {

        // All four conditions must hold. For example, one device, a valid phone and a ticked box
        // with duration (0, 0) still leaves the button disabled and drawn at 0.45 alpha.
        var enabled = when {
            viewModel.vmList.value.isNotEmpty()
                    && RegexUtils.isMobileSimple(mBinding.etPhone.inputText)
                    && mBinding.cbAgree.isChecked
                    && (viewModel.duration.value.first + viewModel.duration.value.second) > 0 -> true
            else -> false
        }

        mBinding.btnConfirm.isEnabled = enabled
        mBinding.btnConfirm.alpha = if (enabled) 1f else 0.45f
    }

    private fun observe() {

        // Each collector runs only while the fragment is at least started.
        lifecycleScope.launchWhenStarted {
            viewModel.vmList.collect {
                // Any change of selection clears the chosen duration, so a duration picked under
                // the previous list's cap is not kept.
                viewModel.duration.tryEmit(Pair(0, 0))
                when {
                    // Lists longer than 10 show only the first 10, plus an expand footer. For
                    // example, 11 devices show 10.
                    it.size > 10 -> {
                        addFooterExpandView()
                        grantAdapter.setList(it.take(10))
                    }

                    else -> {
                        // With 10 or fewer devices no footer is needed, and any earlier one is
                        // removed.
                        grantAdapter.removeAllFooterView()
                        grantAdapter.setList(it)
                    }
                }


                // An empty selection hides the grid, shows the empty placeholder and swaps the
                // count text for a hint.
                if (it.isEmpty()) {
                    mBinding.llEmptyDevice.visibility = View.VISIBLE
                    mBinding.rvDeviceGrant.visibility = View.GONE
                    mBinding.tvCount.text = getString(R.string.no_select_device)
                    mBinding.tvCount.setTextColor(ColorUtils.getColor(R.color.t2_color))
                } else {
                    mBinding.llEmptyDevice.visibility = View.GONE
                    mBinding.rvDeviceGrant.visibility = View.VISIBLE
                    mBinding.tvCount.text = getString(R.string.grant_select_count, "${it.size}")
                    mBinding.tvCount.setTextColor(ColorUtils.getColor(R.color.switch_account_row_id))
                }

            }
        }

        lifecycleScope.launchWhenStarted {
            // A duration whose day and hour sum to zero is shown as not set. Every emission also
            // re-checks the confirm button.
            viewModel.duration.collect {
                when {
                    (it.first + it.second) > 0 -> {
                        mBinding.tvDurationCount.text =
                            getString(R.string.day_hour, "${it.first}", "${it.second}")
                        mBinding.tvDurationCount.setTextColor(
                            ColorUtils.getColor(
                                R.color.switch_account_row_id
                            )
                        )

                    }

                    else -> {
                        mBinding.tvDurationCount.text =
                            getString(R.string.un_setting)
                        mBinding.tvDurationCount.setTextColor(
                            ColorUtils.getColor(
                                R.color.t2_color
                            )
                        )
                    }
                }

                updateConfirmButton()
            }
        }

        lifecycleScope.launchWhenStarted {
            viewModel.authorizeType.collect {
                mBinding.tvAuthorizeTypeValue.text = if (it == 2) {
                    getString(R.string.view_only)
                } else {
                    getString(R.string.all_permission)
                }

            }
        }

    }


    /**
     * Inflates a new footer on each call and sets it on the adapter. Its expanded state is read
     * from the arrow's rotation rather than stored separately.
     */
    private fun addFooterExpandView() {
        val footerBinding = ItemDeviceGrantFooterExpandBinding.inflate(
            LayoutInflater.from(requireContext())
        )
        val footerView = footerBinding.root

        footerView.click {
            val to = footerBinding.ivExpand.rotation
            // Rotation 0 means collapsed: the tap shows the full list and turns the arrow to 180.
            // Any other angle collapses the list back to the first 10.
            if (to == 0f) {
                footerBinding.tvExpand.text = getString(R.string.collapse)
                footerBinding.ivExpand.animate().rotation(180f).start()
                // Reads vmList at tap time, so it always shows the current selection rather than
                // the one present when the footer was built.
                grantAdapter.setList(viewModel.vmList.value)
            } else {
                footerBinding.tvExpand.text = getString(R.string.expand_all)
                footerBinding.ivExpand.animate().rotation(0f).start()
                grantAdapter.setList(viewModel.vmList.value.take(10))
            }
        }

        grantAdapter.setFooterView(footerView)
    }

}
