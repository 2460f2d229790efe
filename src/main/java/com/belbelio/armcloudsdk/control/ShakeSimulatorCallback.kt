/*
 * Turns one sensor reading into a message for the cloud session. It serializes the reading to
 * JSON, wraps that JSON string inside a SimulationDto, serializes the DTO and hands it to
 * TencentCloudControlImpl.sendMsg.
 */
package com.belbelio.armcloudsdk.control

import com.belbelio.armcloudsdk.dto.SimulationDto
import com.blankj.utilcode.util.GsonUtils

internal class ShakeSimulatorCallback(private val control: TencentCloudControlImpl) :
    (String, Float, Float, Float) -> Unit {
    override fun invoke(sensorType: String, x: Float, y: Float, z: Float) {
        val map = mapOf(
            "type" to "sdkSensor",
            "sensorType" to sensorType,
            "x" to x,
            "y" to y,
            "z" to z
        )
        // The inner JSON is embedded as a string, so the outer JSON carries it escaped, e.g. x=0.5
        // ends up as \"x\":0.5 inside content.
        val event = GsonUtils.toJson(map)!!
        val dto = SimulationDto(touchType = "eventSdk", content = event)
        val json = GsonUtils.toJson(dto)
        control.sendMsg(json)

    }
}
