/*
 * Exposes the SDK's shared logger to the view package.
 */
package com.galnolix.sdk.view

typealias Logger = com.galnolix.sdk.util.SdkLogger
