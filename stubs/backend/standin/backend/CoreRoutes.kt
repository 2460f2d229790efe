// Stand-in for the backend's sign-in, account and start-up calls (SplashActivity, LoginBySmsFragment,
// LoginByPasswordFragment, BindPhoneActivity, the account screens, MainActivity and HomeFragment at start-up),
// with the slider captcha it serves and WeChat's authorisation (codes made by BackendState.wechatAuthorize).
package standin.backend

import com.google.gson.JsonParser
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO
import kotlin.random.Random
import okhttp3.mockwebserver.MockResponse

/**
 * Sign-in (slider captcha, SMS code, password, WeChat), the account (password, phone, login devices), the user's
 * profile, common and system config, app updates, and the calls the main screen makes at start-up (device list,
 * popups, message switches).
 */
object CoreRoutes : Routes {
    private const val API = "/clawcloud/api"

    override fun register(router: Router) = with(router) {
        // ---- sign-in ----
        post("$API/sms/smsSend", auth = false) {
            val phone = str("mobilePhone")
            if (!phone.isPhone()) return@post fail(1001, "请输入正确的手机号")
            state.sendSmsCode(phone!!, int("smsType"))
            ok(msg = "success")
        }
        post("$API/captcha/get", auth = false) { ok(mapOf("repCode" to "0000", "repData" to puzzle(state))) }
        post("$API/captcha/check", auth = false) {
            val x = runCatching { JsonParser.parseString(str("pointJson")).asJsonObject.get("x").asDouble.toInt() }.getOrNull()
            val passed = state.checkCaptcha(str("token"), x)
            ok(mapOf("repCode" to if (passed) "0000" else "6111", "repMsg" to if (passed) null else "验证失败", "repData" to mapOf("result" to passed)))
        }
        post("$API/user/login", auth = false) { login() }
        post("$API/user/checkMobileBindStatus", auth = false) {
            val phone = str("mobilePhone")
            if (!phone.isPhone()) return@post fail(1001, "请输入正确的手机号")
            if (int("loginType") == 2 && state.userByPhone(phone)?.wechatUnionId != null) return@post fail(1009, "该手机号已绑定其他微信")
            ok()
        }
        post("$API/user/logout") {
            state.revokeToken(token)
            ok()
        }
        post("$API/user/logoutUser") {
            val user = user
            if (!state.checkSmsCode(user.mobilePhone, str("verifyCode"))) return@post fail(1003, "验证码错误")
            user.disabled = true
            state.revokeAll(user)
            ok()
        }
        post("$API/user/firstUpdateUserPassword") {
            val md5 = str("newPassword") ?: return@post fail(1004, "请输入密码")
            state.setPassword(user, md5)
            user.askPassword = false
            ok()
        }
        post("$API/user/updateUserPassword") {
            if (str("mobilePhone") != user.mobilePhone || !state.checkSmsCode(user.mobilePhone, str("verifyCode"))) return@post fail(1003, "验证码错误")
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
        post("$API/user/changeBindingMobile") {
            val phone = str("mobilePhone")
            val last = user.mobileChangedAt
            if (last != null && System.currentTimeMillis() - last < 30L * DAY_MS) return@post fail(1011, "每30天内仅可更换一次")
            if (!phone.isPhone()) return@post fail(1001, "请输入正确的手机号")
            if (state.userByPhone(phone) != null) return@post fail(1012, "该手机号已注册")
            if (!state.checkSmsCode(phone, str("verifyCode"))) return@post fail(1003, "验证码错误")
            user.mobilePhone = phone!!
            user.mobileChangedAt = System.currentTimeMillis()
            ok()
        }
        post("$API/EquipmentInformation/saveEquipments", auth = false) {
            str("deviceId")?.let { state.reportDevice(token, it, str("brand"), str("deviceModel") ?: str("model")) }
            ok()
        }

        // ---- login devices ----
        get("$API/my/setting/findLoginDevice") {
            val all = state.devices(user)
            fun json(list: List<Pair<BackendState.Device, Boolean>>) = list.map { (d, _) ->
                mapOf("deviceId" to d.deviceId, "brand" to d.brand, "deviceModel" to d.deviceModel,
                    "lastLoginTime" to time(d.lastLoginMs), "blacklist" to if (d.blacklisted) "1" else "0")
            }
            ok(mapOf(
                "onlineDevices" to json(all.filter { it.second && !it.first.blacklisted }),
                "offlineDevices" to json(all.filter { !it.second && !it.first.blacklisted }),
                "blacklistDevices" to json(all.filter { it.first.blacklisted }),
            ))
        }
        post("$API/my/setting/deleteLoginDevice") {
            state.removeDevice(user, str("deviceId"))
            ok()
        }
        post("$API/my/setting/blacklistDevice") {
            if (!state.setBlacklisted(user, str("deviceId"), str("blacklist") == "1")) return@post fail(1013, "设备不存在")
            ok()
        }
        post("$API/my/setting/deviceRemind") { ok(mapOf("message" to null)) }

        // ---- config ----
        get("$API/configure/getCommonConfig", auth = false) { ok(commonConfig() + ("appealCenterH5" to "${backend.baseUrl}/h5/appeal")) }
        get("$API/configure/getSystemConfig", auth = false) {
            val key = query("configKey")
            ok(mapOf("configKey" to key, "configValue" to state.values["systemConfig.$key"]))
        }
        // The app's event analytics (VMOSAnalysis through Reporter): taken and dropped.
        post("/open/event/analysisLog", auth = false) { ok() }
        post("$API/customer/customerService/getUrl", auth = false) {
            ok(mapOf("url" to "${backend.baseUrl}/h5/customer-service"))
        }
        // ---- app update: the published release, when newer than the caller's version ----
        get("$API/appVersion/checkUpdateInfo", auth = false) {
            val r = state.release?.takeIf { it.versionCode > (query("versionCode")?.toIntOrNull() ?: 0) }
                ?: return@get ok(mapOf("isRenew" to false, "forceUpdate" to false))
            ok(mapOf("isRenew" to true, "forceUpdate" to r.forceUpdate, "versionName" to r.versionName, "versionCode" to r.versionCode,
                "versionSize" to r.apk.size, "updateContent" to r.content, "downloadUrl" to "${backend.baseUrl}/download/app-${r.versionCode}.apk"))
        }
        get("/download/{file}", auth = false) {
            val r = state.release?.takeIf { path("file") == "app-${it.versionCode}.apk" }
                ?: return@get MockResponse().setResponseCode(404)
            MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(okio.Buffer().write(r.apk))
        }
        post("$API/appUpgradeLog/saveUpgradeLog") {
            state.upgradeLogs += json.entrySet().associate { it.key to it.value.takeUnless { v -> v.isJsonNull }?.asString } + ("userId" to user.userId)
            ok()
        }
        post("$API/cvmStatusConfig/list", auth = false) { ok(emptyList<Any>()) }

        // ---- main screen at start-up ----
        get("$API/userEquipment/list") { raw(mapOf("code" to 200, "msg" to "success", "data" to groupsOf(state, user))) }
        // The new-user gift (a cloud phone, received through HomeRoutes) is offered until received, to users without phones.
        get("$API/newUserGuide/getNewUserGuideConfig_V2") {
            val offer = state.values["home.gift.${user.userId}"] == null && state.phones(user).isEmpty()
            ok(mapOf("guideId" to 1, "iconUrl" to "${backend.baseUrl}/img/new-user-gift.png", "floatBallUrl" to "${backend.baseUrl}/img/gift-ball.png",
                "showFloatBall" to offer, "showNewUserPop" to offer))
        }
        get("$API/vpopDialog/getUserVpopDialog") { ok(state.activityPopups.toList()) }
        get("$API/vpopDialog/getUserActiveBanner") { ok(emptyList<Any>()) }
        get("/img/{name}", auth = false) {
            MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(png(solid(48, 48, Color(0xF0, 0x41, 0x3B)))))
        }
        get("$API/vcMessage/getMessageSystem") {
            ok(mapOf("vcMessageAffiche" to 1, "vcMessageRepayment" to 1, "vcMessageTransfer" to 1, "vcMessageCreate" to 1))
        }
    }

    /**
     * loginType 0: SMS code; no loginType: password; 2: WeChat, first with WeChat's code (a bound account signs in,
     * else the reply asks for a phone: bindPhoneFlag 0), then with the unionId, the phone and its SMS code.
     */
    private fun Call.login(): MockResponse {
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
            2 -> if (phone == null) {
                val unionId = state.exchangeWechatCode(str("code")) ?: return fail(1008, "微信授权失败，请重试")
                state.userByUnionId(unionId) ?: return ok(mapOf("unionId" to unionId, "bindPhoneFlag" to 0))
            } else {
                if (!state.checkSmsCode(phone, str("verifyCode"))) return fail(1003, "验证码错误或已过期")
                state.bindWechat(str("unionId"), phone) ?: return fail(1009, "该手机号已绑定其他微信")
            }
            else -> return fail(1005, "暂不支持该登录方式")
        }
        if (user.banned) return fail(1057, "账号已被封禁")
        val token = state.newToken(user)
        state.claimReportedDevice(token)
        val reply = userReply(user, token)
        user.newlyRegistered = false
        return raw(reply)
    }

    /** The UserInfoResponse body: the envelope with the user's profile (storage figures and password marker included) as data. */
    private fun Call.userReply(user: BackendState.User, token: String?): Map<String, Any?> {
        val now = System.currentTimeMillis()
        return mapOf(
            "code" to 200, "msg" to "success", "ts" to now,
            "data" to mapOf(
                "userId" to user.userId,
                "token" to token,
                "mobilePhone" to user.mobilePhone,
                "userName" to "u" + user.userId,
                "unionId" to user.wechatUnionId,
                "userMobileChangeLogTime" to user.mobileChangedAt,
                "nickName" to user.nickName,
                "userImg" to user.userImg,
                "registerTime" to user.registerTime,
                "userType" to if (user.newlyRegistered) 1 else 0,
                "showModifyPassword" to if (user.askPassword) 1 else 0,
                "bindPhoneFlag" to 1,
                "needSetLoginPassword" to (user.passwordMd5 == null),
                "accountBalance" to user.beans,
                "beanDiscount" to PayRoutes.pay(state).beanDiscount,
                "password" to user.passwordMd5?.let { "******" },
                "storageCapacityLimit" to synchronized(state.mine) { state.mine.capacityBytes(user.userId) },
                "storageUsedAvail" to state.storageUsed(user),
                "ts" to now,
            ),
        )
    }

    fun commonConfig(): Map<String, Any?> = mapOf(
        "aliPay" to true,
        "weChatPay" to true,
        "defaultPay" to 1,
        "appointmentStartupSwitch" to true,
        "batchActivationOneCount" to 10,
        "replacementFreecount" to 3,
        "sliceSizeMaxLimit" to 52428800L,
    )

    private const val DAY_MS = 24L * 3600 * 1000

    private fun String?.isPhone() = this != null && matches(Regex("1\\d{10}"))

    private fun time(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(ms))

    /**
     * A slider puzzle: a 310x155 picture with a 50px square gap at a random x and the piece (full height, clear
     * but for the square) as base64 PNGs; the gap's x is kept with the puzzle's token.
     */
    private fun puzzle(state: BackendState): Map<String, Any?> {
        val x = Random.nextInt(60, 250)
        val y = Random.nextInt(10, 95)
        val bg = solid(310, 155, Color(0x4A, 0x90, 0xD9))
        val g = bg.createGraphics()
        g.color = Color(0x2E, 0x7D, 0x32); g.fillRect(0, 110, 310, 45)
        g.color = Color(0, 0, 0, 140); g.fillRect(x, y, 50, 50)
        g.dispose()
        val piece = BufferedImage(50, 155, BufferedImage.TYPE_INT_ARGB)
        piece.createGraphics().apply { color = Color(0xFF, 0xC1, 0x07); fillRect(0, y, 50, 50); dispose() }
        val b64 = Base64.getEncoder()
        return mapOf("originalImageBase64" to b64.encodeToString(png(bg)), "jigsawImageBase64" to b64.encodeToString(png(piece)),
            "token" to state.newCaptcha(x))
    }

    private fun solid(w: Int, h: Int, color: Color) = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply {
        createGraphics().apply { this.color = color; fillRect(0, 0, w, h); dispose() }
    }

    private fun png(image: BufferedImage): ByteArray = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

    /** The user's groups with their phones, as CVMGroup / CloudVM JSON. */
    fun groupsOf(state: BackendState, user: BackendState.User): List<Map<String, Any?>> {
        val phones = HomeRoutes.sorted(state, state.phones(user))
        return state.groups(user).map { group ->
            val pads = phones.filter { it.groupId == group.groupId }.map { phoneJson(it) + HomeRoutes.phoneFields(state, it) }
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
