/*
 * Requests one system config entry keyed by the Java simple class name of
 * SystemConfigEnum.is_use_wechat_pay, and returns the GetSystemConfigResp response unchanged.
 */
package cn.elnonia.app.helper

import cn.elnonia.app.constant.SystemConfigEnum
import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.GetSystemConfigResp

internal class VmosHelperWechatPayRequest  {

    suspend operator fun invoke(service: ApiService): BaseResponseV2<GetSystemConfigResp> {
        val enumName = SystemConfigEnum.is_use_wechat_pay::class.java.simpleName
        return service.getSystemConfig(enumName)
    }
}
