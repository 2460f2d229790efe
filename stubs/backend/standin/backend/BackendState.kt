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
    )

    data class Group(val groupId: Int, var groupName: String, val ownerId: String, var sort: Int = 0)

    /** One cloud phone; status 1 on, 2 off. supplierType "7" is the GalnoLix (PLEX) engine. */
    data class Phone(
        val equipmentId: Int,
        val ownerId: String,
        var groupId: Int,
        var padName: String,
        val padCode: String = "PAD" + equipmentId,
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
    private val tokens = HashMap<String, String>()
    private val smsCodes = HashMap<String, String>()
    private val groups = mutableListOf<Group>()
    private val phones = mutableListOf<Phone>()
    private val orders = LinkedHashMap<String, Order>()
    private val coupons = mutableListOf<Coupon>()
    private val files = mutableListOf<CloudFile>()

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
    fun newToken(user: User): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = user.userId }

    @Synchronized
    fun userForToken(token: String?): User? = tokens[token]?.let { users[it] }?.takeUnless { it.disabled }

    @Synchronized
    fun revokeToken(token: String?) {
        tokens.remove(token)
    }

    /** Signs every session of [user] out: its tokens stop working (the app then logs out on code 2017). */
    @Synchronized
    fun revokeAll(user: User) {
        tokens.values.removeAll { it == user.userId }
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
    }

    companion object {
        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
