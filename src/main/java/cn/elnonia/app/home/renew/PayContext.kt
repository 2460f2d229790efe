/*
 * Wraps an Activity and builds its PayManager only on first access.
 */
package cn.elnonia.app.home.renew

import android.app.Activity

import cn.elnonia.app.pay.PayManager

class PayContext(private val activity: Activity) {

    val payManager by lazy {
        PayManager(activity)
    }
    
}
