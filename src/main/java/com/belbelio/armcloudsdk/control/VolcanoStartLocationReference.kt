/*
 * Function object that only forwards its argument's startLocation call.
 */
package com.belbelio.armcloudsdk.control

internal object VolcanoStartLocationReference : (VolcanoCloudControlImpl) -> Unit {
    override fun invoke(impl: VolcanoCloudControlImpl) {
        impl.startLocation()
    }
}
