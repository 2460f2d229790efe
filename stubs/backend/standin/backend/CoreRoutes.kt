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
        get("$API/configure/getCommonConfig", auth = false) {
            val user = userOrNull
            ok(commonConfig() + mapOf(
                "appealCenterH5" to "${backend.baseUrl}/h5/appeal",
                "invitationCourtesyUrl" to "${backend.baseUrl}/h5/invite",
                "userType" to if (user?.registerTime?.take(10) == time(System.currentTimeMillis()).take(10)) 1 else 0,
                // Exchanging an invitation code is offered until the user has exchanged one.
                "isExchangesSwitch" to (user == null || synchronized(state.mine) { user.userId !in state.mine.invitedBy }),
            ))
        }
        get("$API/configure/getSystemConfig", auth = false) {
            val key = query("configKey")
            ok(mapOf("configKey" to key, "configValue" to state.values["systemConfig.$key"]))
        }
        // ---- the plain pages the config, the agreements and the appeal name ----
        for ((path, content) in PAGES) get(path, auth = false) { page(content.first, content.second) }
        get("/h5/invite", auth = false) { page("邀请好友", "<p>邀请码：${query("code").orEmpty().filter { it.isLetterOrDigit() }}</p><p>好友注册时填写邀请码，您可获得云豆奖励。</p>") }
        get("/h5/speed-test/data", auth = false) { MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(okio.Buffer().write(ByteArray(1 shl 20))) }
        get("/agreement/index.html", auth = false) {
            AGREEMENTS[query("code")]?.let { page(it, "<p>本页为《$it》全文。</p>") } ?: MockResponse().setResponseCode(404)
        }
        get("/agreement/{file}", auth = false) {
            AGREEMENTS[path("file")?.removeSuffix(".html")]?.let { page(it, "<p>本页为《$it》全文。</p>") } ?: MockResponse().setResponseCode(404)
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
                // A user registered by SMS has no password: sign-in asks for one until it is set.
                val registering = state.userByPhone(phone) == null
                state.registerOrGet(phone!!).also { if (registering) it.askPassword = true }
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
                "showModifyPassword" to if (user.askPassword && user.passwordMd5 == null) 1 else 0,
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

        "enablePenetrateMode" to true,
        "invitationCourtesySwitch" to true,
        "registerInvitationSwitch" to true,
        "renewalReminderMsg" to "云手机已到期，续费后可继续使用",
        "retentionPopup" to mapOf("popupTitle" to "确定离开吗？", "popupText" to "云豆可用于购买和续费云手机"),
        "userBuyPageBackFlag" to 1,
    )

    /**
     * The operator's own data, published when the stand-in starts (again on a second call, replacing it): the system
     * config values (the voucher popup's style among them), the welfare group and Discover's banner and articles.
     * Tests may change or withdraw any of it.
     */
    fun publishOperatorData(backend: StandInBackend) {
        val state = backend.state
        val base = backend.baseUrl
        mapOf(
            "coupon_list_page_url" to "$base/h5/coupons",
            "speed_test_url" to "$base/h5/speed-test",
            "bean_charge_limit_min" to "1",
            "buy_cloud_goods_times" to "10",
            "buy_cloud_goods_hourly_times" to "10",
            "first_purchase_limits" to "1",
            "is_use_wechat_pay" to "1",
            // The list style (styleType 1 would be the red envelope, with these covers).
            "coupon.style.config.v1" to Call.GSON.toJson(mapOf("styleType" to 0, "title" to "新人专享券",
                "redCoverImg" to "$base/img/red-cover.png", "receiveCoverImg" to "$base/img/receive-cover.png")),
        ).forEach { (key, value) -> state.values["systemConfig.$key"] = value }

        state.values["qrcode.welfare"] = listOf(mapOf("title" to "福利交流群", "qrcodeUrl" to "$base/img/qr-welfare.png", "platformLabel" to "微信"))
        val ws = state.workshop
        synchronized(ws) {
            ws.texts.removeAll { text -> OPERATOR_TEXTS.any { it[1] == text["textTitle"] } }
            ws.publishText("advertising", OPERATOR_TEXTS[0][1], "", cover = "$base/img/banner-invite.png", targetUrl = "$base/h5/invite")
            OPERATOR_TEXTS.drop(1).forEach { (type, title, html) -> ws.publishText(type, title, html) }
        }
    }

    /**
     * What the operator set for the app's start, which every user sees when the main screen opens: an app release
     * newer than the app (not forced) and an activity popup. The start publishes it; tests that open the main screen
     * for something else see none, unless they publish it themselves.
     */
    fun publishStartUp(backend: StandInBackend) {
        val state = backend.state
        val base = backend.baseUrl
        val app = Class.forName("cn.elnonia.app.BuildConfig", true, javaClass.classLoader)
        val name = app.getField("VERSION_NAME").get(null) as String
        state.release = BackendState.Release(app.getField("VERSION_CODE").getInt(null) + 1,
            name.substringBeforeLast('.') + "." + (name.substringAfterLast('.').toInt() + 1), false,
            "1. 云手机画面更流畅\n2. 修复若干问题", ByteArray(64 * 1024) { it.toByte() })
        state.activityPopups.removeAll { it["id"] == OPERATOR_POPUP_ID }
        state.activityPopups += mapOf("id" to OPERATOR_POPUP_ID, "name" to "邀请好友得云豆", "popType" to "2",
            "popContent" to "每邀请一位好友注册，可得 ${MineRoutes.INVITE_REWARD} 云豆", "targetUrl" to "$base/h5/invite", "targetUrlTitle" to "邀请好友",
            "frequency" to 3, "modifyTime" to time(System.currentTimeMillis()))
    }

    private const val OPERATOR_POPUP_ID = 1
    /** The operator's banner and articles: type, title, body. */
    private val OPERATOR_TEXTS = listOf(
        listOf("advertising", "邀请好友得云豆", ""),
        listOf("game", "云端挂机攻略", "<p>在云手机上挂机，关掉手机也不掉线。</p>"),
        listOf("activity", "新人福利：免费领取云手机", "<p>新用户注册后可在首页领取一台云手机。</p>"),
        listOf("notice", "服务公告：系统升级完成", "<p>系统已升级，云手机连接更稳定。</p>"),
    )

    /** Plain pages by path: title and body. */
    private val PAGES = mapOf(
        "/h5/appeal" to ("账号申诉" to "<p>账号被封禁时，可在此说明情况并提交申诉，客服会在 3 个工作日内处理。</p>"),
        "/h5/customer-service" to ("在线客服" to "<p>客服在线时间：每天 9:00–21:00。</p>"),
        // Times the download of a 1 MiB block from this server.
        "/h5/speed-test" to ("网速测试" to "<p id=\"r\">测速中…</p><script>var t=Date.now();fetch('/h5/speed-test/data?'+t).then(function(r){return r.arrayBuffer()})" +
            ".then(function(b){var s=(Date.now()-t)/1000;document.getElementById('r').textContent='下载速度：'+(b.byteLength*8/1e6/Math.max(s,0.001)).toFixed(1)+' Mbps'})" +
            ".catch(function(){document.getElementById('r').textContent='测速失败'})</script>"),
    )
    /** Agreement pages by their code (index.html?code=) or file name. */
    private val AGREEMENTS = mapOf(
        "USER_AGREEMENT" to "用户协议", "PRIVACY_POLICY" to "隐私政策", "EXEMPT_STATEMENT" to "免责声明",
        "VIP_PURCHASE_AGREEMENT" to "会员购买协议", "DEVICE_AUTHORIZATION" to "设备授权协议", "DEVICE_TRANSFER" to "设备转让协议",
        "recharge_agreement" to "云豆充值协议", "cloud_space_instructions" to "云空间说明",
    )

    private fun page(title: String, body: String): MockResponse = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
            "<title>$title</title></head><body><h1>$title</h1>$body</body></html>")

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

    /**
     * The user's groups with their phones, as CVMGroup / CloudVM JSON; the phones granted to the user are in the group
     * the user moved them to (the default group until then, or once that group is gone), with the grant's type.
     */
    fun groupsOf(state: BackendState, user: BackendState.User): List<Map<String, Any?>> {
        val phones = HomeRoutes.sorted(state, state.phones(user))
        val groups = state.groups(user)
        val granted = MineRoutes.grantedTo(state, user).groupBy { p ->
            HomeRoutes.extra(state, p).granteeGroupId.takeIf { id -> groups.any { it.groupId == id } } ?: 0
        }
        return groups.map { group ->
            val pads = phones.filter { it.groupId == group.groupId }.map { phoneJson(it) + HomeRoutes.phoneFields(state, it) } +
                granted[group.groupId].orEmpty().map {
                    phoneJson(it) + HomeRoutes.phoneFields(state, it) + ("groupId" to group.groupId.toString()) +
                        ("authorizeType" to HomeRoutes.extra(state, it).authorizeType)
                }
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
