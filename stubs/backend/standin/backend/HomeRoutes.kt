// Stand-in backend: phones, groups and device actions (HomeFragment, its device menus, batch operations, group
// management, timed reboot, change config / zone / device, ROM update, grant renewal, the server clock). The real backend commands
// cloud phones; this one keeps what each call changes in memory so that the list shows it when read back.
package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

object HomeRoutes : Routes {
    private const val API = "/clawcloud/api"
    private const val DAY_MS = 24 * 3600 * 1000L
    private const val APP_BYTES = 96L * 1024 * 1024
    private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** A config (machine type) a phone can be changed to; price per day in yuan. */
    class Config(val configId: Int, val configName: String, val dayPrice: Double, val serviceProviderType: Int = 1)

    val CONFIGS = listOf(Config(1, "标准型", 1.0), Config(2, "高配型", 2.0), Config(3, "旗舰型", 3.0), Config(4, "标准型二代", 1.0))
    val IMAGES = listOf("img-12" to "Android 12", "img-13" to "Android 13")
    val ZONES = listOf("1" to listOf("dc-sh" to "上海一区", "dc-hz" to "杭州一区"), "2" to listOf("dc-gz" to "广州一区"))
    private val DEFAULT_APPS = listOf("com.android.chrome" to "Chrome", "com.tencent.mm" to "微信", "com.ss.android.ugc.aweme" to "抖音")

    /** What this area keeps of a phone beyond [BackendState.Phone]. */
    class PhoneExtra(phone: BackendState.Phone) {
        /** Hourly phones have no sign expiry (the app reads an empty signExpirationTime as hourly). */
        var hourly = false
        var sort = 0
        var taskId: Long? = null
        var taskType: Int? = null
        var taskStatus: Int? = null
        /** The last task's outcome as JSON: a backup's {"fileSize": bytes}. */
        var taskResult: String? = null
        var startupTime: Long? = null
        var granteeId: String? = null
        var granteePhone: String? = null
        var grantExpireMs = 0L
        /** The grant's authorizeType: 1 all permissions, 2 view only. */
        var authorizeType = 1
        /** The grantee's own group of the phone (0: the grantee's default group). */
        var granteeGroupId = 0
        var replacementCount = 0
        var dc = ZONES[0].second[0].first
        var imageId = IMAGES.last().first
        var root = false
        var lastBackupTime: String? = null
        val apps = DEFAULT_APPS.toMutableList()
        val createTime: String = LocalDateTime.now().format(TIME)
    }

    class TimingTask(val taskId: Long, val ownerId: String, var taskName: String, var runType: Int, var rule: JsonObject,
                     var enabled: Int = 1, var targets: List<Int>)

    class Backup(val fileId: String, val equipmentId: Int, val padCode: String, val padName: String, val time: String)

    /** The area's state, kept in BackendState.values["home"]. */
    class Home {
        val extras = HashMap<Int, PhoneExtra>()
        val tasks = mutableListOf<TimingTask>()
        val backups = mutableListOf<Backup>()
        /** Commands sent to phones ("reboot PAD1", "restartApp PAD1 com.x"), in order. */
        val ops = mutableListOf<String>()
        /** Paid upgrade and hourly-to-monthly orders already applied. */
        val settled = HashSet<String>()
        /** Each backup's size in bytes, by fileId. */
        val backupBytes = HashMap<String, Long>()
    }

    fun home(state: BackendState): Home = state.values.computeIfAbsent("home") { Home() } as Home

    fun extra(state: BackendState, phone: BackendState.Phone): PhoneExtra =
        home(state).let { synchronized(it) { it.extras.getOrPut(phone.equipmentId) { PhoneExtra(phone) } } }

    /** The commands the phones received so far. */
    fun ops(state: BackendState): List<String> = home(state).let { synchronized(it) { it.ops.toList() } }

    /** [phones] in the order last saved with updateSort (for CoreRoutes' device list). */
    fun sorted(state: BackendState, phones: List<BackendState.Phone>) = phones.sortedBy { extra(state, it).sort }

    /** The CloudVM fields this area keeps, to merge over CoreRoutes.phoneJson. */
    fun phoneFields(state: BackendState, phone: BackendState.Phone): Map<String, Any?> {
        state.user(phone.ownerId)?.let { settlePaidOrders(state, it) }
        val x = extra(state, phone)
        val now = System.currentTimeMillis()
        val fields = linkedMapOf<String, Any?>(
            "taskId" to x.taskId, "taskType" to x.taskType, "taskStatus" to x.taskStatus, "taskResult" to x.taskResult, "startupTime" to x.startupTime,
            "replacementCount" to x.replacementCount, "dcName" to dcName(x.dc), "lastBackupTime" to x.lastBackupTime,
            "createTime" to x.createTime, "hasScheduledRebootTask" to (nextFire(state, phone.equipmentId) != null),
            "goodName" to (phone.goodName ?: config(phone.configId)?.configName),
        )
        if (x.granteeId != null && x.grantExpireMs > now) {
            fields["authorizedUserId"] = x.granteeId
            fields["authorizedExpirationTimeTamp"] = x.grantExpireMs
            fields["authorizedExpirationTime"] = fmt(x.grantExpireMs)
            fields["authorizeType"] = 1
        }
        if (x.hourly) {
            fields["signExpirationTime"] = null
            fields["signExpirationTimeTamp"] = 0L
            fields["monthTransferSwitch"] = true
        }
        return fields
    }

    private fun fmt(ms: Long) = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), java.time.ZoneId.systemDefault()).format(TIME)
    private fun config(id: Int?) = CONFIGS.firstOrNull { it.configId == id }
    private fun dcName(dc: String) = ZONES.flatMap { it.second }.firstOrNull { it.first == dc }?.second

    override fun register(router: Router) = with(router) {
        // The app sets its expiry clock by the Date of this reply.
        add("HEAD", "/", false) {
            MockResponse().setHeader("Date", java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US)
                .apply { timeZone = java.util.TimeZone.getTimeZone("GMT") }.format(java.util.Date()))
        }
        // ---- device commands ----
        post("$API/padmanage/padCoreOption/padReboot") { command("reboot", padList()) }
        post("$API/padmanage/padCoreOption/padReset") { command("reset", padList()) }
        post("$API/iosCloud/kyyPadRestart") { command("reboot", strings("padCodes")) }
        post("$API/iosCloud/kyyPadCleanMemory") { command("cleanMemory", strings("padCodes")) }
        post("$API/padmanage/padCoreOption/padScreenshots") { command("screenshot", padList()) }
        post("$API/iosCloud/addScreenshotTask") {
            val phones = phonesByPad(strings("padCodes")) ?: return@post fail(1010, "设备不存在")
            ok(phones.map { mapOf("padCode" to it.padCode, "taskId" to state.nextId().toLong()) })
        }
        post("$API/padManage/batchRoot") {
            val phones = phonesByPad(strings("padCodes")) ?: return@post fail(1010, "设备不存在")
            viewOnly(phones)?.let { return@post it }
            phones.forEach { extra(state, it).root = int("rootStatus") == 1 }
            ok()
        }
        post("$API/padmanage/padCoreOption/getScreenshotUrl") {
            val phone = ownPhone(int("equipmentId"), granted = true) ?: return@post fail(1010, "设备不存在")
            ok(mapOf("url" to "${backend.baseUrl}$API/screenshot/${phone.padCode}.png",
                "expires_at" to System.currentTimeMillis() / 1000 + 300, "customParamsApplied" to true))
        }
        // The phone's screen: a 1x1 grey PNG (the stand-in has no device to capture).
        get("$API/screenshot/{file}", auth = false) {
            MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC")))
        }

        // ---- power, delete, replace, migrate ----
        post("$API/vcCloudOper/batchPadTurnOff") { setStatus(ints("equipmentIdList"), 2) }
        post("$API/vcCloudOper/batchPadTurnOffCheck") { ok(mapOf("dataSizeUsed" to 0L)) }
        post("$API/vcCloudOper/newBatchStartEquipment") {
            val phones = ownPhones(ints("equipmentIdList")) ?: return@post fail(1010, "设备不存在")
            phones.forEach { it.status = 1 }
            ok(mapOf("successEquipmentIds" to phones.map { it.equipmentId }, "failEquipmentIds" to emptyList<Int>()), msg = "")
        }
        post("$API/userEquipment/updateVolcanoPodStatus") {
            val phone = ownPhone(int("equipmentId")) ?: return@post fail(1010, "设备不存在")
            phone.status = if (int("status") == 0) 1 else 2
            ok()
        }
        post("$API/vcCloudOper/deleteUserEquipmentV1") {
            val phone = ownPhone(int("equipmentId")) ?: return@post fail(1010, "设备不存在")
            state.removePhone(phone.equipmentId)
            ok()
        }
        post("$API/vcCloudOper/replacement") {
            val phone = ownPhone(int("equipmentId")) ?: return@post fail(1010, "设备不存在")
            val x = extra(state, phone)
            x.replacementCount++
            if (str("recover") != "true") x.apps.apply { clear(); addAll(DEFAULT_APPS) }
            phone.status = 1
            ok(mapOf("successEquipmentIds" to listOf(phone.equipmentId), "failEquipmentIds" to emptyList<Int>()), msg = "")
        }
        post("$API/vcCloudOper/migrationStart") { migrate(false) }
        post("$API/vcCloudOper/migrationReplace") { migrate(true) }

        // ---- tasks: backup, restore, interrupt, clear ----
        post("$API/padTask/addBackUpTask") {
            val phones = ownPhones(ints("equipmentIdList")) ?: return@post fail(1010, "设备不存在")
            val h = home(state)
            phones.forEach {
                val x = extra(state, it)
                x.lastBackupTime = LocalDateTime.now().format(TIME)
                setTask(x, 4)
                // A backup holds the phone's apps.
                val bytes = x.apps.size * APP_BYTES
                x.taskResult = "{\"fileSize\":$bytes}"
                val backup = Backup(state.nextId().toString(), it.equipmentId, it.padCode, it.padName, x.lastBackupTime!!)
                synchronized(h) { h.backups += backup; h.backupBytes[backup.fileId] = bytes }
            }
            ok()
        }
        post("$API/padTask/addRecoveryTask") { restore(ints("equipmentIdList"), null) }
        post("$API/padTask/batchAddRecoveryTask") { restore(ints("equipmentIdList"), str("backUpFileId")) }
        get("$API/userEquipment/getEquipmentBlackUpDataList") {
            val mine = state.phones(user).map { it.equipmentId }.toSet()
            val h = home(state)
            val list = synchronized(h) { h.backups.filter { it.equipmentId in mine } }.reversed()
            val page = (query("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
            val size = query("pageSize")?.toIntOrNull() ?: 10
            ok(list.drop((page - 1) * size).take(size).map {
                mapOf("taskId" to 0, "fileId" to it.fileId, "equipmentId" to it.equipmentId, "padCode" to it.padCode,
                    "padName" to it.padName, "fileType" to 5, "taskType" to 4, "status" to 2, "modifyTime" to it.time,
                    "fileSize" to synchronized(h) { h.backupBytes[it.fileId] })
            })
        }
        post("$API/padTask/interruptTask") {
            val taskIds = longs("taskIds")
            state.phones(user).map { extra(state, it) }.filter { it.taskId in taskIds }.forEach { it.taskStatus = -1 }
            ok()
        }
        post("$API/userEquipment/updateUserEquipmentListTask") {
            val phones = ownPhones(ints("deviceIds"), granted = true) ?: return@post fail(1010, "设备不存在")
            viewOnly(phones)?.let { return@post it }
            phones.map { extra(state, it) }.forEach { it.taskId = null; it.taskType = null; it.taskStatus = null; it.taskResult = null }
            ok()
        }

        // ---- name, order, groups ----
        post("$API/userEquipment/updateUserEquipment") {
            val phone = ownPhone(int("equipmentId"), granted = true) ?: return@post fail(1010, "设备不存在")
            viewOnly(listOf(phone))?.let { return@post it }
            val name = str("padName")?.trim()
            if (name.isNullOrEmpty()) return@post fail(1004, "名称不能为空")
            phone.padName = name
            ok()
        }
        post("$API/userEquipment/updateSort") {
            val ids = (jsonElement as? JsonArray)?.mapNotNull { it.asString.toIntOrNull() } ?: return@post fail(1004, "参数错误")
            val phones = ownPhones(ids) ?: return@post fail(1010, "设备不存在")
            phones.forEachIndexed { index, phone -> extra(state, phone).sort = index }
            ok()
        }
        post("$API/userPadGroup/operateUserPadGroup") { operateGroup() }
        post("$API/userPadGroup/saveGroupSort") {
            val groups = state.groups(user)
            json.getAsJsonArray("sortList")?.map { it.asJsonObject }?.forEach { item ->
                groups.firstOrNull { it.groupId == item.get("groupId")?.asInt }?.sort = item.get("sort")?.asInt ?: 0
            }
            ok()
        }

        // ---- scheduled boot (hourly phones) ----
        get("$API/userEquipment/getScheduledStartupTimeList") {
            val next = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0)
            ok((1..6).map { mapOf("startupTimeId" to it, "startupTime" to next.plusHours(it.toLong()).format(TIME)) })
        }
        post("$API/userEquipment/updateScheduledStartupTime") {
            val phone = ownPhone(int("equipmentId")) ?: return@post fail(1010, "设备不存在")
            val time = runCatching { LocalDateTime.parse(str("startupTime"), TIME) }.getOrNull() ?: return@post fail(1004, "时间格式错误")
            extra(state, phone).startupTime = time.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
            ok()
        }
        post("$API/userEquipment/cancelScheduledStartupTime") {
            val phone = ownPhone(int("equipmentId")) ?: return@post fail(1010, "设备不存在")
            extra(state, phone).startupTime = null
            ok()
        }

        // ---- menu information ----
        get("$API/userEquipment/getEquipmentOperateInfo") {
            val phone = ownPhone(query("equipmentId")?.toIntOrNull()) ?: return@get fail(1010, "设备不存在")
            val monthly = !extra(state, phone).hourly
            val on = phone.status == 1
            // Zone change is open to every phone: the app itself asks for an hourly phone to be off before it opens.
            ok(mapOf("operateInfos" to listOf("changeConfig", "upOrDownConfig").map {
                mapOf("opType" to it, "canShow" to monthly, "canClick" to on, "opTip" to null, "clickToast" to "请先开机")
            } + mapOf("opType" to "zoneChangeOpType", "canShow" to true, "canClick" to true, "opTip" to null, "clickToast" to null)))
        }
        post("$API/padmanage/padAuthorize/list") {
            val phone = ownPhone(int("equipmentId")) ?: return@post fail(1010, "设备不存在")
            val x = extra(state, phone)
            ok(if (x.granteeId == null) emptyList() else
                listOf(mapOf("authorizeUserId" to x.granteeId, "mobilePhone" to x.granteePhone, "expireTime" to fmt(x.grantExpireMs))))
        }
        post("$API/padmanage/padAuthorize/extendAuthorizationTime") {
            val minutes = int("minutes") ?: 0
            val phones = ownPhones(ints("equipmentIds")) ?: return@post fail(1010, "设备不存在")
            if (minutes <= 0) return@post fail(1004, "请选择续期时长")
            val grants = phones.map { it to extra(state, it) }
            if (grants.any { it.second.granteeId == null }) return@post fail(1011, "设备未授权")
            // A grant may not run past the device's own expiry.
            if (grants.any { (phone, x) -> x.grantExpireMs + minutes * 60_000L > phone.expireAtMs }) {
                return@post fail(1012, "续期后超出设备到期时间")
            }
            grants.forEach { it.second.grantExpireMs += minutes * 60_000L }
            ok()
        }
        post("$API/userEquipment/stopEquipmentAuthorize") {
            val phone = ownPhone(int("equipmentId"), granted = true) ?: return@post fail(1010, "设备不存在")
            extra(state, phone).apply { granteeId = null; granteePhone = null; grantExpireMs = 0 }
            ok()
        }

        // ---- timed reboot ----
        post("$API/timedtask/vcPadTimedTask/create") {
            val targets = json.getAsJsonArray("targets")?.map { it.asJsonObject.get("equipmentId").asInt }.orEmpty()
            if (targets.isEmpty() || ownPhones(targets) == null) return@post fail(1010, "请选择设备")
            val rule = json.getAsJsonObject("scheduleRules") ?: return@post fail(1004, "请设置时间")
            val task = TimingTask(state.nextId().toLong(), user.userId, str("taskName") ?: "定时重启", int("runType") ?: 2, rule, targets = targets)
            home(state).let { synchronized(it) { it.tasks += task } }
            ok(mapOf("taskId" to task.taskId, "nextFireTime" to nextFire(task)?.format(TIME)))
        }
        post("$API/timedtask/vcPadTimedTask/update") {
            val task = task(long("taskId")) ?: return@post fail(1013, "任务不存在")
            str("taskName")?.let { task.taskName = it }
            int("runType")?.let { task.runType = it }
            json.getAsJsonObject("scheduleRules")?.let { task.rule = it }
            json.getAsJsonArray("targets")?.map { it.asJsonObject.get("equipmentId").asInt }?.let {
                if (it.isEmpty() || ownPhones(it) == null) return@post fail(1010, "请选择设备")
                task.targets = it
            }
            ok(mapOf("taskId" to task.taskId, "nextFireTime" to nextFire(task)?.format(TIME)))
        }
        post("$API/timedtask/vcPadTimedTask/list") {
            val h = home(state)
            val equipmentId = int("equipmentId")
            val all = synchronized(h) { h.tasks.filter { it.ownerId == user.userId && (equipmentId == null || equipmentId in it.targets) } }.reversed()
            ok(mapOf("records" to page(all, int("pageNum"), int("pageSize")).map(::taskVo), "total" to all.size))
        }
        get("$API/timedtask/vcPadTimedTask/detail") {
            val task = task(query("taskId")?.toLongOrNull()) ?: return@get fail(1013, "任务不存在")
            ok(taskVo(task))
        }
        post("$API/timedtask/vcPadTimedTask/toggle") {
            val task = task(long("taskId")) ?: return@post fail(1013, "任务不存在")
            task.enabled = if (int("enabled") == 1) 1 else 0
            ok(mapOf("taskId" to task.taskId, "enabled" to task.enabled, "nextFireTime" to nextFire(task)?.format(TIME)))
        }
        post("$API/timedtask/vcPadTimedTask/delete") {
            val task = task(long("taskId")) ?: return@post fail(1013, "任务不存在")
            home(state).let { synchronized(it) { it.tasks.remove(task) } }
            ok(true)
        }
        post("$API/timedtask/vcPadTimedTask/targets") {
            val task = task(long("taskId")) ?: return@post fail(1013, "任务不存在")
            val phones = task.targets.mapNotNull { state.phone(it) }
            ok(mapOf("records" to page(phones, int("pageNum"), int("pageSize")).map {
                mapOf("equipmentId" to it.equipmentId.toString(), "padName" to it.padName)
            }, "total" to phones.size))
        }
        get("$API/timedtask/vcPadTimedTask/nextFire") {
            val phone = ownPhone(query("equipmentId")?.toIntOrNull()) ?: return@get fail(1010, "设备不存在")
            val next = nextFire(state, phone.equipmentId)
            ok(mapOf("taskId" to next?.first?.taskId, "nextFireTime" to next?.second?.format(TIME)))
        }

        // ---- ROM image ----
        get("$API/volcano/imageVersionList") {
            val phone = phonesByPad(listOfNotNull(query("podId")))?.firstOrNull() ?: return@get fail(1010, "设备不存在")
            val now = extra(state, phone).imageId
            val list = IMAGES.map { (id, name) ->
                mapOf("imageId" to id, "versionName" to name, "romSdkName" to name, "status" to (id == now), "type" to "sku")
            }
            ok(mapOf("hasNewVersion" to (now != IMAGES.last().first), "nowImg" to list.first { it["imageId"] == now },
                "latestImg" to list.last(), "imageManageList" to list))
        }
        post("$API/volcano/upgradePodImg") { upgradeImage() }
        post("$API/volcano/upgradeLocalPodImg") { upgradeImage() }

        // ---- apps on the phones (BatchActionActivity) ----
        post("$API/appOption/getListInstalledApp") {
            val phones = phonesByPad(strings("padCodeList")) ?: return@post fail(1010, "设备不存在")
            ok(phones.flatMap { extra(state, it).apps }.distinct().map { mapOf("packageName" to it.first, "appName" to it.second) })
        }
        post("$API/appOption/restartApp") { appCommand("restartApp") }
        post("$API/appOption/forceStopApps") { appCommand("forceStopApps") }
        post("$API/appOption/uninstallApp") { appCommand("uninstallApp") }

        // ---- change config (upgrade / downgrade); an upgrade is paid by an order that stays unpaid ----
        get("$API/userEquipment/getUpOrDownEquipment") {
            val phone = ownPhone(query("equipmentId")?.toIntOrNull()) ?: return@get fail(1010, "设备不存在")
            settlePaidOrders(state, user)
            ok(configJson(config(phone.configId)!!) + ("equipmentId" to phone.equipmentId.toString()))
        }
        get("$API/userEquipment/getUpOrDownEquipmentList") {
            val phone = ownPhone(query("equipmentId")?.toIntOrNull()) ?: return@get fail(1010, "设备不存在")
            ok(mapOf("upOrDownGoodsConfigVos" to listOf(mapOf("goodMonthName" to "包月套餐",
                "upOrDownGoodsConfigVos" to CONFIGS.filter { it.configId != phone.configId }.map(::configJson)))))
        }
        post("$API/userEquipment/getUpOrDownPriceInfo") {
            val phone = ownPhone(str("equipmentId")?.toIntOrNull()) ?: return@post fail(1010, "设备不存在")
            val target = config(int("configId")) ?: return@post fail(1014, "配置不存在")
            ok(quote(phone, target))
        }
        post("$API/userEquipment/addUpOrDownTask") {
            val phone = ownPhone(str("equipmentId")?.toIntOrNull()) ?: return@post fail(1010, "设备不存在")
            val target = config(int("configId")) ?: return@post fail(1014, "配置不存在")
            if ((quote(phone, target)["unPaidPrice"] as Double) > 0) return@post fail(1015, "升级需先支付差价")
            changeConfig(state, phone, target, str("isSaveData") == "true")
            ok()
        }
        post("$API/order/createUpOrDownOrder") {
            val phone = ownPhone(str("equipmentId")?.toIntOrNull()) ?: return@post fail(1010, "设备不存在")
            val target = config(str("targetConfigId")?.toIntOrNull()) ?: return@post fail(1014, "配置不存在")
            val fen = Math.round((quote(phone, target)["unPaidPrice"] as Double) * 100)
            if (fen <= 0) return@post fail(1015, "无需支付")
            val order = state.createOrder(user, "upOrDown", fen, mapOf("equipmentId" to phone.equipmentId,
                "targetConfigId" to target.configId, "holdDataFlag" to (str("holdDataFlag") == "true"), "payType" to str("payType")))
            // These are the fields the WeChat Pay app SDK takes, filled with placeholders: appid
            // and partnerid are fixed text, prepayid is the order id, and sign is only the MD5 of
            // the order id. WeChat Pay signs these fields together with the merchant's key, so a
            // real WeChat or Alipay client cannot complete a payment from this reply. The order
            // stays unpaid until a test marks it paid, and settlePaidOrders applies it after that.
            ok(mapOf("orderId" to order.orderId, "aliPayMsg" to "stand-in-alipay&out_trade_no=${order.orderId}&total_fee=$fen",
                "appid" to "stand-in", "partnerid" to "stand-in", "prepayid" to order.orderId, "noncestr" to order.orderId.takeLast(8),
                "appPackage" to "Sign=WXPay", "timestamp" to (System.currentTimeMillis() / 1000).toString(), "sign" to BackendState.md5(order.orderId)))
        }

        // ---- change zone ----
        get("$API/userEquipment/getZoneChangeEquipment") {
            val phone = ownPhone(query("equipmentId")?.toIntOrNull()) ?: return@get fail(1010, "设备不存在")
            val dc = extra(state, phone).dc
            ok(mapOf("equipmentId" to phone.equipmentId, "padName" to phone.padName, "dc" to dc, "dcName" to dcName(dc)))
        }
        get("$API/userEquipment/getZoneChangeZoneList") {
            ownPhone(query("equipmentId")?.toIntOrNull()) ?: return@get fail(1010, "设备不存在")
            ok(mapOf("zoneList" to ZONES.map { (zoneId, nodes) ->
                mapOf("zoneId" to zoneId, "zoneName" to (if (zoneId == "1") "华东" else "华南"),
                    "nodes" to nodes.mapIndexed { i, (dc, name) -> mapOf("dc" to dc, "dcName" to name, "inventory" to i + 1, "zoneId" to zoneId) })
            }))
        }
        post("$API/userEquipment/addZoneChangeTask") {
            val phone = ownPhone(int("equipmentId")) ?: return@post fail(1010, "设备不存在")
            val dc = str("dc")?.takeIf { dcName(it) != null } ?: return@post fail(1016, "机房不存在")
            extra(state, phone).dc = dc
            ok()
        }

        // ---- replace device (same plan, another machine type) ----
        get("$API/userEquipment/getReplacementEquipmentList") {
            val phone = ownPhone(query("equipmentId")?.toIntOrNull()) ?: return@get fail(1010, "设备不存在")
            val cfg = config(phone.configId)!!
            ok(mapOf("equipmentId" to phone.equipmentId, "goodMonthName" to cfg.configName, "configId" to cfg.configId,
                "serviceProviderType" to cfg.serviceProviderType,
                "replacementConfigVos" to CONFIGS.filter { it.dayPrice == cfg.dayPrice || it.configId == cfg.configId }.map {
                    mapOf("configId" to it.configId, "configName" to it.configName, "serviceProviderType" to it.serviceProviderType)
                }))
        }
        post("$API/userEquipment/addReplacementEquipmentTask") {
            val phones = ownPhones(ints("equipmentIds")) ?: return@post fail(1010, "设备不存在")
            val target = config(int("configId")) ?: return@post fail(1014, "配置不存在")
            phones.forEach {
                // Data stays when both machine types are of provider type 1.
                changeConfig(state, it, target, config(it.configId)!!.serviceProviderType == 1 && target.serviceProviderType == 1)
                extra(state, it).replacementCount++
            }
            ok()
        }

        // ---- onboarding gift ----
        get("$API/newUserGuide/getNewUserReceiveEquipment") {
            if (state.values.putIfAbsent("home.gift.${user.userId}", true) != null) return@get fail(1017, "已领取")
            // Numbered by the gifts given, so gift phones granted to one user read apart ("新人云机-2").
            state.addPhone(user, "新人云机-" + state.values.keys.count { it.startsWith("home.gift.") })
            ok()
        }
    }

    // ---- helpers (run inside handlers) ----

    private fun Call.strings(name: String): List<String> = json.getAsJsonArray(name)?.mapNotNull { it.takeUnless { e -> e.isJsonNull }?.asString }.orEmpty()
    private fun Call.ints(name: String): List<Int> = strings(name).mapNotNull { it.toIntOrNull() }
    private fun Call.longs(name: String): List<Long> = strings(name).mapNotNull { it.toLongOrNull() }

    /** The padCodes of a PadTaskRequest2 body ({padList:[{padCode}]}) or of a bare list of PadInfo. */
    private fun Call.padList(): List<String> {
        val list = (jsonElement as? JsonArray) ?: json.getAsJsonArray("padList") ?: JsonArray()
        return list.mapNotNull { it.asJsonObject.get("padCode")?.asString }
    }

    /** The user's phone with [equipmentId], or (when [granted]) the phone granted to the user now; else null. */
    private fun Call.ownPhone(equipmentId: Int?, granted: Boolean = false): BackendState.Phone? =
        state.phone(equipmentId)?.takeIf { it.ownerId == user.userId || granted && MineRoutes.grantee(state, it) == user.userId }

    /** The user's phones with [ids] (or granted to the user, when [granted]); null when the list is empty or one isn't. */
    private fun Call.ownPhones(ids: List<Int>, granted: Boolean = false): List<BackendState.Phone>? =
        ids.map { ownPhone(it, granted) ?: return null }.takeIf { it.isNotEmpty() }

    /** The user's phones and those granted to the user now with [pads]; null when the list is empty or one is neither. */
    private fun Call.phonesByPad(pads: List<String>): List<BackendState.Phone>? {
        val mine = state.phones(user) + MineRoutes.grantedTo(state, user)
        return pads.map { pad -> mine.firstOrNull { it.padCode == pad } ?: return null }.takeIf { it.isNotEmpty() }
    }

    /** A refusal naming the phones among [phones] granted to the user to view only, or null when there are none. */
    private fun Call.viewOnly(phones: List<BackendState.Phone>): MockResponse? =
        phones.filter { it.ownerId != user.userId && extra(state, it).authorizeType == 2 }.takeIf { it.isNotEmpty() }
            ?.let { fail(1022, it.joinToString("、") { p -> p.padName } + "为仅观看授权，不能操作") }

    private fun Call.command(name: String, pads: List<String>): MockResponse {
        val phones = phonesByPad(pads) ?: return fail(1010, "设备不存在")
        if (name != "screenshot") viewOnly(phones)?.let { return it }
        val h = home(state)
        phones.forEach { phone ->
            if (name == "reset") extra(state, phone).apply { apps.clear(); apps.addAll(DEFAULT_APPS); root = false }
            synchronized(h) { h.ops += "$name ${phone.padCode}" }
        }
        return ok(mapOf("taskIds" to phones.map { state.nextId().toLong() }))
    }

    private fun Call.appCommand(name: String): MockResponse {
        val phones = phonesByPad(strings("padCodes")) ?: return fail(1010, "设备不存在")
        viewOnly(phones)?.let { return it }
        val pkgs = strings("pkgs").takeIf { it.isNotEmpty() } ?: return fail(1004, "请选择应用")
        val h = home(state)
        phones.forEach { phone ->
            if (name == "uninstallApp") extra(state, phone).apps.removeAll { it.first in pkgs }
            synchronized(h) { pkgs.forEach { h.ops += "$name ${phone.padCode} $it" } }
        }
        return ok()
    }

    private fun Call.setStatus(ids: List<Int>, status: Int): MockResponse {
        val phones = ownPhones(ids) ?: return fail(1010, "设备不存在")
        phones.forEach { it.status = status }
        return ok()
    }

    private fun Call.setTask(x: PhoneExtra, type: Int) {
        x.taskId = state.nextId().toLong(); x.taskType = type; x.taskStatus = 2; x.taskResult = null
    }

    private fun Call.restore(ids: List<Int>, fileId: String?): MockResponse {
        val phones = ownPhones(ids) ?: return fail(1010, "设备不存在")
        val h = home(state)
        phones.forEach { phone ->
            val has = synchronized(h) { h.backups.any { it.equipmentId == phone.equipmentId && (fileId == null || it.fileId == fileId) } }
            if (!has) return fail(1018, "没有可恢复的备份")
        }
        phones.forEach { setTask(extra(state, it), 3) }
        return ok()
    }

    private fun Call.migrate(replace: Boolean): MockResponse {
        val phone = ownPhone(int("equipmentId")) ?: return fail(1010, "设备不存在")
        val x = extra(state, phone)
        x.dc = ZONES.flatMap { it.second }.first { it.first != x.dc }.first
        if (replace) x.replacementCount++
        phone.status = 1
        return ok()
    }

    private fun Call.upgradeImage(): MockResponse {
        val phone = phonesByPad(listOfNotNull(str("padCode")))?.firstOrNull() ?: return fail(1010, "设备不存在")
        val image = str("imageId")?.takeIf { id -> IMAGES.any { it.first == id } } ?: return fail(1019, "镜像不存在")
        extra(state, phone).imageId = image
        return ok()
    }

    /** operateType: 1 create (groupName), 2 rename (oldGroupId, groupName), 0 delete (oldGroupId), 3 move (equipmentList → newGroupId). */
    private fun Call.operateGroup(): MockResponse {
        val groups = state.groups(user)
        val name = str("groupName")?.trim()
        return when (int("operateType")) {
            1 -> {
                if (name.isNullOrEmpty()) return fail(1004, "分组名称不能为空")
                if (groups.any { it.groupName == name }) return fail(1020, "分组名称已存在")
                state.addGroup(user, name)
                ok()
            }
            2 -> {
                val group = groups.firstOrNull { it.groupId == int("oldGroupId") && it.groupId != 0 } ?: return fail(1021, "分组不存在")
                if (name.isNullOrEmpty()) return fail(1004, "分组名称不能为空")
                group.groupName = name
                ok()
            }
            0 -> {
                val group = groups.firstOrNull { it.groupId == int("oldGroupId") && it.groupId != 0 } ?: return fail(1021, "分组不存在")
                state.removeGroup(user, group.groupId)
                ok()
            }
            3 -> {
                val group = groups.firstOrNull { it.groupId == int("newGroupId") } ?: return fail(1021, "分组不存在")
                // A phone granted to the user moves in the user's own grouping; the owner's stays.
                val phones = ownPhones(ints("equipmentList"), granted = true) ?: return fail(1010, "设备不存在")
                phones.forEach { if (it.ownerId == user.userId) it.groupId = group.groupId else extra(state, it).granteeGroupId = group.groupId }
                ok()
            }
            else -> fail(1004, "参数错误")
        }
    }

    private fun Call.task(taskId: Long?): TimingTask? =
        home(state).let { synchronized(it) { it.tasks.firstOrNull { t -> t.taskId == taskId && t.ownerId == user.userId } } }

    private fun <T> page(list: List<T>, pageNum: Int?, pageSize: Int?): List<T> {
        val size = pageSize?.takeIf { it > 0 } ?: 20
        return list.drop(((pageNum ?: 1).coerceAtLeast(1) - 1) * size).take(size)
    }

    private fun taskVo(task: TimingTask) = mapOf(
        "taskId" to task.taskId, "taskName" to task.taskName, "scheduleType" to task.runType, "scheduleRule" to task.rule.toString(),
        "enabled" to task.enabled, "nextFireTime" to nextFire(task)?.format(TIME), "targetCount" to task.targets.size,
    )

    /** The next time [task] fires after now: rule time "HH:mm:ss" every day (runType 2) or on weekDays 1..7 (Monday..Sunday). */
    private fun nextFire(task: TimingTask): LocalDateTime? {
        if (task.enabled != 1) return null
        val time = runCatching { java.time.LocalTime.parse(task.rule.get("time").asString) }.getOrNull() ?: return null
        val days = task.rule.getAsJsonArray("weekDays")?.map { it.asInt }.orEmpty().takeIf { task.runType == 3 && it.isNotEmpty() }
        val now = LocalDateTime.now()
        return (0..7L).map { now.toLocalDate().plusDays(it).atTime(time) }
            .firstOrNull { it.isAfter(now) && (days == null || it.dayOfWeek.value in days) }
    }

    private fun nextFire(state: BackendState, equipmentId: Int): Pair<TimingTask, LocalDateTime>? {
        val h = home(state)
        return synchronized(h) { h.tasks.filter { equipmentId in it.targets } }
            .mapNotNull { t -> nextFire(t)?.let { t to it } }.minByOrNull { it.second }
    }

    private fun configJson(c: Config) = mapOf("configId" to c.configId, "configName" to c.configName,
        "dayAveragePrice" to "%.2f".format(c.dayPrice), "serviceProviderType" to c.serviceProviderType, "configBlurb" to "${c.configName}云手机")

    /** Upgrade: the difference of day prices over the days left, to pay. Downgrade or same price: the money left buys new days. */
    private fun quote(phone: BackendState.Phone, target: Config): Map<String, Any?> {
        val old = config(phone.configId)!!
        val days = ((phone.expireAtMs - System.currentTimeMillis()).coerceAtLeast(0) / DAY_MS).toInt()
        val money = days * old.dayPrice
        val unpaid = ((target.dayPrice - old.dayPrice) * days).coerceAtLeast(0.0)
        return mapOf(
            "errMsg" to if (days <= 0) "设备已到期，无法更配" else null,
            "oldEquipmentMoney" to "%.2f".format(money), "oldEquipmentTime" to days, "oldEquipmentDayAvgPrice" to old.dayPrice,
            "newEquipmentDayAvgPrice" to target.dayPrice, "newEquipmentTime" to if (unpaid > 0) days else (money / target.dayPrice).toInt(),
            "globalHoldDataSwitch" to true, "equipmentStoragePrice" to 0.5, "unPaidPrice" to unpaid,
        )
    }

    private fun changeConfig(state: BackendState, phone: BackendState.Phone, target: Config, keepData: Boolean) {
        phone.configId = target.configId
        phone.goodName = target.configName
        if (!keepData) extra(state, phone).apps.apply { clear(); addAll(DEFAULT_APPS) }
    }

    /**
     * Applies the user's upgrade and hourly-to-monthly orders that a test has marked paid (the stand-in never takes a
     * payment itself): the new config, or a monthly phone for the plan's time with the beans the order took.
     */
    fun settlePaidOrders(state: BackendState, user: BackendState.User) {
        val h = home(state)
        state.orders(user).filter { it.kind in listOf("upOrDown", "h2m") && it.status == BackendState.OrderStatus.PAID }.forEach { order ->
            if (!synchronized(h) { h.settled.add(order.orderId) }) return@forEach
            if (order.kind == "h2m") {
                @Suppress("UNCHECKED_CAST")
                val phone = state.phone((order.detail["equipmentIds"] as List<Int>).single()) ?: return@forEach
                val plan = PayRoutes.pay(state).item(order.detail["goodId"] as Int, order.detail["goodTimeId"] as Int)!!.plan
                state.addBeans(user, -minOf(order.detail["beans"] as Long, user.beans))
                extra(state, phone).hourly = false
                phone.expireAtMs = System.currentTimeMillis() + plan.seconds * 1000L
                return@forEach
            }
            val phone = state.phone(order.detail["equipmentId"] as Int) ?: return@forEach
            changeConfig(state, phone, config(order.detail["targetConfigId"] as Int)!!, order.detail["holdDataFlag"] == true)
        }
    }
}
