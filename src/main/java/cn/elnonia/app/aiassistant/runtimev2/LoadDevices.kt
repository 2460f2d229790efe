/*
 * Fetches CVM groups from the device cache, calling getDevices without arguments.
 */
package cn.elnonia.app.aiassistant.runtimev2

import cn.elnonia.app.aiassistant.AiDeviceCache

import com.galtator.bean.cvm.CVMGroup

internal suspend fun loadDevices(): List<CVMGroup> =
    AiDeviceCache.getDevices()
