/*
 * Fetches device groups from the shared cache, passing true.
 */
package cn.elnonia.app.aiassistant.runtimev2

import cn.elnonia.app.aiassistant.AiDeviceCache
import com.galtator.bean.cvm.CVMGroup

suspend fun loadGroups(): List<CVMGroup> = AiDeviceCache.getDevices(true)
