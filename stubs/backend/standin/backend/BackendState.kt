// In-memory state of the stand-in backend (stands in for the cloud-phone backend's accounts, devices, orders,
// coupons, beans and files). What a call changes shows when it is read back; nothing is persisted.
package standin.backend

import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

/**
 * Users and sign-in (SMS codes made here, passwords, tokens), each user's phones and groups, orders, coupons,
 * beans and files. Every method locks the state, so handlers (on the server's threads) and tests can share it.
 */
class BackendState(private val log: (String) -> Unit) {
    private val ids = AtomicInteger(10_000)
    fun nextId(): Int = ids.incrementAndGet()

    data class User(
        val userId: String,
        var mobilePhone: String,
        var nickName: String? = null,
        var userImg: String? = null,
        /** MD5 hex of the password, null until one is set. */
        var passwordMd5: String? = null,
        /** Bean (云豆) balance. */
        var beans: Long = 0,
        val registerTime: String = java.time.LocalDateTime.now().toString().replace('T', ' ').take(19),
        var newlyRegistered: Boolean = true,
        var disabled: Boolean = false,
        /** Banned by the operator: sign-in answers 1057 (the app offers its appeal page). */
        var banned: Boolean = false,
        /** The server asks this user to set a login password after signing in (showModifyPassword). */
        var askPassword: Boolean = false,
        /** When the phone number last changed (ms), for the 30-day limit. */
        var mobileChangedAt: Long? = null,
        /** The WeChat account bound to this user. */
        var wechatUnionId: String? = null,
    )

    /** A phone the user signed in from (LoginHistory): blacklisted devices are signed out and kept out. */
    data class Device(val deviceId: String, var brand: String?, var deviceModel: String?, var lastLoginMs: Long, var blacklisted: Boolean = false)

    /** A new app version the operator published; [apk] is served for download. */
    class Release(val versionCode: Int, val versionName: String, val forceUpdate: Boolean, val content: String, val apk: ByteArray)

    private class Session(val userId: String, val createdMs: Long, var deviceId: String? = null)

    data class Group(val groupId: Int, var groupName: String, val ownerId: String, var sort: Int = 0)

    /** One cloud phone; status 1 on, 2 off. supplierType "7" is the GalnoLix (PLEX) engine. */
    data class Phone(
        val equipmentId: Int,
        var ownerId: String,
        var groupId: Int,
        var padName: String,
        var padCode: String = "PAD" + equipmentId,
        var supplierType: String = "7",
        var status: Int = 1,
        var configId: Int = 1,
        var goodId: Int = 1,
        var goodName: String? = null,
        var expireAtMs: Long = System.currentTimeMillis() + 30L * 24 * 3600 * 1000,
    )

    /** An order; it stays unpaid unless a test's own call marks it paid with [payOrder]. */
    data class Order(
        val orderId: String,
        val userId: String,
        val kind: String,
        val amountFen: Long,
        val detail: Map<String, Any?> = emptyMap(),
        var status: OrderStatus = OrderStatus.UNPAID,
    )

    enum class OrderStatus { UNPAID, PAID, CANCELLED }

    data class Coupon(val id: Int, val userId: String, val fields: MutableMap<String, Any?>)

    data class CloudFile(val fileId: Long, val userId: String, val fields: MutableMap<String, Any?>)

    private val users = LinkedHashMap<String, User>()
    private val tokens = HashMap<String, Session>()
    private val devices = HashMap<String, LinkedHashMap<String, Device>>()
    /** A device reported before its session existed (the app reports it beside the login call). */
    private var unboundDevice: Pair<Device, Long>? = null
    private val wechatCodes = HashMap<String, String>()
    private val unboundUnionIds = mutableSetOf<String>()
    private val captchas = LinkedHashMap<String, Int>()
    private val smsCodes = HashMap<String, String>()
    private val groups = mutableListOf<Group>()
    private val phones = mutableListOf<Phone>()
    private val orders = LinkedHashMap<String, Order>()
    private val coupons = mutableListOf<Coupon>()
    private val files = mutableListOf<CloudFile>()

    /** The latest app version, when one is published. */
    @Volatile
    var release: Release? = null

    /** Upgrade reports the app sent (saveUpgradeLog bodies) and the operator's start-up activity popups. */
    val upgradeLogs: MutableList<Map<String, Any?>> = java.util.Collections.synchronizedList(mutableListOf())
    val activityPopups: MutableList<Map<String, Any?>> = java.util.Collections.synchronizedList(mutableListOf())

    /** Free-form values other areas keep (system config values, switches, ...). */
    val values: MutableMap<String, Any?> = java.util.concurrent.ConcurrentHashMap()

    // ---- sign-in ----

    /** Makes a 6-digit code for [phone], logs it (as an SMS gateway would deliver it) and returns it. */
    @Synchronized
    fun sendSmsCode(phone: String, smsType: Int?): String {
        val code = "%06d".format(Random.nextInt(1_000_000))
        smsCodes[phone] = code
        log("SMS code for $phone (type ${smsType ?: 0}): $code")
        return code
    }

    /** The last code made for [phone] and not used yet (what the user reads from the SMS). */
    @Synchronized
    fun smsCode(phone: String): String? = smsCodes[phone]

    /** True when [code] is the code made for [phone]; a matching code is used up. */
    @Synchronized
    fun checkSmsCode(phone: String?, code: String?): Boolean {
        if (phone.isNullOrBlank() || code.isNullOrBlank() || smsCodes[phone] != code) return false
        smsCodes.remove(phone)
        return true
    }

    @Synchronized
    fun userByPhone(phone: String?): User? = users.values.firstOrNull { it.mobilePhone == phone && !it.disabled }

    @Synchronized
    fun user(userId: String?): User? = users[userId]

    /** The user with [phone], registered (with a default group) when new. */
    @Synchronized
    fun registerOrGet(phone: String): User = userByPhone(phone) ?: User(nextId().toString(), phone).also {
        users[it.userId] = it
        groups += Group(0, "默认分组", it.userId)
        log("registered user ${it.userId} for $phone")
    }

    @Synchronized
    fun setPassword(user: User, md5: String) {
        user.passwordMd5 = md5.lowercase()
    }

    @Synchronized
    fun checkPassword(user: User, plain: String?): Boolean =
        plain != null && user.passwordMd5 != null && (md5(plain) == user.passwordMd5 || plain.lowercase() == user.passwordMd5)

    @Synchronized
    fun newToken(user: User): String =
        UUID.randomUUID().toString().replace("-", "").also { tokens[it] = Session(user.userId, System.currentTimeMillis()) }

    @Synchronized
    fun userForToken(token: String?): User? = tokens[token]?.let { users[it.userId] }?.takeUnless { it.disabled || it.banned }

    @Synchronized
    fun revokeToken(token: String?) {
        tokens.remove(token)
    }

    /** Signs every session of [user] out: its tokens stop working (the app then logs out on code 2017). */
    @Synchronized
    fun revokeAll(user: User) {
        tokens.values.removeAll { it.userId == user.userId }
    }

    @Synchronized
    fun ban(user: User) {
        user.banned = true
        revokeAll(user)
    }

    // ---- login devices ----

    /**
     * The app reports its device (saveEquipments) just before its login call, without a session: the report then
     * waits for [claimReportedDevice] of the next sign-in. A report with a session's [token] is that session's device.
     */
    @Synchronized
    fun reportDevice(token: String?, deviceId: String, brand: String?, model: String?) {
        if (token != null && tokens.containsKey(token)) bindDevice(token, deviceId, brand, model)
        else unboundDevice = Device(deviceId, brand, model, System.currentTimeMillis()) to System.currentTimeMillis()
    }

    /** Binds the device reported in the last seconds to the session a sign-in just made. */
    @Synchronized
    fun claimReportedDevice(token: String) {
        val (device, at) = unboundDevice ?: return
        unboundDevice = null
        if (System.currentTimeMillis() - at < PAIRING_MS) bindDevice(token, device.deviceId, device.brand, device.deviceModel)
    }

    /** A sign-in of [user] from another phone (a test's own call): its session token, bound to that device. */
    @Synchronized
    fun signInFrom(user: User, deviceId: String, brand: String, model: String): String =
        newToken(user).also { bindDevice(it, deviceId, brand, model) }

    private fun bindDevice(token: String, deviceId: String, brand: String?, model: String?) {
        val session = tokens[token] ?: return
        session.deviceId = deviceId
        val device = devices.getOrPut(session.userId) { LinkedHashMap() }
            .getOrPut(deviceId) { Device(deviceId, brand, model, session.createdMs) }
        device.brand = brand ?: device.brand
        device.deviceModel = model ?: device.deviceModel
        device.lastLoginMs = session.createdMs
        if (device.blacklisted) tokens.remove(token)
    }

    /** The devices [user] signed in from, each with whether a session of it is live. */
    @Synchronized
    fun devices(user: User): List<Pair<Device, Boolean>> = devices[user.userId].orEmpty().values
        .map { d -> d.copy() to tokens.values.any { it.userId == user.userId && it.deviceId == d.deviceId } }

    /** Deletes a device: its sessions end and it leaves the list until it signs in again. */
    @Synchronized
    fun removeDevice(user: User, deviceId: String?) {
        devices[user.userId]?.remove(deviceId)
        tokens.values.removeAll { it.userId == user.userId && it.deviceId == deviceId }
    }

    /** A blacklisted device is signed out and can't sign in to this account again until it is taken off. */
    @Synchronized
    fun setBlacklisted(user: User, deviceId: String?, blacklisted: Boolean): Boolean {
        val device = devices[user.userId]?.get(deviceId) ?: return false
        device.blacklisted = blacklisted
        if (blacklisted) tokens.values.removeAll { it.userId == user.userId && it.deviceId == deviceId }
        return true
    }

    // ---- WeChat sign-in (stands in for WeChat's authorisation too) ----

    /** What WeChat hands the app after its user authorises: a one-time code for the account [unionId]; logged. */
    @Synchronized
    fun wechatAuthorize(unionId: String): String {
        val code = "wx" + UUID.randomUUID().toString().replace("-", "").take(16)
        wechatCodes[code] = unionId
        log("WeChat code for $unionId: $code")
        return code
    }

    /** The account of a code made by [wechatAuthorize] (used up), remembered until a phone is bound to it. */
    @Synchronized
    fun exchangeWechatCode(code: String?): String? = wechatCodes.remove(code)?.also { if (userByUnionId(it) == null) unboundUnionIds += it }

    @Synchronized
    fun userByUnionId(unionId: String?): User? = users.values.firstOrNull { it.wechatUnionId == unionId && !it.disabled }

    /** Binds [unionId] (one this backend exchanged a code for) to the user with [phone], registered when new. */
    @Synchronized
    fun bindWechat(unionId: String?, phone: String): User? {
        if (unionId == null || !unboundUnionIds.remove(unionId)) return null
        return registerOrGet(phone).takeIf { it.wechatUnionId == null }?.also { it.wechatUnionId = unionId }
    }

    // ---- slider captcha ----

    /** Keeps the x of a new puzzle's gap; returns its token. */
    @Synchronized
    fun newCaptcha(x: Int): String = UUID.randomUUID().toString().also { captchas[it] = x }

    /** The gap's x of the last puzzle made (what a user sees in its picture). */
    @Synchronized
    fun lastCaptchaX(): Int? = captchas.values.lastOrNull()

    /** True when [x] is within a few pixels of the gap; a puzzle can be tried once. */
    @Synchronized
    fun checkCaptcha(token: String?, x: Int?): Boolean {
        val gap = captchas.remove(token) ?: return false
        return x != null && kotlin.math.abs(x - gap) <= CAPTCHA_TOLERANCE
    }

    // ---- phones and groups ----

    @Synchronized
    fun groups(user: User): List<Group> = groups.filter { it.ownerId == user.userId }.sortedBy { it.sort }

    @Synchronized
    fun addGroup(user: User, name: String): Group = Group(nextId(), name, user.userId).also { groups += it }

    @Synchronized
    fun removeGroup(user: User, groupId: Int) {
        groups.removeAll { it.ownerId == user.userId && it.groupId == groupId && groupId != 0 }
        phones.filter { it.ownerId == user.userId && it.groupId == groupId }.forEach { it.groupId = 0 }
    }

    @Synchronized
    fun phones(user: User): List<Phone> = phones.filter { it.ownerId == user.userId }

    @Synchronized
    fun phone(equipmentId: Int?): Phone? = phones.firstOrNull { it.equipmentId == equipmentId }

    @Synchronized
    fun addPhone(user: User, padName: String = "云手机", groupId: Int = 0): Phone =
        Phone(nextId(), user.userId, groupId, padName).also { phones += it }

    /** Hands [phone] (same equipmentId) to [to], into its default group. */
    @Synchronized
    fun transferPhone(phone: Phone, to: User) {
        phone.ownerId = to.userId
        phone.groupId = 0
    }

    @Synchronized
    fun removePhone(equipmentId: Int) {
        phones.removeAll { it.equipmentId == equipmentId }
    }

    // ---- orders ----

    @Synchronized
    fun createOrder(user: User, kind: String, amountFen: Long, detail: Map<String, Any?> = emptyMap()): Order =
        Order("SO" + System.currentTimeMillis() + nextId(), user.userId, kind, amountFen, detail).also {
            orders[it.orderId] = it
            log("order ${it.orderId} ($kind, $amountFen fen) created, unpaid")
        }

    @Synchronized
    fun order(orderId: String?): Order? = orders[orderId]

    @Synchronized
    fun orders(user: User): List<Order> = orders.values.filter { it.userId == user.userId }

    /** Marks an order paid. Only a test calls this: the stand-in never takes a payment itself. */
    @Synchronized
    fun payOrder(orderId: String): Order {
        val order = orders[orderId] ?: error("no order $orderId")
        check(order.status == OrderStatus.UNPAID) { "order $orderId is ${order.status}" }
        order.status = OrderStatus.PAID
        log("order $orderId marked paid by a test")
        return order
    }

    @Synchronized
    fun cancelOrder(orderId: String?): Boolean {
        val order = orders[orderId] ?: return false
        if (order.status == OrderStatus.UNPAID) order.status = OrderStatus.CANCELLED
        return order.status == OrderStatus.CANCELLED
    }

    // ---- coupons, beans, files ----

    @Synchronized
    fun coupons(user: User): List<Coupon> = coupons.filter { it.userId == user.userId }

    @Synchronized
    fun addCoupon(user: User, fields: Map<String, Any?>): Coupon =
        Coupon(nextId(), user.userId, fields.toMutableMap()).also { it.fields["id"] = it.id; coupons += it }

    @Synchronized
    fun addBeans(user: User, delta: Long): Long {
        check(user.beans + delta >= 0) { "not enough beans" }
        user.beans += delta
        return user.beans
    }

    @Synchronized
    fun files(user: User): List<CloudFile> = files.filter { it.userId == user.userId }

    @Synchronized
    fun addFile(user: User, fields: Map<String, Any?>): CloudFile =
        CloudFile(nextId().toLong(), user.userId, fields.toMutableMap()).also { it.fields["fileId"] = it.fileId; files += it }

    @Synchronized
    fun removeFiles(user: User, fileIds: Collection<Long>) {
        files.removeAll { it.userId == user.userId && it.fileId in fileIds }
    }

    /** Forgets everything (between tests). */
    @Synchronized
    fun reset() {
        users.clear(); tokens.clear(); smsCodes.clear(); groups.clear(); phones.clear()
        orders.clear(); coupons.clear(); files.clear(); values.clear()
        devices.clear(); unboundDevice = null; wechatCodes.clear(); unboundUnionIds.clear(); captchas.clear()
        release = null; upgradeLogs.clear(); activityPopups.clear()
    }

    companion object {
        private const val PAIRING_MS = 10_000L
        const val CAPTCHA_TOLERANCE = 6

        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
