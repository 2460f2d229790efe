/*
 * Exposes ServiceManager.retrofit as the shared ApiService, read again through the getter on each
 * access.
 */
package cn.elnonia.app.aiassistant.runtimev2

import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.ServiceManager

/** 主业务接口的共享客户端（与首页共用同一 Retrofit 实例与公共请求头）。 */
object NetworkClient {
    val client: ApiService get() = ServiceManager.retrofit
}
