package com.galnolix.armrtc.v2.admin

/** Admin REST endpoint credentials. */
data class AdminCredentials(
    val baseUrl: String,
    val username: String,
    val password: String,
)
