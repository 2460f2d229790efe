package com.galnolix.armrtc.v2.publish

/** 虚拟推流请求状态变更；null 表示该项未指定。 */
data class VirtualRequestUpdate(
    val cameraRequested: Boolean?,
    val audioRequested: Boolean?,
    val cameraFrontRequested: Boolean?
)
