package cn.elnonia.app.home.authorization

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 授权续期页的入参。
 *
 * @param authorizedExpirationTime 当前授权到期时间（毫秒时间戳）
 * @param signExpirationTimeTamp 设备自身到期时间（毫秒时间戳），续期后的授权不可超过它
 */
@Parcelize
data class AuthorizationRenewalExtras(
    val equipmentId: Int,
    val deviceName: String?,
    val authorizedPhone: String?,
    val authorizedExpirationTime: Long,
    val authorizedExpirationTimeStr: String?,
    val signExpirationTimeTamp: Long,
    val signExpirationTimeStr: String?,
) : Parcelable
