package cn.elnonia.app

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.NewUserPopupResp

/** 拉取新用户引导弹窗配置。 */
suspend fun ApiService.requestNewUserGift(): BaseResponseV2<NewUserPopupResp> =
    getNewUserGuideConfigV2() ?: BaseResponseV2()
