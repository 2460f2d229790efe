package com.galnolix.sdk.internal

/** Callback of the `{code, msg, data}` replies: the code and the message, then the data. */
interface OnRequestCallBack<T> {
    fun onCall(folder: T?)

    fun getCode(errorCode: String?)

    fun getMsg(errorMsg: String?)
}

typealias HttpRequest = com.galnolix.sdk.core.HttpRequest
typealias RequestApi = com.galnolix.sdk.http.RequestApi
typealias ApplicationLifecycle = com.galnolix.sdk.core.ShareLifecycleOwner

// Names of the SDK's utilities in the internal package of other SDK versions.
typealias SdkLogger = com.galnolix.sdk.util.SdkLogger
typealias VibratorHelper = com.galnolix.sdk.util.VibratorHelper
typealias ForegroundService = com.galnolix.sdk.util.ForegroundService
internal typealias ClipBoardServiceImpl = com.galnolix.sdk.util.ClipBoardService
typealias LocalInputManagerImpl = com.galnolix.sdk.util.LocalInputSender
typealias LocationServiceImpl = com.galnolix.sdk.util.LocationSender
typealias MessageChannelImpl = com.galnolix.sdk.core.RoomMessageChannel
typealias VideoFrameRenderer = com.galnolix.sdk.core.Nv21FrameSink
typealias RtcMonitorInfo = com.galnolix.sdk.core.RtcMonitorData
typealias LocationHelper = com.galnolix.sdk.util.LocationMonitor
typealias SensorService = com.galnolix.sdk.core.SensorListener
typealias FileDumper = com.galnolix.sdk.util.ByteFileWriter
