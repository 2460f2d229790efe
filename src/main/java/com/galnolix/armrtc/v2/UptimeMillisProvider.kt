/*
 * Supplies milliseconds since boot, excluding deep sleep, from SystemClock.uptimeMillis.
 */
package com.galnolix.armrtc.v2

import android.os.SystemClock

private object UptimeMillisProvider : () -> Long {
    override fun invoke(): Long = SystemClock.uptimeMillis()
}
