/*
 * A slide-in overlay for switching between cloud VMs, picking one of four quality levels, copying
 * the current device's id and showing a colour-coded round-trip time. show() fills the
 * current-device card, the quality buttons, the RTT label and the device list, then slides the
 * panel in from the left while fading in a scrim. hide() reverses this, and finishHide() resets
 * translation and alpha to their resting values. Choices leave the view only through the three
 * nullable callbacks. The currentDevice field, set by show(), decides whether a tapped device is
 * reported and which id is copied.
 */
package cn.elnonia.app.widget

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemCloudSwitchDeviceBinding
import cn.elnonia.app.databinding.ViewCloudSwitchPanelBinding

import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.isPayMonthly

class CloudSwitchPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = ViewCloudSwitchPanelBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * A tap on the device that is already current is dropped by comparing padCode. Tapping does
     * not update currentDevice; only the next show() does.
     */
    private val deviceAdapter = DeviceAdapter { device ->
        if (device.padCode != currentDevice?.padCode) {
            onDeviceSelected?.invoke(device)
        }
    }
    /**
     * Each button is paired with its level. setQuality and the click listeners both walk this
     * list, so a new level needs only one more pair here.
     */
    private val qualityButtons by lazy {
        listOf(
            binding.tvQualitySuper to QUALITY_SUPER,
            binding.tvQualityHigh to QUALITY_HIGH,
            binding.tvQualityStandard to QUALITY_STANDARD,
            binding.tvQualitySmooth to QUALITY_SMOOTH,
        )
    }
    /**
     * Null until the first show(). Until then the copy button does nothing, and taps are compared
     * against a null padCode.
     */
    private var currentDevice: CloudVM? = null

    var onDeviceSelected: ((CloudVM) -> Unit)? = null
    var onQualitySelected: ((Int) -> Unit)? = null
    var onCopyDeviceId: ((String) -> Unit)? = null

    /**
     * Derived from visibility rather than stored. It turns true as soon as show() sets VISIBLE,
     * before the slide-in runs, and false only once finishHide() runs.
     */
    val isOpen: Boolean
        get() = visibility == VISIBLE

    init {
        binding.rvSwitchDevices.layoutManager = LinearLayoutManager(context)
        binding.rvSwitchDevices.adapter = deviceAdapter
        binding.switchScrim.setOnClickListener { hide() }
        // Setting a listener makes the panel clickable, so taps on its empty areas are consumed
        // here instead of passing to the views below it.
        binding.switchPanel.setOnClickListener { }
        binding.btnSwitchCopy.setOnClickListener {
            // Copies subCode, the id shown on the card, not the padCode used for selection.
            currentDevice?.subCode?.let { onCopyDeviceId?.invoke(it) }
        }
        qualityButtons.forEach { (button, level) ->
            button.setOnClickListener {
                // Tapping the selected level does nothing. Otherwise the highlight moves first, so
                // the callback runs with the buttons already updated.
                if (!button.isSelected) {
                    setQuality(level)
                    onQualitySelected?.invoke(level)
                }
            }
        }
    }

    /**
     * Can be called while the panel is open to refresh its contents. The layout is re-applied from
     * the current configuration on each call.
     */
    fun show(
        devices: List<CloudVM>,
        current: CloudVM,
        qualityLevel: Int,
        rtt: Int?,
    ) {
        updateOrientation(resources.configuration.orientation)
        currentDevice = current
        bindCurrentDevice(current)
        setQuality(qualityLevel)
        updateRtt(rtt)
        // The adapter marks the selection by padCode, the same key the tap filter uses.
        deviceAdapter.submit(devices, current.padCode)
        binding.tvSwitchDeviceCount.text = context.getString(R.string.cvm_switch_all_devices, devices.size)
        if (isOpen) {
            // A running hide is cancelled together with its end action, and the panel slides back
            // from where it is.
            binding.switchPanel.animate().cancel()
            binding.switchScrim.animate().cancel()
            slideIn()
            scrollToCurrentDevice()
            return
        }
        binding.switchPanel.animate().cancel()
        binding.switchScrim.animate().cancel()
        // The start offset is the full display width, which is wider than the panel at any
        // orientation, so the panel is fully off screen before sliding.
        binding.switchPanel.translationX = -resources.displayMetrics.widthPixels.toFloat()
        binding.switchScrim.alpha = 0f
        visibility = VISIBLE
        bringToFront()
        scrollToCurrentDevice()
        // The slide-in is posted so it starts after layout. It is skipped if the view was detached
        // or hidden in between, for example by hide(animated = false) right after show().
        binding.switchPanel.post {
            if (!isAttachedToWindow || visibility != VISIBLE) return@post
            slideIn()
        }
    }

    /**
     * Both animators target absolute values, so a call made mid-hide continues from the current
     * translation and alpha rather than jumping.
     */
    private fun slideIn() {
        binding.switchPanel.animate()
            .translationX(0f)
            .setDuration(SHOW_DURATION_MS)
            .setInterpolator(DecelerateInterpolator())
            .start()
        binding.switchScrim.animate()
            .alpha(1f)
            .setDuration(SHOW_DURATION_MS)
            .start()
    }

    /**
     * Posted so the newly submitted items have been laid out first, and skipped if the panel
     * closed meanwhile. stopScroll() halts any fling that would move the list away. The selected
     * row is then placed at the top. A position of -1, when the current padCode is not in the
     * list, leaves the scroll as it was.
     */
    private fun scrollToCurrentDevice() {
        binding.rvSwitchDevices.post {
            if (!isOpen) return@post
            val position = deviceAdapter.getSelectedPosition()
            if (position >= 0) {
                binding.rvSwitchDevices.stopScroll()
                (binding.rvSwitchDevices.layoutManager as? LinearLayoutManager)
                    ?.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    /**
     * Public so it can also be called on a configuration change while the panel is open.
     */
    fun updateOrientation(orientation: Int) {
        val landscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        binding.switchCurrentCard.visibility = VISIBLE
        binding.switchPanel.orientation = if (landscape) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        reorderPanelCards(landscape)

        (binding.switchPanel.layoutParams as? LayoutParams)?.let { params ->
            params.width = if (landscape) {
                // Landscape width is capped at 540dp or 62% of the screen, whichever is smaller.
                // For example, at 1920px wide and density 3, dp(540) is 1620 and 1920 * 0.62 is
                // 1190, so the width is 1190.
                minOf(dp(540), (resources.displayMetrics.widthPixels * 0.62f).toInt())
            } else {
                dp(330)
            }
            params.topMargin = if (landscape) 0 else dp(116)
            params.bottomMargin = if (landscape) 0 else dp(14)
            binding.switchPanel.layoutParams = params
        }
        binding.switchPanel.setPadding(
            binding.switchPanel.paddingLeft,
            binding.switchPanel.paddingTop,
            binding.switchPanel.paddingRight,
            if (landscape) 0 else dp(10),
        )

        (binding.switchCurrentCard.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
            params.width = if (landscape) 0 else ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.weight = if (landscape) 0.43f else 0f
            params.marginStart = if (landscape) dp(10) else 0
            params.marginEnd = 0
            binding.switchCurrentCard.layoutParams = params
        }
        (binding.switchDeviceCard.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
            params.width = if (landscape) 0 else ViewGroup.LayoutParams.MATCH_PARENT
            params.height = if (landscape) ViewGroup.LayoutParams.MATCH_PARENT else 0
            params.weight = if (landscape) 0.57f else 1f
            params.topMargin = if (landscape) 0 else dp(10)
            binding.switchDeviceCard.layoutParams = params
        }
        binding.switchPanel.requestLayout()
    }

    /**
     * Landscape puts the device list first, on the left; portrait puts the current card on top.
     * The early return avoids removing and re-adding a child when the order is already right.
     */
    private fun reorderPanelCards(landscape: Boolean) {
        val firstCard = if (landscape) binding.switchDeviceCard else binding.switchCurrentCard
        if (binding.switchPanel.getChildAt(0) == firstCard) return
        binding.switchPanel.removeView(firstCard)
        binding.switchPanel.addView(firstCard, 0)
    }

    /**
     * No-op when already closed. Any running show animation is cancelled first. When unanimated or
     * detached, the panel closes at once instead of animating.
     */
    fun hide(animated: Boolean = true) {
        if (!isOpen) return
        binding.switchPanel.animate().cancel()
        binding.switchScrim.animate().cancel()
        if (!animated || !isAttachedToWindow) {
            finishHide()
            return
        }
        binding.switchScrim.animate()
            .alpha(0f)
            .setDuration(HIDE_DURATION_MS)
            .start()
        // Only the panel animation carries the end action. If show() cancels it mid-hide,
        // finishHide() does not run and the panel stays visible.
        binding.switchPanel.animate()
            .translationX(-resources.displayMetrics.widthPixels.toFloat())
            .setDuration(HIDE_DURATION_MS)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction { finishHide() }
            .start()
    }

    /**
     * Null shows "--ms" in the unknown colour. 0..90 is green and 91..150 is yellow; anything
     * else, including negative values and anything above 150, is red. For example, 120 gives
     * "120ms" in yellow. The label and the signal icon share one colour.
     */
    fun updateRtt(rtt: Int?) {
        val colorRes = when {
            rtt == null -> R.color.cloud_switch_rtt_unknown
            rtt in 0..90 -> R.color.green_primary
            rtt in 91..150 -> R.color.yellow_primary
            else -> R.color.red_primary
        }
        val color = ContextCompat.getColor(context, colorRes)
        binding.tvSwitchRtt.text = if (rtt == null) "--ms" else "${rtt}ms"
        binding.tvSwitchRtt.setTextColor(color)
        binding.ivSwitchSignal.imageTintList = ColorStateList.valueOf(color)
    }

    private fun bindCurrentDevice(device: CloudVM) {
        // A null or blank group name falls back to the default group string.
        val groupName = device.groupName?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.cvm_switch_default_group)
        binding.tvSwitchGroup.text = context.getString(R.string.cvm_switch_current_group, groupName)
        binding.tvSwitchCurrentName.text = device.padName.orEmpty()
        binding.tvSwitchCurrentId.text = context.getString(R.string.cvm_switch_device_id, device.subCode)
    }

    /**
     * Exactly one button is selected when level is 0..3; any other value leaves none selected.
     */
    private fun setQuality(level: Int) {
        qualityButtons.forEach { (button, buttonLevel) ->
            button.isSelected = buttonLevel == level
        }
    }

    /**
     * show() also sets translation and alpha before sliding in, so these resting values mainly
     * matter to code that shows the view some other way.
     */
    private fun finishHide() {
        visibility = GONE
        binding.switchPanel.translationX = 0f
        binding.switchScrim.alpha = 1f
    }

    /**
     * The result is truncated, not rounded. For example, 330 at density 2.625 is 866.25, which
     * becomes 866.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private class DeviceAdapter(
        private val onClick: (CloudVM) -> Unit,
    ) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

        private val items = mutableListOf<CloudVM>()
        private var selectedPadCode: String? = null

        // Replaces the whole list and redraws every row without diffing. The devices are copied
        // into the adapter's own list, so later changes to the caller's list are not seen.
        fun submit(devices: List<CloudVM>, selectedPadCode: String?) {
            items.clear()
            items.addAll(devices)
            this.selectedPadCode = selectedPadCode
            notifyDataSetChanged()
        }

        // Returns -1 when no item's padCode equals selectedPadCode.
        fun getSelectedPosition(): Int = items.indexOfFirst { it.padCode == selectedPadCode }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            val binding = ItemCloudSwitchDeviceBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            return DeviceViewHolder(binding)
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            holder.bind(items[position], items[position].padCode == selectedPadCode, onClick)
        }

        override fun getItemCount(): Int = items.size

        class DeviceViewHolder(
            private val binding: ItemCloudSwitchDeviceBinding,
        ) : RecyclerView.ViewHolder(binding.root) {

            fun bind(device: CloudVM, selected: Boolean, onClick: (CloudVM) -> Unit) {
                val context = binding.root.context
                // Running: status 1 with a cloud VM status of 100 or 101
                val running = device.status == 1 && (device.cvmStatus == 100 || device.cvmStatus == 101)
                binding.root.isActivated = selected
                binding.tvDeviceSelected.visibility = if (selected) View.VISIBLE else View.GONE
                binding.tvDeviceName.text = device.padName.orEmpty()
                binding.tvDeviceId.text = context.getString(R.string.cvm_switch_device_id, device.subCode)
                binding.tvDeviceBadge.text = badgeLabel(device)
                binding.tvDeviceBadge.setBackgroundResource(
                    if (binding.tvDeviceBadge.text.toString().contains("SVIP", ignoreCase = true)) {
                        R.drawable.bg_cloud_switch_badge_svip
                    } else {
                        R.drawable.bg_cloud_switch_badge_vip
                    },
                )
                binding.tvDeviceStatus.text = statusText(device, context, running)
                binding.tvDeviceStatus.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (running) R.color.green_primary else R.color.red_primary,
                    ),
                )
                binding.viewDeviceStatusDot.setBackgroundResource(
                    if (running) R.drawable.bg_cloud_switch_status_running else R.drawable.bg_cloud_switch_status_pending,
                )
                // Name and status are joined with a full-width comma for screen readers.
                binding.root.contentDescription = "${binding.tvDeviceName.text}，${binding.tvDeviceStatus.text}"
                // A new listener is set on every bind, so a recycled holder reports the device it
                // currently shows.
                binding.root.setOnClickListener { onClick(device) }
            }

            /**
             * Falls back from goodName to configCode, then to SVIP or VIP by isPayMonthly. SVIP is
             * tested before VIP because "SVIP" also contains "VIP". Any other label is cut to four
             * upper-case characters, so "basic" becomes "BASI".
             */
            private fun badgeLabel(cvm: CloudVM): String {
                val raw = cvm.goodName?.takeIf { it.isNotBlank() }
                    ?: cvm.configCode?.takeIf { it.isNotBlank() }
                    ?: if (cvm.isPayMonthly) "SVIP" else "VIP"
                return when {
                    raw.contains("SVIP", ignoreCase = true) -> "SVIP"
                    raw.contains("VIP", ignoreCase = true) -> "VIP"
                    else -> raw.take(4).uppercase()
                }
            }

            private fun statusText(cvm: CloudVM, context: Context, running: Boolean): String {
                if (running) return context.getString(R.string.cvm_switch_device_running)
                // Status codes 2, 3 and 4 have fixed strings. Any other non-running device,
                // including status 1 with another cvmStatus, uses the server-supplied copywriting
                // when it is not blank, or the pending string otherwise.
                return when (cvm.status) {
                    2 -> context.getString(R.string.cvm_switch_device_shutdown)
                    3 -> context.getString(R.string.cvm_switch_device_booting)
                    4 -> context.getString(R.string.cvm_switch_device_shutting_down)
                    else -> cvm.statusConfig?.copywriting?.takeIf { it.isNotBlank() }
                        ?: context.getString(R.string.cvm_switch_device_pending)
                }
            }
        }
    }

    companion object {
        /**
         * Quality levels 0..3 are the values passed to onQualitySelected and compared in
         * setQuality.
         */
        private const val QUALITY_SUPER = 0
        private const val QUALITY_HIGH = 1
        private const val QUALITY_STANDARD = 2
        private const val QUALITY_SMOOTH = 3
        /**
         * Showing takes 240 ms and hiding 180 ms, so the panel closes faster than it opens.
         */
        private const val SHOW_DURATION_MS = 240L
        private const val HIDE_DURATION_MS = 180L
    }
}
