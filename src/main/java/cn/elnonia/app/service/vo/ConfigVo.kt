/*
 * Plain request and response shapes for app-wide settings, update checks, device and usage
 * reporting, the message center, popups, coupons and flash sales; most fields are nullable with
 * null defaults. CommonConfig is the only class here that turns itself into JSON, through
 * GsonUtils. ActivityResp builds its storage key from id and modifyTime, so a changed modifyTime
 * yields a new key and a null id appears in it as the text null. GroupQrcode renames one getter so
 * that Java and Kotlin callers can both use getPlatformLabel.
 */
package cn.elnonia.app.service.vo

import com.blankj.utilcode.util.GsonUtils

/**
 * 通用配置，登录后拉取并缓存在本地（commonconfig_key）。
 */
data class CommonConfig(
    var userType: Int? = null,
    var aliPay: Boolean? = null,
    var weChatPay: Boolean? = null,
    var defaultPay: Int? = null,
    var appealCenterH5: String? = null,
    var appointmentStartupSwitch: Boolean? = null,
    var batchActivationOneCount: Int? = null,
    var enablePenetrateMode: Boolean? = null,
    var invitationCourtesySwitch: Boolean? = null,
    var invitationCourtesyUrl: String? = null,
    var isExchangesSwitch: Boolean? = null,
    var registerInvitationSwitch: Boolean? = null,
    var renewalReminderMsg: String? = null,
    var replacementFreecount: Int? = null,
    var retentionPopup: RetentionPopup? = null,
    var sliceSizeMaxLimit: Long? = null,
    var userBuyPageBackFlag: Int? = null,
) {
    /**
     * Title and text of a popup nested inside CommonConfig; toJson serializes it together with the
     * outer object.
     */
    data class RetentionPopup(
        val popupTitle: String? = null,
        val popupText: String? = null,
    )

    /**
     * Serializes all properties into one JSON string, with the nested RetentionPopup written as a
     * nested object.
     */
    fun toJson(): String = GsonUtils.toJson(this)
}

/**
 * 系统配置项，configValue 为配置内容（可能是 JSON 字符串）。
 */
data class GetSystemConfigResp(
    val configKey: String? = null,
    val configValue: String? = null,
)

data class CommonUrlResp(
    val url: String? = null,
)

data class CustomerServiceRequest(
    val orderId: String? = null,
)

/**
 * 检查更新。isRenew 有新版本，forceUpdate 强制更新。
 */
data class CheckUpdateResp(
    val isRenew: Boolean? = null,
    val forceUpdate: Boolean? = null,
    val versionName: String? = null,
    val versionCode: Int? = null,
    val versionSize: Long? = null,
    val updateContent: String? = null,
    val downloadUrl: String? = null,
    val backgroundUrl: String? = null,
)

/**
 * Times are sent as strings in whatever format the caller builds, and compileDuration is the only
 * numeric field.
 */
data class SaveUpgradeLogReq(
    val upgradeType: String? = null,
    val previousVersion: String? = null,
    val targetVersion: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val compileDuration: Long? = null,
    val result: String? = null,
    val upgradeClientScene: String? = null,
    val failureReason: String? = null,
)

/**
 * 上报本机设备信息，参数按位置传入。
 */
data class SaveEquipmentsReq(
    val deviceId: String? = null,
    val brand: String? = null,
    val model: String? = null,
    val product: String? = null,
    val device: String? = null,
    val fingerprint: String? = null,
    val deviceModel: String? = null,
    val sdkVersion: String? = null,
    val socModel: String? = null,
    val buildId: String? = null,
    val productName: String? = null,
)

/**
 * equipmentId is an Int, the same id type that the batch cloud machine requests use.
 */
data class SaveUserUsageLogReq(
    val equipmentId: Int? = null,
    val usageType: String? = null,
)

/**
 * 消息中心各类消息开关，1 为打开。
 */
data class MsgSwitch(
    var vcMessageAffiche: Int? = null,
    var vcMessageRepayment: Int? = null,
    var vcMessageTransfer: Int? = null,
    var vcMessageCreate: Int? = null,
)

/**
 * Each message kind has its own UnreadSize wrapper, so a missing kind and a missing count both
 * read as null.
 */
data class GetUnReadMessageSizeResp(
    val affiche: UnreadSize? = null,
    val transfer: UnreadSize? = null,
    val create: UnreadSize? = null,
    val repayment: UnreadSize? = null,
) {
    data class UnreadSize(val unreadMessageSize: Int? = null)
}

/**
 * current and size select the page and the page length; the response below returns records with
 * size and total.
 */
data class QueryUnReadMessageListByTypeReq(
    val msgType: Int? = null,
    val current: Int? = null,
    val size: Int? = null,
)

data class QueryUnReadMessageListByTypeResp(
    val records: List<MessageVo>? = null,
    val size: Int? = null,
    val total: Int? = null,
)

/**
 * 一条消息。isCollapsed 仅本地使用：null 未判断，true 折叠，false 展开。
 */
data class MessageVo(
    val id: Long? = null,
    val vcMessageContext: String? = null,
    val vcMessageCreateTime: String? = null,
    var isCollapsed: Boolean? = null,
)

data class UpdateMessageRidReq(
    val registrationId: String? = null,
)

/**
 * The JvmName renames the property getter to platformLabelOrNull. Without it, that getter and the
 * getPlatformLabel function below would both compile to getPlatformLabel() and clash. Java sees
 * getPlatformLabel(), Kotlin sees both forms, and each returns the same value.
 */
data class GroupQrcode(
    val title: String? = null,
    val qrcodeUrl: String? = null,
    @get:JvmName("platformLabelOrNull") val platformLabel: String? = null,
) {
    // Read both as a property and in getter form.
    fun getPlatformLabel(): String? = platformLabel
}

/**
 * 活动弹窗。popType："1" 图片，"2" 公告；targetPage："2"/"4" 打开链接，"3" 打开 selectPage 对应页面。
 */
data class ActivityResp(
    val id: Int? = null,
    val name: String? = null,
    val popType: String? = null,
    val popContent: String? = null,
    val popImgUrl: String? = null,
    val targetPage: String? = null,
    val targetUrl: String? = null,
    val targetUrlTitle: String? = null,
    val selectPage: Int? = null,
    val frequency: Int? = null,
    val modifyTime: String? = null,
    val mobileFloatBall: String? = null,
    val mobileCloseBallImg: String? = null,
) {
    /** 记录本弹窗上次显示时间的 key */
    val mmkvKey: String
        get() = "activity_popup_${id}_$modifyTime"

    /**
     * Compare against value, not ordinal: EVERY_TIME has ordinal 0 but value 1, and a frequency of
     * 3 corresponds to EVERY_DAY.
     */
    enum class FREQUENCY(val value: Int) {
        EVERY_TIME(1),
        ONLY_ONE(2),
        EVERY_DAY(3)
    }
}

/**
 * showFloatBall and showNewUserPop are separate flags, and each is null when absent.
 */
data class NewUserPopupResp(
    val guideId: Int? = null,
    val iconUrl: String? = null,
    val floatBallUrl: String? = null,
    val showFloatBall: Boolean? = null,
    val showNewUserPop: Boolean? = null,
)

data class NoRemindRecordRequest(
    val popId: Int? = null,
)

/**
 * 优惠券弹窗的一张券。couponType：1 满减，2 无门槛（parValue 单位分），3 折扣（parValue 为折数 ×10）。
 */
data class VoucherResponse(
    val id: Int? = null,
    val couponName: String? = null,
    val couponType: Int? = null,
    val parValue: Int? = null,
    val conditionsUse: Int? = null,
    val applicableExplain: String? = null,
    val remark: String? = null,
    val couponEffectiveEnd: String? = null,
)

data class VoucherStyleConfig(
    val styleType: Int? = null,
    val redCoverImg: String? = null,
    val receiveCoverImg: String? = null,
    val title: String? = null,
)

/**
 * 秒杀活动。endTime 为结束时间戳（毫秒），与响应的 ts 相减得到剩余时间。
 */
data class SeckillResponse(
    val bannerUrl: String? = null,
    val targetUrl: String? = null,
    val isPreheat: Boolean? = null,
    val preheatText: String? = null,
    val endTime: Long? = null,
)

/**
 * 购买页挽留弹窗。
 */
data class GetRetainPopUpResp(
    val popupType: Int? = null,
    val popupTitle: String? = null,
    val popupText: String? = null,
    val leftButtonText: String? = null,
    val rightButtonText: String? = null,
)
