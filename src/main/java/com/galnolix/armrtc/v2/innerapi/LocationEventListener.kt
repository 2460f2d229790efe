package com.galnolix.armrtc.v2.innerapi

import com.galnolix.armrtc.v2.bean.LocationInfo
import com.galnolix.armrtc.v2.bean.RequestOptions

/**
 * Location events of the cloud phone, for the app that serves locations itself (location service
 * mode 1).
 */
interface LocationEventListener {
    /** The cloud phone reports the location it now uses. */
    fun onRemoteLocationUpdated(locationInfo: LocationInfo)

    /** A location of this phone was sent to the cloud phone. */
    fun onSentLocalLocation(locationInfo: LocationInfo)

    /** The cloud phone asks for location updates with these options. */
    fun onReceivedRemoteLocationRequest(requestOptions: RequestOptions)

    /** The cloud phone no longer wants location updates. */
    fun onRemoteLocationRequestEnded()
}
