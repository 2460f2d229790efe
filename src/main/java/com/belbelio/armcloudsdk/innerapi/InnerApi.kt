package com.belbelio.armcloudsdk.innerapi

// The façade's listener and manager interfaces are the PLEX v2 client's own, under their SDK names.
typealias ICloudCoreManagerStatusListener = com.galnolix.armrtc.v2.innerapi.ICloudCoreManagerStatusListener
typealias IClipBoardListener = com.galnolix.armrtc.v2.innerapi.IClipBoardListener
typealias IClipBoardServiceManager = com.galnolix.armrtc.v2.innerapi.IClipBoardServiceManager
typealias IExecuteAdbCommandCallback = com.galnolix.armrtc.v2.innerapi.IExecuteAdbCommandCallback
typealias ILocalInputManager = com.galnolix.armrtc.v2.innerapi.ILocalInputManager
typealias ILocationService = com.galnolix.armrtc.v2.innerapi.ILocationService
typealias IPlayerListener = com.galnolix.armrtc.v2.innerapi.IPlayerListener
typealias IRtcCloudControlManager = com.galnolix.armrtc.v2.innerapi.IRtcCloudControlManager
typealias IStreamListener = com.galnolix.armrtc.v2.innerapi.IStreamListener
typealias IUploadFileCallBack = com.galnolix.armrtc.v2.innerapi.IUploadFileCallBack
typealias IUploadFileManager = com.galnolix.armrtc.v2.innerapi.IUploadFileManager
typealias LocationEventListener = com.galnolix.armrtc.v2.innerapi.LocationEventListener
typealias ScreenShotCallBack = com.galnolix.armrtc.v2.innerapi.ScreenShotCallBack
typealias SetAutoRecycleTimeCallback = com.galnolix.armrtc.v2.innerapi.SetAutoRecycleTimeCallback
typealias StreamProfileChangeCallBack = com.galnolix.armrtc.v2.innerapi.StreamProfileChangeCallBack

/** The v2 message channel; a subtype so that callers can name the receiver as IMessageChannel.IMessageReceiver. */
interface IMessageChannel : com.galnolix.armrtc.v2.innerapi.IMessageChannel {
    interface IMessageReceiver : com.galnolix.armrtc.v2.innerapi.IMessageChannel.IMessageReceiver
}

/** Video injection results of the PAAS backends. */
interface IInjectVideoListener {
    /** @param state 0 while the injected stream is live, else 1 */
    fun onVideoInjectInfo(state: Int, path: String)

    fun onInjectCallBack(code: String, content: String)
}
