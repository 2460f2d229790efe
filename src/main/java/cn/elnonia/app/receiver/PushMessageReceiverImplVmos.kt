package cn.elnonia.app.receiver

import com.vivo.push.sdk.OpenClientPushMessageReceiver

/**
 * vivo push
 */
class PushMessageReceiverImplVmos : OpenClientPushMessageReceiver()
