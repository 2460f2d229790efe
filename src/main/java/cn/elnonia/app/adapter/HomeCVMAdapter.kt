/*
 * Binds the home list of cloud devices, collapsible group headers and an optional add entry. The
 * view type comes from each item plus the current ViewSlotType. setData and toggleBatchOperateMode
 * replace the whole list. toggleGroupCollapse removes a group's devices from right after its
 * header, or puts them back there. Each device row is bound by bindVerticalVH, which resets every
 * overlay, picks one state from the status, cvmStatus, task and billing fields, and may load a
 * screenshot with Glide, guarded by an equipment-id tag. Workshop task states live in a map keyed
 * by equipment id, and a payload refreshes only that block of a row. Clicks on row views go back
 * through HomeCVMAdapterInterface with the item and its position.
 */
package cn.elnonia.app.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemHomeAddCvmBinding
import cn.elnonia.app.databinding.ItemHomeCvmBinding
import cn.elnonia.app.databinding.ItemHomeCvmHorizontalBinding
import cn.elnonia.app.databinding.ItemHomeCvmPenetrateBinding
import cn.elnonia.app.databinding.ItemHomeCvmSimpleBinding
import cn.elnonia.app.databinding.ItemHomeGroupHeaderBinding
import cn.elnonia.app.helper.AppTimeUtils
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.home.ImageDeliveryPresentation
import cn.elnonia.app.home.RenewDeviceActivity
import cn.elnonia.app.home.RenewParameters
import cn.elnonia.app.widget.CvmScreenshotView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.core.visibleOrGone
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ExpiredTimerUtils
import com.galtator.utils.GlideUtils
import com.galtator.utils.ViewAnimUtils
import com.galtator.utils.ex.isDeviceProtectionPeriod
import com.galtator.utils.ex.isPayMonthly
import com.galtator.utils.function.SafeClickListener
import com.galtator.utils.setVisible
import com.galtator.widget.OnRVItemClickListener
import com.britenia.ability.utils.ResUtil
import java.util.Date

/**
 * Three days in milliseconds: 1000 * 60 * 60 * 24 * 3 = 259,200,000. The Int product 86,400,000 is
 * multiplied by 3L, so the result is a Long.
 */
val TIP_MIN_SECOND = 1000 * 60 * 60 * 24 * 3L

/**
 * Because it implements LoadMoreModule and DraggableModule, the base adapter sets up load-more and
 * drag support. Item types come from the delegate installed in init.
 */
class HomeCVMAdapter(
    private val mInterface: HomeCVMAdapterInterface,
    val viewLifecycleOwner: LifecycleOwner
) :
    BaseDelegateMultiAdapter<Any, BaseViewHolder>(), LoadMoreModule,
    DraggableModule {

    init {
        // Stable ids let RecyclerView keep the same holder for a device across whole-list
        // replacements; getItemId supplies them.
        setHasStableIds(true)
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<Any>() {
            override fun getItemType(data: List<Any>, position: Int): Int {
                val item = data.getOrNull(position)
                // The add entry is stored in data as the ADD enum constant itself, so an equality
                // check finds it. Device rows take mViewSlotType as it is when RecyclerView asks
                // for the type.
                if (item == ViewSlotType.ADD) return ViewSlotType.ADD.index
                if (item is HomeGroupHeader) return ViewSlotType.GROUP_HEADER.index
                // 其余条目使用当前的布局类型
                return mViewSlotType.index
            }
        })

        // onCreateViewHolder builds the holder for every type registered here itself, so its call
        // to super is reached only for other types.
        getMultiTypeDelegate()
            ?.addItemType(ViewSlotType.GROUP_HEADER.index, R.layout.item_home_group_header)
            ?.addItemType(ViewSlotType.ADD.index, R.layout.item_home_add_cvm)
            ?.addItemType(ViewSlotType.SINGLE.index, R.layout.item_home_cvm)
            ?.addItemType(ViewSlotType.FOUR.index, R.layout.item_home_cvm)
            ?.addItemType(ViewSlotType.NINE.index, R.layout.item_home_cvm)
            ?.addItemType(ViewSlotType.SIXTEEN.index, R.layout.item_home_cvm)
            ?.addItemType(ViewSlotType.PENETRATE.index, R.layout.item_home_cvm_penetrate)
    }

    // 稳定ID：用 equipmentId，保证每个设备唯一且稳定
    override fun getItemId(position: Int): Long {
        // A header with groupId 5 gets Long.MIN_VALUE + 5. The ADD constant falls to hashCode,
        // which stays the same while the process runs. An out-of-range position throws here.
        val item = data[position]
        return when (item) {
            is CloudVM -> item.equipmentId.toLong()
            // 组头用负数区间，避免与设备 ID 冲突
            is HomeGroupHeader -> Long.MIN_VALUE + item.groupId
            else -> item.hashCode().toLong()
        }
    }

    /**
     * 折叠/展开一个组：[headerPosition] 是组头在 data 中的位置。
     * 展开时把该组下的设备插回组头之后；折叠时移除。折叠的组记录在 [collapsedGroupIds]。
     */
    fun toggleGroupCollapse(headerPosition: Int) {
        // A position that does not hold a header is ignored. Collapsing counts the run of CloudVM
        // items after the header. For example, a header at 2 with devices at 3, 4 and 5 and
        // another header at 6 clears 3..5. Either way the header is refreshed so its arrow and
        // count rebind.
        val header = data.getOrNull(headerPosition) as? HomeGroupHeader ?: return
        if (header.expanded) {
            // 折叠：移除组头之后连续的 CloudVM
            var removeCount = 0
            var i = headerPosition + 1
            // The scan stops at the first entry that is not a device, such as the next header or
            // the ADD entry.
            while (i < data.size && data[i] is CloudVM) {
                removeCount++
                i++
            }
            header.expanded = false
            collapsedGroupIds.add(header.groupId)
            if (removeCount > 0) {
                data.subList(headerPosition + 1, headerPosition + 1 + removeCount).clear()
                notifyItemRangeRemoved(headerPosition + 1, removeCount)
            }
            notifyItemChanged(headerPosition)
        } else {
            // 展开：把 pads 插回组头之后
            header.expanded = true
            collapsedGroupIds.remove(header.groupId)
            // Expanding inserts a copy of header.pads, not the items that were removed, so pads
            // decides what the group shows. toList keeps later edits to data from changing the
            // header's own list.
            val items = header.pads.toList()
            data.addAll(headerPosition + 1, items)
            notifyItemRangeInserted(headerPosition + 1, items.size)
            notifyItemChanged(headerPosition)
        }
    }

    /**
     * WORKSHOP_TASK_PAYLOAD tells the payload convert to rebind only the workshop task block of a
     * device row.
     */
    companion object {
        const val TAG = "HomeCVMAdapter"
        private const val WORKSHOP_TASK_PAYLOAD = "workshop_task_status"
    }

    /**
     * Every row click reaches onItemClick with the item, its holder, its position and the view
     * that was tapped.
     */
    interface HomeCVMAdapterInterface : OnRVItemClickListener<Any, RecyclerView.ViewHolder>

    var animationViewClick: (() -> Unit)? = null
    /**
     * When null, realtimeOwnsScreenshot counts every device as supported.
     */
    var supportsRealtimeScreenshot: ((CloudVM) -> Boolean)? = null
    /**
     * Called on every vertical bind after the placeholder is set and before the status branches,
     * so the caller can put a saved frame back into the view.
     */
    var restorePreviewFrame: ((CloudVM, CvmScreenshotView) -> Unit)? = null
    /**
     * In bound rows it hides the boot and menu buttons, the renew tip and the overdue banner.
     * toggleBatchOperateMode also adds or removes the ADD entry to match.
     */
    var batchOperateMode = false
    /**
     * Receives every touch on a penetrate row. Its result is not used, and the touch is passed on.
     */
    var itemTouchListener: ((ItemHomeCvmPenetrateBinding, MotionEvent) -> Boolean)? = null
    var mShowRefresh = true
    /**
     * Layout type for device rows. The type delegate reads it, and bindVerticalVH reads it to hide
     * the Android logo for SIXTEEN.
     */
    var mViewSlotType = ViewSlotType.SINGLE
    /**
     * updateWorkshopTaskStates replaces the whole map. A device with no entry shows no task block.
     */
    private var workshopTaskStates: Map<Int, HomeDeviceTaskState> = emptyMap()

    /** 已折叠的组 id。 */
    val collapsedGroupIds: MutableSet<Int> = mutableSetOf()

    inner class SimpleVH(val mBinding: ItemHomeCvmSimpleBinding) :  BaseViewHolder(mBinding.root),
        SafeClickListener {
        override fun onClick(v: View) {
            super.onClick(v)
        }
        override fun onSafeClick(v: View) {
            // Clicks are dropped while the holder has no adapter position, for example during a
            // removal animation.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            mInterface.onItemClick(data[adapterPosition], this, adapterPosition, v)
        }
    }

    /**
     * Only stores the type and notifies nothing. Rows keep their layout until the list is rebound
     * or replaced.
     */
    fun setViewSlotType(viewSlotType: ViewSlotType){
        mViewSlotType = viewSlotType
    }

    /**
     * Works on a copy of data. In batch mode it removes every ADD entry; otherwise it appends one
     * at the end if none is present (indexOf returns -1, the same value as NO_POSITION). Passing
     * the list through setData replaces it, so every row rebinds with the new mode. setData may
     * drop ADD again.
     */
    fun toggleBatchOperateMode(enable: Boolean){
        this.batchOperateMode = enable
        val newData = data.toMutableList()
        val index = newData.indexOf(ViewSlotType.ADD)
        if (!enable) {
            if (index == RecyclerView.NO_POSITION) {
                newData.add(ViewSlotType.ADD)
            }
        } else {
            newData.removeAll { it == ViewSlotType.ADD }
        }
        setData(newData)
    }

    fun getViewSlotType(): ViewSlotType {
        return mViewSlotType
    }

    /**
     * Matches by equipmentId rather than by identity, so a refreshed copy of a device still finds
     * its row. Returns null when the device is not in data, for example inside a collapsed group.
     */
    fun getVmPosition(cloudVM: CloudVM): Int? {
        for ((index, value) in data.withIndex()) {
            if (value is CloudVM && cloudVM.equipmentId == value.equipmentId){
                return index
            }
        }
        return null
    }

    /**
     * Works on a copy, so the caller's list is not changed. ADD is dropped only when the list has
     * devices and every one is granted to me; any other list is set as it is. setNewInstance
     * replaces data and refreshes the whole list.
     */
    fun setData(data: List<Any>) {
        val list = data.toMutableList()
        if(list.filterIsInstance<CloudVM>().isNotEmpty()){
            if (list.filterIsInstance<CloudVM>().all { it.isGrantedToMe }){
                list.removeAll { it == ViewSlotType.ADD }
            } else {
                setNewInstance(list)
                return
            }
        }
        setNewInstance(list)
    }

    /**
     * ADD and group headers get their own holders. The four grid types share VerticalVH. PENETRATE
     * gets PenetrateVH with the lifecycle owner. Any other type goes to the base adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == ViewSlotType.ADD.index) {
            return AddVH(parent)
        }
        if (viewType == ViewSlotType.GROUP_HEADER.index) {
            return GroupHeaderVH(
                ItemHomeGroupHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
        if (viewType != ViewSlotType.SINGLE.index
            && viewType != ViewSlotType.FOUR.index
            && viewType != ViewSlotType.NINE.index
            && viewType != ViewSlotType.SIXTEEN.index
        ) {
            if (viewType == ViewSlotType.PENETRATE.index){
                return PenetrateVH(ItemHomeCvmPenetrateBinding.inflate(LayoutInflater.from(parent.context), parent, false), viewLifecycleOwner)
            }
            return super.onCreateViewHolder(parent, viewType)
        }
        return VerticalVH(ItemHomeCvmBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun convert(holder: BaseViewHolder, item: Any) {
        // Dispatch checks the holder class and the item class together, so a holder paired with an
        // item of another kind is not bound.
        if (holder is GroupHeaderVH && item is HomeGroupHeader) {
            holder.mBinding.tvGroupHeaderName.text = item.groupName
            // The count shows the size of pads even while the group is collapsed. The arrow sits
            // at -90 degrees when collapsed and at 0 when expanded.
            holder.mBinding.tvGroupHeaderCount.text = item.pads.size.toString()
            holder.mBinding.ivGroupHeaderArrow.rotation = if (item.expanded) 0f else -90f
        }
        if (holder is VerticalVH && item is CloudVM)
            bindVerticalVH(holder, item)
        if (holder is SimpleVH && item is CloudVM){
        }
        if (holder is HorizontalVH && item is CloudVM){
        }
        if (holder is PenetrateVH && item is CloudVM){
            bindPenetrateVH(holder, item)
        }
    }

    /**
     * If the payloads include the workshop payload, only the task block rebinds, even when other
     * payloads are merged with it. Any other payload set falls back to a full bind.
     */
    override fun convert(holder: BaseViewHolder, item: Any, payloads: List<Any>) {
        if (
            holder is VerticalVH &&
            item is CloudVM &&
            payloads.contains(WORKSHOP_TASK_PAYLOAD)
        ) {
            bindWorkshopTaskStatus(holder, item)
            return
        }
        convert(holder, item)
    }

    /**
     * Rebinds a recycled device row from scratch. It stops the spinner; resets selection, grant
     * label, summary, task block and placeholder; hides every status overlay; then shows one
     * state. Paused timing and unusable devices return early with a blocked message. For status 1
     * or 3, cvmStatus chooses a spinner, error, maintenance or screenshot state, and a
     * pending-maintenance flag then replaces the title.
     */
    private fun bindVerticalVH(holder: VerticalVH, data: CloudVM) {
        // VerticalVH.init creates the RotateAnimation once per holder and keeps it in the refresh
        // icon's tag. cancel and reset stop a spinner left over from the row's previous device.
        val animation = holder.mBinding.ivItemHomeCvmRefresh.tag as RotateAnimation
        animation.cancel()
        animation.reset()
        if (data.isSelected) {
            holder.mBinding.clBatchSelected.visible()
        } else {
            holder.mBinding.clBatchSelected.gone()
        }
        holder.mBinding.tvItemHomeCvmBoot.setVisible(!batchOperateMode)
        holder.mBinding.ivItemHomeCvmMenu.setVisible(!batchOperateMode)
        holder.mBinding.tvItemHomeCvmName.text = data.padName
        bindCardSummary(data, holder)
        bindWorkshopTaskStatus(holder, data)
        // The screenshot view's tag holds the equipment id of the device it shows. The placeholder
        // is reset only when the holder moves to another device, so the same device keeps its
        // image across rebinds. The Glide callbacks check this tag before drawing.
        if (holder.mBinding.ivItemHomeCvmScreenshot.tag != data.equipmentId) {
            holder.mBinding.cvmPreviewCard.previewRatio = 0.5625f
            holder.mBinding.ivItemHomeCvmScreenshot.setImageResource(getResBg(data.androidVersion))
        }
        holder.mBinding.ivItemHomeCvmScreenshot.tag = data.equipmentId
        if (holder.mBinding.ivItemHomeCvmScreenshot.drawable == null) {
            holder.mBinding.ivItemHomeCvmScreenshot.setImageResource(getResBg(data.androidVersion))
        }
        restorePreviewFrame?.invoke(data, holder.mBinding.ivItemHomeCvmScreenshot)
        if (data.isGrantedToOther) {
            holder.mBinding.tvGrantState.text = context.getString(R.string.granted)
        } else if (data.isGrantedToMe) {
            holder.mBinding.tvGrantState.text = context.getString(R.string.granted_to_me)
        }
        holder.mBinding.tvGrantState.visibleOrGone(data.isGrantedToOther || data.isGrantedToMe)

        // logo
        val androidVersionAvatar = data.androidVersionAvatar?.takeIf { it.isNotBlank() }
        // A blank avatar counts as none, and the SIXTEEN grid hides the logo for every device.
        val isShowLogo = mViewSlotType != ViewSlotType.SIXTEEN && androidVersionAvatar != null
        holder.mBinding.androidLogo.visibleOrGone(isShowLogo)
        if (isShowLogo) {
            GlideUtils.load(holder.mBinding.androidLogo, androidVersionAvatar)
        }

        // 开机时间
        if (data.startupTime != null && VmosHelper.getCommonConfig()?.appointmentStartupSwitch == true) {
            // A scheduled startup time is shown only when the common config's appointment switch
            // is on; otherwise the plain boot label is used.
            holder.mBinding.bootText.text =
                ResUtil.getString(
                    R.string.start_up_time_des,
                    TimeUtils.date2String(Date(data.startupTime!!), "yyyy-MM-dd HH:mm:ss")
                )
        } else {
            holder.mBinding.bootText.text = ResUtil.getString(R.string.commons_boot)
        }
        // Every overlay is hidden here first, so a recycled holder does not keep a state from its
        // previous device. The branches below only turn on what they need.
        holder.mBinding.tvItemHomeCvmTaskStatus.visibility = View.GONE
        holder.mBinding.flItemHomeCvmRefresh.visibility = View.GONE
        holder.mBinding.flItemHomeCvmError.visibility = View.GONE
        holder.mBinding.deviceMaintainLayout.visibility = View.GONE
        holder.mBinding.tvStatusConfigTip.gone()
        holder.mBinding.clTimeRemainingMonth.gone()
        // Status 2, 4 and 5 show the shutdown layer over the placeholder and hide the top
        // gradient. Any other status hides the shutdown layer and shows the gradient.
        when (data.status) {
            2, 4, 5 -> {
                holder.mBinding.ivItemHomeCvmScreenshot.setBackgroundColor(Color.TRANSPARENT)
                holder.mBinding.ivItemHomeCvmScreenshot.setImageResource(getResBg(data.androidVersion))
                holder.mBinding.llItemHomeCvmShutdown.visibility = View.VISIBLE
                holder.mBinding.vItemHomeCvmTopGradient.visibility = View.GONE
            }
            else -> {
                holder.mBinding.flItemHomeCvmRefresh.visibility = View.GONE
                holder.mBinding.llItemHomeCvmShutdown.visibility = View.GONE
                holder.mBinding.vItemHomeCvmTopGradient.visibility = View.VISIBLE
            }
        }
        // A streamable device with taskStatus 0 or 1 shows one task animation: taskType 4 gets the
        // backup view, and any other type gets the recover view.
        if (data.canRenderStream() && data.taskStatus != null && (data.taskStatus == 0 || data.taskStatus == 1)) {
            when (data.taskType) {
                4 -> {
                    holder.mBinding.lottieBackUpView.visibility = View.VISIBLE
                    holder.mBinding.lottieRecoverView.visibility = View.GONE
                }
                else -> {
                    holder.mBinding.lottieBackUpView.visibility = View.GONE
                    holder.mBinding.lottieRecoverView.visibility = View.VISIBLE
                }
            }
        } else {
            holder.mBinding.lottieBackUpView.visibility = View.GONE
            holder.mBinding.lottieRecoverView.visibility = View.GONE
            if (!data.isGrantedToOther && !data.isGrantedToMe) {
                holder.mBinding.tvGrantState.gone()
            } else {
                holder.mBinding.tvGrantState.visible()
            }
        }
        val config = data.statusConfig
        // Paused timing comes before every other state. The row shows the image-preparation
        // message, hides boot, menu and the task block, and returns before any status handling.
        if (data.timingPaused) {
            showBlockedStatus(
                holder,
                ImageDeliveryPresentation.status(
                    data.imagePreparationState,
                    data.imagePreparationMessage
                )
            )
            holder.mBinding.tvItemHomeCvmBoot.gone()
            holder.mBinding.ivItemHomeCvmMenu.gone()
            holder.mBinding.clWorkshopTaskStatus.gone()
            return
        }
        // An unusable device shows its config copywriting, or the default text when that is null,
        // and skips all status handling below.
        if (!data.isCanUse) {
            showBlockedStatus(holder, config?.copywriting)
        } else {
            if (data.status == 1 || data.status == 3) {
                Log.i(TAG, "status :${data.status} mShowRefresh " + mShowRefresh + ", cvm status=${data.cvmStatus}")
                // canGetIn() == false is true only for a non-null config, which allows the smart
                // cast on the next line. A cvmStatus of 108 shows only the config text; 107 or
                // lower goes to the when below. The return also skips the maintenance check.
                if ((config?.canGetIn() == false) && ( config.cvmStatus ?: 0) > 107) {
                    holder.mBinding.tvStatusConfigTip.visible()
                    holder.mBinding.tvStatusConfigTip.text = config.copywriting
                    return
                } else {
                    // Each listed value sets its own overlay. A cvmStatus not listed here leaves
                    // every overlay hidden and loads no screenshot.
                    when(data.cvmStatus){
                        117 -> {
                            holder.mBinding.deviceMaintainLayout.visibility = View.GONE
                            holder.mBinding.flItemHomeCvmRefresh.visibility = View.VISIBLE
                            holder.mBinding.tvItemHomeCvmRefreshTitle.text =
                                ResUtil.getString(R.string.home_cvm_change_machine_title)

                            holder.mBinding.tvItemHomeCvmRefreshMsg.visibility = View.VISIBLE
                            holder.mBinding.tvItemHomeCvmRefreshMsg.text =
                                ResUtil.getString(R.string.home_cvm_change_machine_msg)

                            holder.mBinding.ivItemHomeCvmRefresh.startAnimation(animation)
                            holder.mBinding.ivItemHomeCvmScreenshot.setImageResource(getResBg(data.androidVersion))
                        }
                        99 -> {
                            holder.mBinding.deviceMaintainLayout.visibility = View.GONE
                            holder.mBinding.flItemHomeCvmRefresh.visibility = View.VISIBLE
                            holder.mBinding.tvItemHomeCvmRefreshTitle.text =
                                ResUtil.getString(R.string.loading)
                            holder.mBinding.tvItemHomeCvmRefreshMsg.visibility = View.GONE
                            holder.mBinding.ivItemHomeCvmRefresh.startAnimation(animation)
                            holder.mBinding.ivItemHomeCvmScreenshot.setImageResource(getResBg(data.androidVersion))
                        }
                        102 -> {
                            holder.mBinding.deviceMaintainLayout.visibility = View.GONE
                            holder.mBinding.flItemHomeCvmRefresh.visibility = View.VISIBLE
                            holder.mBinding.tvItemHomeCvmRefreshTitle.text =
                                ResUtil.getString(R.string.home_cvm_rebooting_title)

                            holder.mBinding.tvItemHomeCvmRefreshMsg.visibility = View.VISIBLE
                            holder.mBinding.tvItemHomeCvmRefreshMsg.text =
                                ResUtil.getString(R.string.home_cvm_rebooting_msg)

                            holder.mBinding.ivItemHomeCvmRefresh.startAnimation(animation)
                            holder.mBinding.ivItemHomeCvmScreenshot.setImageResource(getResBg(data.androidVersion))
                        }
                        103 -> {
                            holder.mBinding.deviceMaintainLayout.visibility = View.GONE
                            holder.mBinding.flItemHomeCvmRefresh.visibility = View.VISIBLE
                            holder.mBinding.tvItemHomeCvmRefreshTitle.text =
                                ResUtil.getString(R.string.home_cvm_resetting_title)

                            holder.mBinding.tvItemHomeCvmRefreshMsg.visibility = View.VISIBLE
                            holder.mBinding.tvItemHomeCvmRefreshMsg.text =
                                ResUtil.getString(R.string.home_cvm_resetting_msg)

                            holder.mBinding.ivItemHomeCvmRefresh.startAnimation(animation)
                            holder.mBinding.ivItemHomeCvmScreenshot.setImageResource(getResBg(data.androidVersion))
                        }
                        // Within this when, 100 and 101 are the only values that reach loadScreen.
                        // For 101, loadScreen shows its own refreshing spinner instead of a fetch.
                        100, 101 -> {
                            holder.mBinding.deviceMaintainLayout.visibility = View.GONE
                            holder.mBinding.flItemHomeCvmRefresh.visibility = View.GONE
                            setTaskStatus(data, holder)
                            loadScreen(data, holder, animation)
                            handleDeviceOverdue(data, holder, holder.layoutPosition)
                        }
                        105 -> {
                            holder.mBinding.deviceMaintainLayout.visibility = View.GONE
                            // A supplierType of exactly "1" adds the new-device button next to
                            // retry. Both paths clear the screenshot bitmap.
                            if (data.supplierType == "1") {
                                holder.mBinding.flItemHomeCvmError.visibility = View.VISIBLE
                                holder.mBinding.tvItemHomeCvmErrorTitle.text =
                                    ResUtil.getString(R.string.home_cvm_reset_fail)

                                holder.mBinding.tvItemHomeCvmErrorNewDevice.text =
                                    ResUtil.getString(R.string.commons_auto_new_device)

                                holder.mBinding.ivItemHomeCvmScreenshot.setImageBitmap(null)
                                holder.mBinding.tvItemHomeCvmErrorRetry.visible()
                            } else {
                                holder.mBinding.flItemHomeCvmError.visibility = View.VISIBLE
                                holder.mBinding.tvItemHomeCvmErrorTitle.text =
                                    ResUtil.getString(R.string.home_cvm_reset_fail)
                                holder.mBinding.tvItemHomeCvmErrorNewDevice.gone()
                                holder.mBinding.ivItemHomeCvmScreenshot.setImageBitmap(null)
                                holder.mBinding.tvItemHomeCvmErrorRetry.visible()
                            }
                        }
                        104 -> {
                            holder.mBinding.deviceMaintainLayout.visibility = View.GONE
                            holder.mBinding.flItemHomeCvmError.visibility = View.VISIBLE
                            holder.mBinding.tvItemHomeCvmErrorTitle.text =
                                ResUtil.getString(R.string.home_cvm_reboot_fail)
                            holder.mBinding.tvItemHomeCvmErrorRetry.visible()
                            holder.mBinding.tvItemHomeCvmErrorNewDevice.visibleOrGone(data.supplierType == "1")
                            holder.mBinding.ivItemHomeCvmScreenshot.setImageBitmap(null)
                        }
                        106 -> {
                            // The screenshot is blacked out first. A monthly device in its
                            // protection period shows the overdue banner instead of the
                            // maintenance layer.
                            clearScreenshotToBlack(holder)
                            if (data.isPayMonthly() && data.isDeviceProtectionPeriod()) {
                                holder.mBinding.deviceMaintainLayout.gone()
                                handleDeviceOverdue(data, holder, holder.layoutPosition)
                            } else {
                                holder.mBinding.deviceMaintainLayout.visibility = View.VISIBLE
                                holder.mBinding.deviceMaintainDuration.text = data.maintainContent
                            }
                        }
                        107 -> {
                            holder.mBinding.deviceMaintainLayout.setVisibility(View.GONE)
                            holder.mBinding.flItemHomeCvmRefresh.setVisibility(View.VISIBLE)
                            holder.mBinding.tvItemHomeCvmRefreshTitle.setText(ResUtil.getString(R.string.update_rom_please_wait))
                            holder.mBinding.tvItemHomeCvmRefreshMsg.setVisibility(View.GONE)
                            holder.mBinding.ivItemHomeCvmRefresh.startAnimation(animation)
                            holder.mBinding.ivItemHomeCvmScreenshot.setImageResource(getResBg(data.androidVersion))
                        }
                    }
                }
                // This runs after the cvmStatus branch, so its title replaces whatever that branch
                // set, and the message line stays as that branch left it. If loadScreen then
                // handles cvmStatus 101, it sets its own refresh title over this one, unless live
                // preview owns the screenshot.
                if (data.waitMaintenance == true) {
                    holder.mBinding.deviceMaintainLayout.setVisibility(View.GONE)
                    holder.mBinding.flItemHomeCvmRefresh.setVisibility(View.VISIBLE)
                    holder.mBinding.tvItemHomeCvmRefreshTitle.setText(ResUtil.getString(R.string.home_cvm_wait_maintenance))
                    loadScreen(data, holder, animation)
                }
            }
        }
    }

    /**
     * Picks one duration text: a paused device shows its remaining time, a monthly device with
     * time left shows its remaining authorisation time, a non-monthly streamable device shows time
     * since boot, and anything else shows an empty string.
     */
    private fun bindCardSummary(data: CloudVM, holder: VerticalVH) {
        val nowTime = ExpiredTimerUtils.currentTimeMillis()
        val remain = data.authorizedExpirationTimeTamp - nowTime
        holder.mBinding.tvDuration.text = when {
            data.timingPaused -> ImageDeliveryPresentation.duration(data.remainingTimeMillis)
            data.isPayMonthly() && remain > 0 -> context.getString(
                R.string.home_cvm_remaining_duration,
                AppTimeUtils.getTimeSpanAuto(nowTime, data.authorizedExpirationTimeTamp)
            )
            !data.isPayMonthly() && data.canRenderStream() -> context.getString(
                R.string.home_cvm_online_duration,
                AppTimeUtils.getTimeSpanAuto(data.bootTime, nowTime)
            )
            else -> ""
        }
        // The renew tip shows only for a monthly device that is not granted to me, not paused,
        // outside batch mode, with 1 ms up to but not including 3 days left. For example, 2 days
        // left shows it; 4 days left or an expired device does not.
        holder.mBinding.tvRenew.visibleOrGone(
            !data.timingPaused &&
                data.isPayMonthly() &&
                remain in 1..<TIP_MIN_SECOND &&
                !batchOperateMode &&
                !data.isGrantedToMe
        )
    }

    /**
     * With no state, the block hides and its ring stops spinning. running and queued each get
     * their own label and colour, and every other status shares the third pair. Only running spins
     * the ring. Progress is clamped to 0..100, so 130 shows as 100%.
     */
    private fun bindWorkshopTaskStatus(holder: VerticalVH, data: CloudVM) {
        val state = workshopTaskStates[data.equipmentId]
        holder.mBinding.clWorkshopTaskStatus.visibleOrGone(state != null)
        if (state == null) {
            holder.mBinding.ringWorkshopTaskProgress.spinning = false
            return
        }
        val (label, color) = when (state.status) {
            "running" -> "执行中" to 0xFF2FD681.toInt()
            "queued" -> "排队中" to 0xFFF3A334.toInt()
            else -> "异常" to 0xFFEF4D48.toInt()
        }
        val progress = state.progress.coerceIn(0, 100)
        holder.mBinding.tvWorkshopTaskState.text = label
        holder.mBinding.tvWorkshopTaskProgress.text = "$progress%"
        holder.mBinding.tvWorkshopTaskTitle.text = state.title
        holder.mBinding.tvWorkshopTaskSubtitle.text = state.subtitle
        holder.mBinding.tvWorkshopTaskState.setTextColor(color)
        holder.mBinding.tvWorkshopTaskProgress.setTextColor(color)
        holder.mBinding.ringWorkshopTaskProgress.apply {
            setStrokeWidthDp(2f)
            arcColor = color
            trackColor = 0xFFE2E7E5.toInt()
            this.progress = progress
            spinning = state.status == "running"
        }
    }

    /**
     * Compares the old and new maps key by key over the union of ids, using data-class equality.
     * For example, old {1:A, 2:B} and new {2:B, 3:C} refresh devices 1 and 3. Devices not in data,
     * such as those in collapsed groups, get no refresh but pick up the stored state when they are
     * bound later.
     */
    fun updateWorkshopTaskStates(states: Map<Int, HomeDeviceTaskState>) {
        val changedIds = (workshopTaskStates.keys + states.keys)
            .filterTo(mutableSetOf()) { workshopTaskStates[it] != states[it] }
        if (changedIds.isEmpty()) return
        workshopTaskStates = states
        data.forEachIndexed { index, item ->
            if (item is CloudVM && changedIds.contains(item.equipmentId)) {
                notifyItemChanged(index, WORKSHOP_TASK_PAYLOAD)
            }
        }
    }

    /**
     * The banner is handled only for monthly devices outside paused timing, batch mode and pending
     * maintenance. The sign-expiry time is compared with now. Under 3 days left wires the renew
     * button, but the banner appears only once the time has passed; a device that is expiring but
     * not yet expired has it hidden.
     */
    private fun handleDeviceOverdue(data: CloudVM, holder: VerticalVH, position: Int) {
        if (
            data.timingPaused ||
            batchOperateMode ||
            data.waitMaintenance == true
        ) {
            holder.mBinding.clTimeRemainingMonth.gone()
            return
        }
        if (data.isPayMonthly()) {
            val nowDate = TimeUtils.getNowDate()
            val date = Date()
            date.time = data.signExpirationTimeTamp
            val diff: Long = date.time - nowDate.time
            if (diff < TIP_MIN_SECOND) {
                // The listener is set again on every bind, so it always captures the device now
                // bound. Devices granted to me have the button hidden just below.
                holder.mBinding.btnRenewMonth.setOnClickListener {
                    RenewDeviceActivity.start(
                        context, RenewParameters(
                            data.goodId, data.configId, data.equipmentId.toString(), data.padName,
                            data.subCode, data.signExpirationTimeTamp, data
                        )
                    )
                }
                if (data.isGrantedToMe)
                    holder.mBinding.btnRenewMonth.gone()
                if (diff <= 0L) {
                    holder.mBinding.flItemHomeCvmRefresh.gone()
                    handleDeviceOverdue(date, nowDate, holder, position, data)
                } else {
                    holder.mBinding.clTimeRemainingMonth.gone()
                }
            } else {
                holder.mBinding.clTimeRemainingMonth.gone()
            }
        } else {
            holder.mBinding.clTimeRemainingMonth.gone()
        }
    }

    /**
     * Shows the banner and fills it by the time left. From 1 ms up to but not including 3 days, it
     * builds a days/hours/minutes text that skips zero units; for example, 90,061,000 ms gives 1
     * day, 1 hour, 1 minute. When expired, the countdown hides and the title shows the config's
     * reminder text if that is not blank; otherwise the title is hidden too.
     */
    private fun handleDeviceOverdue(
        endDate: Date,
        nowDate: Date,
        holder: VerticalVH,
        position: Int,
        data: CloudVM
    ) {
        val diff: Long = endDate.time - nowDate.time
        holder.setVisible(R.id.cl_time_remaining_month, true)
        Log.d(TAG, "nowDate=${nowDate}, date=${endDate}, diff=$diff")
        if (diff in 1..<TIP_MIN_SECOND) {
            // Integer division gives whole units; each smaller unit first subtracts the larger
            // ones already counted.
            var days = diff / (1000 * 60 * 60 * 24)
            var hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
            var minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60)
            var seconds =
                (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000

            var str = ""
            if (days > 0) {
                str += days.toString() + StringUtils.getString(R.string.time_format_day)
            }
            if (hours > 0) {
                str += hours.toString() + StringUtils.getString(R.string.time_format_hour)
            }
            if (minutes > 0) {
                str += minutes.toString() + StringUtils.getString(R.string.time_format_minute)
            }
            holder.mBinding.tvStrongTitleMonth.visible()
            holder.mBinding.tvStrongTitleMonth.text = StringUtils.getString(
                R.string.time_remaining_tip
            )
            holder.mBinding.tvTimeRemainingMonth.text =
                StringUtils.getString(R.string.time_remaining_format, str).apply {
                    Log.d(TAG, "str=$this")
                }
        } else if (diff <= 0L) {
            holder.mBinding.tvTimeRemainingMonth.gone()
            // The return keeps the title visible with the reminder text; the gone call after this
            // block runs only when there is no usable text.
            VmosHelper.getCommonConfig()?.renewalReminderMsg?.let {
                if (it.isNotBlank()) {
                    holder.mBinding.tvStrongTitleMonth.visible()
                    holder.mBinding.tvStrongTitleMonth.text = it
                    return
                }
            }
            holder.mBinding.tvStrongTitleMonth.gone()
        }
    }

    private fun bindPenetrateVH(holder: PenetrateVH, vm: CloudVM) {
        // The listener is replaced on every bind and returns false, so the row's own handlers
        // still get each event after itemTouchListener sees it.
        holder.mBinding.root.setOnTouchListener { _, event ->
            itemTouchListener?.invoke(holder.mBinding,event)
            false
        }
        holder.onBindData(vm)
    }

    /**
     * Only the exact string "8" picks the first image; any other value, null included, picks the
     * second.
     */
    fun getResBg(androidVersion: String?): Int {
        return if (androidVersion == "8") R.mipmap.android_o_bg else R.mipmap.android_q_bg
    }

    /**
     * Only task types 3 and 4 are handled; type 4 uses backup texts and type 3 uses restore texts.
     * taskStatus 0 shows waiting, 1 shows the running animation, 2 shows success and hides both
     * animations, and 3, 4 or 7 show failure. Any other value leaves the badge hidden. The
     * animation click handlers are set whenever the type matches.
     */
    private fun setTaskStatus(data: CloudVM, holder: VerticalVH) {
        if (!(data.taskType == 4 || data.taskType == 3)) return
        when (data.taskStatus) {
            0 -> {
                holder.mBinding.tvItemHomeCvmTaskStatus.visibility = View.VISIBLE
                holder.mBinding.tvItemHomeCvmTaskStatus.setText(if (data.taskType != 4) ResUtil.getString(R.string.home_cvm_item_restore_wait) else ResUtil.getString(R.string.home_cvm_item_backup_wait))
                holder.mBinding.tvItemHomeCvmTaskStatus.setBackgroundResource(R.drawable.shape_rect_solid_yellow_primary_c46)
                holder.mBinding.tvItemHomeCvmTaskStatus.setTextColor(ResUtil.getColor(R.color.yellow_secondary))
            }

            1 -> {
                if (data.taskType == 4) {
                    holder.mBinding.lottieBackUpView.visibility = View.VISIBLE
                    holder.mBinding.lottieRecoverView.visibility = View.GONE
                } else {
                    holder.mBinding.lottieBackUpView.visibility = View.GONE
                    holder.mBinding.lottieRecoverView.visibility = View.VISIBLE
                }
            }

            2 -> {
                holder.mBinding.tvItemHomeCvmTaskStatus.visibility = View.VISIBLE
                holder.mBinding.tvItemHomeCvmTaskStatus.setText(if (data.taskType != 4) ResUtil.getString(R.string.home_cvm_item_restore_success) else ResUtil.getString(R.string.home_cvm_item_backup_success))
                holder.mBinding.tvItemHomeCvmTaskStatus.setBackgroundResource(R.drawable.shape_round_green_primary)
                holder.mBinding.tvItemHomeCvmTaskStatus.setTextColor(ResUtil.getColor(R.color.white))
                holder.mBinding.lottieBackUpView.visibility = View.GONE
                holder.mBinding.lottieRecoverView.visibility = View.GONE
            }

            3, 4, 7 -> {
                holder.mBinding.tvItemHomeCvmTaskStatus.visibility = View.VISIBLE
                holder.mBinding.tvItemHomeCvmTaskStatus.setText(if (data.taskType != 4) ResUtil.getString(R.string.home_cvm_item_restore_failure) else ResUtil.getString(R.string.home_cvm_item_backup_failure))
                holder.mBinding.tvItemHomeCvmTaskStatus.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
                holder.mBinding.tvItemHomeCvmTaskStatus.setTextColor(ResUtil.getColor(R.color.white))
            }
        }
        holder.mBinding.lottieBackUpView.setOnClickListener { animationViewClick?.invoke() }
        holder.mBinding.lottieRecoverView.setOnClickListener { animationViewClick?.invoke() }
    }

    /**
     * Blacks out the screenshot and hides every other overlay, so the tip is the only state on the
     * row. A null copywriting falls back to the built-in text.
     */
    private fun showBlockedStatus(holder: VerticalVH, copywriting: String?) {
        clearScreenshotToBlack(holder)
        holder.mBinding.llItemHomeCvmShutdown.visibility = View.GONE
        holder.mBinding.flItemHomeCvmRefresh.visibility = View.GONE
        holder.mBinding.flItemHomeCvmError.visibility = View.GONE
        holder.mBinding.deviceMaintainLayout.visibility = View.GONE
        holder.mBinding.clTimeRemainingMonth.gone()
        holder.mBinding.vItemHomeCvmTopGradient.visibility = View.VISIBLE
        holder.mBinding.tvStatusConfigTip.visible()
        holder.mBinding.tvStatusConfigTip.text = copywriting ?: "设备被封禁，不可使用"
    }

    /**
     * Clears any Glide request tied to the view itself and sets the tag to null. A pending
     * loadScreen callback then fails its equipment-id check and does not draw over the black. The
     * next bind also sees a tag mismatch and resets the placeholder.
     */
    private fun clearScreenshotToBlack(holder: VerticalVH) {
        val image = holder.mBinding.ivItemHomeCvmScreenshot
        Glide.with(image.context).clear(image)
        image.tag = null
        image.setImageDrawable(null)
        image.setBackgroundColor(Color.BLACK)
    }

    /**
     * Decides whether live preview draws into this view instead of the list screenshot. A stored
     * "enabled" value wins; without one, preview counts as on unless "quality" is "OFF". It also
     * needs the caller's support check (true when unset), isGalnoLix, status 1 and a usable
     * device. Preferences are read on every call, so a settings change applies to the next bind or
     * callback.
     */
    private fun realtimeOwnsScreenshot(data: CloudVM, holder: VerticalVH): Boolean {
        val prefs = holder.itemView.context.getSharedPreferences("list_live_preview", Context.MODE_PRIVATE)
        val enabledFallback = prefs.getString("quality", null) != "OFF"
        return prefs.getBoolean("enabled", enabledFallback) &&
            (supportsRealtimeScreenshot?.invoke(data) ?: true) && data.isGalnoLix && data.status == 1 && data.isCanUse
    }

    /**
     * Leaves the view alone while live preview owns it. cvmStatus 101 shows a refreshing spinner
     * over the placeholder and fetches nothing. Otherwise the screenshot link is loaded as a
     * bitmap with memory and disk caching off, so every bind fetches a fresh image.
     */
    private fun loadScreen(data: CloudVM, holder: VerticalVH, animation: RotateAnimation) {
        if (realtimeOwnsScreenshot(data, holder)) {
            return
        }
        if (data.cvmStatus == 101){
            holder.mBinding.flItemHomeCvmRefresh.setVisibility(View.VISIBLE)
            holder.mBinding.tvItemHomeCvmRefreshTitle.setText(ResUtil.getString(R.string.home_cvm_refresh_screenshot))
            holder.mBinding.tvItemHomeCvmRefreshMsg.setVisibility(View.GONE)
            holder.mBinding.ivItemHomeCvmRefresh.startAnimation(animation)
            holder.mBinding.ivItemHomeCvmScreenshot.setBackgroundColor(Color.TRANSPARENT)
            holder.mBinding.ivItemHomeCvmScreenshot.setImageResource(getResBg(data.androidVersion))
            return
        }
        holder.mBinding.ivItemHomeCvmScreenshot.setBackgroundColor(Color.TRANSPARENT)
        Glide.with(holder.mBinding.ivItemHomeCvmScreenshot.context)
            .asBitmap()
            .load(data.screenshotLink)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(getResBg(data.androidVersion))
            .error(getResBg(data.androidVersion))
            .into(object: CustomTarget<Bitmap>(){
                // The holder may have been rebound while loading, so the bitmap is applied only if
                // the tag still holds this device and the device is still usable. Live preview is
                // checked again in case it has since taken over.
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    if(realtimeOwnsScreenshot(data, holder)) return
                    if (holder.mBinding.ivItemHomeCvmScreenshot.tag == data.equipmentId && data.isCanUse){
                        holder.mBinding.ivItemHomeCvmScreenshot.setImageBitmap(resource)
                        Log.i(TAG, "screenshot_display source=list equipment=${data.equipmentId} width=${resource.width} height=${resource.height} allocationBytes=${resource.allocationByteCount}")
                    }
                }
                // Glide's CustomTarget contract forbids using the bitmap after clear, so the view
                // goes back to the placeholder when it still shows this device.
                override fun onLoadCleared(placeholder: Drawable?) {
                    if (realtimeOwnsScreenshot(data, holder)) return
                    if (holder.mBinding.ivItemHomeCvmScreenshot.tag == data.equipmentId) {
                        holder.mBinding.ivItemHomeCvmScreenshot.setImageResource(getResBg(data.androidVersion))
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    if (realtimeOwnsScreenshot(data, holder)) return
                    if (holder.mBinding.ivItemHomeCvmScreenshot.tag == data.equipmentId && data.isCanUse) {
                        holder.mBinding.ivItemHomeCvmScreenshot.setImageResource(getResBg(data.androidVersion))
                    }
                }
            })
    }

    /**
     * Counts only data entries, so adapter positions equal data indexes, which the holders rely on
     * when reading data[adapterPosition].
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Every clickable child is registered in init with this holder as its listener. One
     * onSafeClick handles all of them, and the view that was tapped tells the receiver which
     * action was chosen.
     */
    inner class VerticalVH(val mBinding: ItemHomeCvmBinding) : BaseViewHolder(mBinding.root),
        SafeClickListener {

        override fun onClick(v: View) {
            super.onClick(v)
        }

        override fun onSafeClick(v: View) {
            // Also drops a tap that DebouncingUtils rejects as coming too soon after the last one
            // on the same view.
            if (adapterPosition == RecyclerView.NO_POSITION || !DebouncingUtils.isValid(v)) {
                return
            }
            mInterface.onItemClick(data[adapterPosition], this, adapterPosition, v)
        }

        init {
            // The spinner animation is built once per holder and kept in the icon's tag, where
            // bindVerticalVH reads it on every bind.
            mBinding.ivItemHomeCvmRefresh.setTag(ViewAnimUtils.createInfinityRotateAnimation(null))
            mBinding.ivItemHomeCvmMenu.setOnClickListener(this)
            mBinding.ivItemHomeCvmScreenshot.setOnClickListener(this)
            mBinding.tvItemHomeCvmErrorRetry.setOnClickListener(this)
            mBinding.tvItemHomeCvmErrorNewDevice.setOnClickListener(this)
            mBinding.tvItemHomeCvmBoot.setOnClickListener(this)
            mBinding.tvItemHomeCvmTaskStatus.setOnClickListener(this)
            mBinding.clWorkshopTaskStatus.setOnClickListener(this)
            mBinding.tvRenew.setOnClickListener(this)
        }
    }


    /**
     * Registers its child views for clicks and builds its spinner the same way VerticalVH does,
     * and sends taps to onItemClick with the item at the current position.
     */
    inner class HorizontalVH(val mBinding: ItemHomeCvmHorizontalBinding) : BaseViewHolder(mBinding.root),
        SafeClickListener {
        override fun onClick(v: View) {
            super.onClick(v)
        }

        override fun onSafeClick(v: View) {
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            mInterface.onItemClick(data[adapterPosition], this, adapterPosition, v)
        }

        init {
            mBinding.ivItemHomeCvmRefresh.setTag(ViewAnimUtils.createInfinityRotateAnimation(null))
            mBinding.ivItemHomeCvmMenu.setOnClickListener(this)
            mBinding.ivItemHomeCvmScreenshot.setOnClickListener(this)
            mBinding.tvItemHomeCvmErrorRetry.setOnClickListener(this)
            mBinding.tvItemHomeCvmErrorNewDevice.setOnClickListener(this)
            mBinding.tvItemHomeCvmBoot.setOnClickListener(this)
            mBinding.tvItemHomeCvmTaskStatus.setOnClickListener(this)
        }
    }

    /**
     * A tap toggles the group at the holder's current adapter position and is ignored while the
     * holder has none.
     */
    inner class GroupHeaderVH(val mBinding: ItemHomeGroupHeaderBinding) :
        BaseViewHolder(mBinding.root) {
        init {
            mBinding.root.setOnClickListener {
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    toggleGroupCollapse(pos)
                }
            }
        }
    }

    /**
     * Inflates item_home_add_cvm and binds to it. A tap anywhere on the row reaches onItemClick
     * with the ADD entry and its position.
     */
    inner class AddVH(parent: ViewGroup) :
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_add_cvm, parent, false)),
        SafeClickListener {

        val mBinding: ItemHomeAddCvmBinding = ItemHomeAddCvmBinding.bind(itemView)

        override fun onClick(v: View) {
            super.onClick(v)
        }

        override fun onSafeClick(v: View) {
            adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
                mInterface.onItemClick(data[it], this, it, v)
            }
        }

        init {
            mBinding.root.setOnClickListener(this)
        }

    }

    /**
     * index is the RecyclerView view type. No constant uses 5, and getType maps 5, or any other
     * unknown index, to SINGLE.
     */
    enum class ViewSlotType(val index: Int) {
        ADD(0),
        SINGLE(1),
        FOUR(2),
        NINE(3),
        SIXTEEN(4),
        PENETRATE(6),
        GROUP_HEADER(7);

        companion object {
            fun getType(index: Int): ViewSlotType {
                return entries.find { it.index == index } ?: SINGLE
            }
        }
    }
}
