/*
 * Each call returns a new, empty HashMap with initial capacity 5.
 */
package com.belbelio.armcloudsdk.control

internal object AccelerometerSensorMapProvider :()-> HashMap<String,Any>{
    override fun invoke(): HashMap<String, Any> {
        return HashMap(5)
    }
}
