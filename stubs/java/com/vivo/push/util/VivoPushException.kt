// Stand-in for vivo push (com.vivo.push.util): the error initialize() may throw.
package com.vivo.push.util

class VivoPushException(message: String) : Exception(message)
