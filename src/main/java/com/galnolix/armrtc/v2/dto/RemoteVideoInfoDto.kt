/*
 * A mutable holder for a nullable byte array and its width and height; generated equals compares
 * the array by reference.
 */
package com.galnolix.armrtc.v2.dto

data class RemoteVideoInfoDto(
    var byteArray: ByteArray?,
    var width:Int,
    var height:Int,
)
