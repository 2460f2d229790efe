/*
 * Uploads the given local package info list through ApiService, always passing false first.
 */
package cn.elnonia.app.create.cvm

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.LocationApkInfo

internal suspend fun ApiService.uploadLocalPkgInfoResp(apkInfoList: MutableList<LocationApkInfo>): BaseResponseV2<Boolean> {
    return uploadLocalPkgInfo(false, apkInfoList)
}
