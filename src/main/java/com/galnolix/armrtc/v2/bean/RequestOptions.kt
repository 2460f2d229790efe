/*
 * Immutable location request settings. Every field defaults to zero or null, so callers set only
 * the values they need.
 */
package com.galnolix.armrtc.v2.bean

data class RequestOptions(
    /**
     * 上报周期(单位:毫秒)
     */
    val minTime:Long = 0,
    /**
     * 移动的距离(单位:米)
     */
    val minDistance:Float = 0f,
    /**
     * 定位的方式
     */
    val provider:String? = null,
    /**
     * 上报次数
     */
    val numUpdates:Int = 0
)
