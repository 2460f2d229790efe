/*
 * Turns a sensor reading into JSON and sends it through impl.sendUserAndRoomMsg with the pad code
 * as the first argument. The reading's JSON is stored as a string inside the SimulationDto
 * content, which is then serialized again.
 */
package com.belbelio.armcloudsdk.control

import com.belbelio.armcloudsdk.dto.SimulationDto
import com.blankj.utilcode.util.GsonUtils

internal class VolcanoShakeSimulatorListener(private val impl: VolcanoCloudControlImpl) :
    (String, Float, Float, Float) -> Unit {
    override fun invoke(sensorType: String, x: Float, y: Float, z: Float) {
        val sensor = mapOf(
            "type" to "sdkSensor",
            "sensorType" to sensorType,
            "x" to x,
            "y" to y,
            "z" to z,
        )
        val data = SimulationDto(touchType = "eventSdk", content = GsonUtils.toJson(sensor))
        // Stops without sending if the config, its builder or the padCode is null.
        val padCode = impl.mPhonePlayConfig?.mBuilder?.padCode ?: return
        impl.sendUserAndRoomMsg(padCode, GsonUtils.toJson(data))
    }
}
