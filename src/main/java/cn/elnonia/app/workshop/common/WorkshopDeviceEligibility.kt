/*
 * Checks a cloud VM against the workshop selection conditions in a fixed order and returns the
 * reason of the first one that fails, or selectable true with no reason when all of them pass.
 */
package cn.elnonia.app.workshop.common

import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.isPayMonthly

data class WorkshopDeviceEligibility(
    val selectable: Boolean,
    val reason: String? = null,
)

/**
 * 工坊（录制 / 执行）能否选用这台云机：过期、暂停计时、维护或状态异常的云机不可选；
 * [requireOnline] 为 true 时还要求云机已开机且能推流。
 */
fun CloudVM.workshopDeviceEligibility(requireOnline: Boolean = true): WorkshopDeviceEligibility = when {
    padCode.isNullOrBlank() -> WorkshopDeviceEligibility(false, "云机信息缺失")
    /**
     * Only monthly-paid machines are checked for expiry, against System.currentTimeMillis(); a
     * remaining time of zero or less counts as expired.
     */
    isPayMonthly() && signExpirationTimeTamp - System.currentTimeMillis() <= 0L ->
        WorkshopDeviceEligibility(false, "云机已过期，请先续费")
    timingPaused -> WorkshopDeviceEligibility(false, "云机已暂停，请先恢复")
    !isCanUse -> WorkshopDeviceEligibility(false, statusConfig?.copywriting ?: "云机维护中或状态异常")
    requireOnline && !canRenderStream() -> WorkshopDeviceEligibility(false, "云机未开机或正在重启，请稍后再试")
    else -> WorkshopDeviceEligibility(true)
}
