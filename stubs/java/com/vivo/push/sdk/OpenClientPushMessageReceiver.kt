// Stand-in for vivo push (com.vivo.push.sdk): the receiver of push messages; with no vivo push service here, it only logs what it gets.
package com.vivo.push.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

open class OpenClientPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.i("OpenClientPushMessageReceiver", "received ${intent.action}")
    }
}
