// Stand-in for vivo push (com.vivo.push): receives the state code of a push action.
package com.vivo.push

fun interface IPushActionListener {
    fun onStateChanged(state: Int)
}
