/*
 * Requests a memory clean for the currently shown pad and dismisses the dialog only when the
 * response is OK.
 */
package cn.elnonia.app.home

import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.KyyPadReq

internal suspend fun MonthlyBottomDialog.cleanMemoryAndDismiss() {
    val resp = httpCall2 {
        // The !! throws before any request is sent if padCode is null.
        kyyPadCleanMemory(KyyPadReq(listOf(mCurShowCVM.padCode!!)))
    }
    if (resp.isOk()) {
        dismiss()
    }
}
