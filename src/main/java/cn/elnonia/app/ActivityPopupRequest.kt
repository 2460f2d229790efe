package cn.elnonia.app

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.ActivityResp
import cn.elnonia.app.service.vo.BaseResponseV2

/**
 * 拉取服务端配置的活动弹窗列表。
 */
suspend fun ApiService.requestActivityPopup(): BaseResponseV2<List<ActivityResp>> = getActivityDialog()
