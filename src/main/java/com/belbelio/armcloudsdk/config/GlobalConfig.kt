/*
 * Holds mutable, process-wide session settings in nested singletons: feature switches and a
 * default stream profile, plus video stream and render settings whose option lists are read live
 * from SdkConfig.
 */
package com.belbelio.armcloudsdk.config

import com.belbelio.armcloudsdk.bean.VideoDefinitionEnum
import com.belbelio.armcloudsdk.dto.DefinitionDto
import com.belbelio.armcloudsdk.dto.VideoStreamProfileDto

/** Session settings of the Tencent backend, shared by the control and its helpers. */
object GlobalConfig {
    object Feature {
        /**
         * Read from SdkConfig.Options.recycleTime once, when Feature is first used, so later
         * changes to that option don't reach this value.
         */
        var autoRecycleTime = ConfigDefaults.Values.autoRecycleTime()
        var enableAccelerometerSensor = false
        var enableCamera = true
        var enableMic = false
        var enableGyroscopeSensor = false
        var enableLocalKeyboard = false
        var enableLocationService = false
        var enableVibrator = true
        var enableRealPhoneToCloud = true
        var enableCloudToRealPhone = true
        var locationServiceMode = 0
        /**
         * Built once from the DEFINITION_H definition, frame rate and bitrate, and, being a val,
         * it cannot be reassigned like the switches above.
         */
        val defaultVideoStreamProfileDto = VideoStreamProfileDto(
            VideoDefinitionEnum.DEFINITION_H.definition,
            VideoDefinitionEnum.DEFINITION_H.frameRate,
            VideoDefinitionEnum.DEFINITION_H.bitrate
        )
    }

    object Video {
        var streamType = "both"
        var videoRenderMode = 2
        var videoRotationMode = 0
        /**
         * These getters have no backing field, so each read goes back to SdkConfig.Video and sees
         * its current lists.
         */
        val definitionList: List<DefinitionDto> get() = SdkConfig.Video.resolutions
        val frameRateList: List<DefinitionDto> get() = SdkConfig.Video.frameRates
        val bitrateList: List<DefinitionDto> get() = SdkConfig.Video.bitrates
    }
}
