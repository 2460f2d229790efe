package com.belbelio.armcloudsdk.config

import android.view.ViewGroup
import com.belbelio.armcloudsdk.bean.LocationInfo
import com.belbelio.armcloudsdk.bean.VideoDefinitionEnum
import com.belbelio.armcloudsdk.dto.VideoStreamProfileDto
import com.belbelio.armcloudsdk.innerapi.IStreamListener

/**
 * Settings of the Volcano backend: the session's feature switches ([Phone]), picture ([Video]) and
 * clipboard sync ([Settings]) live in process-wide objects that the control and its helpers share;
 * an instance is the subset of a PhonePlayConfig that the control view needs.
 */
class CloudConfig private constructor(val builder: Builder) {

    class Builder {
        var enableGyroscopeSensor = false
        var enableLocationService = false
        var enableRemoteKeyboard = true
        var enableLocalKeyboard = false
        var container: ViewGroup? = null
        var streamListener: IStreamListener? = null
        var padCode = ""
        var autoRecycleTime = ConfigDefaults.Values.autoRecycleTime()
        var remoteWindowWidth = -1
        var remoteWindowHeight = -1

        fun enableGyroscopeSensor(enable: Boolean) = apply { enableGyroscopeSensor = enable }
        fun enableLocationService(enable: Boolean) = apply { enableLocationService = enable }
        fun enableRemoteKeyboard(enable: Boolean) = apply { enableRemoteKeyboard = enable }
        fun enableLocalKeyboard(enable: Boolean) = apply { enableLocalKeyboard = enable }
        fun container(container: ViewGroup?) = apply { this.container = container }
        fun streamListener(listener: IStreamListener?) = apply { streamListener = listener }
        fun padCode(padCode: String) = apply { this.padCode = padCode }
        fun autoRecycleTime(seconds: Int) = apply { autoRecycleTime = seconds }
        fun remoteWindowSize(width: Int, height: Int) = apply {
            remoteWindowWidth = width
            remoteWindowHeight = height
        }

        fun build(): CloudConfig = CloudConfig(this)
    }

    object Phone {
        var padCode = ""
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
        /** 0 = this phone's location is sent, 1 = the app answers location requests itself. */
        var locationServiceMode = 0
        var remoteLocationMock: LocationInfo? = null
        var rotation = 1
        var videoStreamProfileDto = VideoStreamProfileDto(
            VideoDefinitionEnum.DEFINITION_H.definition,
            VideoDefinitionEnum.DEFINITION_H.frameRate,
            VideoDefinitionEnum.DEFINITION_H.bitrate
        )

        fun updatePadCode(padCode: String) {
            this.padCode = padCode
        }

        fun updateVideoStreamProfile(profile: VideoStreamProfileDto) {
            videoStreamProfileDto = profile
        }
    }

    object Video {
        var streamType = "both"
        var videoRenderMode = 2
        var videoRotationMode = 0

        fun updateStreamType(type: String) {
            streamType = type
        }
    }

    object Settings {
        var enableRealPhoneToCloud = true
        var enableCloudToRealPhone = true
        /** User id that clipboard messages go to; blank sends them to the whole room. */
        var messageTarget = ""
    }
}

/** Defaults of the play settings. */
object ConfigDefaults {
    object Values {
        fun autoRecycleTime(): Int = SdkConfig.Options.recycleTime
    }
}
