/*
 * Serializable request body with one optional string field that defaults to null.
 */
package com.galnolix.armrtc.v2.http

import kotlinx.serialization.Serializable

@Serializable
data class StreamStopRequest(
    val placeholder: String? = null
)
