/*
 * Wraps a value so that only the first getContentIfNotHandle call returns it and every later call
 * gets null, while peekContent always returns it.
 */
package cn.elnonia.app.home.viewmodel

/**
 * 一次性事件消费
 */
open class LiveDataEvent<T>(private val content: T) {
    var hasBeenHandled = false
        private set

    fun getContentIfNotHandle(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }

    fun peekContent(): T = content
}
