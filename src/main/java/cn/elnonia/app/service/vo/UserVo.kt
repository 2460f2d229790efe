/*
 * Request and response shapes for login, SMS codes, password and phone changes, account
 * cancellation, logged-in devices and PC login by QR code. Request classes use mutable nullable
 * fields, so a flow fills only the ones it needs. OnlineDevice is Serializable, which lets it
 * travel in an Intent or Bundle extra. LoginLogBean groups those devices into online, offline and
 * blacklisted lists.
 */
package cn.elnonia.app.service.vo

import java.io.Serializable

/**
 * 登录请求。loginType：0 短信，2 微信，8 QQ；不传时按账号密码登录。
 */
data class LoginRequestBean(
    var mobilePhone: String? = null,
    var verifyCode: String? = null,
    var password: String? = null,
    var loginType: Int? = null,
    var thirdLoginSource: String? = null,
    var code: String? = null,
    var unionId: String? = null,
    var accessToken: String? = null,
    var oaid: String? = null,
)

/**
 * 发送短信验证码。smsType 为业务场景（3 注销，6 改密码，7 转让，17 绑定手机），不传时为登录。
 */
data class SendSmsRequest(
    var mobilePhone: String? = null,
    var smsType: Int? = null,
)

data class CheckMobileBindStatusRequest(
    var loginType: Int? = null,
    var mobilePhone: String? = null,
)

/**
 * 修改/首次设置登录密码，newPassword 为 MD5 后的值。
 */
data class ResetPwdRequest(
    var newPassword: String? = null,
    var mobilePhone: String? = null,
    var verifyCode: String? = null,
    var deviceId: String? = null,
)

/**
 * 注销账号。
 */
data class RegisterRequest(
    var mobilePhone: String? = null,
    var verifyCode: String? = null,
)

/**
 * 退出登录，不带参数。
 */
class LogoutRequest

data class UpdateUserInfoReq(
    val nickName: String? = null,
    val userImg: String? = null,
)

data class ChangeBindingMobileReq(
    val mobilePhone: String? = null,
    val verifyCode: String? = null,
)

/**
 * 登录过的设备。blacklist："1" 已拉黑，"0" 未拉黑。
 */
data class OnlineDevice(
    var deviceId: String? = null,
    var brand: String? = null,
    var deviceModel: String? = null,
    var lastLoginTime: String? = null,
    var blacklist: String? = null,
) : Serializable

/**
 * All three lists reuse OnlineDevice, and each may be null rather than empty.
 */
data class LoginLogBean(
    val onlineDevices: List<OnlineDevice>? = null,
    val offlineDevices: List<OnlineDevice>? = null,
    val blacklistDevices: List<OnlineDevice>? = null,
)

data class LoginLogItem(
    val deviceModel: String? = null,
    val loginTime: String? = null,
)

data class DeviceRemindResp(
    val message: String? = null,
)

/**
 * PC 端登录二维码的内容。
 */
data class PCScanInfo(
    val loginId: String? = null,
)

/**
 * Takes the same loginId field that PCScanInfo carries.
 */
data class PCLoginReq(
    val loginId: String? = null,
)
