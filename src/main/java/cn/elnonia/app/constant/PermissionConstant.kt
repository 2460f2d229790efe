/*
 * Defines string keys naming the permission groups the app asks for. Their values are the app's
 * own identifiers, not Android manifest permission names.
 */
package cn.elnonia.app.constant

object PermissionConstant {
    const val LOCATION_PERMISSION = "LOCATION_PERMISSION"//位置权限
    const val ACCESS_BACKGROUND_LOCATION_PERMISSION = "ACCESS_BACKGROUND_LOCATION_PERMISSION"//后台定位权限
    const val NEARBY_WIFI_DEVICES_PERMISSION = "NEARBY_WIFI_DEVICES_PERMISSION"//设备附近Wi-Fi访问权限
    const val BLUETOOTH_SCAN_PERMISSION = "BLUETOOTH_SCAN_PERMISSION"//蓝牙扫描
    const val ACCESS_WIFI_PERMISSION = "ACCESS_WIFI_PERMISSION"//WIFI状态权限
    const val CAMERA_PERMISSION = "CAMERA_PERMISSION"//相机权限
    /**
     * Unlike the other keys, the value lacks the _PERMISSION suffix, so any stored or compared key
     * must use "MICRO_PHONE".
     */
    const val MICRO_PHONE_PERMISSION = "MICRO_PHONE"//麦克风权限
    const val VIBRATOR_PERMISSION = "VIBRATOR_PERMISSION"//振动权限
    const val SENSOR_PERMISSION = "SENSOR_PERMISSION"//高速传输传感器

}
