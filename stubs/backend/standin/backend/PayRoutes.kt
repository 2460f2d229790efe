// Stand-in backend: goods, orders, payments, coupons, beans and codes (CvmActivity and its popups, PayManager, renew,
// activation codes, beans, the order list, coupon popups and the coupon page, hourly to monthly). The real backend sells
// and sets up cloud phones; this one keeps a small catalogue, a new-user coupon campaign and what each call changes in
// memory. Orders stay unpaid: only a test's own call (BackendState.payOrder) pays one, and createCloudMonthPhone then
// sets up the phones of a paid purchase.
package standin.backend

import com.google.gson.JsonElement
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import okhttp3.mockwebserver.MockResponse

object PayRoutes : Routes {
    private const val API = "/clawcloud/api"
    private const val DAY = 86_400
    private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /**
     * A plan of a config: [seconds] of use for [priceFen] (fen; beans for hourly plans, chargeType 3). [firstFen] is
     * the price for a user who has bought nothing yet (first purchase, limited to first_purchase_limits phones).
     */
    class Plan(val id: Int, val showContent: String, val seconds: Int, var priceFen: Int, val chargeType: Int = 1,
               val equipmentNumber: Int = 1, val firstFen: Int? = null, var pauseBuy: Boolean = false)

    /** A config (machine type) of a good: [stock] phones left, [restock] coming (preorders). Ids match HomeRoutes.CONFIGS. */
    class GoodConfig(val configId: Int, val configName: String, var stock: Int, val plans: List<Plan>, val restock: Int = 0)

    class Good(val goodId: Int, val goodName: String, val month: Boolean, val timing: Boolean, val configs: List<GoodConfig>)

    class Item(val good: Good, val config: GoodConfig, val plan: Plan)

    /** An activation code: type 1 gives [equipmentNumber] phones of a plan (new or renewed), type 2 gives [beans]. */
    class ActiveCode(val code: String, val id: Int, val type: Int, val item: Item?, val equipmentNumber: Int, val beans: Long,
                     var used: Boolean = false)

    /** A bean bill: billType 1 top-up, 2 purchase, 3 activation code; amount is the change of the balance. */
    class Bill(val billId: String, val userId: String, val billType: Int, val amount: Long, val remark: String,
               val atMs: Long = System.currentTimeMillis())

    /**
     * An operator campaign: each user registered within the last [newUserDays] days gets its [coupon] once, valid for
     * [validDays], when the page [pageType] (0 home, 1 buy, 2 renew) asks for its coupon popup.
     */
    class Campaign(val id: Int, val pageType: Long, val newUserDays: Long, val validDays: Long, val coupon: Map<String, Any?>)

    /** A bean package: [goodPrice] fen buys [goodValue] beans and [giveBeans] more; [custom]: any amount, 100 beans a yuan. */
    class BeanGood(val goodId: Int, val goodName: String, val goodPrice: Int, val goodValue: Long, val giveBeans: Long, val custom: Boolean = false)

    /** The area's state, kept in BackendState.values["pay"]. */
    class Pay {
        val goods = listOf(
            Good(1, "云手机", month = true, timing = true, configs = listOf(
                GoodConfig(1, "标准型", 100, listOf(Plan(101, "30天", 30 * DAY, 3000, firstFen = 990),
                    Plan(102, "90天", 90 * DAY, 8100), Plan(103, "1小时", 3600, 10, chargeType = 3))),
                GoodConfig(2, "高配型", 100, listOf(Plan(201, "30天", 30 * DAY, 6000), Plan(203, "1小时", 3600, 20, chargeType = 3))),
                GoodConfig(3, "旗舰型", 0, listOf(Plan(301, "30天", 30 * DAY, 9000)), restock = 20),
            )),
            Good(112, "定制版", month = true, timing = false, configs = listOf(
                GoodConfig(1121, "王者荣耀", 100, listOf(Plan(11201, "30天", 30 * DAY, 3500))),
            )),
        )
        val beanGoods = listOf(BeanGood(1, "600云豆", 600, 600, 0), BeanGood(2, "3000云豆", 3000, 3000, 300),
            BeanGood(3, "自定义金额", 0, 0, 0, custom = true))
        val codes = LinkedHashMap<String, ActiveCode>()
        val bills = mutableListOf<Bill>()
        /** Paid purchase orders whose phones are set up. */
        val fulfilled = HashSet<String>()
        /** Coupon ids already shown in a coupon popup. */
        val popupShown = HashSet<Int>()
        val campaigns = listOf(Campaign(1, pageType = 0, newUserDays = 7, validDays = 7, coupon = mapOf("couponName" to "新人专享券",
            "couponType" to 1, "parValue" to 500, "conditionsUse" to 900, "conditionsUseShow" to "满9元可用", "businessType" to 1, "scopeApplication" to 1,
            "applicableExplain" to "购买云手机可用")))
        /** "campaignId:userId" of the coupons the campaigns gave. */
        val campaignGiven = HashSet<String>()
        /** What a bean is worth when it pays part of an order, in percent of a fen (the user profile's beanDiscount). */
        var beanDiscount = 100
        /** The buy page's retain popup (GetRetainPopUpResp fields) as the operator sets it; none by default. */
        var retainPopUp: Map<String, Any?>? = null
        /** Apps reported for the custom-made phone: (manual, package name). */
        val reportedApps = mutableListOf<Pair<Boolean, String?>>()

        fun item(goodId: Int?, planId: Int?): Item? = goods.filter { goodId == null || it.goodId == goodId }.firstNotNullOfOrNull { g ->
            g.configs.firstNotNullOfOrNull { c -> c.plans.firstOrNull { it.id == planId }?.let { Item(g, c, it) } }
        }

        fun config(configId: Int?): GoodConfig? = goods.flatMap { it.configs }.firstOrNull { it.configId == configId }

        /** Issues a code (what the operator does); the stand-in accepts only codes issued here. */
        @Synchronized
        fun issueCode(state: BackendState, planId: Int? = null, equipmentNumber: Int = 1, beans: Long = 0): String {
            val id = state.nextId()
            return "AC$id".also { codes[it] = ActiveCode(it, id, if (planId != null) 1 else 2, item(null, planId), equipmentNumber, beans) }
        }
    }

    fun pay(state: BackendState): Pay = state.values.computeIfAbsent("pay") { Pay() } as Pay

    /** A route whose handler runs with the area's state locked (the server answers on several threads). */
    private fun Router.on(method: String, path: String, handler: Call.(Pay) -> MockResponse) =
        add(method, "$API/$path", true) { pay(state).let { p -> synchronized(p) { handler(p) } } }

    override fun register(router: Router) = with(router) {
        // ---- goods and prices ----
        on("GET", "vcCloudGood/getGoodMonthListNew") { p ->
            ok(p.goods.mapIndexed { i, g ->
                mapOf("id" to g.goodId, "goodId" to g.goodId, "goodName" to g.goodName, "goodBlurb" to g.configs.joinToString("|") { it.configName },
                    "sort" to i, "month" to g.month, "timing" to g.timing, "goodLevel" to 1, "serviceProviderType" to 0,
                    "customMade" to (g.goodId == 112), "minPrice" to g.configs.flatMap { it.plans }.minOf { it.priceFen })
            })
        }
        on("GET", "vcCloudGood/getGoodConfigByMonthId") { p ->
            val good = p.goods.firstOrNull { it.goodId.toString() == query("goodMonthId") } ?: return@on fail(1016, "商品不存在")
            ok(good.configs.map { configJson(good, it) })
        }
        on("GET", "vcCloudGood/getRetainPopUp") { p -> ok(p.retainPopUp) }
        on("GET", "vcCloudGood/getCloudGoodList_custom") { p ->
            val good = p.goods.first { it.goodId == 112 }
            ok(mapOf("recommend" to good.configs.map { configJson(good, it) }))
        }
        on("POST", "CommodityGroup/getGoodPrice") { p ->
            val item = p.item(int("goodId"), int("goodTimeId")) ?: return@on fail(1016, "商品已变更，请刷新")
            ok(mapOf("goodPrice" to unitFen(item.plan, json.has("equipmentIds").not() && firstBuyer())))
        }
        on("GET", "vcCloudGood/getRenewCloudConfigById") { p ->
            val good = p.goods.firstOrNull { it.goodId.toString() == query("goodId") } ?: return@on fail(1016, "商品不存在")
            val config = good.configs.firstOrNull { it.configId.toString() == query("configId") } ?: return@on fail(1016, "配置不存在")
            ok(mapOf("goodId" to good.goodId, "goodName" to good.goodName, "configId" to config.configId,
                "goodTimeList" to config.plans.filter { it.chargeType != 3 }.map { planJson(it, false) }))
        }
        on("POST", "localPkgInfo/escalation/{manual}") { p ->
            jsonElement.takeIf { it.isJsonArray }?.asJsonArray?.forEach {
                p.reportedApps += (path("manual") == "true") to it.asJsonObject.get("packageName")?.takeUnless { e -> e.isJsonNull }?.asString
            }
            ok(true)
        }
        on("GET", "equipment/padGroup/validEquipmentStats") { _ ->
            val phones = state.phones(user)
            ok(state.groups(user).map { g ->
                mapOf("groupId" to g.groupId, "groupName" to g.groupName, "validEquipmentCount" to phones.count { it.groupId == g.groupId })
            })
        }

        // ---- coupons ----
        on("POST", "couponUser/paymentPageCouponListNew") { p ->
            val item = p.item(int("goodsId"), int("goodsTimeId"))
            val totalFen = item?.let { unitFen(it.plan, firstBuyer()) * (int("unitCount") ?: 1).toLong() }
            val coupons = validCoupons().filter { num(it.fields["businessType"]) in listOf(null, long("business")) }
                .take(int("pageSize") ?: 10)
            val usable = coupons.filter { c -> item != null && applies(c, item) && discountFen(c.fields, totalFen!!) != null }
            val best = usable.maxByOrNull { discountFen(it.fields, totalFen!!)!! }?.id
            ok(mapOf("couponList" to coupons.map { it.fields + mapOf("usable" to (it in usable), "couponStatus" to 1) },
                "availableId" to best, "availableIds" to listOfNotNull(best)))
        }
        on("GET", "couponUser/expiringSoonCouponIds") { _ ->
            val soon = System.currentTimeMillis() + 3L * DAY * 1000
            ok(validCoupons().filter { (endMs(it) ?: Long.MAX_VALUE) <= soon }.map { it.id.toString() })
        }
        // The campaigns of this page give a new user their coupon; coupons with a popup for this page (popupPageType) show in it once.
        on("GET", "couponUser/checkNeedSendCoupon") { p ->
            val page = query("pageType")?.toLongOrNull() ?: 0
            val registered = LocalDateTime.parse(user.registerTime, TIME)
            p.campaigns.filter { it.pageType == page && registered.isAfter(LocalDateTime.now().minusDays(it.newUserDays)) }
                .filter { p.campaignGiven.add("${it.id}:${user.userId}") }.forEach {
                    val now = LocalDateTime.now()
                    state.addCoupon(user, it.coupon + mapOf("couponStatus" to 1, "popupPageType" to it.pageType,
                        "couponEffectiveStart" to now.format(TIME), "couponEffectiveEnd" to now.plusDays(it.validDays).format(TIME)))
                    backend.log("campaign ${it.id} gave ${user.userId} the coupon ${it.coupon["couponName"]}")
                }
            val shown = validCoupons().filter { num(it.fields["popupPageType"]) == page && p.popupShown.add(it.id) }
            ok(shown.map { it.fields })
        }
        // The coupon list page (the system config coupon_list_page_url names it): the signed-in user's own coupons. The
        // app's WebView hands the user over in the token query parameter or the token cookie.
        get("/h5/coupons", auth = false) {
            val token = query("token") ?: request.getHeader("Cookie")?.split(';')?.map { it.trim().split('=', limit = 2) }
                ?.firstOrNull { it.size == 2 && it[0] == "token" }?.get(1)
            val owner = state.userForToken(token) ?: return@get html("<p>请先登录</p>").setResponseCode(401)
            val rows = state.coupons(owner).reversed().map { c ->
                val f = c.fields
                val par = num(f["parValue"]) ?: 0
                val value = when (num(f["couponType"])) {
                    1L -> "满${yuan(num(f["conditionsUse"]) ?: 0)}元减${yuan(par)}元"
                    2L -> "立减${yuan(par)}元"
                    3L -> "${BigDecimal(par).movePointLeft(1).stripTrailingZeros().toPlainString()}折"
                    else -> ""
                }
                val status = when {
                    num(f["couponStatus"]) == 2L -> "已使用"
                    (endMs(c) ?: Long.MAX_VALUE) <= System.currentTimeMillis() -> "已过期"
                    else -> "可使用"
                }
                "<li>${escape(f["couponName"]?.toString().orEmpty())} · $value · 有效期至 ${f["couponEffectiveEnd"] ?: "长期"} · $status</li>"
            }
            html(if (rows.isEmpty()) "<p>暂无优惠券</p>" else "<ul>${rows.joinToString("")}</ul>")
        }

        // ---- orders and payment ----
        on("POST", "order/createCloudOrderNew") { p -> prepay(p) }
        on("POST", "order/cancelCloudOrder") { p ->
            val order = ownOrder() ?: return@on fail(1010, "订单不存在")
            if (order.status == BackendState.OrderStatus.PAID) return@on fail(1021, "订单已支付")
            if (order.status == BackendState.OrderStatus.UNPAID) {
                state.cancelOrder(order.orderId)
                release(p, order)
                backend.log("order ${order.orderId} withdrawn")
            }
            ok()
        }
        on("POST", "vcCloudGood/createCloudMonthPhone") { p ->
            val order = ownOrder()?.takeIf { it.kind == "buy" } ?: return@on fail(1010, "订单不存在")
            if (order.status != BackendState.OrderStatus.PAID) return@on fail(1020, "订单未支付")
            if (p.fulfilled.add(order.orderId)) {
                val item = p.item(order.detail["goodId"] as Int, order.detail["goodTimeId"] as Int)!!
                newPhones(item, order.detail["goodNum"] as Int * item.plan.equipmentNumber, order.detail["groupId"] as Long?, padCode = order.orderId)
            }
            ok()
        }
        on("POST", "order/createCloudPreOrder") { p ->
            val item = p.item(int("goodId"), int("priceId")) ?: return@on fail(1016, "商品已变更，请刷新")
            val count = int("goodCount")?.takeIf { it > 0 } ?: return@on fail(1018, "购买数量有误")
            if (item.config.stock >= count * item.plan.equipmentNumber) return@on fail(1022, "库存充足，请直接购买")
            if (count * item.plan.equipmentNumber > item.config.restock) return@on fail(1017, "可预订数量不足")
            val price = item.plan.priceFen.toLong() * count
            if (long("amount") != price) return@on fail(1016, "价格已变动，请刷新")
            ok(payReply(state.createOrder(user, "preorder", price, orderDetail(item, count, null, emptyList()))))
        }
        on("GET", "orderQueue/getUserQueueInfo") { p ->
            val queue = state.orders(user).filter { it.kind == "preorder" && it.status == BackendState.OrderStatus.PAID }
            ok(queue.mapIndexed { i, o -> mapOf("orderId" to o.orderId, "goodName" to o.detail["title"], "queueNumber" to i) })
        }
        on("GET", "order/getOrderInfo") { _ ->
            val order = state.order(query("orderId"))?.takeIf { it.userId == user.userId } ?: return@on fail(1010, "订单不存在")
            ok(mapOf("orderId" to order.orderId, "orderStatus" to order.status.ordinal))
        }
        on("POST", "order/orderManageList") { _ -> orderList() }
        // Hourly to monthly: a monthly plan of the hourly phone's config, less the beans it takes at the bean discount.
        on("POST", "order/createTimeToMonthOrder") { p ->
            val phone = state.phone(int("equipmentId"))?.takeIf { it.ownerId == user.userId && HomeRoutes.extra(state, it).hourly }
                ?: return@on fail(1010, "设备不存在")
            val item = p.item(int("goodId"), int("goodTimeId"))?.takeIf { it.config.configId == phone.configId && it.plan.chargeType != 3 }
                ?: return@on fail(1016, "商品已变更，请刷新")
            val beans = long("deductionCloudBean") ?: 0
            if (beans < 0 || beans > user.beans) return@on fail(1015, "云豆不足")
            val price = item.plan.priceFen - beans * p.beanDiscount / 100
            if (price < 0) return@on fail(1018, "云豆抵扣已超出商品金额")
            if (long("orderPrice") != price) return@on fail(1016, "价格已变动，请刷新")
            ok(payReply(state.createOrder(user, "h2m", price, orderDetail(item, 1, listOf(phone.equipmentId), emptyList()) + ("beans" to beans))))
        }

        // ---- hourly purchase with beans ----
        on("POST", "vcCloudGood/buyCloudGood") { p ->
            val item = p.item(int("goodId"), int("goodTimeId"))?.takeIf { it.plan.chargeType == 3 } ?: return@on fail(1016, "商品已变更，请刷新")
            val count = int("goodNum")?.takeIf { it > 0 } ?: return@on fail(1018, "购买数量有误")
            val max = sysInt("buy_cloud_goods_hourly_times") ?: 10
            if (count > max) return@on fail(1018, "单次最多购买${max}台")
            if (item.config.stock < count * item.plan.equipmentNumber) return@on fail(1017, "库存不足")
            val cost = item.plan.priceFen.toLong() * count
            if (user.beans < cost) return@on fail(1015, "云豆不足")
            state.addBeans(user, -cost)
            p.bills += Bill("B" + state.nextId(), user.userId, 2, -cost, "${item.config.configName} ${item.plan.showContent} x$count")
            item.config.stock -= count * item.plan.equipmentNumber
            newPhones(item, count * item.plan.equipmentNumber, long("userGroupId"), hourly = true)
            ok()
        }

        // ---- beans ----
        on("GET", "beanGood/getBeanGoods") { p ->
            ok(p.beanGoods.map {
                mapOf("goodId" to it.goodId, "goodName" to it.goodName, "goodPrice" to it.goodPrice, "goodValue" to it.goodValue,
                    "giveBeans" to it.giveBeans.toString(), "isCustomCharge" to it.custom)
            })
        }
        on("GET", "vcCloudGood/getVolcanoTimeGoods") { p ->
            ok(p.goods.flatMap { g -> g.configs.flatMap { c -> c.plans.filter { it.chargeType == 3 }.map { Item(g, c, it) } } }.map {
                mapOf("goodsId" to it.good.goodId, "goodsName" to it.good.goodName, "goodsPrice" to it.plan.priceFen.toString(),
                    "configId" to it.config.configId, "configName" to it.config.configName, "cloudGoodsTimeId" to it.plan.id,
                    "chargeType" to 3)
            })
        }
        on("POST", "order/createOrder") { p ->
            val price = long("orderPrice")?.takeIf { it > 0 } ?: return@on fail(1018, "充值金额有误")
            val beans = if (int("goodId") == -1) {
                val min = sysInt("bean_charge_limit_min") ?: 1
                if (price < min * 100L) return@on fail(1023, "最低充值${min}元")
                price
            } else {
                val good = p.beanGoods.firstOrNull { it.goodId == int("goodId") && !it.custom } ?: return@on fail(1016, "商品不存在")
                if (price != good.goodPrice.toLong()) return@on fail(1016, "价格已变动，请刷新")
                good.goodValue + good.giveBeans
            }
            ok(payReply(state.createOrder(user, "beans", price, mapOf("beans" to beans, "title" to "${beans}云豆", "payType" to int("payType")))))
        }
        on("GET", "billList/getBillOrderTypes") { _ ->
            ok(listOf(1 to "充值", 2 to "购买", 3 to "兑换").map { mapOf("billType" to it.first, "billTypeName" to it.second) })
        }
        on("GET", "billList/getBillList") { p ->
            val type = query("billType")?.toIntOrNull()
            val from = query("startTime")?.toLongOrNull() ?: 0
            val to = query("endTime")?.toLongOrNull() ?: Long.MAX_VALUE
            val size = query("pageSize")?.toIntOrNull() ?: 10
            val bills = p.bills.filter { it.userId == user.userId && (type == null || it.billType == type) && it.atMs in from..to }
                .sortedByDescending { it.atMs }.drop(((query("pageNumber")?.toIntOrNull() ?: 1) - 1).coerceAtLeast(0) * size).take(size)
            ok(bills.map {
                mapOf("billId" to it.billId, "billType" to it.billType, "billTypeName" to listOf("", "充值", "购买", "兑换")[it.billType],
                    "amount" to it.amount, "remark" to it.remark, "createTime" to fmt(it.atMs))
            })
        }
        on("POST", "billList/deleteBill") { p ->
            val ids = jsonElement.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
            p.bills.removeAll { it.userId == user.userId && it.billId in ids }
            ok()
        }

        // ---- activation codes ----
        on("GET", "vcGoodActivation/getGoodInfoByActiveCode") { p ->
            val code = p.codes[query("activeCode")?.trim()]?.takeUnless { it.used } ?: return@on fail(1030, "激活码无效或已使用")
            ok(codeInfo(code, query("renewEquipment")))
        }
        on("POST", "vcGoodActivation/exchangeActiveCode") { p ->
            val code = (p.codes[str("activeCode")] ?: p.codes.values.firstOrNull { it.id == int("activeCodeId") })
                ?.takeUnless { it.used } ?: return@on fail(1030, "激活码无效或已使用")
            val renew = (str("renewEquipmentIds") ?: str("instanceName")).orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
            exchange(p, code, renew, long("groupId") ?: long("userGroupId"))?.let { return@on fail(1031, it) }
            ok()
        }
        on("POST", "vcGoodActivation/exchangeActiveCodeList") { p ->
            val group = long("groupId") ?: long("userGroupId")
            val results = strings("activeCodeList").map { it.trim() }.filter { it.isNotEmpty() }.map { text ->
                val code = p.codes[text]?.takeUnless { it.used }
                val error = if (code == null) "激活码无效或已使用" else exchange(p, code, emptyList(), group)
                codeResult(text, error, null)
            }
            raw(mapOf("code" to 200, "msg" to "success", "ts" to System.currentTimeMillis(), "result" to results))
        }
        // Renews one phone per code (codes and phones in the same order); the result lists only the codes that failed.
        on("POST", "vcGoodActivation/renewActiveCodeList") { p ->
            val codes = strings("activeCodeList").map { it.trim() }
            val phones = strings("equipmentPadList").map { it.toInt() }
            if (codes.size != phones.size) return@on fail(1032, "激活码数量与设备不一致")
            val failed = codes.zip(phones).mapNotNull { (text, phone) ->
                val code = p.codes[text]?.takeUnless { it.used }
                val error = when {
                    code == null -> "激活码无效或已使用"
                    code.item == null -> "云豆激活码不能续费"
                    code.equipmentNumber != 1 -> "多台兑换码不能续费"
                    else -> exchange(p, code, listOf(phone), null)
                }
                error?.let { codeResult(text, it, phone.toString()) }
            }
            raw(mapOf("code" to 200, "msg" to "success", "ts" to System.currentTimeMillis(), "result" to failed))
        }

        // ---- renew ----
        on("GET", "userEquipment/pageRenewalEquipment") { _ ->
            val size = query("size")?.toIntOrNull() ?: 20
            val current = query("current")?.toIntOrNull() ?: 1
            val name = query("padName")
            val all = state.phones(user).filter {
                it.goodId.toString() == query("goodId") && it.configId.toString() == query("configId") &&
                    !HomeRoutes.extra(state, it).hourly && (name == null || it.padName.contains(name))
            }
            ok(mapOf("records" to all.drop((current - 1) * size).take(size).map { vmJson(it) }, "current" to current,
                "pages" to (all.size + size - 1) / size, "total" to all.size))
        }
    }

    // ---- prices, coupons and orders ----

    private fun yuan(fen: Long) = BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString()

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun html(body: String): MockResponse = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的优惠券</title></head><body><h1>我的优惠券</h1>$body</body></html>")

    /** A user who has paid for no purchase yet gets first-purchase prices. */
    private fun Call.firstBuyer() = state.orders(user).none { it.kind == "buy" && it.status == BackendState.OrderStatus.PAID }

    private fun unitFen(plan: Plan, first: Boolean) = (if (first) plan.firstFen else null) ?: plan.priceFen

    private fun Call.sysInt(key: String) = state.values["systemConfig.$key"]?.toString()?.toIntOrNull()

    private fun num(value: Any?): Long? = (value as? Number)?.toLong() ?: value?.toString()?.toLongOrNull()

    private fun endMs(c: BackendState.Coupon): Long? = (c.fields["couponEffectiveEnd"] as? String)
        ?.let { LocalDateTime.parse(it, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }

    /** The user's coupons in force: status 1 (valid) and not past their end. */
    private fun Call.validCoupons() = state.coupons(user).filter {
        (num(it.fields["couponStatus"]) ?: 1) == 1L && (endMs(it) ?: Long.MAX_VALUE) > System.currentTimeMillis()
    }

    /** scopeApplication: 1 (or none) everything, 2 a good, 3 a config, 4 a plan (applicableObjects). */
    private fun applies(c: BackendState.Coupon, item: Item): Boolean {
        val target = num(c.fields["applicableObjects"])
        return when (num(c.fields["scopeApplication"])) {
            null, 1L -> true
            2L -> target == item.good.goodId.toLong()
            3L -> target == item.config.configId.toLong()
            4L -> target == item.plan.id.toLong()
            else -> false
        }
    }

    /**
     * The coupon's discount on [totalFen], or null when it does not apply: couponType 2 parValue off (at most the
     * total), 1 parValue off from conditionsUse up, 3 a percentage (parValue 85 pays 85%), rounded half up to the fen.
     */
    private fun discountFen(c: Map<String, Any?>, totalFen: Long): Long? {
        val par = num(c["parValue"]) ?: return null
        return when (num(c["couponType"])) {
            2L -> minOf(par, totalFen)
            1L -> par.takeIf { totalFen >= (num(c["conditionsUse"]) ?: return null) }
            3L -> if (par in 0..100) BigDecimal(totalFen * (100 - par)).divide(BigDecimal(100), 0, RoundingMode.HALF_UP).toLong() else null
            else -> null
        }
    }

    /**
     * Creates a purchase (or, with equipmentId, a renewal) order after the limits, the stock and the price: the
     * orderPrice (fen) sent must be the server's own total less the coupons (at least 1 fen), or 1016 asks for a
     * refresh. The order holds its stock and coupons until it is paid or withdrawn.
     */
    private fun Call.prepay(p: Pay): MockResponse {
        val item = p.item(int("goodId"), int("goodTimeId"))?.takeIf { !it.plan.pauseBuy && it.plan.chargeType != 3 }
            ?: return fail(1016, "商品已变更，请刷新")
        val count = int("goodNum")?.takeIf { it > 0 } ?: return fail(1018, "购买数量有误")
        val renew = str("equipmentId")?.split(',')?.mapNotNull { it.trim().toIntOrNull() }?.takeIf { it.isNotEmpty() }
        val first = renew == null && item.plan.firstFen != null && firstBuyer()
        if (renew != null) {
            if (renew.size != count || renew.any { id -> state.phone(id)?.ownerId != user.userId }) return fail(1010, "设备不存在")
        } else {
            val max = sysInt("buy_cloud_goods_times") ?: 10
            if (count > max) return fail(1018, "单次最多购买${max}台")
            val firstMax = sysInt("first_purchase_limits") ?: 1
            if (first && count > firstMax) return fail(1019, "首购限购${firstMax}台")
            if (item.config.stock < count * item.plan.equipmentNumber) return fail(1017, "库存不足")
        }
        val total = unitFen(item.plan, first).toLong() * count
        val ids = json.getAsJsonArray("couponUserIds")?.map { it.asInt }?.takeIf { it.isNotEmpty() } ?: listOfNotNull(int("couponUserId"))
        val coupons = ids.map { id -> validCoupons().firstOrNull { it.id == id } ?: return fail(1016, "优惠券不可用") }
        val discount = coupons.sumOf { c -> discountFen(c.fields, total)?.takeIf { applies(c, item) } ?: return fail(1016, "优惠券不可用") }
        val price = if (discount > 0) maxOf(total - discount, 1) else total
        if (long("orderPrice") != price) return fail(1016, "价格已变动，请刷新")
        if (renew == null) item.config.stock -= count * item.plan.equipmentNumber
        coupons.forEach { it.fields["couponStatus"] = 2 }
        val order = state.createOrder(user, if (renew != null) "renew" else "buy", price, orderDetail(item, count, renew, ids))
        return ok(payReply(order))
    }

    private fun Call.orderDetail(item: Item, count: Int, renew: List<Int>?, couponIds: List<Int>) = mapOf(
        "goodId" to item.good.goodId, "goodTimeId" to item.plan.id, "goodNum" to count, "groupId" to long("userGroupId"),
        "equipmentIds" to renew, "couponIds" to couponIds, "payType" to int("payType"),
        "title" to (str("goodsName") ?: "${item.good.goodName}-${item.config.configName}"), "duration" to item.plan.showContent,
    )

    /** Gives back what a withdrawn order held: its stock and its coupons. */
    private fun Call.release(p: Pay, order: BackendState.Order) {
        if (order.kind == "buy") p.item(order.detail["goodId"] as Int, order.detail["goodTimeId"] as Int)?.let {
            it.config.stock += order.detail["goodNum"] as Int * it.plan.equipmentNumber
        }
        @Suppress("UNCHECKED_CAST")
        val ids = order.detail["couponIds"] as? List<Int> ?: return
        state.coupons(user).filter { it.id in ids }.forEach { it.fields["couponStatus"] = 1 }
    }

    /** What the payment apps need to take the payment (the stand-ins of those apps answer unpaid). */
    private fun payReply(order: BackendState.Order) = mapOf(
        "orderId" to order.orderId, "orderStatus" to 0,
        "aliPayMsg" to "stand-in-alipay&out_trade_no=${order.orderId}&total_fee=${order.amountFen}",
        "appid" to "stand-in", "partnerid" to "stand-in", "prepayid" to order.orderId, "noncestr" to order.orderId.takeLast(8),
        "appPackage" to "Sign=WXPay", "timestamp" to (System.currentTimeMillis() / 1000).toString(), "sign" to BackendState.md5(order.orderId),
    )

    private fun Call.ownOrder() = state.order(str("orderId"))?.takeIf { it.userId == user.userId }

    /** The order list: orderType ALL / BUY (purchases, preorders) / RENEW, orderStatus 0 unpaid 1 paid 2 withdrawn, a time range. */
    private fun Call.orderList(): MockResponse {
        val kinds = when (str("orderType")) { "BUY" -> listOf("buy", "preorder"); "RENEW" -> listOf("renew"); else -> null }
        val days = str("quickRange")?.let { Regex("LAST_(\\d+)_DAYS").find(it)?.groupValues?.get(1)?.toLong() }
        val from = days?.let { System.currentTimeMillis() - it * DAY * 1000 }
            ?: str("startDate")?.let { day(it) } ?: 0
        val to = str("endDate")?.let { LocalDateTime.parse(it, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() } ?: Long.MAX_VALUE
        val size = int("pageSize") ?: 10
        val all = state.orders(user).filter {
            (kinds == null || it.kind in kinds) && (int("orderStatus") == null || it.status.ordinal == int("orderStatus")) && createdMs(it) in from..to
        }.sortedByDescending { createdMs(it) }
        val page = all.drop(((int("pageNo") ?: 1) - 1).coerceAtLeast(0) * size).take(size)
        return ok(mapOf("total" to all.size, "pages" to (all.size + size - 1) / size, "list" to page.map {
            mapOf("orderId" to it.orderId, "orderContentTitle" to (it.detail["title"] ?: it.kind), "durationText" to it.detail["duration"],
                "orderContentSub" to mapOf("buy" to "购买", "preorder" to "预订", "renew" to "续费", "beans" to "充值", "h2m" to "转包月")[it.kind],
                "orderStatusText" to listOf("待支付", "已支付", "已取消")[it.status.ordinal],
                "amountText" to "¥" + BigDecimal(it.amountFen).movePointLeft(2).setScale(2))
        }))
    }

    private fun day(date: String) = java.time.LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** BackendState makes order ids "SO" + creation time in ms + a counter. */
    private fun createdMs(order: BackendState.Order) = order.orderId.substring(2, 15).toLong()

    private fun fmt(ms: Long) = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(TIME)

    // ---- phones and codes ----

    /**
     * Sets up [count] phones of [item] in the user's group [groupId] (the default group when it is not the user's),
     * each named after its config with the first number none of the user's phones has ("标准型-2").
     * The first gets [padCode] when given: the app finds a bought phone's group by its order id as the pad code.
     */
    private fun Call.newPhones(item: Item, count: Int, groupId: Long?, hourly: Boolean = false, padCode: String? = null) {
        val group = state.groups(user).firstOrNull { it.groupId.toLong() == groupId }?.groupId ?: 0
        repeat(count) {
            val names = state.phones(user).map { it.padName }.toSet()
            val name = generateSequence(1) { it + 1 }.map { "${item.config.configName}-$it" }.first { it !in names }
            val phone = state.addPhone(user, name, group)
            if (it == 0 && padCode != null) phone.padCode = padCode
            phone.goodId = item.good.goodId
            phone.configId = item.config.configId
            phone.goodName = item.config.configName
            phone.expireAtMs = System.currentTimeMillis() + item.plan.seconds * 1000L
            if (hourly) HomeRoutes.extra(state, phone).hourly = true
            backend.log("phone ${phone.equipmentId} (${item.config.configName}) set up for ${user.userId}")
        }
    }

    /** A phone as CloudVM JSON, with its group's name. */
    private fun Call.vmJson(phone: BackendState.Phone) = CoreRoutes.phoneJson(phone) +
        mapOf("groupName" to state.groups(user).firstOrNull { it.groupId == phone.groupId }?.groupName)

    private fun Call.codeInfo(code: ActiveCode, renewEquipment: String?): Map<String, Any?> {
        val item = code.item
        val phones = item?.let { state.phones(user).filter { p -> p.configId == it.config.configId && !HomeRoutes.extra(state, p).hourly } }
        return mapOf(
            "activeCode" to code.code, "activeCodeId" to code.id, "activeGoodType" to code.type, "goodId" to item?.good?.goodId,
            "goodTimeId" to item?.plan?.id, "goodName" to item?.good?.goodName, "configName" to item?.config?.configName,
            "goodShowName" to (item?.plan?.showContent ?: "${code.beans}云豆"), "equipmentNumber" to code.equipmentNumber,
            "equipmentList" to phones?.map { vmJson(it) },
            "canRenew" to (renewEquipment == null || phones?.any { it.equipmentId.toString() == renewEquipment } == true),
        )
    }

    /**
     * Uses [code]: a phone code renews the [renew] phones (the user's, of the code's config) and sets up the rest of
     * its phones new in [groupId]; a bean code adds its beans. Returns the reason when it can't.
     */
    private fun Call.exchange(p: Pay, code: ActiveCode, renew: List<Int>, groupId: Long?): String? {
        val item = code.item
        if (item == null) {
            state.addBeans(user, code.beans)
            p.bills += Bill("B" + state.nextId(), user.userId, 3, code.beans, "激活码 ${code.code}")
        } else {
            val phones = renew.map { id -> state.phone(id)?.takeIf { it.ownerId == user.userId && it.configId == item.config.configId } ?: return "设备与激活码不匹配" }
            if (phones.size > code.equipmentNumber) return "选择的设备数量已超出限制"
            phones.forEach { it.expireAtMs = maxOf(it.expireAtMs, System.currentTimeMillis()) + item.plan.seconds * 1000L }
            newPhones(item, code.equipmentNumber - phones.size, groupId)
        }
        code.used = true
        backend.log("code ${code.code} used by ${user.userId}")
        return null
    }

    private fun codeResult(code: String, error: String?, equipmentId: String?) = mapOf(
        "activationCode" to code, "activeCode" to code, "code" to code, "equipmentId" to equipmentId,
        "result" to if (error == null) 1 else 0, "msg" to (error ?: "兑换成功"), "reason" to error,
    )

    private fun Call.strings(name: String): List<String> =
        json.getAsJsonArray(name)?.filterNot(JsonElement::isJsonNull)?.map { it.asString }.orEmpty()

    private fun Call.configJson(good: Good, config: GoodConfig): Map<String, Any?> = mapOf(
        "id" to config.configId, "configId" to config.configId, "goodId" to good.goodId, "configName" to config.configName,
        "sellOutFlag" to (config.stock <= 0), "preOrderEquipmentNumber" to config.restock,
        "goodTimeList" to config.plans.map { planJson(it, null) },
    )

    /** [first] null: the plan as this user would buy it now. */
    private fun Call.planJson(plan: Plan, first: Boolean?): Map<String, Any?> {
        val isFirst = plan.firstFen != null && (first ?: firstBuyer())
        return mapOf(
            "id" to plan.id, "goodTimeId" to plan.id, "showContent" to plan.showContent, "goodTime" to plan.seconds,
            "goodPrice" to unitFen(plan, isFirst), "currentPrice" to plan.priceFen, "oldPrice" to plan.priceFen,
            "chargeType" to plan.chargeType, "equipmentNumber" to plan.equipmentNumber, "pauseBuy" to plan.pauseBuy,
            "whetherFirstPurchase" to isFirst, "firstPurchase" to plan.firstFen, "firstCount" to if (isFirst) 1 else 0,
        )
    }
}
