package cn.elnonia.app.cloudspace

import cn.elnonia.app.service.vo.StorageResponse

/**
 * Callbacks a cloud space screen gets from its host. getStorage returns a non-null StorageResponse
 * directly.
 */
interface OnCloudSpace {
    fun vmosDismiss()
    fun getStorage():StorageResponse
}
