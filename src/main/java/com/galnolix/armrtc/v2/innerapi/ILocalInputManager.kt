/*
 * Interface for sending locally typed text through one sendInputText method.
 */
package com.galnolix.armrtc.v2.innerapi

/**
 * 云机输入，该方法用于发送本地键盘输入的字符序列
 */
interface ILocalInputManager {

    fun sendInputText(text: String)
}
