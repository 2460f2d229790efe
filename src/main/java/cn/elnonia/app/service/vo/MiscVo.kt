/*
 * Request and response shapes for sharing and transferring cloud machines, invitations, bean goods
 * and orders, order lists, activation codes and coupons. Several responses extend BaseResponse and
 * wrap their payload in a nested data class, while others are bare payloads. The only logic is a
 * few derived flags. PageResponse works out the first and last page from nullable page numbers,
 * and GetGoodInfoByActiveCodeResponse tells the two activeGoodType values apart.
 * ScopeApplicationEnum keeps the server's codes as strings.
 */
package cn.elnonia.app.service.vo

import com.galtator.bean.cvm.CloudVM

/**
 * 授权云机给其他用户，时长为 day 天 hour 小时。
 */
data class AuthorizeOtherUserRequest(
    val mobilePhone: String? = null,
    val equipmentIds: List<Int>? = null,
    val authorizeType: Int? = null,
    val day: Int? = null,
    val hour: Int? = null,
)

/**
 * Stops authorization for one machine by a single Int id, rather than the id list used when
 * granting it.
 */
data class StopEquipmentAuthorizeRequest(
    val equipmentId: Int? = null,
)

/**
 * 转让云机；clearDataFlag 为 1 时先清除数据。
 */
data class MakeOverEquipmentsRequest(
    val mobilePhone: String? = null,
    val equipmentIds: List<Int>? = null,
    val password: String? = null,
    val smsCode: Int? = null,
    val clearDataFlag: Int? = null,
)

/**
 * A paged record list of records plus total; the transfer records below reuse the same shape.
 */
data class EquipmentAuthorizeRecordResponse(
    val records: List<Record>? = null,
    val total: Int? = null,
) {
    /**
     * All times here are strings, and nothing in this class parses them.
     */
    data class Record(
        val equipmentId: Int? = null,
        val padCode: String? = null,
        val padModel: String? = null,
        val mobilePhone: String? = null,
        val authorizeTime: String? = null,
        val startTime: String? = null,
        val endTime: String? = null,
    )
}

data class EquipmentMakeOverRecordResponse(
    val records: List<Record>? = null,
    val total: Int? = null,
) {
    /**
     * makeOverStatus is an Int code, while the three times, remainingTime included, are strings.
     */
    data class Record(
        val equipmentId: Int? = null,
        val padCode: String? = null,
        val padModel: String? = null,
        val mobilePhone: String? = null,
        val makeOverStatus: Int? = null,
        val makeOverTime: String? = null,
        val signExpirationTime: String? = null,
        val remainingTime: String? = null,
    )
}

/**
 * 我的邀请：邀请码、已邀请人数与获得的云豆。
 */
data class InvitationRecordResponse(
    val data: DataBean? = null,
) : BaseResponse() {
    data class DataBean(
        val invitationCode: String? = null,
        val invitedCount: Int? = null,
        val rewardBeans: Int? = null,
    )
}

/**
 * data defaults to an empty Data rather than null, so callers reach records without a null check
 * on data, although records itself may still be null.
 */
data class InvitationProfitDetailsResponse(
    val data: Data = Data(),
) : BaseResponse() {
    data class Data(
        val records: List<Record>? = null,
        val total: Int? = null,
    ) {
        data class Record(
            val userMobile: String? = null,
            val createTime: String? = null,
            val rewardBeans: Int? = null,
        )
    }
}

data class InvitationShareInfoResponse(
    val data: Data? = null,
) : BaseResponse() {
    data class Data(
        val invitationShareUrl: String? = null,
    )
}

/**
 * 云豆商品；goodPrice 单位为分。isCustomCharge 为自定义金额充值项。
 */
data class BeanGoodListResponse(
    val data: List<DataBean>? = null,
) : BaseResponse() {
    /**
     * goodPrice and goodValue are non-null and default to 0, while giveBeans is a string.
     */
    data class DataBean(
        val goodId: Int? = null,
        val goodName: String? = null,
        val goodPrice: Int = 0,
        val goodValue: Long = 0,
        val giveBeans: String? = null,
        val goodDesc: String? = null,
        val recommendContent: String? = null,
        val sellNumber: Int? = null,
        val initialCharge: Boolean = false,
        val isCustomCharge: Boolean = false,
        val reorder: Int = 0,
    )
}

/**
 * 可用云豆购买的按时计费云机。
 */
data class VolcanoTimeGoodsResponse(
    val data: List<Data>? = null,
) : BaseResponse() {
    /**
     * goodsPrice is a String here, unlike the Int cent prices of other goods; selected is a
     * mutable local flag.
     */
    data class Data(
        val goodsId: Int? = null,
        val goodsName: String? = null,
        val goodsDesc: String? = null,
        val goodsLevel: Int? = null,
        val goodsPrice: String? = null,
        val configId: Int? = null,
        val configName: String? = null,
        val cloudGoodsTimeId: Int? = null,
        val chargeType: Int? = null,
        var selected: Boolean = false,
    )
}

/**
 * 购买云豆下单；orderPrice 单位为分，goodId 为 -1 表示自定义金额。
 */
data class CreateOrderRequest(
    var goodId: Int? = null,
    var orderPrice: Int? = null,
    var payType: Int? = null,
)

data class GetOrderInfoResp(
    val orderId: String? = null,
    val orderStatus: Int? = null,
    /** 第三方支付单号；为空表示未拉起支付 */
    val outTradeNo: String? = null,
    /** 是否允许重新支付 */
    val allowRetry: Boolean = false,
    /** 已失败次数 */
    val times: Int? = null,
)

/**
 * selected is mutable and defaults to false, so a chosen bill type can be marked.
 */
data class BillOrderTypeVo(
    val billType: Int? = null,
    val billTypeName: String? = null,
    var selected: Boolean = false,
)

/**
 * Holds both quickRange and an explicit startDate and endDate, all as strings, with pageNo and
 * pageSize for paging.
 */
data class OrderManageListReq(
    val pageNo: Int? = null,
    val pageSize: Int? = null,
    val orderType: String? = null,
    val orderStatus: Int? = null,
    val quickRange: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
)

/**
 * pages defaults to 1, so a response without it reads as a single page.
 */
data class OrderManagePageResp(
    val list: List<OrderManageItem>? = null,
    val pages: Int = 1,
    val total: Int? = null,
)

/**
 * Every field is display-ready text; no amounts or dates are parsed here.
 */
data class OrderManageItem(
    val orderId: String? = null,
    val orderContentTitle: String? = null,
    val orderContentSub: String? = null,
    val orderStatusText: String? = null,
    val durationText: String? = null,
    val amountText: String? = null,
)

/**
 * 排队中的预订单。
 */
data class PreorderData(
    val orderId: String? = null,
    val goodName: String? = null,
    val queueNumber: Int? = null,
)

/**
 * isFirstPage treats a null current as page 1, so it is true for null, 0 or 1. isEnd is true when
 * either number is null or current has reached pages: 3 of 5 gives false, 5 of 5 gives true, and
 * pages 0 gives true on the first page.
 */
data class PageResponse(
    val current: Int? = null,
    val pages: Int? = null,
    val total: Int? = null,
) {
    /** 是否第一页（页码从 1 起） */
    val isFirstPage: Boolean get() = (current ?: 1) <= 1

    /** 是否已到最后一页 */
    val isEnd: Boolean get() = current == null || pages == null || current >= pages
}

/**
 * 可续费云机的分页数据。
 */
data class PageRemainingResponse(
    val records: List<CloudVM>? = null,
    val current: Int? = null,
    val pages: Int? = null,
    val total: Int? = null,
)

/**
 * 激活码兑换结果；result 为 1 表示成功。
 */
data class CodeResultBean(
    val activationCode: String? = null,
    val activeCode: String? = null,
    val msg: String? = null,
    val result: Int? = null,
    val reason: String? = null,
    val code: String? = null,
    val equipmentId: String? = null,
)

/**
 * Carries two Long group ids and an appChannel alongside the codes, and any of them may be null.
 */
data class ExchangeActiveCodeListRequest(
    val activeCodeList: List<String>? = null,
    val userGroupId: Long? = null,
    val groupId: Long? = null,
    val appChannel: String? = null,
)

/**
 * All fields are mutable, so the request can be filled in step by step before it is sent.
 */
data class RenewActiveCodeRequest(
    var activeCodeList: List<String>? = null,
    var equipmentPadList: MutableList<Int>? = null,
    var appChannel: String? = null,
)

/**
 * 激活码对应的商品；activeGoodType 1 为包月云机，2 为云豆。
 */
data class GetGoodInfoByActiveCodeResponse(
    val activeCode: String? = null,
    val activeCodeId: Int? = null,
    val activeGoodType: Int? = null,
    val goodId: Int? = null,
    val goodTimeId: Int? = null,
    val goodName: String? = null,
    val goodShowName: String? = null,
    val configName: String? = null,
    val appChannel: String? = null,
    val equipmentNumber: Int? = null,
    val equipmentList: MutableList<CloudVM>? = null,
    val canRenew: Boolean? = null,
) {
    /**
     * A null or unknown activeGoodType makes both isMonthly and activeVBeans false; only 1 and 2
     * select a kind.
     */
    val isMonthly: Boolean
        get() = activeGoodType == 1

    fun activeVBeans(): Boolean = activeGoodType == 2
}

/**
 * 支付页可用优惠券；availableIds（或 availableId）为默认选中的券。
 */
data class PaymentPageCouponListReq(
    val business: Int? = null,
    val pageSize: Int? = null,
    val goodsId: Int? = null,
    val goodsTimeId: Int? = null,
    val unitCount: Int? = null,
)

/**
 * availableId and availableIds come side by side, and either one may be null.
 */
data class PaymentPageCouponListResp(
    val couponList: List<CouponItem>? = null,
    val availableId: Int? = null,
    val availableIds: List<Int>? = null,
)

data class ConfigCouponListReq(
    val configId: Int? = null,
    val business: Int? = null,
)

data class MyCouponListReq(
    val couponStatus: Int? = null,
    val pageNum: Int? = null,
    val pageSize: Int? = null,
)

/**
 * 优惠券适用范围规则：type 对应 [ScopeApplicationEnum]，objectData 为商品、配置、时长或折扣值。
 */
data class Rule(
    val type: Int? = null,
    val objectData: Int? = null,
)

/**
 * 优惠券的适用范围（多选），descr 为服务端的取值。
 */
enum class ScopeApplicationEnum(val descr: String) {
    /**
     * descr holds the code as text, while Rule.type holds it as an Int. A Rule type of 5 matches
     * PRODUCT_DURATION, whose descr is "5", so matching goes through descr rather than ordinal,
     * which starts at 0.
     */
    FULL_BUSINESS("1"),
    PRODUCT_MODEL("2"),
    CLOUD_VERSION("3"),
    BILLABLE_TIME_PRODUCTS("4"),
    PRODUCT_DURATION("5"),
    DISCOUNT_RATIO("6"),
}

/**
 * Paging only: pageNum and pageSize, both nullable.
 */
data class AdvertisingListRequest(
    val pageNum: Int? = null,
    val pageSize: Int? = null,
)
