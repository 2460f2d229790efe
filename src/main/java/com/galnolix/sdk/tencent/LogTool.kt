/*
 * Gives the Tencent package the SDK's shared logger under this name.
 */
package com.galnolix.sdk.tencent

typealias LogTool = com.galnolix.sdk.util.SdkLogger
