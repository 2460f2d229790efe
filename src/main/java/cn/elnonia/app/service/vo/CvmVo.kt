/*
 * Request and response shapes for operating cloud machines: batch power and backup actions,
 * scheduled startup, screenshots and commands, ROM images, access credentials, operation menus,
 * grouping, config replacement and authorization lists. Machines are named in two ways: most
 * equipment requests use Int equipment ids, and the pad-level requests use String pad codes. Task
 * ids are Long. Several classes share the exact shape of a single padCodes list and differ only in
 * type name. OpType is a sealed hierarchy whose lower-case class names mirror strings sent by the
 * server.
 */
package cn.elnonia.app.service.vo

import com.galtator.bean.cvm.CVMGroup

/**
 * 云机分组列表，每组带 userPads。
 */
data class UserPadListResponse(
    var data: ArrayList<CVMGroup>? = null,
) : BaseResponse()

/**
 * 按云机 id 批量操作（开机、关机、备份、恢复）。
 */
data class BaseCVMOperRequest(
    val equipmentIdList: List<Int> = emptyList(),
    val restoreIfNeed: Boolean? = null,
)

/**
 * Uses the same Int ids as BaseCVMOperRequest, but under deviceIds, and the list is nullable
 * instead of defaulting to empty.
 */
data class BaseSingleCVMOperRequest(
    val deviceIds: List<Int>? = null,
)

/**
 * Task ids are Long here, as in PadTaskResponse and ScreenInfoReq.
 */
data class BaseTaskOperRequest(
    val taskIds: List<Long>? = null,
)

/**
 * 批量开机；backUpFileId 不为空时从该备份恢复后开机。
 */
data class BootRequest(
    var equipmentIdList: List<Int>? = null,
    var restoreIfNeed: Boolean? = null,
    var backUpFileId: String? = null,
)

/**
 * 关机前检查：dataSizeUsed 为将被清理的数据大小。
 */
data class BatchPadTurnOffCheckResponse(
    val dataSizeUsed: Long? = null,
)

/**
 * One rootStatus is applied to every pad code in the list.
 */
data class BatchRootRequest(
    val padCodes: List<String>? = null,
    val rootStatus: Int? = null,
)

/**
 * Both lists allow null entries, unlike the other padCodes lists in this file.
 */
data class BatchAppsReq(
    val padCodes: List<String?>? = null,
    val pkgs: List<String?>? = null,
)

/**
 * 更换新设备；recover 为 true 时在新设备上恢复数据。
 */
data class CVMAutoNewDeviceRequest(
    val equipmentId: Int? = null,
    val recover: Boolean? = null,
)

data class UpdateStartUpRequest(
    val equipmentId: Int? = null,
    val startupTime: String? = null,
)

data class CancelStartUpRequest(
    val equipmentId: Int? = null,
)

/**
 * Extends BaseResponse, so code, msg and ts come with the list; each entry pairs an id with a
 * startup time held as a string.
 */
data class StartupTimeListResponse(
    val data: ArrayList<DataBean>? = null,
) : BaseResponse() {
    data class DataBean(
        val startupTimeId: Int? = null,
        val startupTime: String? = null,
    )
}

/**
 * autoStopFlag is an Int flag rather than a Boolean, and this request carries no machine id.
 */
data class UpdateAutoStopRequest(
    val autoStopFlag: Int? = null,
)

/**
 * One task type and an optional fileId apply to every pad code in the list.
 */
data class AddTaskRequest(
    val padCodes: List<String>? = null,
    val taskType: Int? = null,
    val fileId: Long? = null,
)

data class KyyPadReq(
    val padCodes: List<String>? = null,
)

data class AddScreenshotTaskResp(
    val padCode: String? = null,
    val taskId: Long? = null,
)

data class PadCodesRequest(
    val padCodes: List<String>? = null,
)

/**
 * padCode is the only field that is non-null and has no default, so every PadInfo must be built
 * with a pad code; supplierType may stay null.
 */
data class PadInfo(
    val padCode: String,
    val supplierType: String? = null,
)

data class PadTaskRequest(
    val padCodes: List<String>? = null,
)

/**
 * Unlike PadTaskRequest, each pad here is a PadInfo, so each one can carry its own supplierType.
 */
data class PadTaskRequest2(
    val padList: List<PadInfo>? = null,
)

data class PadTaskResponse(
    val taskIds: List<Long>? = null,
)

data class PadScreenshotsTaskResp(
    val taskIds: List<Long>? = null,
)

/**
 * Per-pad outcome of one task: taskStatus is an Int code, and url stays null unless the server
 * sends one.
 */
data class TaskResult(
    val taskId: Long? = null,
    val padCode: String? = null,
    val taskStatus: Int? = null,
    val url: String? = null,
)

data class ScreenTaskReq(
    val padCodes: List<String>? = null,
)

data class ScreenInfoReq(
    val taskIds: List<Long>? = null,
)

data class ScreenInfoResp(
    val padCode: String? = null,
    val url: String? = null,
)

data class ScreenShotResponse(
    val url: String? = null,
)

/**
 * 异步命令的执行结果：result.taskResult 为 100 表示成功。
 */
data class GetTaskInfoResp(
    val result: Result? = null,
) {
    data class Result(val taskResult: Int? = null)
}

data class RunCommandRequest(
    val padCode: String? = null,
    val command: String? = null,
)

data class RunSyncCommandResp(
    val output: String? = null,
)

/**
 * properties is a free string-to-string map for a single pad.
 */
data class UpdatePodPropertyReq(
    val padCode: String? = null,
    val properties: Map<String, String>? = null,
)

data class NavigationBarRequest(
    val padCode: String? = null,
    val enable: Boolean? = null,
)

/**
 * Longitude comes before latitude in the constructor, so positional calls must pass them in that
 * order.
 */
data class LocationReq(
    val padCode: String? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
)

data class UpdateRomRequest(
    val padCode: String? = null,
    val imageId: String? = null,
)

/**
 * 云机可升级的镜像版本。
 */
data class ImageVersionListResp(
    val hasNewVersion: Boolean? = null,
    val nowImg: ImageInfo? = null,
    val latestImg: ImageInfo? = null,
    val imageManageList: List<ImageInfo>? = null,
) {
    /**
     * selected is the only mutable field and defaults to false, so a chosen image can be marked
     * locally.
     */
    data class ImageInfo(
        val imageId: String? = null,
        val versionName: String? = null,
        val romSdkName: String? = null,
        val imageIllustrate: String? = null,
        val publishType: String? = null,
        val type: String? = null,
        val status: Boolean? = null,
        val createTime: String? = null,
        var selected: Boolean = false,
    )
}

data class UpdatePadNameRequest(
    val equipmentId: Int? = null,
    val padName: String? = null,
)

data class UpdateVmStatusRequest(
    val equipmentId: Int? = null,
    val status: Int? = null,
)

data class MigrationRequest(
    val equipmentId: Int? = null,
)

/**
 * 获取云机连接凭证；mustSts 为 true 时不使用缓存。
 */
data class StsTokenReq(
    val supplierType: String? = null,
    val padCodes: List<String>? = null,
    val equipmentId: Int? = null,
    val mustSts: Boolean = false,
)

/**
 * expiredTime arrives as a string, so any expiry check has to parse it first.
 */
data class StsTokenResponse(
    val accessKeyId: String? = null,
    val secretAccessKey: String? = null,
    val sessionToken: String? = null,
    val expiredTime: String? = null,
)

data class GetSingleTokenReq(
    val padCodes: List<String>? = null,
)

data class GetSingleTokenResp(
    val padCode: String? = null,
    val token: String? = null,
)

data class LingYiAccessReq(
    val padCodes: List<String>? = null,
)

data class LingYiKeyBean(
    val accessKey: String? = null,
    val secretKey: String? = null,
)

/**
 * urls is a single String, not a list, even though ICEServerResponse collects several of these
 * entries.
 */
data class GetTurnsResp(
    val urls: String? = null,
    val username: String? = null,
    val credential: String? = null,
)

/**
 * Carries code, msg and ts from BaseResponse alongside the server list.
 */
data class ICEServerResponse(
    val iceServers: List<GetTurnsResp>? = null,
) : BaseResponse()

data class GetUserLocalInputMethodReq(
    val equipmentId: Int? = null,
)

data class GetUserLocalInputMethodResp(
    val localInputMethod: Boolean? = null,
)

/**
 * 云机详情页的动态操作项，opType 与 [OpType] 子类的类名对应。
 */
data class EquipmentOperateInfo(
    val operateInfos: List<OperateInfo?>? = null,
) {
    /**
     * canShow and canClick are independent flags, so an item can be shown while its click is
     * disabled.
     */
    data class OperateInfo(
        val opType: String? = null,
        val opTip: String? = null,
        val clickToast: String? = null,
        val canShow: Boolean? = null,
        val canClick: Boolean? = null,
    )
}

/**
 * 动态操作项的类型；服务端以类名表示。
 */
@Suppress("ClassName")
sealed class OpType {
    /**
     * These two classes hold equipmentId as a String, although equipment ids elsewhere in this
     * file are Int. The two objects below have no state, so each exists once.
     */
    class changeConfig(val equipmentId: String) : OpType()
    class upOrDownConfig(val equipmentId: String) : OpType()
    object videoChangeOpType : OpType()
    object zoneChangeOpType : OpType()
}

/**
 * 批量操作面板的一项：名称、图标和操作类型。
 */
data class OperateBean(
    val name: String,
    val icon: Int,
    val itemId: Int,
)

/**
 * groupId is a non-null Long that defaults to 0, so a group without an id reads as 0 rather than
 * null.
 */
data class ValidEquipmentStat(
    val groupId: Long = 0,
    val groupName: String? = null,
    val validEquipmentCount: Int? = null,
)

/**
 * 分组操作：operateType 为操作类型，equipmentList 为要移动的云机。
 */
data class OperateGroupRequest(
    var operateType: Int? = null,
    var oldGroupId: Int? = null,
    var newGroupId: Int? = null,
    var groupName: String? = null,
    var equipmentList: ArrayList<Int>? = null,
)

data class SaveGroupSortRequest(
    val sortList: List<SortItem>? = null,
)

/**
 * Each item pairs a groupId with its sort position.
 */
data class SortItem(
    val groupId: Int? = null,
    val sort: Int? = null,
)

/**
 * One target configId applies to every listed equipment id.
 */
data class AddReplacementEquipmentTaskReq(
    val equipmentIds: List<Int>? = null,
    val configId: Int? = null,
)

/**
 * 可更换的云机版本；当前版本为 configId。
 */
data class GetReplacementEquipmentListResp(
    val equipmentId: Int? = null,
    val goodMonthName: String? = null,
    val configId: Int? = null,
    val serviceProviderType: Int? = null,
    val replacementConfigVos: List<ReplacementConfigVo>? = null,
) {
    /**
     * isSelected is the only mutable field and defaults to false, so the chosen option can be
     * marked in a list.
     */
    data class ReplacementConfigVo(
        val configId: Int? = null,
        val configName: String? = null,
        val configBlurb: String? = null,
        val serviceProviderType: Int? = null,
        var isSelected: Boolean = false,
    )
}

data class PadAuthorizeListRequest(
    val equipmentId: Int? = null,
)

/**
 * expireTime is kept as a string.
 */
data class PadAuthorizeInfo(
    val authorizeUserId: String? = null,
    val mobilePhone: String? = null,
    val expireTime: String? = null,
)
