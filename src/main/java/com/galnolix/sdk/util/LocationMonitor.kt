/*
 * Forwards this phone's location fixes to a callback by polling every provider enabled at start,
 * once a second, on the main looper. start always stops any earlier session first, and the two
 * fields hold that one session so stop can remove it. Without a location permission nothing starts
 * and onLocation is never called.
 */
package com.galnolix.sdk.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * This phone's location updates for the cloud phone: once a second from every enabled provider,
 * while location permission is granted.
 */
object LocationMonitor {
    /**
     * Both are null whenever no session is running.
     */
    private var manager: LocationManager? = null
    private var listener: LocationListener? = null

    @SuppressLint("MissingPermission")
    fun start(activity: FragmentActivity, onLocation: (Location) -> Unit) {
        stop()
        // Either a fine or a coarse grant is enough.
        val granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            SdkLogger.w("LocationMonitor", "no location permission, updates not started")
            return
        }
        val lm = activity.applicationContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        val l = LocationListener { onLocation(it) }
        // Providers enabled only after this call are not picked up until start runs again; a 0 m
        // minimum distance lets each fix through.
        for (provider in lm.getProviders(true)) {
            lm.requestLocationUpdates(provider, 1_000L, 0f, l, Looper.getMainLooper())
        }
        manager = lm
        listener = l
    }

    fun stop() {
        listener?.let { manager?.removeUpdates(it) }
        listener = null
        manager = null
    }

    fun startUpdates(activity: FragmentActivity, onLocation: (Location) -> Unit) = start(activity, onLocation)

    fun stopUpdates() = stop()
}
