package cn.elnonia.app.workshop.common

import android.content.Context
import cn.elnonia.app.workshop.workflow.WorkflowAppInstallPrecheck
import com.galtator.bean.cvm.CloudVM

/** The phones as picker rows: those the workshop can't use show why and can't be chosen. */
fun List<CloudVM>.workshopPickerItems(selectedCodes: List<String>, requireOnline: Boolean): List<WsPickerDialog.Item> =
    mapNotNull { vm ->
        val code = vm.padCode ?: return@mapNotNull null
        val eligibility = vm.workshopDeviceEligibility(requireOnline)
        WsPickerDialog.Item(
            id = code,
            title = vm.padName ?: code,
            subtitle = vm.goodName,
            badge = eligibility.reason,
            badgeWarn = !eligibility.selectable,
            enabled = eligibility.selectable,
            selected = code in selectedCodes,
        )
    }

/**
 * Tells which of [devices] lack an app the workflows need; when some phones have them all, [runLabel] (with their
 * count) goes on with those through [run].
 */
fun WorkflowAppInstallPrecheck.Result.showMissingApps(
    context: Context,
    devices: List<CloudVM>,
    runLabel: (Int) -> String,
    run: (List<String>) -> Unit,
) {
    val compatible = compatiblePadCodes
    val builder = WsConfirmDialog.Builder(context)
        .title("部分云机未安装所需应用")
        .message(describe { code -> devices.firstOrNull { it.padCode == code }?.padName ?: code })
    if (compatible.isEmpty()) {
        builder.singleButton().positive("知道了").show()
    } else {
        builder.negative("取消").positive(runLabel(compatible.size)) { run(compatible) }.show()
    }
}
