/*
 * Lets code in the logging package use the SDK's shared logger.
 */
package com.galnolix.sdk.logging

typealias SdkLogger = com.galnolix.sdk.util.SdkLogger
