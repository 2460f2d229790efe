/*
 * Shows a bottom popup that loads the user's cloud devices from the server, lets the user search
 * and pick several of them, and passes the picked devices to onConfirm. onCreate binds the layout,
 * initView wires the controls, and loadDevices fills allDevices before applySearch feeds a
 * filtered view to the adapter. Selection is stored in each CloudVM's isSelected flag. The adapter
 * holds the same objects as allDevices, so a toggle in the list shows up in the selected count and
 * in the confirm result. Every UI update writes through binding, so binding must be set before any
 * of them runs.
 */
package cn.elnonia.app.mine.granttransfer

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemGrantTransferDeviceSelectBinding
import cn.elnonia.app.databinding.PopupGrantTransferDeviceSelectBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.UserPadListResponse
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.FormatterUtils
import com.galtator.utils.ex.isPayMonthly
import com.britenia.baseview.InsetAwareBottomPopupView
import kotlinx.coroutines.launch

/**
 * selectedDeviceIds marks devices as already selected once they load. When disableGrantedDevice is
 * true, devices granted to someone else cannot be picked, and tapping one shows
 * onClickGrantedDeviceToast or a default string.
 */
class GrantTransferDeviceSelectPopup(
    context: Context,
    private val title: String,
    private val selectedDeviceIds: List<Int>,
    private val equipmentType: Int?,
    private val isTimeLimit: Boolean?,
    private val disableGrantedDevice: Boolean,
    private val onClickGrantedDeviceToast: String?,
    private val onConfirm: (List<CloudVM>) -> Unit
) : InsetAwareBottomPopupView(context) {

    private lateinit var binding: PopupGrantTransferDeviceSelectBinding
    /**
     * Holds the merged, de-duplicated device list. Search never removes entries from it.
     */
    private val allDevices = mutableListOf<CloudVM>()
    /**
     * Holds the search text after trimming, so "  ab " is matched as "ab".
     */
    private var currentKeyword: String = ""

    private val adapter by lazy {
        DeviceSelectAdapter(
            isDeviceEnabled = ::isDeviceEnabled,
            onItemClick = { device -> toggleDeviceSelected(device) }
        )
    }

    override fun getImplLayoutId(): Int = R.layout.popup_grant_transfer_device_select

    /**
     * Caps the popup at 70% of screen height, so a 2000px screen gives 1400px.
     */
    override fun getMaxHeight(): Int = (ScreenUtils.getScreenHeight() * 0.7f).toInt()

    override fun onCreate() {
        super.onCreate()
        // Must run before initView, because initView and every state update read binding.
        binding = PopupGrantTransferDeviceSelectBinding.bind(popupImplView)
        initView()
        loadDevices()
    }

    private fun initView() {
        binding.tvTitle.text = title
        binding.rvDevices.adapter = adapter
        binding.ivClose.click { dismiss() }
        binding.btnCancel.click { dismiss() }
        binding.btnConfirm.click {
            // Reads from allDevices rather than the filtered list, so devices hidden by the
            // current search are still returned if they were selected.
            val selectedDevices = allDevices.filter { it.isSelected }
            if (selectedDevices.isEmpty()) return@click
            onConfirm(selectedDevices.toMutableList())
            dismiss()
        }
        binding.ivSearchClear.click {
            // Setting the text fires afterTextChanged, which hides this icon and resets the
            // filter.
            binding.etSearch.setText("")
        }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                currentKeyword = s?.toString().orEmpty().trim()
                binding.ivSearchClear.visibility = if (currentKeyword.isEmpty()) View.GONE else View.VISIBLE
                applySearch()
            }
        })
        // Until loading starts, this shows the empty layout and a disabled confirm button with a
        // count of zero.
        updateSelectionUi()
        updateContentState(isLoading = false, isEmpty = true)
    }

    private fun loadDevices() {
        lifecycleScope.launch {
            updateContentState(isLoading = true, isEmpty = false)
            val response = vmosHttpRequest<UserPadListResponse> {
                setApiServer {
                    ServiceManager.retrofit.userCVMGroupList(
                        "-1",
                        equipmentType = equipmentType,
                        isTimeLimit = isTimeLimit
                    )
                }
                // The empty state here uses the current allDevices, which is still empty on the
                // first load.
                setErrorHandler {
                    ToastUtils.showShort(it.message ?: context.getString(R.string.commons_net_err))
                    updateContentState(isLoading = false, isEmpty = allDevices.isEmpty())
                }
            }

            // The list is cleared only after the request returns, then rebuilt. If response or its
            // data is null, no devices are added and the empty layout appears.
            allDevices.clear()
            // Merge own and current pads of every group, keeping the first device per equipment id
            val deviceMap = linkedMapOf<Int, CloudVM>()
            response?.data?.forEach { group ->
                val pads = mutableListOf<CloudVM?>()
                group.userPads?.let(pads::addAll)
                group.currUserPads?.let(pads::addAll)
                pads.forEach { device ->
                    if (device == null || device.equipmentId == 0 || deviceMap.containsKey(device.equipmentId)) return@forEach
                    // Overwrites any isSelected value the server object already had.
                    device.isSelected = device.equipmentId in selectedDeviceIds
                    deviceMap[device.equipmentId] = device
                }
            }
            // linkedMapOf keeps insertion order, so devices appear grouped as the server listed
            // them.
            allDevices.addAll(deviceMap.values)
            applySearch()
        }
    }

    /**
     * The name check prefers _padName and ignores case. subCode and equipmentId are matched
     * case-sensitively as substrings, so keyword "12" matches equipment id 3125.
     */
    private fun applySearch() {
        val filtered = if (currentKeyword.isBlank()) {
            allDevices
        } else {
            allDevices.filter { device ->
                val keyword = currentKeyword.lowercase()
                val name = (device._padName ?: device.padName).orEmpty().lowercase()
                name.contains(keyword).or(device.subCode.orEmpty().contains(currentKeyword))
                    .or(device.equipmentId.toString().contains(currentKeyword))
            }
        }
        adapter.submitList(filtered)
        updateSelectionUi()
        // Uses the filtered size, so a search with no hits shows the empty layout even when
        // devices exist.
        updateContentState(isLoading = false, isEmpty = filtered.isEmpty())
    }

    private fun toggleDeviceSelected(device: CloudVM) {
        // The granted check comes before the usability check, so a device that is both granted and
        // unusable shows the granted toast.
        if (disableGrantedDevice && device.isGrantedToOther) {
            ToastUtils.showShort(onClickGrantedDeviceToast ?: context.getString(R.string.already_granted))
            return
        }
        if (!device.isCanUse) {
            ToastUtils.showShort(device.statusConfig?.copywriting ?: "设备被封禁，不可选")
            return
        }
        device.isSelected = !device.isSelected
        // Redraws every row so the tapped row's checkbox icon follows the flag on the shared
        // object.
        adapter.notifyDataSetChanged()
        updateSelectionUi()
    }

    /**
     * Applies the same two checks as toggleDeviceSelected. It only decides row opacity; dimmed
     * rows stay clickable so they can show their toast.
     */
    private fun isDeviceEnabled(device: CloudVM): Boolean {
        return if (disableGrantedDevice && device.isGrantedToOther) {
            false
        } else {
            device.isCanUse
        }
    }

    private fun updateSelectionUi() {
        // Counts across allDevices, not the search result, matching what confirm will return.
        val selectedCount = allDevices.count { it.isSelected }
        binding.tvSelectedHint.text = context.getString(
            R.string.grant_transfer_selected_hint,
            selectedCount
        )
        binding.btnConfirm.isEnabled = selectedCount > 0
        binding.btnConfirm.alpha = if (selectedCount > 0) 1f else 0.45f
    }

    /**
     * Gives three states. While loading, only the progress bar shows. Once loaded, a non-empty
     * list shows the list and an empty one shows the empty layout.
     */
    private fun updateContentState(isLoading: Boolean, isEmpty: Boolean) {
        binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.rvDevices.visibility = if (!isLoading && !isEmpty) View.VISIBLE else View.GONE
        binding.layoutEmpty.visibility = if (isLoading || !isEmpty) View.GONE else View.VISIBLE
    }

    private class DeviceSelectAdapter(
        private val isDeviceEnabled: (CloudVM) -> Boolean,
        private val onItemClick: (CloudVM) -> Unit
    ) : RecyclerView.Adapter<DeviceSelectAdapter.DeviceViewHolder>() {
        /**
         * The adapter keeps its own copy, so clearing it in submitList never empties allDevices,
         * even when it was handed allDevices itself.
         */
        private val items = mutableListOf<CloudVM>()

        fun submitList(newItems: List<CloudVM>) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            val binding = ItemGrantTransferDeviceSelectBinding.inflate(
                android.view.LayoutInflater.from(parent.context),
                parent,
                false
            )
            return DeviceViewHolder(binding, isDeviceEnabled, onItemClick)
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        class DeviceViewHolder(
            private val binding: ItemGrantTransferDeviceSelectBinding,
            private val isDeviceEnabled: (CloudVM) -> Boolean,
            private val onItemClick: (CloudVM) -> Unit
        ) : RecyclerView.ViewHolder(binding.root) {
            /**
             * The click listener is set again on every bind because holders are recycled and must
             * act on the device now in the row.
             */
            fun bind(device: CloudVM) {
                binding.tvDeviceName.text = device._padName ?: device.padName.orEmpty()
                binding.tvDeviceId.text = itemView.context.getString(R.string.commons_id_prefix, device.subCode)
                binding.tvDuration.text = buildDurationText(device)
                binding.ivSelector.setImageResource(
                    if (device.isSelected) {
                        R.drawable.ic_group_manage_checkbox_selected_16dp
                    } else {
                        R.drawable.ic_group_manage_checkbox_unselected_16dp
                    }
                )
                binding.root.alpha = if (isDeviceEnabled(device)) 1f else 0.45f
                binding.root.setOnClickListener { onItemClick(device) }
            }

            /**
             * For pay-monthly devices, this shows the time left until
             * authorizedExpirationTimeTamp. Otherwise it shows the time elapsed since bootTime.
             * Both are clamped at zero, so an expiry one hour in the past shows zero remaining
             * rather than a negative value.
             */
            private fun buildDurationText(device: CloudVM): String {
                val context = itemView.context
                val timeMillis = if (device.isPayMonthly) {
                    (device.authorizedExpirationTimeTamp - System.currentTimeMillis()).coerceAtLeast(0L)
                } else {
                    (System.currentTimeMillis() - device.bootTime).coerceAtLeast(0L)
                }
                val durationText = FormatterUtils.formatTimeMillisWithDDhhmm(
                    timeMillis = timeMillis,
                    dayFormat = context.getString(R.string.commons_day_format),
                    hourFormat = context.getString(R.string.commons_hour_format),
                    minuteFormat = context.getString(R.string.commons_minute_format)
                )
                // The same formatted duration goes into a different template depending on billing
                // type.
                return if (device.isPayMonthly) {
                    context.getString(R.string.commons_cvm_remaining_time, durationText)
                } else {
                    context.getString(R.string.commons_cvm_online_time, durationText)
                }
            }
        }
    }
}
