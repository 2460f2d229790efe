/*
 * Starts location on the given control by calling startLocation.
 */
package com.belbelio.armcloudsdk.control

internal object StartLocationAction: (TencentCloudControlImpl) -> Unit{
    override fun invoke(control: TencentCloudControlImpl) {
        control.startLocation()
    }
}
