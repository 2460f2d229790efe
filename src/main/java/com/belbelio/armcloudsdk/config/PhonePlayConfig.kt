/*
 * Gathers the settings for showing and controlling a remote phone: callers set fields on
 * PhonePlayConfig.Builder through chained setters, some of which reject out-of-range values, then
 * call build, which checks the required fields and wraps the builder itself in a PhonePlayConfig.
 * The config exposes that builder as mBuilder. On the first read of cloudConfig it copies part of
 * the builder's fields into a CloudConfig and caches it for later reads. Because the builder is
 * shared rather than copied, changes made to it after build show through mBuilder but not in a
 * CloudConfig already produced.
 */
package com.belbelio.armcloudsdk.config

import android.text.TextUtils
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.belbelio.armcloudsdk.bean.LocationInfo
import com.belbelio.armcloudsdk.bean.VideoDefinitionEnum
import com.belbelio.armcloudsdk.def.BackendType
import com.belbelio.armcloudsdk.dto.VideoStreamProfileDto
import com.belbelio.armcloudsdk.innerapi.IStreamListener

import java.lang.ref.WeakReference
import java.security.InvalidParameterException

/**
 * sdk配置类，用于设置上下文，容器、资源、事件监听器等
 */
class PhonePlayConfig private constructor(val mBuilder: Builder) {
    /**
     * Cache behind cloudConfig; stays null until that property is first read.
     */
    private var mCloudConfig: CloudConfig? = null

    val cloudConfig: CloudConfig?
        get() {
            // Builds the CloudConfig only on the first read and hands back the same instance
            // afterwards, so builder changes made after that first read are not picked up.
            if (mCloudConfig == null) {
                // Only gyroscope, location, both keyboard flags, container, stream listener,
                // padCode, autoRecycleTime and window size go into CloudConfig; token, userId,
                // clipboard, mic, camera and plex values stay reachable only through mBuilder.
                val cloudConfigBuilder = CloudConfig.Builder()
                cloudConfigBuilder.enableGyroscopeSensor(mBuilder.enableGyroscopeSensor)
                cloudConfigBuilder.enableLocationService(mBuilder.enableLocationService)
                cloudConfigBuilder.enableRemoteKeyboard(mBuilder.enableRemoteKeyBoard)
                cloudConfigBuilder.container(mBuilder.container)
                cloudConfigBuilder.enableLocalKeyboard(mBuilder.enableLocalKeyboard)
                cloudConfigBuilder.streamListener(mBuilder.mStreamListener)
                cloudConfigBuilder.padCode(mBuilder.padCode)
                cloudConfigBuilder.autoRecycleTime(mBuilder.autoRecycleTime)
                // Passes the builder's stored width and height as they are, which are still -1
                // each if remoteWindowSize was never called and the fields were not set directly.
                cloudConfigBuilder.remoteWindowSize(mBuilder.remoteWindowWidth, mBuilder.remoteWindowHeight)
                mCloudConfig = cloudConfigBuilder.build()
            }
            return mCloudConfig
        }

    /**
     * Fluent builder whose setters return this for chaining. Only autoRecycleTime,
     * remoteWindowSize, videoRenderMode and videoRotationMode validate their input; every field is
     * also a public var, so assigning it directly skips those checks, and build does not repeat
     * them.
     */
    class Builder {
        // 上下文，必须
        var context: WeakReference<FragmentActivity>? = null

        // 用于显示远端手机数据的容器
        var container: ViewGroup? = null

        // 授权，PAAS_2_0 后端必须
        var token: String = ""

        // 终端id，必须
        var userId: String = ""

        // 终端类型，必须
        var clientType: String = ""

        // 推流参数
        var videoStreamProfileDto: VideoStreamProfileDto =
            VideoStreamProfileDto(
                VideoDefinitionEnum.DEFINITION_H.definition,
                VideoDefinitionEnum.DEFINITION_H.frameRate,
                VideoDefinitionEnum.DEFINITION_H.bitrate
            )

        // 是否开启震动功能,默认开启
        var enableVibrator: Boolean = true

        // 是否开启远端输入法
        var enableRemoteKeyBoard: Boolean = true

        // 是否开启本地输入法
        var enableLocalKeyboard: Boolean = false

        // 是否开启陀螺仪服务
        var enableGyroscopeSensor = false

        // 是否开启加速器服务
        var enableAccelerometerSensor = false

        // 是否开启定位服务
        var enableLocationService = false

        // 是否开启远端麦克风
        var enableMic = false

        // 是否开启远端摄像头
        var enableCamera: Boolean = true

        // 下行流端类型，默认both
        var streamType: String = "both"

        // 实例编号，必须
        var padCode: String = ""

        // 是否开启本地到远端剪切板同步,默认开启
        var enableRealPhoneToCloud: Boolean = true

        // 是否开启远端到本地剪切板同步,默认开启
        var enableCloudToRealPhone: Boolean = true

        // 是否开启批量控制功能
        var enableMultiControl: Boolean = false

        // 需要批量控制的手机列表
        var multiPadCodes: List<String> = emptyList()

        // 自动回收分配的手机资源时长，单位：秒（最大7200秒）
        var autoRecycleTime: Int = ConfigDefaults.Values.autoRecycleTime()

        // plex 实例id
        var plexInstanceId: String? = null

        // plex 基础地址
        var plexBaseUrl: String? = null

        // plex accessToken
        var plexAccessToken: String? = null

        // accessToken 过期时间（毫秒）
        var plexTokenExpiresAtMs: Long = 0L

        // 远端view的宽度高度，默认-1
        var remoteWindowWidth = -1
        /**
         * Together with remoteWindowWidth, -1 marks a size the caller has not chosen; the
         * remoteWindowSize setter cannot produce it because it rejects negatives.
         */
        var remoteWindowHeight = -1

        // 流监听器
        var mStreamListener: IStreamListener? = null

        // 流渲染模式
        var videoRenderMode = 2

        // 流渲染角度
        var rotation = 1

        // 是否使用P2P
        var useP2P: Boolean? = null

        // 视频旋转模式，只接受 0 或 1
        var videoRotationMode: Int = 0

        // 后端类型，默认PAAS_2_0
        var backendType: BackendType = BackendType.PAAS_2_0

        //标记定位信息
        var remoteLocationMock: LocationInfo? = null


        /**
         * Chained form for setting the mock location and the only setter that can clear it with
         * null; putRemoteLocationMock below sets the same field but takes no null and returns
         * nothing.
         */
        fun remoteLocationMock(locationInfo: LocationInfo?): Builder {
            this.remoteLocationMock = locationInfo
            return this
        }

        fun putRemoteLocationMock(locationInfo: LocationInfo) {
            this.remoteLocationMock = locationInfo
        }

        /**
         * 自动回收分配的手机资源时长，单位：秒（最大7200秒）
         */
        fun autoRecycleTime(seconds: Int): Builder {
            // The upper bound is 60 * 60 * 2 = 7200 seconds, so 0 and 7200 pass while -1 or 7201
            // make require throw IllegalArgumentException before the field changes.
            require(!(seconds < 0 || seconds > 60 * 60 * 2)) { "autoRecycleTime must be 0..7200 seconds" }
            this.autoRecycleTime = seconds
            return this
        }


        /**
         * backendType
         */
        fun backendType(type: BackendType): Builder {
            // Only matters at build time, where PAAS_2_0 makes token mandatory, so this may be
            // called before or after token.
            this.backendType = type
            return this
        }

        /**
         * build
         */
        fun build(): PhonePlayConfig {
            // Checks run in this order and the first failure throws InvalidParameterException:
            // container, context, userId, token (PAAS_2_0 only), padCode, clientType.
            // TextUtils.isEmpty treats an empty string as missing, so the "" defaults of userId,
            // token, padCode and clientType fail unless set.
            if (container == null) {
                throw InvalidParameterException("displays and container can not both be null.")
            }

            if (context == null) {
                throw InvalidParameterException("context required.")
            }

            if (TextUtils.isEmpty(userId)) {
                throw InvalidParameterException("userId required.")
            }

            // With another backendType the token may stay empty; for example a builder with
            // backendType set to something other than PAAS_2_0 and token "" still passes this
            // check.
            if (backendType == BackendType.PAAS_2_0 && TextUtils.isEmpty(token)) {
                throw InvalidParameterException("token required.")
            }

            if (TextUtils.isEmpty(padCode)) {
                throw InvalidParameterException("padCode required.")
            }

            if (TextUtils.isEmpty(clientType)) {
                throw InvalidParameterException("clientType required.")
            }

            // The new config keeps a reference to this same builder, so later setter calls on it
            // also change what mBuilder reports.
            return PhonePlayConfig(this)
        }

        fun clientType(clientType: String): Builder {
            this.clientType = clientType
            return this
        }

        fun container(container: ViewGroup?): Builder {
            this.container = container
            return this
        }

        fun context(context: FragmentActivity): Builder {
            // Only a weak reference to the activity is kept, so get() on it can return null once
            // the activity has been garbage collected; build checks only that the reference object
            // was set.
            this.context = WeakReference(context)
            return this
        }

        /**
         * @param enableAccelerometerSensor Whether to enable the accelerometer function
         */
        fun enableAccelerometerSensor(enableAccelerometerSensor: Boolean): Builder {
            this.enableAccelerometerSensor = enableAccelerometerSensor
            return this
        }

        /**
         * 是否开启远端摄像头 默认true开启
         */
        fun enableCamera(enableCamera: Boolean): Builder {
            this.enableCamera = enableCamera
            return this
        }

        /**
         * 是否开启远端复制本地粘贴
         */
        fun enableClipboardCloudPhoneSync(enableCloudToRealPhone: Boolean): Builder {
            this.enableCloudToRealPhone = enableCloudToRealPhone
            return this
        }

        /**
         * 是否开启本地复制远端粘贴
         */
        fun enableClipboardLocalPhoneSync(enableRealPhoneToCloud: Boolean): Builder {
            this.enableRealPhoneToCloud = enableRealPhoneToCloud
            return this
        }

        /**
         * @param enableGyroscopeSensor Whether to enable the gyroscope function
         */
        fun enableGyroscopeSensor(enableGyroscopeSensor: Boolean): Builder {
            this.enableGyroscopeSensor = enableGyroscopeSensor
            return this
        }

        /**
         * @param enableLocalKeyboard Whether to enable the local input method
         */
        fun enableLocalKeyboard(enableLocalKeyboard: Boolean): Builder {
            this.enableLocalKeyboard = enableLocalKeyboard
            return this
        }

        /**
         * @param enableLocationService Whether to enable the position function
         */
        fun enableLocationService(enableLocationService: Boolean): Builder {
            this.enableLocationService = enableLocationService
            return this
        }

        /**
         * 是否开启远端麦克风 默认关闭
         */
        fun enableMic(enableMic: Boolean): Builder {
            this.enableMic = enableMic
            return this
        }

        /**
         * 是否开启多控能力
         */
        fun enableMultiControl(enableMultiControl: Boolean): Builder {
            this.enableMultiControl = enableMultiControl
            return this
        }

        /**
         * 是否开启震动功能，默认true开启
         */
        fun enableVibrator(enableVibrator: Boolean): Builder {
            this.enableVibrator = enableVibrator
            return this
        }

        /**
         * padCode
         */
        fun padCode(padCode: String): Builder {
            this.padCode = padCode
            return this
        }

        /**
         * 设置 plex Access Token
         */
        fun plexAccessToken(plexAccessToken: String?): Builder {
            this.plexAccessToken = plexAccessToken
            return this
        }

        /**
         * 设置 plex Base URL
         */
        fun plexBaseUrl(plexBaseUrl: String?): Builder {
            this.plexBaseUrl = plexBaseUrl
            return this
        }

        /**
         * 设置 plex Instance ID
         */
        fun plexInstanceId(plexInstanceId: String?): Builder {
            this.plexInstanceId = plexInstanceId
            return this
        }

        /**
         * 设置 plex Access Token 过期时间（毫秒）
         */
        fun plexTokenExpiresAtMs(plexTokenExpiresAtMs: Long): Builder {
            this.plexTokenExpiresAtMs = plexTokenExpiresAtMs
            return this
        }

        /**
         * 设置远端view大小,默认值为-1，传入值不可小于0
         */
        fun remoteWindowSize(width: Int, height: Int): Builder {
            // Both sizes must be zero or more: (0, 0) and (1080, 1920) are accepted, while (-1,
            // 720) throws before either field is written.
            if (width < 0 || height < 0) {
                throw InvalidParameterException(
                    "width " + width + " and height " + height + " should not be less than 0"
                )
            }
            this.remoteWindowWidth = width
            this.remoteWindowHeight = height
            return this
        }

        /**
         * 流渲染角度
         */
        fun rotation(rotation: Int): Builder {
            this.rotation = rotation
            return this
        }

        /**
         * 批量控制的手机列表
         */
        fun setPadCodes(multiPadCodes: List<String>): Builder {
            // Stores the given List reference as is, with no check against padCode or
            // enableMultiControl.
            this.multiPadCodes = multiPadCodes
            return this
        }

        /**
         * 设置流回调
         */
        fun streamListener(streamListener: IStreamListener?): Builder {
            this.mStreamListener = streamListener
            return this
        }

        /**
         * 流类型，默认both
         */
        fun streamType(streamType: String): Builder {
            this.streamType = streamType
            return this
        }


        /**
         * 授权 token，PAAS_2_0 后端必须
         */
        fun token(token: String): Builder {
            this.token = token
            return this
        }

        /**
         * 是否启用P2P，默认null
         */
        fun useP2P(useP2P: Boolean?): Builder {
            // Null is the default and is kept apart from false, so callers can leave the choice
            // unset.
            this.useP2P = useP2P
            return this
        }

        /**
         * userId
         */
        fun userId(userId: String): Builder {
            this.userId = userId
            return this
        }

        /**
         * 流渲染模式，取值 1..3
         */
        fun videoRenderMode(videoRenderMode: Int): Builder {
            // Accepts only 1, 2 or 3; for example 0 or 4 throws InvalidParameterException and the
            // default 2 stays in place.
            if (1 > videoRenderMode || videoRenderMode >= 4) {
                throw InvalidParameterException("renderMode " + videoRenderMode + " is invalid")
            }
            this.videoRenderMode = videoRenderMode
            return this
        }

        /**
         * 视频旋转模式，只接受 0 或 1
         */
        fun videoRotationMode(videoRotationMode: Int): Builder {
            // Any value other than 0 or 1 throws InvalidParameterException and leaves the earlier
            // value unchanged.
            if (videoRotationMode != 0 && videoRotationMode != 1) {
                throw InvalidParameterException("videoRotationMode " + videoRotationMode + " is invalid")
            }
            this.videoRotationMode = videoRotationMode
            return this
        }

        /**
         * 视频流画质
         */
        fun videoStreamProfileId(
            definition: Int,//分辨率
            frameRateId: Int,//帧率
            bitrateId: Int,//码率
        ): Builder {
            // Replaces the DEFINITION_H default with the three values exactly as given; none of
            // them is range-checked here.
            this.videoStreamProfileDto = VideoStreamProfileDto(definition, frameRateId, bitrateId)
            return this
        }

    }
}
