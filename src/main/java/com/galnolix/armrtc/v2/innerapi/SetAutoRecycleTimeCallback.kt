/*
 * Callback reporting the auto-recycle time value as a single integer result.
 */
package com.galnolix.armrtc.v2.innerapi

interface SetAutoRecycleTimeCallback {

    fun onResult(autoRecycleTime: Int)
}
