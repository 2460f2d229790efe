// Stand-in backend: account settings, feedback, grants and transfers, invites, cloud space, uploads and OSS.
// The object store stands in for Alibaba Cloud OSS: the app's OSS SDK is pointed at it (an endpoint on
// 127.0.0.1, which the SDK addresses path-style) by the getOssInfo reply; keys are signed for with STS
// credentials made here and bound to one user's prefix.
package standin.backend

import com.google.gson.JsonParser
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import okhttp3.mockwebserver.MockResponse

/** This area's state: messages, feedback, OSS objects and credentials, storage, grants, transfers, invites. */
class MineState {
    class Message(val id: Long, val userId: String, val type: Int, val text: String, val time: String, var read: Boolean = false)
    class Feedback(val id: Int, val userId: String, val type: Int, val content: String, val contact: String?, val attachments: String?,
                   val createTime: String, val replies: MutableList<Map<String, String>> = mutableListOf(), var userRead: Int = 1)
    class Credential(val ak: String, val token: String, val userId: String, val prefix: String, val expiresAtMs: Long)
    class Storage(var capacityGb: Long = 0, var expiresAtMs: Long = 0)
    class Grant(val equipmentId: Int, val padCode: String, val padModel: String?, val fromUserId: String, val toUserId: String,
                val authorizeType: Int, val startMs: Long, val endMs: Long)
    class MakeOver(val equipmentId: Int, val padCode: String, val padModel: String?, val fromUserId: String, val toUserId: String,
                   val timeMs: Long, val expireAtMs: Long)

    val messages = mutableListOf<Message>()
    val feedback = mutableListOf<Feedback>()
    val lastFeedbackAtMs = HashMap<String, Long>()
    val credentials = HashMap<String, Credential>()
    /** OSS objects by key (one bucket). */
    val objects = HashMap<String, ByteArray>()
    val storage = HashMap<String, Storage>()
    val grants = mutableListOf<Grant>()
    val makeOvers = mutableListOf<MakeOver>()
    /** PC logins waiting for a phone to scan their QR code: loginId to the confirming user (null until confirmed). */
    val pcLogins = HashMap<String, String?>()
    /** Apps saved to a user's pre-install library, as "userId/md5". */
    val userApps = mutableSetOf<String>()
    /** Invitee userId to (inviter userId, time). */
    val invitedBy = LinkedHashMap<String, Pair<String, String>>()
    /** Backup history entries the user removed. */
    val hiddenTasks = mutableSetOf<Long>()
    /** Pad tasks made for cloud files: taskId, equipmentId, fileId, taskType. */
    val padTasks = mutableListOf<Map<String, Any?>>()

    /** Bytes the user may store now (0 once the bought storage has expired). */
    fun capacityBytes(userId: String): Long =
        storage[userId]?.takeIf { it.expiresAtMs > System.currentTimeMillis() }?.let { it.capacityGb * GB } ?: 0L

    companion object {
        const val GB = 1024L * 1024 * 1024
        const val DAY_MS = 24L * 3600 * 1000
    }
}

/** The mine area's state, made on first use (and again after [BackendState.reset]). */
val BackendState.mine: MineState
    get() = values.computeIfAbsent("mine") { MineState() } as MineState

/** Bytes of the user's uploaded (finished) cloud files. */
fun BackendState.storageUsed(user: BackendState.User): Long =
    files(user).filter { it.fields["status"] == 1 }.sumOf { (it.fields["fileSize"] as Number).toLong() }

/** Leaves a message for [user] in the message centre (type 1 notice, 2 transfer, 3 create, 4 renewal). */
fun BackendState.postMessage(user: BackendState.User, type: Int, text: String) = synchronized(mine) {
    mine.messages += MineState.Message(nextId().toLong(), user.userId, type, text, MineRoutes.now())
}

object MineRoutes : Routes {
    private const val API = "/clawcloud/api"
    const val BUCKET = "standin-bucket"
    /** Reward in beans for the inviter when an invitee exchanges the invitation code. */
    const val INVITE_REWARD = 100
    private const val FEEDBACK_INTERVAL_MS = 60_000L

    /** Storage goods bought with beans: id to (name, GB, price in beans, minutes). */
    private val STORAGE_GOODS = linkedMapOf(
        1 to listOf("50G", 50L, 300, 30L * 24 * 60),
        2 to listOf("100G", 100L, 500, 30L * 24 * 60),
        3 to listOf("200G", 200L, 2400, 90L * 24 * 60),
    )
    /** Expansion price (beans per GB per remaining day) and renewal price (beans per GB per month), by goods id. */
    const val EXPANSION_GOODS_ID = 11
    const val EXPANSION_PRICE = 1
    const val RENEWAL_GOODS_ID = 12
    const val RENEWAL_PRICE = 10

    fun now(ms: Long = System.currentTimeMillis()): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(ms))

    override fun register(router: Router) = with(router) {
        // ---- message centre ----
        get("$API/vcMessage/getUnReadMessageSize") {
            val unread = synchronized(state.mine) { state.mine.messages.filter { it.userId == user.userId && !it.read }.groupingBy { it.type }.eachCount() }
            ok(listOf("affiche", "transfer", "create", "repayment").mapIndexed { i, k -> k to mapOf("unreadMessageSize" to (unread[i + 1] ?: 0)) }.toMap())
        }
        post("$API/vcMessage/queryUnReadMessageListByType") {
            val size = int("size") ?: 10
            val current = int("current") ?: 1
            synchronized(state.mine) {
                val all = state.mine.messages.filter { it.userId == user.userId && it.type == int("msgType") }.reversed()
                val page = all.drop((current - 1) * size).take(size).onEach { it.read = true }
                ok(mapOf("records" to page.map { mapOf("id" to it.id, "vcMessageContext" to it.text, "vcMessageCreateTime" to it.time) },
                    "size" to page.size, "total" to all.size))
            }
        }

        // ---- PC login by QR code ----
        post("$API/common/userLogin/confirm") {
            val loginId = str("loginId")
            synchronized(state.mine) {
                if (loginId == null || !state.mine.pcLogins.containsKey(loginId) || state.mine.pcLogins[loginId] != null) {
                    return@post fail(1201, "二维码已失效，请刷新后重试")
                }
                state.mine.pcLogins[loginId] = user.userId
            }
            ok(mapOf("onlineDevices" to listOf(mapOf("deviceId" to "PC-$loginId", "brand" to "PC", "deviceModel" to "PC", "lastLoginTime" to now(), "blacklist" to "0"))))
        }

        // ---- customer service ----
        get("$API/customerService/getEntryUrl") { ok(mapOf("entryUrl" to "${backend.baseUrl}/h5/customer-service", "enabled" to true)) }
        get("$API/qrcode/list") { ok(state.values["qrcode.${query("category")}"] as? List<*> ?: emptyList<Any>()) }

        // ---- feedback ----
        get("$API/feedback/list") {
            val pageNum = query("pageNum")?.toIntOrNull() ?: 1
            val pageSize = query("pageSize")?.toIntOrNull() ?: 20
            synchronized(state.mine) {
                val all = state.mine.feedback.filter { it.userId == user.userId }.reversed()
                ok(mapOf("records" to all.drop((pageNum - 1) * pageSize).take(pageSize).map(::feedbackJson),
                    "total" to all.size, "current" to pageNum, "size" to pageSize))
            }
        }
        post("$API/feedback/submit") {
            val content = str("content")?.trim().orEmpty()
            val type = int("feedbackType") ?: 0
            if (type !in 1..4 || content.length !in 5..2000) return@post fail(1301, "参数校验失败")
            val attachments = str("attachmentUrls")
            val urls = attachments?.let { runCatching { JsonParser.parseString(it).asJsonArray.map { e -> e.asString } }.getOrNull() }
            if (attachments != null && (urls == null || urls.size > 3)) return@post fail(1301, "附件校验失败")
            synchronized(state.mine) {
                // Each attachment must be an image this user has put into the object store.
                val prefix = "${backend.baseUrl}/"
                if (urls.orEmpty().any { !it.startsWith(prefix) || it.removePrefix(prefix).let { k -> !k.startsWith(prefixOf(user)) || k !in state.mine.objects } }) {
                    return@post fail(1301, "附件校验失败")
                }
                val last = state.mine.lastFeedbackAtMs[user.userId]
                if (last != null && System.currentTimeMillis() - last < FEEDBACK_INTERVAL_MS) return@post fail(1302, "提交过于频繁，请稍后再试")
                state.mine.lastFeedbackAtMs[user.userId] = System.currentTimeMillis()
                val item = MineState.Feedback(state.nextId(), user.userId, type, content, str("contactInfo"), attachments, now())
                state.mine.feedback += item
                ok(item.id)
            }
        }
        get("$API/feedback/detail/{id}") {
            synchronized(state.mine) {
                val item = state.mine.feedback.firstOrNull { it.id == path("id")?.toIntOrNull() && it.userId == user.userId }
                    ?: return@get fail(1303, "反馈不存在")
                item.userRead = 1
                ok(feedbackJson(item))
            }
        }
        get("$API/feedback/unreadCount") {
            ok(synchronized(state.mine) { state.mine.feedback.count { it.userId == user.userId && it.userRead == 0 } })
        }

        // ---- OSS: bucket information, STS credentials and the object store ----
        get("$API/oss/getOssInfo") {
            ok(mapOf("bucket" to BUCKET, "endpoint" to backend.baseUrl, "stsServer" to "${backend.baseUrl}$API/oss/getsts"))
        }
        get("$API/oss/getsts") { raw(sts(this)) }
        get("$API/oss/getstsWx") { ok(sts(this)) }
        // Object keys are routed only up to 12 path segments, since each depth gets its own PUT
        // and GET route; Alibaba Cloud OSS accepts keys of any depth, limited only by the
        // 1023-byte key length.
        for (depth in 1..12) {
            val keyPattern = (1..depth).joinToString("/") { "{k$it}" }
            add("PUT", "/$BUCKET/$keyPattern", false) { putObject(depth) }
            // Reads here need no credentials and always answer with application/octet-stream,
            // whereas OSS checks access to a non-public object and returns the Content-Type stored
            // when the object was uploaded.
            add("GET", "/oss/$keyPattern", false) {
                val key = "oss/" + objectKey(depth)
                val bytes = synchronized(state.mine) { state.mine.objects[key] } ?: return@add ossError(404, "NoSuchKey", "The specified key does not exist.")
                MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(okio.Buffer().write(bytes))
            }
        }

        // ---- cloud space files ----
        post("$API/cloudFile/uploadCheck") {
            val md5 = str("fileMd5")
            ok(state.files(user).filter { it.fields["status"] == 1 && it.fields["fileMd5"] == md5 }.map { fileJson(it) })
        }
        post("$API/cloudFile/init") {
            val size = long("fileSize") ?: -1
            val md5 = str("fileMd5")
            if (size < 0 || md5.isNullOrBlank() || int("fileType") !in 1..4) return@post fail(1401, "参数错误")
            synchronized(state.mine) {
                if (state.storageUsed(user) + size > state.mine.capacityBytes(user.userId)) return@post fail(1026, "云空间不足")
            }
            val file = state.addFile(user, mapOf("fileName" to str("fileName"), "fileType" to int("fileType"), "fileMd5" to md5,
                "fileSize" to size, "status" to 0))
            ok(mapOf("fileId" to file.fileId))
        }
        post("$API/padTask/updateCloudFileFinish") {
            val file = state.files(user).firstOrNull { it.fileId == long("fileId") && it.fields["status"] == 0 }
                ?: return@post fail(1402, "文件不存在")
            val key = str("filePath").orEmpty()
            val bytes = synchronized(state.mine) { state.mine.objects[key] } ?: return@post fail(1403, "文件未上传")
            if (md5Hex(bytes) != (file.fields["fileMd5"] as String).lowercase() || bytes.size.toLong() != file.fields["fileSize"]) {
                return@post fail(1404, "文件校验失败")
            }
            file.fields["status"] = 1
            file.fields["downloadUrl"] = "${backend.baseUrl}/$key"
            ok(fileJson(file))
        }
        post("$API/cloudFile/updateCloudFile") {
            // status 0: the upload was stopped, so the registered file is dropped.
            val id = long("fileId") ?: return@post fail(1402, "文件不存在")
            if (int("status") == 0) state.removeFiles(user, state.files(user).filter { it.fileId == id && it.fields["status"] == 0 }.map { it.fileId })
            ok()
        }
        post("$API/cloudFile/selectFilesByUserId") {
            ok(state.files(user).filter { it.fields["status"] == 1 && it.fields["fileType"] == int("fileType") }.reversed().map { fileJson(it) })
        }
        post("$API/cloudFile/deleteUploadFiles") {
            state.removeFiles(user, jsonElement.asJsonArray.map { it.asLong })
            ok()
        }
        post("$API/userApp/checkAppExist") {
            if (synchronized(state.mine) { "${user.userId}/${str("fileMd5")}" in state.mine.userApps }) ok() else fail(1090, "应用不在预装库中")
        }
        post("$API/userApp/saveUserApp") {
            val md5 = str("fileMd5")
            if (state.files(user).none { it.fields["fileMd5"] == md5 && it.fields["status"] == 1 }) return@post fail(1402, "文件不存在")
            synchronized(state.mine) { state.mine.userApps += "${user.userId}/$md5" }
            ok()
        }
        post("$API/padTask/addPadTaskByJiGuang") {
            val file = state.files(user).firstOrNull { it.fileId == long("fileId") && it.fields["status"] == 1 } ?: return@post fail(1402, "文件不存在")
            val codes = json.getAsJsonArray("padCodes")?.map { it.asString }.orEmpty()
            val phones = codes.map { code -> state.phones(user).firstOrNull { it.padCode == code } ?: return@post fail(1405, "设备不存在: $code") }
            if (phones.isEmpty()) return@post fail(1405, "请选择设备")
            synchronized(state.mine) {
                ok(phones.map { phone ->
                    mapOf("taskId" to state.nextId().toLong(), "equipmentId" to phone.equipmentId, "taskStatus" to 1, "fileId" to file.fileId, "taskType" to int("taskType"))
                        .also { state.mine.padTasks += it }
                })
            }
        }

        // ---- buying, expanding and renewing storage with beans ----
        get("$API/storageGoods/getStorageGoods") {
            ok(STORAGE_GOODS.map { (id, g) -> mapOf("storageId" to id, "storageName" to g[0], "parValue" to g[2], "useTime" to g[3]) })
        }
        post("$API/buyStorage/v2/addUserStorage") {
            val good = STORAGE_GOODS[int("storageId")] ?: return@post fail(1501, "商品不存在")
            synchronized(state.mine) {
                if (user.beans < (good[2] as Int)) return@post fail(1502, "云豆余额不足")
                state.addBeans(user, -(good[2] as Int).toLong())
                val s = state.mine.storage.getOrPut(user.userId) { MineState.Storage() }
                val now = System.currentTimeMillis()
                if (s.expiresAtMs <= now) s.capacityGb = 0
                s.capacityGb += good[1] as Long
                s.expiresAtMs = maxOf(s.expiresAtMs, now + (good[3] as Long) * 60_000)
            }
            ok()
        }
        post("$API/buyStorage/storageExpansion") {
            val gb = int("goodsNum") ?: 0
            if (int("goodsId") != EXPANSION_GOODS_ID || gb !in 1..999) return@post fail(1501, "商品不存在")
            synchronized(state.mine) {
                val s = state.mine.storage[user.userId]?.takeIf { it.expiresAtMs > System.currentTimeMillis() } ?: return@post fail(1503, "请先购买云空间")
                // Priced per GB for each day left of the storage period, a started day counting whole.
                val days = (s.expiresAtMs - System.currentTimeMillis() + MineState.DAY_MS - 1) / MineState.DAY_MS
                val cost = gb * EXPANSION_PRICE * days
                if (user.beans < cost) return@post fail(1502, "云豆余额不足")
                state.addBeans(user, -cost)
                s.capacityGb += gb
            }
            ok(emptyMap<String, Any>())
        }
        post("$API/buyStorage/storageRenewal") {
            val months = int("goodsNum") ?: 0
            if (int("goodsId") != RENEWAL_GOODS_ID || months !in 1..12) return@post fail(1501, "商品不存在")
            synchronized(state.mine) {
                val s = state.mine.storage[user.userId]?.takeIf { it.capacityGb > 0 } ?: return@post fail(1503, "请先购买云空间")
                val cost = RENEWAL_PRICE * months * s.capacityGb
                if (user.beans < cost) return@post fail(1502, "云豆余额不足")
                state.addBeans(user, -cost)
                s.expiresAtMs = maxOf(s.expiresAtMs, System.currentTimeMillis()) + months * 30 * MineState.DAY_MS
            }
            ok(emptyMap<String, Any>())
        }

        // ---- granting and transferring devices ----
        post("$API/userEquipment/authorizeOtherUser") {
            val target = state.userByPhone(str("mobilePhone")) ?: return@post fail(1601, "该手机号未注册")
            if (target.userId == user.userId) return@post fail(1602, "不能授权给自己")
            val day = int("day") ?: 0
            val hour = int("hour") ?: 0
            val type = int("authorizeType")
            if (day < 0 || hour !in 0..23 || day * 24 + hour <= 0) return@post fail(1603, "请选择授权时长")
            if (type != 1 && type != 2) return@post fail(1604, "请选择授权类型")
            val ids = json.getAsJsonArray("equipmentIds")?.map { it.asInt }.orEmpty()
            if (ids.isEmpty()) return@post fail(1605, "请选择设备")
            val start = System.currentTimeMillis()
            val end = start + (day * 24L + hour) * 3600_000
            synchronized(state.mine) {
                val phones = ids.map { id -> state.phone(id)?.takeIf { it.ownerId == user.userId } ?: return@post fail(1605, "设备不存在") }
                if (phones.any { grantee(state, it) != null }) return@post fail(1606, "设备已授权")
                // A grant may not run past the device's own expiry.
                if (phones.any { end > it.expireAtMs }) return@post fail(1607, "授权时长不能超过设备到期时间")
                phones.forEach {
                    state.mine.grants += MineState.Grant(it.equipmentId, it.padCode, it.goodName, user.userId, target.userId, type, start, end)
                    HomeRoutes.extra(state, it).apply {
                        granteeId = target.userId; granteePhone = target.mobilePhone; grantExpireMs = end; authorizeType = type; granteeGroupId = 0
                    }
                }
            }
            ok()
        }
        post("$API/userEquipment/makeOverEquipments") {
            if (!state.checkPassword(user, str("password"))) return@post fail(1611, "登录密码错误")
            val sent = state.smsCode(user.mobilePhone)
            if (sent == null || sent.toIntOrNull() != int("smsCode") || !state.checkSmsCode(user.mobilePhone, sent)) return@post fail(1003, "验证码错误")
            val target = state.userByPhone(str("mobilePhone")) ?: return@post fail(1601, "该手机号未注册")
            if (target.userId == user.userId) return@post fail(1612, "不能转让给自己")
            val ids = json.getAsJsonArray("equipmentIds")?.map { it.asInt }.orEmpty()
            if (ids.isEmpty()) return@post fail(1605, "请选择设备")
            synchronized(state.mine) {
                val phones = ids.map { id -> state.phone(id)?.takeIf { it.ownerId == user.userId } ?: return@post fail(1605, "设备不存在") }
                if (phones.any { grantee(state, it) != null }) return@post fail(1613, "已授权的设备不可转让")
                phones.forEach {
                    state.transferPhone(it, target)
                    state.mine.makeOvers += MineState.MakeOver(it.equipmentId, it.padCode, it.goodName, user.userId, target.userId, System.currentTimeMillis(), it.expireAtMs)
                }
            }
            state.postMessage(user, 2, "您已将${ids.size}台云手机转让给${mask(target.mobilePhone)}")
            state.postMessage(target, 2, "${mask(user.mobilePhone)}向您转让了${ids.size}台云手机")
            ok()
        }
        get("$API/userEquipment/selectEquipmentAuthorizeRecord") { grantRecords(mine = true) }
        get("$API/userEquipment/selectEquipmentAcceptAuthorizeRecord") { grantRecords(mine = false) }
        get("$API/userEquipment/selectEquipmentMakeOverRecord") { makeOverRecords(mine = true) }
        get("$API/userEquipment/selectEquipmentAcceptMakeOverRecord") { makeOverRecords(mine = false) }

        // ---- invitations ----
        get("$API/vcInvitationRecord/get") {
            val invited = synchronized(state.mine) { state.mine.invitedBy.values.count { it.first == user.userId } }
            raw(mapOf("code" to 200, "msg" to "success", "data" to mapOf("invitationCode" to "IV${user.userId}", "invitedCount" to invited, "rewardBeans" to invited * INVITE_REWARD)))
        }
        get("$API/vcInvitationRecord/invitationDetails") {
            val current = query("current")?.toIntOrNull() ?: 1
            val size = query("size")?.toIntOrNull() ?: 10
            val all = synchronized(state.mine) { state.mine.invitedBy.filter { it.value.first == user.userId }.toList() }
            val records = all.drop((current - 1) * size).take(size).map { (invitee, v) ->
                mapOf("userMobile" to mask(state.user(invitee)?.mobilePhone), "createTime" to v.second, "rewardBeans" to INVITE_REWARD)
            }
            raw(mapOf("code" to 200, "msg" to "success", "data" to mapOf("records" to records, "total" to all.size)))
        }
        get("$API/vcInvitationRecord/shareInfo") {
            raw(mapOf("code" to 200, "msg" to "success", "data" to mapOf("invitationShareUrl" to "${backend.baseUrl}/h5/invite?code=IV${user.userId}")))
        }
        post("$API/vcInvitationRecord/inviteCodeExchange") {
            val inviter = str("invitationCode")?.trim()?.takeIf { it.startsWith("IV") }?.let { state.user(it.removePrefix("IV")) }
                ?: return@post fail(1701, "邀请码不存在")
            if (inviter.userId == user.userId) return@post fail(1702, "不能使用自己的邀请码")
            synchronized(state.mine) {
                if (user.userId in state.mine.invitedBy) return@post fail(1703, "您已兑换过邀请码")
                state.mine.invitedBy[user.userId] = inviter.userId to now()
                state.addBeans(inviter, INVITE_REWARD.toLong())
            }
            ok()
        }

        // ---- backups of devices (HomeRoutes keeps them: its backup task makes them, it lists and restores them) ----
        post("$API/cloudFile/updateBackupName") {
            val name = str("backupName")?.trim()?.takeIf { it.isNotEmpty() } ?: return@post fail(1801, "请输入名称")
            val h = HomeRoutes.home(state)
            synchronized(h) {
                val i = h.backups.indexOfFirst { it.fileId == str("fileId") && state.phone(it.equipmentId)?.ownerId == user.userId }
                if (i < 0) return@post fail(1802, "备份不存在")
                h.backups[i] = h.backups[i].run { HomeRoutes.Backup(fileId, equipmentId, padCode, name, time) }
            }
            ok()
        }
        post("$API/userEquipment/deleteEquipmentBackFile") {
            val ids = json.getAsJsonArray("vcUserEquipments")?.map { it.asJsonObject.get("fileId")?.asString }.orEmpty()
            val h = HomeRoutes.home(state)
            synchronized(h) { h.backups.removeAll { it.fileId in ids && state.phone(it.equipmentId)?.ownerId == user.userId } }
            ok()
        }
        post("$API/padTask/backupRecoveryTasks") {
            // The history of backup tasks (taskType 4); restores leave no history here.
            val page = int("page") ?: 1
            val hidden = synchronized(state.mine) { state.mine.hiddenTasks.toSet() }
            val h = HomeRoutes.home(state)
            val list = synchronized(h) { h.backups.toList() }.reversed().filter {
                state.phone(it.equipmentId)?.ownerId == user.userId && it.fileId.toLong() !in hidden &&
                    (int("taskType") ?: 4) == 4 && it.time.startsWith(str("timeFilter").orEmpty())
            }
            raw(mapOf("code" to 200, "msg" to "success", "data" to list.drop((page - 1) * 10).take(10).map {
                mapOf("taskId" to it.fileId.toLong(), "fileId" to it.fileId, "equipmentId" to it.equipmentId, "padCode" to it.padCode,
                    "padName" to it.padName, "fileSize" to synchronized(h) { h.backupBytes[it.fileId] }, "fileType" to 5, "taskType" to 4,
                    "status" to 2, "modifyTime" to it.time)
            }))
        }
        post("$API/padTask/removeBackupRecoveryTask") {
            synchronized(state.mine) { state.mine.hiddenTasks += jsonElement.asJsonArray.map { it.asLong } }
            ok()
        }
    }

    /**
     * Who [phone] is granted to now, if anyone. HomeRoutes keeps each phone's grant (it lists, extends and stops it);
     * [MineState.grants] only records the grants made, for the record lists.
     */
    fun grantee(state: BackendState, phone: BackendState.Phone): String? =
        HomeRoutes.extra(state, phone).takeIf { it.grantExpireMs > System.currentTimeMillis() }?.granteeId

    /** The phones granted to [user] now. */
    fun grantedTo(state: BackendState, user: BackendState.User): List<BackendState.Phone> =
        synchronized(state.mine) { state.mine.grants.filter { it.toUserId == user.userId }.map { it.equipmentId }.distinct() }
            .mapNotNull { state.phone(it) }.filter { grantee(state, it) == user.userId }

    /** The user's own folder in the object store; credentials may only write under it. */
    fun prefixOf(user: BackendState.User) = "oss/u${user.userId}/"

    /** STS credentials bound to the user's prefix, as the WxStsTokenResponse fields. */
    private fun sts(call: Call): Map<String, Any?> {
        val user = call.user
        val cred = MineState.Credential("STS." + UUID.randomUUID().toString().replace("-", "").take(16),
            UUID.randomUUID().toString(), user.userId, prefixOf(user), System.currentTimeMillis() + 3600_000)
        synchronized(call.state.mine) { call.state.mine.credentials[cred.ak] = cred }
        val expiration = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(cred.expiresAtMs))
        // The AccessKeySecret is random and kept nowhere, so no request signature made with it can
        // be checked here; Alibaba Cloud OSS rejects a request whose signature does not match the
        // secret.
        return mapOf("StatusCode" to "200", "AccessKeyId" to cred.ak, "AccessKeySecret" to UUID.randomUUID().toString().replace("-", ""),
            "SecurityToken" to cred.token, "Expiration" to expiration, "Prefix" to cred.prefix)
    }

    private fun Call.objectKey(depth: Int) =
        (1..depth).joinToString("/") { java.net.URLDecoder.decode(path("k$it")!!, "UTF-8") }

    /** PutObject: the request must carry credentials made by [sts] and still valid, and the key must lie under their prefix. */
    private fun Call.putObject(depth: Int): MockResponse {
        val auth = request.getHeader("Authorization").orEmpty()
        val ak = Regex("^OSS ([^:]+):").find(auth)?.groupValues?.get(1) ?: Regex("Credential=([^/,]+)/").find(auth)?.groupValues?.get(1)
        val key = objectKey(depth)
        // Any Content-MD5 header is ignored here; OSS rejects a body that does not match that
        // header with InvalidDigest.
        val bytes = request.body.clone().readByteArray()
        synchronized(state.mine) {
            val cred = state.mine.credentials[ak]
            // Only the access key id, the security token and the expiry are checked, not the
            // signature in the Authorization header, which OSS verifies.
            if (cred == null || cred.token != request.getHeader("x-oss-security-token") || cred.expiresAtMs < System.currentTimeMillis()) {
                return ossError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.")
            }
            if (!key.startsWith(cred.prefix)) return ossError(403, "AccessDenied", "You have no right to access this object.")
            state.mine.objects[key] = bytes
        }
        backend.log("OSS put $key (${bytes.size} bytes)")
        return MockResponse().setHeader("ETag", "\"${md5Hex(bytes).uppercase()}\"").setHeader("x-oss-request-id", UUID.randomUUID().toString())
    }

    private fun ossError(status: Int, code: String, message: String) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/xml").setHeader("x-oss-request-id", UUID.randomUUID().toString())
        .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$code</Code><Message>$message</Message></Error>")

    private fun Call.grantRecords(mine: Boolean): MockResponse {
        val records = synchronized(state.mine) { state.mine.grants.filter { if (mine) it.fromUserId == user.userId else it.toUserId == user.userId }.reversed() }
            .map { g ->
                mapOf("equipmentId" to g.equipmentId, "padCode" to g.padCode, "padModel" to g.padModel,
                    "mobilePhone" to state.user(if (mine) g.toUserId else g.fromUserId)?.mobilePhone,
                    "authorizeTime" to now(g.startMs), "startTime" to now(g.startMs), "endTime" to now(g.endMs))
            }
        return page(records)
    }

    private fun Call.makeOverRecords(mine: Boolean): MockResponse {
        val records = synchronized(state.mine) { state.mine.makeOvers.filter { if (mine) it.fromUserId == user.userId else it.toUserId == user.userId }.reversed() }
            .map { m ->
                val left = (m.expireAtMs - System.currentTimeMillis()).coerceAtLeast(0) / 3600_000
                mapOf("equipmentId" to m.equipmentId, "padCode" to m.padCode, "padModel" to m.padModel,
                    "mobilePhone" to state.user(if (mine) m.toUserId else m.fromUserId)?.mobilePhone, "makeOverStatus" to 1,
                    "makeOverTime" to now(m.timeMs), "signExpirationTime" to now(m.expireAtMs), "remainingTime" to "${left / 24}天${left % 24}小时")
            }
        return page(records)
    }

    /** One page (query current/size) of [records] whose pad code or phone contains searchWord. */
    private fun Call.page(records: List<Map<String, Any?>>): MockResponse {
        val word = query("searchWord")
        val found = records.filter { word.isNullOrBlank() || "${it["padCode"]} ${it["mobilePhone"]}".contains(word) }
        val current = query("current")?.toIntOrNull() ?: 1
        val size = query("size")?.toIntOrNull() ?: 10
        return ok(mapOf("records" to found.drop((current - 1) * size).take(size), "total" to found.size))
    }

    private val FEEDBACK_TYPES = mapOf(1 to "问题反馈", 2 to "功能建议", 3 to "投诉", 4 to "其他")

    private fun feedbackJson(f: MineState.Feedback) = mapOf(
        "id" to f.id, "feedbackType" to f.type, "feedbackTypeText" to FEEDBACK_TYPES[f.type], "content" to f.content,
        "contactInfo" to f.contact, "attachmentUrls" to f.attachments,
        "status" to if (f.replies.isEmpty()) 0 else 2, "statusText" to if (f.replies.isEmpty()) "待处理" else "已回复",
        "replyContent" to f.replies.lastOrNull()?.get("replyContent"), "replyTime" to f.replies.lastOrNull()?.get("replyTime"),
        "replyList" to f.replies, "createTime" to f.createTime, "userRead" to f.userRead,
    )

    private fun fileJson(f: BackendState.CloudFile) = f.fields.filterKeys { it != "status" }

    /** Support's reply to a feedback item (the support desk has no screen in the app); the user sees it as unread. */
    fun reply(state: BackendState, feedbackId: Int, text: String) = synchronized(state.mine) {
        state.mine.feedback.first { it.id == feedbackId }.apply { replies += mapOf("replyContent" to text, "replyTime" to now()); userRead = 0 }
    }

    private fun mask(phone: String?) = phone?.takeIf { it.length == 11 }?.let { it.take(3) + "****" + it.takeLast(4) } ?: phone.orEmpty()

    private fun md5Hex(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
