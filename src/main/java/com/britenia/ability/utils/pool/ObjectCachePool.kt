package com.britenia.ability.utils.pool

import java.util.concurrent.ConcurrentHashMap

/**
 * Keyed objects handed from one component to another inside the process (for example a dialog's
 * config to the activity that shows it). poll takes the object out.
 */
open class ObjectCachePool {
    private val cache = ConcurrentHashMap<String, Any>()

    operator fun get(key: String): Any? = cache[key]

    fun put(key: String, value: Any?) {
        if (value == null) cache.remove(key) else cache[key] = value
    }

    fun poll(key: String): Any? = cache.remove(key)

    companion object {
        @get:JvmName("defaultPool")
        val default = ObjectCachePool()

        @JvmStatic
        fun getDefault(): ObjectCachePool = default
    }
}
