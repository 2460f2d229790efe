/*
 * Fetches an STS token through getElfStsToken in two ways: an ApiService extension sends a copy of
 * the request with mustSts forced to true, and a top-level function runs the call inside
 * httpCall2(false).
 */
package cn.elnonia.app.activity

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.ElfStsTokenResponse
import cn.elnonia.app.service.vo.StsTokenReq

/** 以 mustSts = true 的请求副本获取 STS Token。 */
internal suspend fun ApiService.getElfStsTokenWithFlag(req: StsTokenReq): BaseResponseV2<ElfStsTokenResponse> =
    getElfStsToken(req.copy(mustSts = true))

/**
 * Passes req unchanged, so mustSts keeps whatever value the caller set.
 */
internal suspend fun requestElfStsToken(req: StsTokenReq): BaseResponseV2<ElfStsTokenResponse> =
    httpCall2(false) { getElfStsToken(req) }
