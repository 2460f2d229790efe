package cn.elnonia.app.cloudspace

import cn.elnonia.app.service.vo.StorageResponse

/**
 * Callbacks a cloud space screen gets from its host. storage is null until the host has one.
 */
interface OnCloudSpace {
    fun vmosDismiss()
    val storage: StorageResponse?
}
