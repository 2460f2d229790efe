/*
 * Holds an app's name and package name plus a mutable selection flag that starts as false.
 */
package cn.elnonia.app.service.vo

data class GetAppsResponse(
    val appName: String? = null,
    val packageName: String? = null,
    var selected:Boolean=false
)
