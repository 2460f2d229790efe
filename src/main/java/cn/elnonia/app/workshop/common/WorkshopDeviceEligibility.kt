package cn.elnonia.app.workshop.common

/**
 * reason defaults to null and is not tied to the value of selectable.
 */
data class WorkshopDeviceEligibility(
    val selectable: Boolean,
    val reason: String? = null,
)
