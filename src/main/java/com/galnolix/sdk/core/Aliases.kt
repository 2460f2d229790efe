package com.galnolix.sdk.core

// Names of the SDK's utilities in the core package of other SDK versions.
typealias SdkLog = com.galnolix.sdk.util.SdkLogger
typealias SdkLogger = com.galnolix.sdk.util.SdkLogger
typealias LogUtil = com.galnolix.sdk.util.SdkLogger
typealias VibratorHelper = com.galnolix.sdk.util.VibratorHelper
internal typealias ClipBoardServiceImpl = com.galnolix.sdk.util.ClipBoardService
typealias LocalInputManagerImpl = com.galnolix.sdk.util.LocalInputSender
typealias LocationServiceImpl = com.galnolix.sdk.util.LocationSender
typealias MessageChannelImpl = RoomMessageChannel
typealias CustomMultiDataChannelObserver = com.belbelio.armcloudsdk.control.CustomMultiDataChannelObserver
typealias ReportRtcMonitorCallback = com.belbelio.armcloudsdk.control.ReportRtcMonitorCallback
typealias VideoStreamProfileCallback = com.belbelio.armcloudsdk.control.VideoStreamProfileIdCallback
typealias LocationHelper = com.galnolix.sdk.util.LocationMonitor
typealias SensorService = SensorListener

/** Base64 of the encrypted payloads. */
object Base64Codec {
    object Decoder {
        val DEFAULT: java.util.Base64.Decoder = java.util.Base64.getDecoder()
    }
}

/** Id of this device in the open API's requests. */
object UuidProvider {
    fun get(): String = DeviceId.androidId()
}

/** Uploads are tagged with their file path; this cancels one. */
object UploadRequestManager {
    fun cancelUploadFile(path: String) = HttpRequest.cancel(path)
}
