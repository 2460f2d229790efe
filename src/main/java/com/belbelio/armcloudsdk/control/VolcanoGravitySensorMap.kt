/*
 * Each invocation returns a new, empty HashMap with initial capacity 5.
 */
package com.belbelio.armcloudsdk.control

internal object VolcanoGravitySensorMap : () -> HashMap<String, Any> {
    override fun invoke(): HashMap<String, Any> {
        return HashMap<String, Any>(5)
    }
}
