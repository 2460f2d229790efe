/*
 * Single-method listener for an open or closed input state.
 */
package com.galnolix.armrtc.v2.innerapi

/** 云机输入状态变更监听（Java 友好的函数式接口）。 */
fun interface IInputStateListener {
    fun onInputStateChanged(isOpen: Boolean)

    companion object {
        // JvmStatic exposes of as a static method to Java callers.
        @JvmStatic
        fun of(block: (Boolean) -> Unit): IInputStateListener {
            return IInputStateListener { block(it) }
        }
    }
}
