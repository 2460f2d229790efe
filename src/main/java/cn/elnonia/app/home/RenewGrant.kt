/*
 * Takes the equipment id and the sign expiry values from the dialog's shown cloud VM. Only the
 * grantee's phone and expiry text come from the request.
 */
package cn.elnonia.app.home

import cn.elnonia.app.home.authorization.AuthorizationRenewalActivity
import cn.elnonia.app.home.authorization.AuthorizationRenewalExtras
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.PadAuthorizeListRequest

/**
 * 续期授权：查出设备当前授权给的用户后打开授权续期页，并关闭详情弹窗。查询失败时停在弹窗上。
 */
internal suspend fun renewGrant(dialog: MonthlyBottomDialog) {
    val cloudVM = dialog.mCurShowCVM
    val resp = httpCall2 { padAuthorizeListResponse(PadAuthorizeListRequest(cloudVM.equipmentId)) }
    if (!resp.isOk()) return
    // Only the first grantee is used. An empty or null list leaves the phone null, and the expiry
    // text falls back to the VM's authorizedExpirationTime.
    val grantee = resp.data?.firstOrNull()
    AuthorizationRenewalActivity.startSelf(
        dialog.requireContext(),
        AuthorizationRenewalExtras(
            equipmentId = cloudVM.equipmentId,
            deviceName = cloudVM.padName,
            authorizedPhone = grantee?.mobilePhone,
            authorizedExpirationTime = cloudVM.authorizedExpirationTimeTampRaw,
            authorizedExpirationTimeStr = grantee?.expireTime ?: cloudVM.authorizedExpirationTime,
            signExpirationTimeTamp = cloudVM.signExpirationTimeTamp,
            signExpirationTimeStr = cloudVM.signExpirationTime,
        )
    )
    // Dismissed only after startSelf, since requireContext above needs the dialog still attached.
    dialog.dismiss()
}
