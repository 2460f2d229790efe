/*
 * Listens to one sensor type for a caller. start gets the default sensor of that type from the
 * activity's SensorManager, registers at normal rate and forwards each event to the callback. stop
 * unregisters the listener and clears all fields.
 */
package com.galnolix.sdk.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

class SensorListener(private val sensorType: Int) : SensorEventListener {

    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private var callback: ((event: SensorEvent?) -> Unit)? = null

    fun start(mContext: FragmentActivity, backMethod: (event: SensorEvent?) -> Unit) {
        val contextRef = WeakReference(mContext)
        contextRef.get()?.let {
            sensorManager = it.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensor = sensorManager?.getDefaultSensor(sensorType)
            // When the device has no such sensor, nothing is registered and no callback is stored,
            // so events never reach the caller.
            if (sensor != null) {
                callback = backMethod
                sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }

    }

    fun stop() {
        sensorManager?.unregisterListener(this)
        // Calling stop a second time does nothing, because the manager is already null.
        sensorManager = null
        sensor = null
        callback = null
    }

    override fun onSensorChanged(event: SensorEvent?) {
        callback?.invoke(event)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // 不处理精度变化
    }
}
