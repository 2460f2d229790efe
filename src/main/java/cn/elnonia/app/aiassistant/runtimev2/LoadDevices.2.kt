package cn.elnonia.app.aiassistant.runtimev2

import cn.elnonia.app.aiassistant.AiDeviceCache
import com.galtator.bean.cvm.CVMGroup

/**
 * Always passes true; callers cannot pick another flag here.
 */
private suspend fun loadDevices(): List<CVMGroup> = AiDeviceCache.getDevices(true)
