/*
 * One step change returned by AdaptiveQualityController, with its measured reason.
 */
package com.galnolix.armrtc.v2.session

data class AdaptiveQualityDecision(
    val direction: QualityDirection,
    val fromStep: Int,
    val toStep: Int,
    val reason: String
)
