// Stand-in for the backend's sign-in, account and start-up calls (SplashActivity, LoginBySmsFragment,
// LoginByPasswordFragment, MainActivity and HomeFragment at start-up).
package standin.backend

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Sign-in (SMS code, password), the user's profile, common and system config, and the calls the main screen
 * makes at start-up (device list, popups, message switches).
 */
object CoreRoutes : Routes {
    private const val API = "/clawcloud/api"

    override fun register(router: Router) = with(router) {
        // ---- sign-in ----
        post("$API/sms/smsSend", auth = false) {
            val phone = str("mobilePhone")
            if (phone.isNullOrBlank() || !phone.matches(Regex("1\\d{10}"))) return@post fail(1001, "请输入正确的手机号")
            state.sendSmsCode(phone, int("smsType"))
            ok(msg = "success")
        }
        post("$API/user/login", auth = false) { login() }
        post("$API/user/checkMobileBindStatus", auth = false) { ok() }
        post("$API/user/logout") {
            state.revokeToken(token)
            ok()
        }
        post("$API/user/logoutUser") {
            if (!state.checkSmsCode(user.mobilePhone, str("verifyCode"))) return@post fail(1003, "验证码错误")
            user.disabled = true
            state.revokeAll(user)
            ok()
        }
        post("$API/user/firstUpdateUserPassword") {
            val md5 = str("newPassword") ?: return@post fail(1004, "请输入密码")
            state.setPassword(user, md5)
            ok()
        }
        post("$API/user/updateUserPassword") {
            if (!state.checkSmsCode(user.mobilePhone, str("verifyCode"))) return@post fail(1003, "验证码错误")
            state.setPassword(user, str("newPassword") ?: return@post fail(1004, "请输入密码"))
            ok()
        }

        // ---- profile ----
        get("$API/user/getUserInfo") { raw(userReply(user, token)) }
        post("$API/user/updateUserInfo") {
            str("nickName")?.let { user.nickName = it }
            str("userImg")?.let { user.userImg = it }
            ok()
        }
        post("$API/EquipmentInformation/saveEquipments", auth = false) { ok() }
        post("$API/my/setting/deviceRemind") { ok(mapOf("message" to null)) }

        // ---- config ----
        get("$API/configure/getCommonConfig", auth = false) { ok(commonConfig()) }
        get("$API/configure/getSystemConfig", auth = false) {
            val key = query("configKey")
            ok(mapOf("configKey" to key, "configValue" to state.values["systemConfig.$key"]))
        }
        post("$API/customer/customerService/getUrl", auth = false) {
            ok(mapOf("url" to "${backend.baseUrl}/h5/customer-service"))
        }
        get("$API/appVersion/checkUpdateInfo", auth = false) { ok(mapOf("isRenew" to false, "forceUpdate" to false)) }
        post("$API/cvmStatusConfig/list", auth = false) { ok(emptyList<Any>()) }

        // ---- main screen at start-up ----
        get("$API/userEquipment/list") { raw(mapOf("code" to 200, "msg" to "success", "data" to groupsOf(state, user))) }
        get("$API/newUserGuide/getNewUserGuideConfig_V2") {
            ok(mapOf("showFloatBall" to false, "showNewUserPop" to false))
        }
        get("$API/vpopDialog/getUserVpopDialog") { ok(emptyList<Any>()) }
        get("$API/vpopDialog/getUserActiveBanner") { ok(emptyList<Any>()) }
        get("$API/couponUser/checkNeedSendCoupon") { ok(emptyList<Any>()) }
        get("$API/vcMessage/getMessageSystem") {
            ok(mapOf("vcMessageAffiche" to 1, "vcMessageRepayment" to 1, "vcMessageTransfer" to 1, "vcMessageCreate" to 1))
        }
        get("$API/vcMessage/getUnReadMessageSize") { ok(emptyMap<String, Any>()) }
        get("$API/feedback/unreadCount") { ok(0) }
    }

    /** loginType 0: SMS code; no loginType: password. Third-party sign-in has no stand-in. */
    private fun Call.login(): okhttp3.mockwebserver.MockResponse {
        val phone = str("mobilePhone")
        val user = when (int("loginType")) {
            0 -> {
                if (!state.checkSmsCode(phone, str("verifyCode"))) return fail(1003, "验证码错误或已过期")
                state.registerOrGet(phone!!)
            }
            null -> {
                val user = state.userByPhone(phone)
                if (user == null || !state.checkPassword(user, str("password"))) return fail(1002, "账号或密码错误")
                user
            }
            else -> return fail(1005, "暂不支持该登录方式")
        }
        val reply = userReply(user, state.newToken(user))
        user.newlyRegistered = false
        return raw(reply)
    }

    /** The UserInfoResponse body: the envelope with the user's profile as data. */
    fun userReply(user: BackendState.User, token: String?): Map<String, Any?> {
        val now = System.currentTimeMillis()
        return mapOf(
            "code" to 200, "msg" to "success", "ts" to now,
            "data" to mapOf(
                "userId" to user.userId,
                "token" to token,
                "mobilePhone" to user.mobilePhone,
                "nickName" to user.nickName,
                "userImg" to user.userImg,
                "registerTime" to user.registerTime,
                "userType" to if (user.newlyRegistered) 1 else 0,
                "showModifyPassword" to 0,
                "bindPhoneFlag" to 1,
                "needSetLoginPassword" to (user.passwordMd5 == null),
                "accountBalance" to user.beans,
                "storageCapacityLimit" to 0,
                "storageUsedAvail" to 0,
                "ts" to now,
            ),
        )
    }

    fun commonConfig(): Map<String, Any?> = mapOf(
        "aliPay" to true,
        "weChatPay" to true,
        "defaultPay" to 1,
        "appointmentStartupSwitch" to false,
        "batchActivationOneCount" to 10,
        "replacementFreecount" to 3,
        "sliceSizeMaxLimit" to 52428800L,
    )

    /** The user's groups with their phones, as CVMGroup / CloudVM JSON. */
    fun groupsOf(state: BackendState, user: BackendState.User): List<Map<String, Any?>> {
        val phones = state.phones(user)
        return state.groups(user).map { group ->
            val pads = phones.filter { it.groupId == group.groupId }.map(::phoneJson)
            mapOf(
                "groupId" to group.groupId, "groupName" to group.groupName,
                "userPads" to pads, "groupPadCount" to pads.size, "editable" to if (group.groupId == 0) 1 else 0,
            )
        }
    }

    fun phoneJson(phone: BackendState.Phone): Map<String, Any?> = mapOf(
        "equipmentId" to phone.equipmentId,
        "padCode" to phone.padCode,
        "padName" to phone.padName,
        "supplierType" to phone.supplierType,
        "status" to phone.status,
        "groupId" to phone.groupId.toString(),
        "configId" to phone.configId,
        "goodId" to phone.goodId,
        "goodName" to phone.goodName,
        "signExpirationTimeTamp" to phone.expireAtMs,
        "signExpirationTime" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(phone.expireAtMs)),
    )
}
