/*
 * Callback that receives clipboard message text as a single string.
 */
package com.galnolix.armrtc.v2.innerapi

interface IClipBoardListener {
    fun onClipBoardMessageReceived(data: String)
}
