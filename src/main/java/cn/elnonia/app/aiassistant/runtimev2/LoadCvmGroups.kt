/*
 * Fetches CVM groups from the device cache, passing true to getDevices.
 */
package cn.elnonia.app.aiassistant.runtimev2

import cn.elnonia.app.aiassistant.AiDeviceCache

import com.galtator.bean.cvm.CVMGroup

private suspend fun loadCvmGroups(): List<CVMGroup> =
    AiDeviceCache.getDevices(true)
