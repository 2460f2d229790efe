package com.belbelio.armcloudsdk.def

/**
 * Type of cloud phone
 */
enum class BackendType {
    /**
     * Entries get ordinals in declaration order, so inserting one shifts later ordinals.
     */
    PAAS_2_0,
    PLEX_V2,
}
