/*
 * Value type for one device's workshop task; states are compared by value when deciding which rows
 * to refresh.
 */
package cn.elnonia.app.adapter

data class HomeDeviceTaskState(
    val title: String,
    val subtitle: String,
    val status: String,
    val progress: Int,
)
