/*
 * Declares the app's backend HTTP API as a Retrofit interface. Each suspend method binds one
 * endpoint path to its inputs: a request object, query or form fields, or a path segment. Retrofit
 * generates the implementation, and callers run each method inside a coroutine to get the decoded
 * response model. Results come in one of three shapes: a plain response class, BaseResponse, or a
 * generic wrapper (BaseResponseV2<T> or BaseResponseV3). The interface holds no state; Kotlin
 * default arguments are filled in where the method is called, and a few legacy endpoints stay
 * callable only through deprecation annotations.
 */
package cn.elnonia.app.service

import cn.elnonia.app.create.request.CreateCvmRequest
import cn.elnonia.app.create.request.CreatePreorderRequest
import cn.elnonia.app.helper.StreamIdleTimeoutResponse
import cn.elnonia.app.pay.OrderData
import cn.elnonia.app.pay.PrepayInfoData
import cn.elnonia.app.pay.PrepayResponse
import cn.elnonia.app.pay.PrepayResponseWrapper
import cn.elnonia.app.service.vo.ActivityResp
import cn.elnonia.app.service.vo.AddReplacementEquipmentTaskReq
import cn.elnonia.app.service.vo.AddScreenshotTaskResp
import cn.elnonia.app.service.vo.AddTaskRequest
import cn.elnonia.app.service.vo.AddUserStorageRequest
import cn.elnonia.app.service.vo.AddZoneChangeTaskReq
import cn.elnonia.app.service.vo.AdvertisingListRequest
import cn.elnonia.app.service.vo.AuthorizeOtherUserRequest
import cn.elnonia.app.service.vo.BackupRecoverHistoryResponse
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.BaseResponseV3
import cn.elnonia.app.service.vo.BaseSingleCVMOperRequest
import cn.elnonia.app.service.vo.BaseTaskOperRequest
import cn.elnonia.app.service.vo.BatchAppsReq
import cn.elnonia.app.service.vo.BatchPadTurnOffCheckResponse
import cn.elnonia.app.service.vo.BatchRootRequest
import cn.elnonia.app.service.vo.BatchStartEquipmentResponse
import cn.elnonia.app.service.vo.BeanGoodListResponse
import cn.elnonia.app.service.vo.BillHistoryResponse
import cn.elnonia.app.service.vo.BillOrderTypeVo
import cn.elnonia.app.service.vo.BootRequest
import cn.elnonia.app.service.vo.CVMAutoNewDeviceRequest
import cn.elnonia.app.service.vo.CancelStartUpRequest
import cn.elnonia.app.service.vo.ChangeBindingMobileReq
import cn.elnonia.app.service.vo.CheckMobileBindStatusRequest
import cn.elnonia.app.service.vo.CheckUpdateResp
import cn.elnonia.app.service.vo.CloudGood
import cn.elnonia.app.service.vo.CloudGoodListResp
import cn.elnonia.app.service.vo.CommonConfig
import cn.elnonia.app.service.vo.CommonOSSReq
import cn.elnonia.app.service.vo.CommonUrlResp
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.ConfigCouponListReq
import cn.elnonia.app.service.vo.CouponItem
import cn.elnonia.app.service.vo.CreateOrderRequest
import cn.elnonia.app.service.vo.CreateOrderResponse
import cn.elnonia.app.service.vo.CreateUpOrDownOrderReq
import cn.elnonia.app.service.vo.CreateUpOrDownOrderResp
import cn.elnonia.app.service.vo.CurrZoneResp
import cn.elnonia.app.service.vo.CustomerServiceRequest
import cn.elnonia.app.service.vo.CvmStatusConfig
import cn.elnonia.app.service.vo.DeleteBackUpRequest
import cn.elnonia.app.service.vo.DeletePadRequest
import cn.elnonia.app.service.vo.DeleteUserEquipmentNewReq
import cn.elnonia.app.service.vo.DeviceRemindResp
import cn.elnonia.app.service.vo.ElfStsTokenResponse
import cn.elnonia.app.service.vo.EquipmentAuthorizeRecordResponse
import cn.elnonia.app.service.vo.EquipmentMakeOverRecordResponse
import cn.elnonia.app.service.vo.EquipmentOperateInfo
import cn.elnonia.app.service.vo.ExchangeActiveCodeListRequest
import cn.elnonia.app.service.vo.ExchangeActiveCodeRequest
import cn.elnonia.app.service.vo.ExchangeInviteCode
import cn.elnonia.app.service.vo.ExtendAuthorizationRequest
import cn.elnonia.app.service.vo.FeedbackItem
import cn.elnonia.app.service.vo.FeedbackListResp
import cn.elnonia.app.service.vo.FeedbackSubmitReq
import cn.elnonia.app.service.vo.FileListResponse
import cn.elnonia.app.service.vo.FinishUploadRequest
import cn.elnonia.app.service.vo.GetActivityBannerResp
import cn.elnonia.app.service.vo.GetAppsReq
import cn.elnonia.app.service.vo.GetAppsResponse
import cn.elnonia.app.service.vo.GetGoodInfoByActiveCodeResponse
import cn.elnonia.app.service.vo.GetGoodPriceReq
import cn.elnonia.app.service.vo.GetGoodPriceResp
import cn.elnonia.app.service.vo.GetOrderInfoResp
import cn.elnonia.app.service.vo.GetOssInfoResponse
import cn.elnonia.app.service.vo.GetReplacementEquipmentListResp
import cn.elnonia.app.service.vo.GetRetainPopUpResp
import cn.elnonia.app.service.vo.GetSingleTokenReq
import cn.elnonia.app.service.vo.GetSingleTokenResp
import cn.elnonia.app.service.vo.GetSystemConfigResp
import cn.elnonia.app.service.vo.GetTaskInfoResp
import cn.elnonia.app.service.vo.GetTurnsResp
import cn.elnonia.app.service.vo.GetUnReadMessageSizeResp
import cn.elnonia.app.service.vo.GetUpOrDownEquipmentListResp
import cn.elnonia.app.service.vo.GetUpOrDownEquipmentResp
import cn.elnonia.app.service.vo.GetUpOrDownPriceInfoReq
import cn.elnonia.app.service.vo.GetUpOrDownPriceInfoResp
import cn.elnonia.app.service.vo.GetUserLocalInputMethodReq
import cn.elnonia.app.service.vo.GetUserLocalInputMethodResp
import cn.elnonia.app.service.vo.GoodLabelResponse
import cn.elnonia.app.service.vo.GoodMonthDetailsNewResponse
import cn.elnonia.app.service.vo.GroupQrcode
import cn.elnonia.app.service.vo.ICEServerResponse
import cn.elnonia.app.service.vo.ImageVersionListResp
import cn.elnonia.app.service.vo.InvitationProfitDetailsResponse
import cn.elnonia.app.service.vo.InvitationRecordResponse
import cn.elnonia.app.service.vo.InvitationShareInfoResponse
import cn.elnonia.app.service.vo.KyyPadReq
import cn.elnonia.app.service.vo.LingYiAccessReq
import cn.elnonia.app.service.vo.LingYiKeyBean
import cn.elnonia.app.service.vo.LocationApkInfo
import cn.elnonia.app.service.vo.LocationReq
import cn.elnonia.app.service.vo.LoginLogBean
import cn.elnonia.app.service.vo.LoginLogItem
import cn.elnonia.app.service.vo.LoginRequestBean
import cn.elnonia.app.service.vo.LogoutRequest
import cn.elnonia.app.service.vo.MakeOverEquipmentsRequest
import cn.elnonia.app.service.vo.MigrationRequest
import cn.elnonia.app.service.vo.MsgSwitch
import cn.elnonia.app.service.vo.MyCouponListReq
import cn.elnonia.app.service.vo.NavigationBarRequest
import cn.elnonia.app.service.vo.NewUserPopupResp
import cn.elnonia.app.service.vo.NoRemindRecordRequest
import cn.elnonia.app.service.vo.OnlineDevice
import cn.elnonia.app.service.vo.OperateGroupRequest
import cn.elnonia.app.service.vo.OrderManageListReq
import cn.elnonia.app.service.vo.OrderManagePageResp
import cn.elnonia.app.service.vo.PCLoginReq
import cn.elnonia.app.service.vo.PadAuthorizeInfo
import cn.elnonia.app.service.vo.PadAuthorizeListRequest
import cn.elnonia.app.service.vo.PadCodesRequest
import cn.elnonia.app.service.vo.PadInfo
import cn.elnonia.app.service.vo.PadScreenshotsTaskResp
import cn.elnonia.app.service.vo.PadTaskRequest
import cn.elnonia.app.service.vo.PadTaskRequest2
import cn.elnonia.app.service.vo.PadTaskResponse
import cn.elnonia.app.service.vo.PageRemainingResponse
import cn.elnonia.app.service.vo.PaymentPageCouponListReq
import cn.elnonia.app.service.vo.PaymentPageCouponListResp
import cn.elnonia.app.service.vo.PreorderData
import cn.elnonia.app.service.vo.ProduceListDataV3Wrapper
import cn.elnonia.app.service.vo.ProductListEntity
import cn.elnonia.app.service.vo.QueryBackupHistory
import cn.elnonia.app.service.vo.QueryUnReadMessageListByTypeReq
import cn.elnonia.app.service.vo.QueryUnReadMessageListByTypeResp
import cn.elnonia.app.service.vo.RecoveryRequest
import cn.elnonia.app.service.vo.RegisterRequest
import cn.elnonia.app.service.vo.RenewActiveCodeRequest
import cn.elnonia.app.service.vo.ResetPwdRequest
import cn.elnonia.app.service.vo.RunCommandRequest
import cn.elnonia.app.service.vo.RunSyncCommandResp
import cn.elnonia.app.service.vo.SaveEquipmentsReq
import cn.elnonia.app.service.vo.SaveGroupSortRequest
import cn.elnonia.app.service.vo.SaveUpgradeLogReq
import cn.elnonia.app.service.vo.SaveUserUsageLogReq
import cn.elnonia.app.service.vo.ScreenInfoReq
import cn.elnonia.app.service.vo.ScreenInfoResp
import cn.elnonia.app.service.vo.ScreenShotResponse
import cn.elnonia.app.service.vo.ScreenTaskReq
import cn.elnonia.app.service.vo.SeckillResponse
import cn.elnonia.app.service.vo.SendSmsRequest
import cn.elnonia.app.service.vo.SpaceExpandRequest
import cn.elnonia.app.service.vo.SpaceRenewalRequest
import cn.elnonia.app.service.vo.StartupTimeListResponse
import cn.elnonia.app.service.vo.StopEquipmentAuthorizeRequest
import cn.elnonia.app.service.vo.StorageGoodsResponse
import cn.elnonia.app.service.vo.StsTokenReq
import cn.elnonia.app.service.vo.StsTokenResponse
import cn.elnonia.app.service.vo.TaskResult
import cn.elnonia.app.service.vo.TencentAccessReq
import cn.elnonia.app.service.vo.TencentStreamInfoBean
import cn.elnonia.app.service.vo.TencentTokenBean
import cn.elnonia.app.service.vo.TextInfoRequest
import cn.elnonia.app.service.vo.TextListData
import cn.elnonia.app.service.vo.TextListRequest
import cn.elnonia.app.service.vo.TimingRebootCreateRequest
import cn.elnonia.app.service.vo.TimingRebootCreateResponse
import cn.elnonia.app.service.vo.TimingRebootDeleteRequest
import cn.elnonia.app.service.vo.TimingRebootDetailVo
import cn.elnonia.app.service.vo.TimingRebootListRequest
import cn.elnonia.app.service.vo.TimingRebootListResponse
import cn.elnonia.app.service.vo.TimingRebootNextFireVo
import cn.elnonia.app.service.vo.TimingRebootTargetsRequest
import cn.elnonia.app.service.vo.TimingRebootTargetsResponse
import cn.elnonia.app.service.vo.TimingRebootToggleRequest
import cn.elnonia.app.service.vo.TimingRebootToggleResponse
import cn.elnonia.app.service.vo.TimingRebootUpdateRequest
import cn.elnonia.app.service.vo.UpdateAutoStopRequest
import cn.elnonia.app.service.vo.UpdateBackupFileRequest
import cn.elnonia.app.service.vo.UpdateCloudFileRequest
import cn.elnonia.app.service.vo.UpdateCloudFileResponse
import cn.elnonia.app.service.vo.UpdateMessageRidReq
import cn.elnonia.app.service.vo.UpdatePadNameRequest
import cn.elnonia.app.service.vo.UpdatePodPropertyReq
import cn.elnonia.app.service.vo.UpdateRomRequest
import cn.elnonia.app.service.vo.UpdateStartUpRequest
import cn.elnonia.app.service.vo.UpdateUserInfoReq
import cn.elnonia.app.service.vo.UpdateVmStatusRequest
import cn.elnonia.app.service.vo.UserInfoResponse
import cn.elnonia.app.service.vo.UserPadListResponse
import cn.elnonia.app.service.vo.ValidEquipmentStat
import cn.elnonia.app.service.vo.VolcanoTimeGoodsResponse
import cn.elnonia.app.service.vo.VoucherResponse
import cn.elnonia.app.service.vo.WebsiteText
import cn.elnonia.app.service.vo.WxStsTokenResponse
import cn.elnonia.app.service.vo.ZoneListResp
import cn.elnonia.app.upload.util.bean.CreateSliceResponse
import cn.elnonia.app.upload.util.bean.FileCheckRequest
import cn.elnonia.app.upload.util.bean.FileUploadRequest
import cn.elnonia.app.upload.util.bean.QueryTaskResponse
import cn.elnonia.app.upload.util.bean.Task
import cn.elnonia.app.widget.captcha.bean.CaptchaCheckIt
import cn.elnonia.app.widget.captcha.bean.CaptchaCheckOt
import cn.elnonia.app.widget.captcha.bean.CaptchaGetIt
import cn.elnonia.app.widget.captcha.bean.CaptchaGetOt
import cn.elnonia.app.widget.captcha.bean.PadCodeQuestDto
import cn.elnonia.app.widget.captcha.util.Input

import kotlin.DeprecationLevel
import kotlin.ReplaceWith
import kotlin.Unit

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    /**
     * 获取云机列表
     *
     * @param supplierType 云机供应商类型
     * @param equipmentType 云机类型 1:影像云机， 2:Arm云机 (不传或者传null 表示均可)
     * @param isTimeLimit 是否限时 true:限时-包年包月，false:按量，null:均可
     * @return UserPadListResponse 云机列表响应对象
     */
    @GET("/clawcloud/api/userEquipment/list")
    suspend fun userCVMGroupList(
        @Query("supplierType") supplierType: String,
        @Query("queryAuthorizedEquipments") queryAuthorizedEquipments: Boolean? = null,
        @Query("equipmentType") equipmentType: Int? = null,
        @Query("isTimeLimit") isTimeLimit: Boolean? = null
    ): UserPadListResponse

    /**
     * 查询通用配置
     * */
    @GET("/clawcloud/api/configure/getCommonConfig")
    suspend fun getCommonConfig(): BaseResponseV2<CommonConfig>

    /**
     * 获取群二维码列表
     * @param category 分类 tbc_qq：tbc-qq群 、tbc_wechat：tbc-微信群、 logout_wechat：注销-微信群 、 logout_qq：注销-qq群
     *
     * */
    @GET("/clawcloud/api/qrcode/list")
    suspend fun getGroupQrcodeList(
        @Query("category") category: String,
        @Query("configId") configId: Int? = null
    ): BaseResponseV2<List<GroupQrcode>>

    /**
     * 更新 VM 状态。
     *
     * @param body 请求体包含设备编号和状态信息。
     * @return 响应结果封装为 BaseResponse 对象。
     *
     * 开机：0，  关机：6
     * */
    @POST("/clawcloud/api/userEquipment/updateVolcanoPodStatus")
    suspend fun updateVolcanoPodStatus(@Body body: UpdateVmStatusRequest): BaseResponse

    /**
     * 获取STS临时凭证
     */
    @GET("/clawcloud/api/volcano/getStsToken")
    suspend fun getStsToken(@Query("supplierType") supplierType: String? = null): BaseResponseV2<StsTokenResponse>

    /**
     * 获取云文件上传的STS凭证
     */
    @GET("/clawcloud/api/oss/getsts")
    suspend fun getCloudFileStsToken(): WxStsTokenResponse


    /**
     * 获取上传日志的STS凭证
     */
    @GET("/clawcloud/api/oss/getstsWx")
    suspend fun getLogStsToken(): BaseResponseV2<WxStsTokenResponse>

    //获取上传日志的OSS信息
    @GET("/clawcloud/api/oss/getOssInfo")
    suspend fun getLogOssInfo(): GetOssInfoResponse


    /**
     * 获取腾讯投屏参数
     */
    @POST("/clawcloud/api/tencentPadManage/getStreamToken")
    suspend fun getTencentStreamToken(@Body body: TencentAccessReq): BaseResponseV2<TencentStreamInfoBean>


    /**
     * 获取腾讯控制相关参数
     */
    @POST("/clawcloud/api/tencentPadManage/getSecurityToken")
    suspend fun getTencentControlToken(@Body body: TencentAccessReq): BaseResponseV2<List<TencentTokenBean>>


    /**
     * Posts a LingYiAccessReq to the padManage security-token endpoint. Two other methods post to
     * security-token paths under different prefixes with different request types:
     * getTencentControlToken and getElfStsToken. Pick the method whose request type matches the
     * device in use.
     */
    @POST("/clawcloud/api/padManage/getSecurityToken")
    suspend fun getAccessKey(@Body body: LingYiAccessReq): BaseResponseV2<LingYiKeyBean>

    /**
     * Takes the same AddTaskRequest as addTask but posts it to a different path. It returns
     * QueryTaskResponse directly, while addTask wraps a List<Task> in BaseResponseV2, so callers
     * cannot switch between the two without changing how they read the result.
     */
    @POST("/clawcloud/api/padTask/addPadTaskByJiGuang")
    suspend fun addPadTaskByJiGuang(@Body request: AddTaskRequest): QueryTaskResponse

    /**
     * Submits a RecoveryRequest to the batch recovery path. The single-device addRecoveryTask
     * takes BaseCVMOperRequest instead, so the two are not interchangeable.
     */
    @POST("/clawcloud/api/padTask/batchAddRecoveryTask")
    suspend fun batchAddRecoveryTask(@Body request: RecoveryRequest): BaseResponse


    /**
     * Sends a BaseCVMOperRequest to addBackUpTask. The same request type is used by
     * addRecoveryTask, newBatchShutdown and batchPadTurnOffCheck, so one built object can feed any
     * of them. Only the BaseResponse status comes back.
     */
    @POST("/clawcloud/api/padTask/addBackUpTask")
    suspend fun batchBackup(@Body body: BaseCVMOperRequest): BaseResponse

    /**
     * The body is the bare list of task ids, not an object holding the list. The ids are Long
     * values, matching the ids the backup history endpoints deal in.
     */
    @POST("/clawcloud/api/padTask/removeBackupRecoveryTask")
    suspend fun deleteBackupRecoverHistory(@Body taskIds: List<Long>): BaseResponse

    /**
     * havePreheat defaults to 1, so a call with no arguments sends ?havePreheat=1. Passing null
     * explicitly drops the parameter from the URL entirely, which is different from sending 0.
     */
    @GET("/clawcloud/api/sysConfig/seckillActivityConfig")
    suspend fun seckillActivityConfig(@Query("havePreheat") havePreheat: Int? = 1): BaseResponseV2<SeckillResponse>

    /**
     * Reads the new-user guide config and returns NewUserPopupResp unwrapped. Compare
     * getNewUserGuideConfigV2, which reads the _V2 path and wraps the same model.
     */
    @GET("/clawcloud/api/newUserGuide/getNewUserGuideConfig")
    suspend fun getNewUserGuide(): NewUserPopupResp

    /**
     * The outer result type is nullable, so an empty response body resumes the caller with null
     * instead of throwing. Callers must null-check both the wrapper and its payload.
     */
    @GET("/clawcloud/api/newUserGuide/getNewUserGuideConfig_V2")
    suspend fun getNewUserGuideConfigV2(): BaseResponseV2<NewUserPopupResp>?

    @GET("/clawcloud/api/vcCloudGood/getCloudGoodTagAndClick/{tagId}")
    suspend fun getCloudGoodLabel(@Path("tagId") tagId: String): BaseResponseV2<GoodLabelResponse>

    //领取新人云机
    @GET("/clawcloud/api/newUserGuide/getNewUserReceiveEquipment")
    suspend fun receiveEquipment(@Query("guideId") guideId: Int): BaseResponse

    /**
     * 查询用户当前T币余额/月度T币可用额度
     */
    @POST("/clawcloud/api/couponUser/paymentPageCouponListNew")
    suspend fun paymentPageCouponListNew(@Body req: PaymentPageCouponListReq): BaseResponseV2<PaymentPageCouponListResp>

    /**
     * 查询用户当前T币余额/月度T币可用额度
     *
     * 该接口已经废弃不在使用。
     */
    @Deprecated("使用paymentPageCouponListNew")
    @POST("/clawcloud/api/couponUser/paymentPageCouponList")
    suspend fun paymentPageCouponList(@Body req: PaymentPageCouponListReq): BaseResponseV2<PaymentPageCouponListResp>

    /**
     * 等级限制的配置T币
     */
    @POST("/clawcloud/api/couponUser/configCouponList")
    suspend fun configCouponList(@Body req: ConfigCouponListReq): BaseResponseV2<List<CouponItem>>

    /**
     * 我的T币列表可用、不可用
     */
    @POST("/clawcloud/api/couponUser/myCouponList")
    suspend fun myCouponList(@Body myCouponListReq: MyCouponListReq): BaseResponseV2<List<CouponItem>>

    /**
     * 创建截图任务
     */
    @Deprecated(
        message = "",
        replaceWith = ReplaceWith(expression = "screenTask")
    )
    /**
     * Deprecated at the default warning level, so existing calls still compile. It points to
     * screenTask, which takes ScreenTaskReq instead of PadTaskRequest.
     */
    @POST("/clawcloud/api/pcPadManage/padScreenshotsTask")
    suspend fun padScreenshotsTask(@Body request: PadTaskRequest): BaseResponseV2<PadScreenshotsTaskResp>

    /**
     * 查截图任务结果
     */
    @Deprecated(
        message = "",
        replaceWith = ReplaceWith(expression = "screenInfo")
    )
    /**
     * Polls results of the deprecated screenshot task using BaseTaskOperRequest. It returns the
     * same List<TaskResult> shape as screenTask, so result handling carries over when moving to
     * the replacement.
     */
    @POST("/clawcloud/api/pcPadManage/padScreenshotsTaskResults")
    suspend fun padScreenshotsTaskResults(@Body request: BaseTaskOperRequest): BaseResponseV2<List<TaskResult>>

    //云机未读消息列表
    @POST("/clawcloud/api/vcMessage/queryUnReadMessageListByType")
    suspend fun queryUnReadMessageListByType(@Body request: QueryUnReadMessageListByTypeReq): BaseResponseV2<QueryUnReadMessageListByTypeResp>

    //消息状态以读
    @POST("/clawcloud/api/vcMessage/updateMessageRid")
    suspend fun updateMessageRid(@Body request: UpdateMessageRidReq): BaseResponseV2<Unit>

    /**
     * Fetches the message switch settings as a MsgSwitch. updateMessageSystem accepts the same
     * type, so a caller can change a field on the fetched object and post it back.
     */
    @GET("/clawcloud/api/vcMessage/getMessageSystem")
    suspend fun getMessageSystem(): BaseResponseV2<MsgSwitch>

    /**
     * Posts a whole MsgSwitch. Any field the caller did not set is sent as whatever the object
     * holds, so start from the value returned by getMessageSystem.
     */
    @POST("/clawcloud/api/vcMessage/updateMessageSystem")
    suspend fun updateMessageSystem(@Body request: MsgSwitch): BaseResponseV2<Unit>

    //未读消息数量
    @GET("/clawcloud/api/vcMessage/getUnReadMessageSize")
    suspend fun getUnReadMessageSize(): BaseResponseV2<GetUnReadMessageSizeResp>

    /**
     * Sends the pad codes in a PadCodesRequest. The Unit payload means the caller learns only
     * success or failure from the wrapper's status.
     */
    @POST("/clawcloud/api/userEquipment/antiFraudScreenshot")
    suspend fun antiFraudScreenshot(@Body padCodesRequest: PadCodesRequest): BaseResponseV2<Unit>

    /**
     * 云手机升降配
     */
    @POST("/clawcloud/api/userEquipment/addUpOrDownTask")
    suspend fun addUpOrDownTask(@Body request: GetUpOrDownPriceInfoReq): BaseResponseV2<Unit>

    // start region 云手机搬迁
    /**
     * 查询云手机-是否可以搬迁
     */
    @GET("/clawcloud/api/userEquipment/getEquipmentPermissionsStatus")
    suspend fun getEquipmentPermissionsStatus(@Query("equipmentId") equipmentId: Int): BaseResponse


    /**
     * 获取搬迁可选区域列表
     */
    @GET("/clawcloud/api/userEquipment/getZoneChangeZoneList")
    suspend fun getZoneChangeZoneList(@Query("equipmentId") equipmentId: Int?): BaseResponseV2<ZoneListResp>


    /**
     * 获取当前所在区域
     */
    @GET("/clawcloud/api/userEquipment/getZoneChangeEquipment")
    suspend fun getZoneChangeEquipment(@Query("equipmentId") equipmentId: Int?): BaseResponseV2<CurrZoneResp>

    /**
     * 搬迁任务
     */
    @POST("/clawcloud/api/userEquipment/addZoneChangeTask")
    suspend fun addZoneChangeTask(@Body req: AddZoneChangeTaskReq): BaseResponseV2<Unit>




    //添加截图任务
    @POST("/clawcloud/api/iosCloud/addScreenshotTask")
    suspend fun addScreenshotTask(@Body request: KyyPadReq): BaseResponseV2<List<AddScreenshotTaskResp>>

    //获取截图
    //padId 云手机 podCode
    @GET("/clawcloud/api/padManage/getScreenshotLink/{padId}")
    suspend fun screenShotsToDownloadWithUrl(@Path("padId") padId: String): BaseResponseV2<List<ScreenShotResponse>>

    //保存截图到本地相册
    //padId 云手机 podCode
    @GET("/clawcloud/api/padManage/saveScreenshotToLocal/{padId}")
    suspend fun screenShotsToDownload(@Path("padId") padId: String): BaseResponseV2<Any>

    // 第三方应用 start
    /**
     * @desc 检查用户第三方应用是否存在
     */
    @POST("/clawcloud/api/userApp/checkAppExist")
    suspend fun checkAppExist(@Body req: CommonOSSReq): BaseResponseV2<Unit>

    /**
     * @desc 保存用户第三方应用
     */
    @POST("/clawcloud/api/userApp/saveUserApp")
    suspend fun saveUserApp(@Body req: CommonOSSReq): BaseResponseV2<Unit>

    // 第三方应用 end

    // 已安装第三方应用相关 start

    /**
     * @desc 获取已安装第三方应用列表(手机)
     */
    @POST("/clawcloud/api/appOption/getListInstalledApp")
    suspend fun getListInstalledApp(@Body body: GetAppsReq): BaseResponseV2<List<GetAppsResponse>>

    /**
     * 安卓手机批量强制停止应用
     */
    @POST("/clawcloud/api/appOption/forceStopApps")
    suspend fun forceStopApps(@Body body: BatchAppsReq): BaseResponseV2<Unit>

    /**
     * 安卓手机批量重启应用
     */
    @POST("/clawcloud/api/appOption/restartApp")
    suspend fun restartApp(@Body body: BatchAppsReq): BaseResponseV2<Unit>

    /**
     * 安卓批量卸载应用， 支持支持批量
     */
    @POST("/clawcloud/api/appOption/uninstallApp")
    suspend fun uninstallApp(@Body body: BatchAppsReq): BaseResponseV2<Unit>

    // 已安装第三方应用相关 end

    //错峰套餐
    @GET("/clawcloud/api/beanGood/getBeanGoods")
    @Headers("Cache-Control: public, max-age=1800")
    suspend fun getBeanGoodList(): BeanGoodListResponse

    /**
     * 获取剩余时间增购月份列表
     */
    @GET("/clawcloud/api/vcCloudGood/getRenewCloudConfigById")
    @Headers("Cache-Control: public, max-age=1800")
    suspend fun getCloudMonthGoodById(
        @Query("goodId") goodId: Int?,
        @Query("configId") configId: Int?,
        @Query("equipmentNumber") equipmentNumber: Int? = null
    ): BaseResponseV2<CloudGood>

    /**
     * 获取剩余时间增购月份列表
     */
    @GET("/clawcloud/api/vcCloudGood/getGoodMonthListNew")
    suspend fun getGoodMonthListNew(@Query("renew") renew: Boolean = false): BaseResponseV2<List<CloudGood>>

    // 获取包月商品详情
    @GET("/clawcloud/api/vcCloudGood/getGoodMonthDetailsNew")
    suspend fun getGoodMonthDetailsNew(
        @Query("goodMonthId") goodMonthId: String,
    ): GoodMonthDetailsNewResponse


    // 获取云机列表
    @GET("/clawcloud/api/vcCloudGood/getCloudGoodList_V3")
    @Headers("Cache-Control: public, max-age=1800")
    suspend fun getCloudGoodListV3(): ProduceListDataV3Wrapper

    /**
     * Despite the V2 name, this reads the hourly billing goods path and returns ProductListEntity
     * unwrapped. The request header lets an HTTP cache answer with a stored copy up to 1800
     * seconds (30 minutes) old.
     */
    @GET("/clawcloud/api/vcCloudGood/getHourlyBillingGoodList")
    @Headers("Cache-Control: public, max-age=1800")
    suspend fun getCloudGoodListV2(): ProductListEntity


    //获取云机配置
    @GET("/clawcloud/api/vcCloudGood/getGoodConfigByMonthId")
    suspend fun getGoodConfigByMonthId(@Query("goodMonthId") goodMonthId: String): BaseResponseV2<List<Config>>

    // 火山引擎按时商品
    @GET("/clawcloud/api/vcCloudGood/getVolcanoTimeGoods")
    suspend fun getVolcanoTimeGoods(): VolcanoTimeGoodsResponse

    /**
     * 挽留弹框
     */
    @GET("/clawcloud/api/vcCloudGood/getRetainPopUp")
    suspend fun getRetainPopUp(): BaseResponseV2<GetRetainPopUpResp>

    /**
     * Returns InvitationRecordResponse directly, not inside BaseResponseV2. Read status fields
     * from that class itself.
     */
    @GET("/clawcloud/api/vcInvitationRecord/get")
    suspend fun getInvitationRecord(): InvitationRecordResponse

    /**
     * The Kotlin names differ from the wire names: page is sent as current and pageSize as size.
     * For example, getInvitationDetails(2) requests ?current=2&size=10.
     */
    @GET("/clawcloud/api/vcInvitationRecord/invitationDetails")
    suspend fun getInvitationDetails(
        @Query("current") page: Int, // 第几页
        @Query("size") pageSize: Int = 10, // 每页数量
    ): InvitationProfitDetailsResponse

    /**
     * Reads the invitation share info with no parameters. Like the other two invitation methods,
     * it returns an unwrapped response class.
     */
    @GET("/clawcloud/api/vcInvitationRecord/shareInfo")
    suspend fun getInvitationShareInfo(): InvitationShareInfoResponse

    //获取优惠卷信息
    @GET("/clawcloud/api/couponUser/checkNeedSendCoupon")
    suspend fun getVoucherDialog(
        @Query("pageType") pageType: Int = 0
    ): BaseResponseV2<List<VoucherResponse>>

    // 创建重装任务
    @POST("/clawcloud/api/padTask/addRecoveryTask")
    suspend fun addRecoveryTask(@Body body: BaseCVMOperRequest): BaseResponse

    //查询备份记录
    @POST("/clawcloud/api/padTask/backupRecoveryTasks")
    suspend fun backupRecoverHistory(@Body query: QueryBackupHistory): BackupRecoverHistoryResponse

    //查询备份数据列表
    @GET("/clawcloud/api/userEquipment/getEquipmentBlackUpDataList")
    suspend fun getBackupDataList(
        @Query("page") page: Int, // 第几页
        @Query("pageSize") pageSize: Int = 10, // 每页数量
    ): BackupRecoverHistoryResponse

    //删除备份文件
    @POST("/clawcloud/api/userEquipment/deleteEquipmentBackFile")
    suspend fun deleteEquipmentBackFile(@Body body: DeleteBackUpRequest): BaseResponse

    /**
     * A null goodMonthId omits the query, so the server gets the bare _V5 path. The result type
     * matches getCloudGoodListCustom, so one parser serves both.
     */
    @GET("/clawcloud/api/vcCloudGood/getCloudGoodList_V5")
    suspend fun getCloudGoodListV5(@Query("goodMonthId") goodMonthId: String?): BaseResponseV2<CloudGoodListResp>

    // 获取自定义云机配置
    @GET("/clawcloud/api/vcCloudGood/getCloudGoodList_custom")
    suspend fun getCloudGoodListCustom(): BaseResponseV2<CloudGoodListResp>

    // 购买云机
    @POST("/clawcloud/api/vcCloudGood/buyCloudGood")
    suspend fun createCvm(@Body request: CreateCvmRequest): BaseResponseV2<Unit>

    // 开机
    @POST("/clawcloud/api/vcCloudOper/newBatchStartEquipment")
    suspend fun newBatchStartEquipment(@Body request: BootRequest): BaseResponseV2<BatchStartEquipmentResponse>

    // 云机续费
    @POST("/clawcloud/api/vcCloudGood/createCloudMonthPhone")
    suspend fun createCloudMonthPhone(@Body orderData: OrderData): BaseResponse

    // 云手机搬迁
    @POST("/clawcloud/api/vcCloudOper/migrationStart")
    suspend fun migrationStart(@Body request: MigrationRequest): BaseResponseV2<Unit>

    // 查找客服地址
    @POST("/clawcloud/api/customer/customerService/getUrl")
    suspend fun getCustomServiceUrl(@Body request: MigrationRequest = MigrationRequest()): BaseResponseV2<CommonUrlResp>

    // 获取用户信息
    @GET("/clawcloud/api/user/getUserInfo")
    suspend fun getUserInfo(
        @Query("mobilePhone") mobilePhone: String?,
        @Query("openId") openId: String?,
        @Query("userId") userId: String?
    ): UserInfoResponse

    // 获取上传文件初始化信息
    @POST("/clawcloud/api/cloudFile/init")
    suspend fun initUpload(@Body fileUploadRequest: FileUploadRequest): CreateSliceResponse

    // 更新云文件
    @POST("/clawcloud/api/cloudFile/updateCloudFile")
    suspend fun updateCloudFile(@Body request: UpdateCloudFileRequest): BaseResponse

    // 已经上传文件
    @FormUrlEncoded
    @POST("/clawcloud/api/cloudFile/selectFilesByUserId")
    suspend fun getStorageFileList(
        @Field("operType") operType: Int,
        @Field("fileType") fileType: Int
    ): FileListResponse

    // 文件上传完成
    @POST("/clawcloud/api/padTask/updateCloudFileFinish")
    suspend fun updateCloudFileFinish(@Body request: FinishUploadRequest): UpdateCloudFileResponse


    // 活动弹窗
    @GET("/clawcloud/api/vpopDialog/getUserVpopDialog")
    suspend fun getActivityDialog(
        @Query("allPopups") allPopups: Int = 1,
        @Query("versionCode") versionCode: Int = 2004008
    ): BaseResponseV2<List<ActivityResp>>

    //登录页轮播页
    @GET("/clawcloud/api/vpopDialog/getUserActiveBanner")
    suspend fun getUserActiveBanner(): BaseResponseV2<List<GetActivityBannerResp>>

    /**
     * Paged list of authorization records the user granted. current defaults to 1 and size to 10,
     * and searchWord is dropped when null, so a no-argument call sends ?current=1&size=10.
     */
    @GET("/clawcloud/api/userEquipment/selectEquipmentAuthorizeRecord")
    suspend fun selectEquipmentAuthorizeRecord(
        @Query("current") current: Int = 1,
        @Query("size") size: Int = 10,
        @Query("searchWord") searchWord: String? = null
    ): BaseResponseV2<EquipmentAuthorizeRecordResponse>

    /**
     * Same paging and search parameters as selectEquipmentAuthorizeRecord, reading the accept-side
     * path. It returns the same EquipmentAuthorizeRecordResponse, so both lists can share one
     * renderer.
     */
    @GET("/clawcloud/api/userEquipment/selectEquipmentAcceptAuthorizeRecord")
    suspend fun selectEquipmentAcceptAuthorizeRecord(
        @Query("current") current: Int = 1,
        @Query("size") size: Int = 10,
        @Query("searchWord") searchWord: String? = null
    ): BaseResponseV2<EquipmentAuthorizeRecordResponse>

    /**
     * Paged transfer (make-over) records with the same defaults of current=1 and size=10. A null
     * searchWord is left out of the query.
     */
    @GET("/clawcloud/api/userEquipment/selectEquipmentMakeOverRecord")
    suspend fun selectEquipmentMakeOverRecord(
        @Query("current") current: Int = 1,
        @Query("size") size: Int = 10,
        @Query("searchWord") searchWord: String? = null
    ): BaseResponseV2<EquipmentMakeOverRecordResponse>

    /**
     * Accept-side counterpart of selectEquipmentMakeOverRecord. It has identical parameters and
     * the same EquipmentMakeOverRecordResponse type.
     */
    @GET("/clawcloud/api/userEquipment/selectEquipmentAcceptMakeOverRecord")
    suspend fun selectEquipmentAcceptMakeOverRecord(
        @Query("current") current: Int = 1,
        @Query("size") size: Int = 10,
        @Query("searchWord") searchWord: String? = null
    ): BaseResponseV2<EquipmentMakeOverRecordResponse>

    /**
     * Returns StorageGoodsResponse unwrapped. Storage is then bought through addUserStorage, or
     * expanded and renewed through expandCloudSpace and renewalCloudSpace.
     */
    @GET("/clawcloud/api/storageGoods/getStorageGoods")
    suspend fun getStorageGoods(): StorageGoodsResponse

    // 创建预下单
    @POST("/clawcloud/api/order/createCloudPreOrder")
    suspend fun createPreorders(@Body request: CreatePreorderRequest): BaseResponseV2<PrepayResponse>

    /**
     * Posts PrepayInfoData and returns PrepayResponseWrapper. createCloudOrderNew and
     * createTimeToMonthOrder share both the body and the result type, so each differs from the
     * others only by path.
     */
    @POST("/clawcloud/api/order/createCloudOrder")
    suspend fun createCloudOrder(@Body prepayInfoData: PrepayInfoData): PrepayResponseWrapper

    /**
     * Same contract as createCloudOrder on the ...New path. Switching between the two changes only
     * the endpoint, not the request or the parsing.
     */
    @POST("/clawcloud/api/order/createCloudOrderNew")
    suspend fun createCloudOrderNew(@Body prepayInfoData: PrepayInfoData): PrepayResponseWrapper

    // 查询付款回调支付结果
    @GET("/clawcloud/api/order/getOrderInfo")
    suspend fun getOrderInfo(@Query("orderId") orderId: String): BaseResponseV2<GetOrderInfoResp>

    /**
     * The method name does not match the path, which is updateUserEquipmentListTask. It takes a
     * single-device BaseSingleCVMOperRequest rather than the batch BaseCVMOperRequest.
     */
    @POST("/clawcloud/api/userEquipment/updateUserEquipmentListTask")
    suspend fun cleanDeviceTaskDetail(@Body body: BaseSingleCVMOperRequest): BaseResponse

    //查询云手机是否可以升降配
    @GET("/clawcloud/api/userEquipment/getUpOrDownEquipment")
    suspend fun getUpOrDownEquipment(@Query("equipmentId") equipmentId: String?): BaseResponseV2<GetUpOrDownEquipmentResp>

    //查询云手机是否可以升降配列表
    @GET("/clawcloud/api/userEquipment/getUpOrDownEquipmentList")
    suspend fun getUpOrDownEquipmentList(@Query("equipmentId") equipmentId: String?): BaseResponseV2<GetUpOrDownEquipmentListResp>

    /**
     * Uses the same GetUpOrDownPriceInfoReq that addUpOrDownTask posts, so an object built to
     * quote the up/down price can then be submitted as the task itself.
     */
    @POST("/clawcloud/api/userEquipment/getUpOrDownPriceInfo")
    suspend fun getUpOrDownPriceInfo(@Body request: GetUpOrDownPriceInfoReq): BaseResponseV2<GetUpOrDownPriceInfoResp>

    /**
     * Creates the upgrade/downgrade order from its own CreateUpOrDownOrderReq. Its result is the
     * CreateUpOrDownOrderResp payload.
     */
    @POST("/clawcloud/api/order/createUpOrDownOrder")
    suspend fun createUpOrDownOrder(@Body request: CreateUpOrDownOrderReq): BaseResponseV2<CreateUpOrDownOrderResp>

    /**
     * The server time arrives as a String payload. No parsing happens here, so callers must
     * convert it themselves.
     */
    @GET("/clawcloud/api/time")
    suspend fun getServerTime(): BaseResponseV2<String>

    @GET
    suspend fun getIceServerApi(@Url url: String): ICEServerResponse

    // 获取群控任务结果
    @POST("/clawcloud/api/pcPadManage/screen")
    suspend fun screenTask(@Body request: ScreenTaskReq): BaseResponseV2<List<TaskResult>>

    /**
     * 遥控后的截图结果
     */
    @POST("/clawcloud/api/pcPadManage/screenInfo")
    suspend fun screenInfo(@Body request: ScreenInfoReq): BaseResponseV2<List<ScreenInfoResp>>

    /**
     * 发送短信
     */
    @POST("/clawcloud/api/sms/smsSend")
    suspend fun smsSend(@Body request: SendSmsRequest): BaseResponseV2<Unit>

    /**
     * Queries one task by its String taskId. The id is required, because it is not nullable and
     * has no default.
     */
    @GET("/clawcloud/api/volcano/getTaskInfo")
    suspend fun getTaskInfo(@Query("taskId") taskId: String): BaseResponseV2<GetTaskInfoResp>

    /**
     * 腾讯驱动，更换RTC用,触发云机的重启任务
     */
    @POST("/clawcloud/api/cloud/padStream/stop")
    suspend fun padStreamStop(@Body updateStartUpRequest: UpdateVmStatusRequest): BaseResponseV2<Any>

    /**
     * 腾讯驱动，更换RTC用
     */
    @POST("/clawcloud/api/cloud/padStream/start")
    suspend fun padStreamStart(@Body updateStartUpRequest: UpdateVmStatusRequest): BaseResponseV2<Any>

    /**
     * Marked with DeprecationLevel.ERROR, so any Kotlin call to it fails to compile. runCommand
     * accepts the same RunCommandRequest and returns a String payload instead of
     * RunSyncCommandResp.
     */
    @Deprecated(message = "禁止使用此方法", level = DeprecationLevel.ERROR, replaceWith = ReplaceWith("[runCommand]"))
    @POST("/clawcloud/api/volcano/runSyncCommand")
    suspend fun runSyncCommand(@Body request: RunCommandRequest): BaseResponseV2<RunSyncCommandResp>

    /**
     * Posts the same RunCommandRequest as the blocked runSyncCommand. The payload is a plain
     * String, which callers read from the BaseResponseV2 wrapper.
     */
    @POST("/clawcloud/api/volcano/runCommand")
    suspend fun runCommand(@Body request: RunCommandRequest): BaseResponseV2<String>

    /**
     * 更新云机属性
     */
    @POST("/clawcloud/api/volcano/updatePodProperty")
    suspend fun updatePodProperty(@Body request: UpdatePodPropertyReq): BaseResponseV2<Unit>

    // 保存用户使用日志
    @POST("/clawcloud/api/userUsageLog/saveUserUsageLog")
    suspend fun saveUserUsageLog(@Body userUsageLogReq: SaveUserUsageLogReq): BaseResponseV2<Unit>

    //订单管理列表获取
    @POST("/clawcloud/api/order/orderManageList")
    suspend fun getOrderManageList(@Body req: OrderManageListReq): BaseResponseV2<OrderManagePageResp>

    //规则中心--文本列表查询
    @POST("/clawcloud/api/website/textList")
    suspend fun getWebsiteTextList(@Body request: TextListRequest): BaseResponseV2<TextListData>

    //获取信息公告列表
    @POST("/clawcloud/api/website/advertisingList")
    suspend fun getWebsiteAdvertisingList(@Body request: AdvertisingListRequest): BaseResponseV2<List<WebsiteText>>

    //获取信息公告详情
    @POST("/clawcloud/api/website/textInfo")
    suspend fun getWebsiteTextInfo(@Body request: TextInfoRequest): BaseResponseV2<WebsiteText>

    // 检查手机号绑定状态
    @POST("/clawcloud/api/user/checkMobileBindStatus")
    suspend fun checkMobileBindStatus(@Body request: CheckMobileBindStatusRequest): BaseResponse

    //查询计费明细列表
    @GET("/clawcloud/api/billList/getBillList")
    suspend fun getBillList(
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int,
        @Query("billType") billType: Int?,
        @Query("startTime") startTime: Long?,
        @Query("endTime") endTime: Long?
    ): BillHistoryResponse

    //删除计费明细内容
    @POST("/clawcloud/api/billList/deleteBill")
    suspend fun delete(
        @Body billIds: List<String>,
    ): BaseResponse

    /**
     * equipmentId is nullable; passing null sends the request with no equipmentId parameter at
     * all.
     */
    @GET("/clawcloud/api/userEquipment/getEquipmentOperateInfo")
    suspend fun getEquipmentOperateInfo(@Query("equipmentId") equipmentId: Int?): BaseResponseV2<EquipmentOperateInfo>

    /**
     * Posts GetSingleTokenReq and gets back a list of GetSingleTokenResp, so one request can yield
     * several token entries.
     */
    @POST("/clawcloud/api/padManage/getSingleToken")
    suspend fun getSingleToken(@Body request: GetSingleTokenReq): BaseResponseV2<List<GetSingleTokenResp>>

    // 获取版本列表
    @GET("/clawcloud/api/volcano/imageVersionList")
    suspend fun imageVersionList(
        @Query("podId") podId: String?,
        @Query("currentPodCondition") currentPodCondition: String?,
    ): BaseResponseV2<ImageVersionListResp>

    /**
     * Sends UpdateUserInfoReq and returns only the BaseResponse status. Reload data such as
     * getUserInfo to see the stored values.
     */
    @POST("/clawcloud/api/user/updateUserInfo")
    suspend fun updateUserInfo(@Body request: UpdateUserInfoReq): BaseResponse

    // 获取系统配置
    @GET(value = "/clawcloud/api/configure/getSystemConfig")
    suspend fun getSystemConfig(@Query("configKey") configKey: String?): BaseResponseV2<GetSystemConfigResp>


    /**
     * Fetches the stream idle timeout as a StreamIdleTimeoutResponse, a type from the helper
     * package, wrapped in BaseResponseV2.
     */
    @GET("/clawcloud/api/configure/getStreamIdleTimeout")
    suspend fun getStreamIdleTimeout(): BaseResponseV2<StreamIdleTimeoutResponse>

    //备机列表
    @GET("/clawcloud/api/userEquipment/getReplacementEquipmentList")
    suspend fun getReplacementEquipmentList(@Query("equipmentId") equipmentId: String?): BaseResponseV2<GetReplacementEquipmentListResp>

    /**
     * 获取订单类型
     */
    @GET("/clawcloud/api/billList/getBillOrderTypes")
    suspend fun getBillOrderTypes(): BaseResponseV2<List<BillOrderTypeVo>>

    /**
     * 获取用户有效云机统计
     */
    @GET("/clawcloud/api/equipment/padGroup/validEquipmentStats")
    suspend fun getValidEquipmentStats(): BaseResponseV2<List<ValidEquipmentStat>>

    /**
     * Uses BaseTaskOperRequest, the same type padScreenshotsTaskResults takes, so the task ids
     * from one can be reused to interrupt the task.
     */
    @POST("/clawcloud/api/padTask/interruptTask")
    suspend fun interruptTask(@Body body: BaseTaskOperRequest): BaseResponse

    /**
     * 购买存储
     */
    @POST("/clawcloud/api/buyStorage/v2/addUserStorage")
    suspend fun addUserStorage(@Body request: AddUserStorageRequest): BaseResponse

    /**
     * One of only two methods returning BaseResponseV3; the other is renewActiveCode. The
     * single-code exchangeActiveCode returns BaseResponseV2<Unit> instead.
     */
    @POST("/clawcloud/api/vcGoodActivation/exchangeActiveCodeList")
    suspend fun exchangeActiveCodeList(@Body activationCodeData: ExchangeActiveCodeListRequest): BaseResponseV3

    @POST("/clawcloud/api/user/userLoginLogs")
    suspend fun userLoginLogs(): BaseResponseV2<List<LoginLogItem>>

    /**
     * GET replacement-style reader for logged-in devices. It returns LoginLogBean, the same type
     * loginPc returns after confirming a PC login.
     */
    @GET("/clawcloud/api/my/setting/findLoginDevice")
    suspend fun userLoginLogsNew(): BaseResponseV2<LoginLogBean>

    /**
     * Posts an OnlineDevice to remove that device's login. blackUserLoginDevice and deviceRemind
     * take the same type, so the object from the device list can be passed straight through.
     */
    @POST("/clawcloud/api/my/setting/deleteLoginDevice")
    suspend fun deleteUserLoginDevice(@Body request: OnlineDevice?): BaseResponseV2<Unit>

    /**
     * Same input as deleteUserLoginDevice, but posted to the blacklist path. It returns only a
     * Unit status.
     */
    @POST("/clawcloud/api/my/setting/blacklistDevice")
    suspend fun blackUserLoginDevice(@Body request: OnlineDevice?): BaseResponseV2<Unit>

    //云机提醒开关
    @POST("/clawcloud/api/my/setting/deviceRemind")
    suspend fun deviceRemind(@Body request: OnlineDevice): BaseResponseV2<DeviceRemindResp>

    // pc扫码登录
    @POST("/clawcloud/api/common/userLogin/confirm")
    suspend fun loginPc(@Body request: PCLoginReq): BaseResponseV2<LoginLogBean>

    /**
     * 操作群组云机分组
     */
    @POST("/clawcloud/api/userPadGroup/operateUserPadGroup")
    suspend fun operateUserPadGroup(@Body request: OperateGroupRequest): BaseResponse

    /**
     * Posts SaveGroupSortRequest to persist group ordering. updateSort does the same job for
     * equipment ids, using a bare list body.
     */
    @POST("/clawcloud/api/userPadGroup/saveGroupSort")
    suspend fun saveGroupSort(@Body request: SaveGroupSortRequest): BaseResponse

    /**
     * 更新自动关机标识
     */
    @POST("/clawcloud/api/user/updateAutoStopFlag")
    suspend fun updateAutoStopFlag(@Body request: UpdateAutoStopRequest): BaseResponse

    //获取定时开机列表
    @GET("/clawcloud/api/userEquipment/getScheduledStartupTimeList")
    suspend fun getScheduledStartupTimeList(): StartupTimeListResponse

    //创建定时开机任务
    @POST("/clawcloud/api/userEquipment/updateScheduledStartupTime")
    suspend fun updateScheduledStartupTime(@Body request: UpdateStartUpRequest): BaseResponse

    //取消定时开机任务
    @POST("/clawcloud/api/userEquipment/cancelScheduledStartupTime")
    suspend fun cancelScheduledStartupTime(@Body request: CancelStartUpRequest): BaseResponse

    /**
     * Checks files before upload. It returns FileListResponse, the same type getStorageFileList
     * returns.
     */
    @POST("/clawcloud/api/cloudFile/uploadCheck")
    suspend fun newUploadCheck(@Body files: FileCheckRequest): FileListResponse

    /** @desc 转让云机
     */
    @POST("/clawcloud/api/userEquipment/makeOverEquipments")
    suspend fun makeOverEquipments(@Body request: MakeOverEquipmentsRequest): BaseResponse

    // 修改云机名称
    @POST("/clawcloud/api/userEquipment/updateUserEquipment")
    suspend fun updatePadName(@Body body: UpdatePadNameRequest): BaseResponse

    // 授权给其他用户
    @POST("/clawcloud/api/userEquipment/authorizeOtherUser")
    suspend fun authorizeOtherUser(@Body request: AuthorizeOtherUserRequest): BaseResponse

    // 停止授权
    @POST("/clawcloud/api/userEquipment/stopEquipmentAuthorize")
    suspend fun stopEquipmentAuthorize(@Body request: StopEquipmentAuthorizeRequest): BaseResponse

    /**
     * equipmentId is a required Long here, while most equipment lookups in this interface take Int
     * or String ids. Convert the id before calling.
     */
    @GET("/clawcloud/api/timedtask/vcPadTimedTask/nextFire")
    suspend fun getTimingRebootNextFire(@Query("equipmentId") equipmentId: Long): BaseResponseV2<TimingRebootNextFireVo>

    /**
     * Shares BaseCVMOperRequest with batchPadTurnOffCheck. Callers can send the same object to the
     * check endpoint first and then to this shutdown endpoint.
     */
    @POST("/clawcloud/api/vcCloudOper/batchPadTurnOff")
    suspend fun newBatchShutdown(@Body body: BaseCVMOperRequest): BaseResponse

    /**
     * Pre-shutdown check for the devices in the request. It returns BatchPadTurnOffCheckResponse,
     * while the actual shutdown returns only BaseResponse.
     */
    @POST("/clawcloud/api/vcCloudOper/batchPadTurnOffCheck")
    suspend fun batchPadTurnOffCheck(@Body body: BaseCVMOperRequest): BaseResponseV2<BatchPadTurnOffCheckResponse>

    /**
     * 延长授权
     */
    @POST("/clawcloud/api/padmanage/padAuthorize/extendAuthorizationTime")
    suspend fun extendAuthorizationTime(@Body request: ExtendAuthorizationRequest): BaseResponseV2<Any>

    /**
     * 云手机授权列表
     */
    @POST("/clawcloud/api/padmanage/padAuthorize/list")
    suspend fun getPadAuthorizeList(@Body request: PadAuthorizeListRequest): BaseResponseV2<List<PadAuthorizeInfo>>

    /**
     * Lists timed reboot tasks using TimingRebootListRequest. The detail, create, update, toggle,
     * delete and targets methods below share the same timed task path prefix.
     */
    @POST("/clawcloud/api/timedtask/vcPadTimedTask/list")
    suspend fun getTimingRebootTaskList(@Body req: TimingRebootListRequest): BaseResponseV2<TimingRebootListResponse>

    /**
     * Reads one timed task by its Long taskId, passed as a query parameter rather than a path
     * segment.
     */
    @GET("/clawcloud/api/timedtask/vcPadTimedTask/detail")
    suspend fun getTimingRebootTaskDetail(@Query("taskId") taskId: Long): BaseResponseV2<TimingRebootDetailVo>

    /**
     * Creates a timed reboot task. Its TimingRebootCreateResponse type is also what
     * updateTimingRebootTask returns, so both outcomes can be handled alike.
     */
    @POST("/clawcloud/api/timedtask/vcPadTimedTask/create")
    suspend fun createTimingRebootTask(@Body req: TimingRebootCreateRequest): BaseResponseV2<TimingRebootCreateResponse>

    /**
     * Edits an existing timed task through TimingRebootUpdateRequest. The response shape is the
     * same as for create.
     */
    @POST("/clawcloud/api/timedtask/vcPadTimedTask/update")
    suspend fun updateTimingRebootTask(@Body req: TimingRebootUpdateRequest): BaseResponseV2<TimingRebootCreateResponse>

    /**
     * Enables or disables a timed task. The result is TimingRebootToggleResponse rather than a
     * bare status.
     */
    @POST("/clawcloud/api/timedtask/vcPadTimedTask/toggle")
    suspend fun toggleTimingRebootTask(@Body req: TimingRebootToggleRequest): BaseResponseV2<TimingRebootToggleResponse>

    /**
     * Deletes a timed task. The payload is a Boolean, so check both the wrapper status and the
     * value.
     */
    @POST("/clawcloud/api/timedtask/vcPadTimedTask/delete")
    suspend fun deleteTimingRebootTask(@Body req: TimingRebootDeleteRequest): BaseResponseV2<Boolean>

    /**
     * Fetches the target devices for a timed task through TimingRebootTargetsRequest.
     */
    @POST("/clawcloud/api/timedtask/vcPadTimedTask/targets")
    suspend fun getTimingRebootTaskTargets(@Body req: TimingRebootTargetsRequest): BaseResponseV2<TimingRebootTargetsResponse>

    /**
     * Posts a ChangeBindingMobileReq to change the bound mobile number. The Unit payload carries
     * no data back.
     */
    @POST("/clawcloud/api/user/changeBindingMobile")
    suspend fun changeBindingMobile(@Body getUserLocalInputMethodReq: ChangeBindingMobileReq): BaseResponseV2<Unit>

    /**
     * Shares ResetPwdRequest with resetPwd but posts it to the first-time password path. Which
     * method is called decides which endpoint handles the same body.
     */
    @POST("/clawcloud/api/user/firstUpdateUserPassword")
    suspend fun firstUpdateUserPassword(@Body request: ResetPwdRequest): BaseResponse

    /**
     * Posts ResetPwdRequest to updateUserPassword. The only difference from
     * firstUpdateUserPassword is the path.
     */
    @POST("/clawcloud/api/user/updateUserPassword")
    suspend fun resetPwd(@Body request: ResetPwdRequest): BaseResponse

    /**
     * Cancels an order using OrderData, the same type createCloudMonthPhone posts.
     */
    @POST("/clawcloud/api/order/cancelCloudOrder")
    suspend fun cancelCloudOrder(@Body orderData: OrderData): BaseResponse

    /**
     * Reads the user's queued preorders from the orderQueue path as a list of PreorderData.
     */
    @GET("/clawcloud/api/orderQueue/getUserQueueInfo")
    suspend fun getUserPreorders(): BaseResponseV2<List<PreorderData>>

    /**
     * Same PrepayInfoData body and PrepayResponseWrapper result as the cloud order creators. It
     * differs only by the time-to-month path.
     */
    @POST("/clawcloud/api/order/createTimeToMonthOrder")
    suspend fun createTimeToMonthOrder(@Body request: PrepayInfoData): PrepayResponseWrapper

    /**
     * Posts a RegisterRequest to the logoutUser path. logoutAccount uses LogoutRequest on the
     * plain logout path, so the two are not interchangeable.
     */
    @POST("/clawcloud/api/user/logoutUser")
    suspend fun disableAccount(@Body request: RegisterRequest): BaseResponse

    /**
     * Posts LogoutRequest to end the session. The reply is a plain BaseResponse.
     */
    @POST("/clawcloud/api/user/logout")
    suspend fun logoutAccount(@Body request: LogoutRequest): BaseResponse

    /**
     * Posts CVMAutoNewDeviceRequest to the replacement path. It returns
     * BatchStartEquipmentResponse, the same type newBatchStartEquipment yields.
     */
    @POST("/clawcloud/api/vcCloudOper/replacement")
    suspend fun autoNewDevice(@Body body: CVMAutoNewDeviceRequest): BaseResponseV2<BatchStartEquipmentResponse>

    /**
     * Identical contract to autoNewDevice on the replacementLocal path.
     */
    @POST("/clawcloud/api/vcCloudOper/replacementLocal")
    suspend fun replacementLocal(@Body body: CVMAutoNewDeviceRequest): BaseResponseV2<BatchStartEquipmentResponse>

    /**
     * Deletes devices with DeleteUserEquipmentNewReq and a Unit payload. deletePad uses
     * DeletePadRequest on the V1 path instead.
     */
    @POST("/clawcloud/api/vcCloudOper/deleteUserEquipmentNew")
    suspend fun deleteUserEquipmentNew(@Body body: DeleteUserEquipmentNewReq): BaseResponseV2<Unit>

    /**
     * The versionCode=2004008 query is fixed in the annotation, so callers cannot change it. It
     * matches the default versionCode in getActivityDialog.
     */
    @POST("/clawcloud/api/padmanage/padCoreOption/padScreenshots?versionCode=2004008")
    suspend fun padScreenShots2(@Body body: PadTaskRequest2): BaseResponseV2<PadTaskResponse>

    /**
     * Takes PadTaskRequest2. The payload type is nullable, so a successful wrapper may still carry
     * no PadTaskResponse.
     */
    @POST("/clawcloud/api/padmanage/padCoreOption/padReboot")
    suspend fun batchReboot2(@Body body: PadTaskRequest2): BaseResponseV2<PadTaskResponse?>

    /**
     * The body is a bare list of PadInfo rather than a request object. The payload is nullable, as
     * in batchReboot2.
     */
    @POST("/clawcloud/api/padmanage/padCoreOption/padReset")
    suspend fun batchReset2(@Body body: List<PadInfo>): BaseResponseV2<PadTaskResponse?>

    /**
     * Resets devices through KyyPadReq, the type also used by kyyPadRestart, kyyPadCleanMemory and
     * addScreenshotTask. Only a Unit status comes back.
     */
    @POST("/clawcloud/api/iosCloud/kyyPadReset")
    suspend fun kyyPadReset(@Body request: KyyPadReq): BaseResponseV2<Unit>

    /**
     * Restart through KyyPadReq. Only success or failure is reported.
     */
    @POST("/clawcloud/api/iosCloud/kyyPadRestart")
    suspend fun kyyPadRestart(@Body request: KyyPadReq): BaseResponseV2<Unit>

    /**
     * Memory cleanup through KyyPadReq, returning a Unit payload.
     */
    @POST("/clawcloud/api/iosCloud/kyyPadCleanMemory")
    suspend fun kyyPadCleanMemory(@Body request: KyyPadReq): BaseResponseV2<Unit>

    /**
     * Posts AddReplacementEquipmentTaskReq. Candidate devices can be listed first with
     * getReplacementEquipmentList.
     */
    @POST("/clawcloud/api/userEquipment/addReplacementEquipmentTask")
    suspend fun addReplacementEquipmentTask(@Body request: AddReplacementEquipmentTaskReq): BaseResponseV2<Unit>

    /**
     * The Kotlin parameter appVersion is sent as versionCode. For example, updateApp("x", 5)
     * requests ?channelName=x&versionCode=5.
     */
    @GET("/clawcloud/api/appVersion/checkUpdateInfo")
    suspend fun updateApp(@Query("channelName") channelName: String, @Query("versionCode") appVersion: Int): BaseResponseV2<CheckUpdateResp>

    /**
     * Returns the same CommonUrlResp as getCustomServiceUrl but is driven by
     * CustomerServiceRequest.
     */
    @POST("/clawcloud/api/customer/customerService/getCashierCustomerUrl")
    suspend fun getCashierCustomerUrl(@Body request: CustomerServiceRequest): BaseResponseV2<CommonUrlResp>

    /**
     * Posts LoginRequestBean and returns UserInfoResponse unwrapped, the same type getUserInfo
     * returns.
     */
    @POST("/clawcloud/api/user/login")
    suspend fun login(@Body request: LoginRequestBean): UserInfoResponse

    /**
     * Paging uses pageNum and pageSize, defaulting to 1 and 20, so a no-argument call sends
     * ?pageNum=1&pageSize=20.
     */
    @GET("/clawcloud/api/feedback/list")
    suspend fun feedbackList(
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): BaseResponseV2<FeedbackListResp>

    /**
     * The id fills the {id} path segment; for example, 42 requests
     * /clawcloud/api/feedback/detail/42.
     */
    @GET("/clawcloud/api/feedback/detail/{id}")
    suspend fun feedbackDetail(
        @Path("id") id: Int,
    ): BaseResponseV2<FeedbackItem>

    /**
     * Submits feedback. The payload is an Int, read from the BaseResponseV2 wrapper.
     */
    @POST("/clawcloud/api/feedback/submit")
    suspend fun feedbackSubmit(@Body request: FeedbackSubmitReq): BaseResponseV2<Int>

    /**
     * Returns the unread feedback count as an Int payload, with no parameters.
     */
    @GET("/clawcloud/api/feedback/unreadCount")
    suspend fun feedbackUnreadCount(): BaseResponseV2<Int>

    /**
     * Uses the same AddTaskRequest as addPadTaskByJiGuang. The result is a list of Task inside
     * BaseResponseV2.
     */
    @POST("/clawcloud/api/padTask/addPadTask")
    suspend fun addTask(@Body request: AddTaskRequest): BaseResponseV2<List<Task>>

    /**
     * Posts PadTaskRequest, which padLocalReboot, batchReset, localPadReset and padScreenShots
     * also take. All of them return PadTaskResponse.
     */
    @POST("/clawcloud/api/padManage/padReboot")
    suspend fun batchReboot(@Body body: PadTaskRequest): BaseResponseV2<PadTaskResponse>

    /**
     * Reset with PadTaskRequest. batchReset2 sends a list of PadInfo to a different path instead.
     */
    @POST("/clawcloud/api/padManage/padReset")
    suspend fun batchReset(@Body body: PadTaskRequest): BaseResponseV2<PadTaskResponse>

    /**
     * Posts BatchRootRequest and returns only a BaseResponse status.
     */
    @POST("/clawcloud/api/padManage/batchRoot")
    suspend fun batchRoot(@Body request: BatchRootRequest): BaseResponse

    // 校验验证码
    @POST("/clawcloud/api/captcha/check")
    suspend fun checkAsync(@Body body: CaptchaCheckOt): BaseResponseV2<Input<CaptchaCheckIt>>

    /**
     * Returns CreateOrderResponse directly, not wrapped in BaseResponseV2.
     */
    @POST("/clawcloud/api/order/createOrder")
    suspend fun createOrder(@Body request: CreateOrderRequest): CreateOrderResponse

    /**
     * The body is the bare list of Long file ids to delete.
     */
    @POST("/clawcloud/api/cloudFile/deleteUploadFiles")
    suspend fun deleteCloudFile(@Body fileIds: List<Long>): BaseResponse

    /**
     * Posts DeletePadRequest to the V1 delete path. deleteUserEquipmentNew is the other delete
     * endpoint.
     */
    @POST("/clawcloud/api/vcCloudOper/deleteUserEquipmentV1")
    suspend fun deletePad(@Body body: DeletePadRequest): BaseResponse

    // 弹窗不再提醒
    @POST("/clawcloud/api/vpopDialog/addPopNoRemindRecord")
    suspend fun dontShowAgain(@Body channelName: NoRemindRecordRequest): BaseResponse

    /**
     * Exchanges one activation code, returning BaseResponseV2<Unit>. The list variant returns
     * BaseResponseV3.
     */
    @POST("/clawcloud/api/vcGoodActivation/exchangeActiveCode")
    suspend fun exchangeActiveCode(@Body activationCodeData: ExchangeActiveCodeRequest): BaseResponseV2<Unit>

    // 存储扩容
    @POST("/clawcloud/api/buyStorage/storageExpansion")
    suspend fun expandCloudSpace(@Body request: SpaceExpandRequest): BaseResponseV2<Any>

    // 获取验证码
    @POST("/clawcloud/api/captcha/get")
    suspend fun getAsync(@Body body: CaptchaGetOt): BaseResponseV2<Input<CaptchaGetIt>>

    /**
     * A POST with no body parameter, for which Retrofit sends an empty body. It returns the list
     * of CvmStatusConfig entries.
     */
    @POST("/clawcloud/api/cvmStatusConfig/list")
    suspend fun getCvmStatusList(): BaseResponseV2<List<CvmStatusConfig>>

    /**
     * Posts StsTokenReq to the padCoreOption security-token path and returns ElfStsTokenResponse.
     */
    @POST("/clawcloud/api/padmanage/padCoreOption/getSecurityToken")
    suspend fun getElfStsToken(@Body request: StsTokenReq): BaseResponseV2<ElfStsTokenResponse>

    /**
     * Returns only the ids of expiring coupons, as Strings. Any detail must come from the other
     * coupon list calls.
     */
    @GET("/clawcloud/api/couponUser/expiringSoonCouponIds")
    suspend fun getExpiringSoonCouponIds(): BaseResponseV2<List<String>>

    /**
     * isMonthNewVersion defaults to 1, and renewEquipment is dropped when null. For example,
     * getGoodInfoByActiveCode("A") sends ?activeCode=A&isMonthNewVersion=1.
     */
    @GET("/clawcloud/api/vcGoodActivation/getGoodInfoByActiveCode")
    suspend fun getGoodInfoByActiveCode(
        @Query("activeCode") activeCode: String,
        @Query("isMonthNewVersion") isMonthNewVersion: Int = 1,
        @Query("renewEquipment") renewEquipment: String? = null
    ): BaseResponseV2<GetGoodInfoByActiveCodeResponse>

    /**
     * Posts GetGoodPriceReq and returns GetGoodPriceResp inside the wrapper.
     */
    @POST("/clawcloud/api/CommodityGroup/getGoodPrice")
    suspend fun getGoodPrice(@Body request: GetGoodPriceReq): BaseResponseV2<GetGoodPriceResp>

    /**
     * Same path and return type as getLogOssInfo, so both methods reach one endpoint.
     */
    @GET("/clawcloud/api/oss/getOssInfo")
    suspend fun getOssInfo(): GetOssInfoResponse

    /**
     * Posts ScreenshotUrlRequest and returns a ScreenshotUrl payload.
     */
    @POST("/clawcloud/api/padmanage/padCoreOption/getScreenshotUrl")
    suspend fun getScreenshotUrl(@Body request: ScreenshotUrlRequest): BaseResponseV2<ScreenshotUrl>

    /**
     * Returns a list of GetTurnsResp, with no parameters.
     */
    @GET("/clawcloud/api/iosCloud/getTurns")
    suspend fun getTurns(): BaseResponseV2<List<GetTurnsResp>>

    /**
     * Posts GetUserLocalInputMethodReq and returns the matching GetUserLocalInputMethodResp.
     */
    @POST("/clawcloud/api/user/getUserLocalInputMethod")
    suspend fun getUserLocalInputMethod(@Body getUserLocalInputMethodReq: GetUserLocalInputMethodReq): BaseResponseV2<GetUserLocalInputMethodResp>

    // 兑换邀请码
    @POST("/clawcloud/api/vcInvitationRecord/inviteCodeExchange")
    suspend fun inviteCodeExchange(@Body channelName: ExchangeInviteCode): BaseResponse

    /**
     * Takes the same PadTaskRequest as batchReset but posts to the localPadReset path.
     */
    @POST("/clawcloud/api/padManage/localPadReset")
    suspend fun localPadReset(@Body body: PadTaskRequest): BaseResponseV2<PadTaskResponse>

    /**
     * Shares MigrationRequest with migrationStart and getCustomServiceUrl; the last one defaults
     * to an empty MigrationRequest().
     */
    @POST("/clawcloud/api/vcCloudOper/migrationReplace")
    suspend fun migrationReplace(@Body request: MigrationRequest): BaseResponseV2<Unit>

    /**
     * Posts NavigationBarRequest and returns a plain BaseResponse.
     */
    @POST("/clawcloud/api/volcano/navigationbarSwitch")
    suspend fun navigationBarSwitch(@Body request: NavigationBarRequest): BaseResponse

    /**
     * Takes PadCodeQuestDto from the captcha bean package. The payload is typed Any, so callers
     * get no structured result.
     */
    @POST("/clawcloud/api/lingyi/lingyiVcPadManage/padAssignToUser")
    suspend fun padAssignToUser(@Body body: PadCodeQuestDto): BaseResponseV2<Any>

    /**
     * Local reboot through PadTaskRequest, returning PadTaskResponse like batchReboot.
     */
    @POST("/clawcloud/api/padManage/padLocalReboot")
    suspend fun padLocalReboot(@Body body: PadTaskRequest): BaseResponseV2<PadTaskResponse>

    /**
     * Screenshot request through PadTaskRequest. padScreenShots2 uses PadTaskRequest2 and a fixed
     * versionCode instead.
     */
    @POST("/clawcloud/api/padManage/padScreenshots")
    suspend fun padScreenShots(@Body body: PadTaskRequest): BaseResponseV2<PadTaskResponse>

    // 分页查询可续费云机
    @GET("/clawcloud/api/userEquipment/pageRenewalEquipment")
    suspend fun remainingRecords(
        @Query("configId") configId: String,
        @Query("goodId") goodId: String,
        @Query("padName") padName: String? = null,
        @Query("current") current: Int = 1,
        @Query("size") size: Int = 20
    ): BaseResponseV2<PageRemainingResponse>

    /**
     * Posts RenewActiveCodeRequest. Besides exchangeActiveCodeList, it is the only method
     * returning BaseResponseV3.
     */
    @POST("/clawcloud/api/vcGoodActivation/renewActiveCodeList")
    suspend fun renewActiveCode(@Body activeCodeList: RenewActiveCodeRequest): BaseResponseV3

    // 存储续费
    @POST("/clawcloud/api/buyStorage/storageRenewal")
    suspend fun renewalCloudSpace(@Body request: SpaceRenewalRequest): BaseResponseV2<Any>

    /**
     * Posts SaveEquipmentsReq and returns a Unit payload.
     */
    @POST("/clawcloud/api/EquipmentInformation/saveEquipments")
    suspend fun saveEquipments(@Body request: SaveEquipmentsReq): BaseResponseV2<Unit>

    /**
     * Records an app upgrade through SaveUpgradeLogReq; only a status comes back.
     */
    @POST("/clawcloud/api/appUpgradeLog/saveUpgradeLog")
    suspend fun saveUpgradeLog(@Body request: SaveUpgradeLogReq): BaseResponseV2<Unit>

    // 修改备份名称
    @POST("/clawcloud/api/cloudFile/updateBackupName")
    suspend fun updateName(@Body request: UpdateBackupFileRequest): BaseResponse

    /**
     * The body is the bare list of equipment ids, and the list's order is exactly what is sent.
     */
    @POST("/clawcloud/api/userEquipment/updateSort")
    suspend fun updateSort(@Body equipmentIdList: List<String>): BaseResponse

    /**
     * Posts LocationReq to updateSupport and returns a Unit payload.
     */
    @POST("/clawcloud/api/volcano/updateSupport")
    suspend fun updateSupport(@Body request: LocationReq): BaseResponseV2<Unit>

    /**
     * Shares UpdateRomRequest with upgradePodImg; only the path differs, this one for local pods.
     */
    @POST("/clawcloud/api/volcano/upgradeLocalPodImg")
    suspend fun upgradeLocalPodImg(@Body request: UpdateRomRequest): BaseResponseV2<Unit>

    /**
     * Same UpdateRomRequest body as upgradeLocalPodImg, posted to upgradePodImg.
     */
    @POST("/clawcloud/api/volcano/upgradePodImg")
    suspend fun upgradePodImg(@Body request: UpdateRomRequest): BaseResponseV2<Unit>

    // 上报本地安装包信息
    @POST("/clawcloud/api/localPkgInfo/escalation/{manual}")
    suspend fun uploadLocalPkgInfo(
        @Path("manual") manual: Boolean,
        @Body locationApkInfoList: List<LocationApkInfo>
    ): BaseResponseV2<Boolean>
}
