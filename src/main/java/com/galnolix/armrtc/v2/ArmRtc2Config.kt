/*
 * Holds the settings for one streaming session, collected through the nested mutable Builder and
 * then wrapped by build(). The config stores the builder object itself, so every value is read
 * from mBuilder. Setters store what they are given without checking it, return the same builder so
 * calls can be chained, and may be called in any order before build(). Fields without a setter are
 * assigned directly as properties.
 */
package com.galnolix.armrtc.v2

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.galnolix.armrtc.v2.bean.LocationInfo
import com.galnolix.armrtc.v2.bean.VideoDefinitionEnum
import com.galnolix.armrtc.v2.dto.VideoStreamProfileDto
import com.galnolix.armrtc.v2.innerapi.IStreamListener
import java.lang.ref.WeakReference

/**
 * The private constructor leaves build() as the only way to create an instance, and mBuilder is a
 * reference rather than a copy, so changes made to the builder after build() are still visible
 * here.
 */
class ArmRtc2Config private constructor(val mBuilder: Builder) {

    class Builder {

        /**
         * The activity is held weakly so that this config does not keep it alive. get() can
         * therefore return null once the activity has been collected.
         */
        var context: WeakReference<FragmentActivity>? = null

        var container: ViewGroup? = null
        var token: String = ""
        var userId: String = ""
        var clientType: String = ""
        var padCode: String = ""
        var multiPadCodes: List<String> = emptyList()
        /**
         * Starts from the DEFINITION_H preset's definition, frame rate and bitrate.
         */
        var videoStreamProfileDto: VideoStreamProfileDto =
            VideoStreamProfileDto(
                VideoDefinitionEnum.DEFINITION_H.definition,
                VideoDefinitionEnum.DEFINITION_H.frameRate,
                VideoDefinitionEnum.DEFINITION_H.bitrate
            )
        var streamType: String = "both"
        var enableMic = false
        var enableLocalKeyboard = false
        var enableMultiControl = false
        /**
         * Both sizes stay at -1 unless assigned directly, because no builder method sets them.
         */
        var remoteWindowWidth: Int = -1
        var remoteWindowHeight: Int = -1
        var rotation: Int = 1
        var mStreamListener: IStreamListener? = null
        var useP2P: Boolean? = null
        var enableLocationService: Boolean = false
        var remoteLocationMock: LocationInfo? = null
        var enableAccelerometerSensor: Boolean = false
        var enableGyroscopeSensor: Boolean = false
        /**
         * The private setter makes videoRenderMode() the only way to write this field, so every
         * change also sets the flag below.
         */
        var videoRenderMode: Int = 2
            private set
        var videoRotationMode: Int = 0
        var enableVibrator = true
        var enableRemoteKeyBoard = true
        var enableRealPhoneToCloud = true
        var enableCloudToRealPhone = true
        var enableCamera = true
        var autoRecycleTime: Int = 300

        /**
         * Tells an explicit call apart from the default: passing 2 still sets this to true.
         * Nothing resets it to false.
         */
        internal var videoRenderModeExplicitlySet: Boolean = false
            private set


        /**
         * Each call wraps the activity in a new weak reference, replacing the previous one.
         */
        fun context(ctx: FragmentActivity): Builder {
            this.context = WeakReference<FragmentActivity>(ctx)
            return this
        }

        fun token(t: String): Builder {
            this.token = t
            return this
        }

        fun userId(u: String): Builder {
            this.userId = u
            return this
        }

        fun padCode(p: String): Builder {
            this.padCode = p
            return this
        }

        fun clientType(c: String): Builder {
            this.clientType = c
            return this
        }

        fun container(v: ViewGroup): Builder {
            this.container = v
            return this
        }

        fun rotation(r: Int): Builder {
            this.rotation = r
            return this
        }

        /**
         * 麦克风开关，默认关闭
         */
        fun enableMic(enabled: Boolean): Builder {
            this.enableMic = enabled
            return this
        }
        /**
         * 摄像头开关，默认开启
         */
        fun enableCamera(enabled: Boolean): Builder {
            this.enableCamera = enabled
            return this
        }

        /**
         * 设置视频渲染模式，并记录为已显式设置。
         */
        fun videoRenderMode(m: Int): Builder {
            this.videoRenderMode = m
            this.videoRenderModeExplicitlySet = true
            return this
        }

        fun streamListener(l: IStreamListener): Builder {
            this.mStreamListener = l
            return this
        }

        /**
         * Two build() calls on the same builder return configs that share its state.
         */
        fun build(): ArmRtc2Config {
            return ArmRtc2Config(this)
        }
    }
}
