/*
 * Holds a server reply as a status code, a nullable payload of type T and a nullable message.
 */
package com.belbelio.armcloudsdk.net

data class HttpData<T>(val code: Int, val data: T?, val msg: String?)
