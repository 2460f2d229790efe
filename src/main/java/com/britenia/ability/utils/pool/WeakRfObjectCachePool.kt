package com.britenia.ability.utils.pool

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Like ObjectCachePool, but holds its objects weakly: an entry reads as null once nothing else
 * keeps the object.
 */
class WeakRfObjectCachePool {
    private val cache = ConcurrentHashMap<String, WeakReference<Any>>()

    operator fun get(key: String): Any? = cache[key]?.get()

    fun put(key: String, value: Any?) {
        if (value == null) cache.remove(key) else cache[key] = WeakReference(value)
    }

    companion object {
        @JvmStatic
        val default = WeakRfObjectCachePool()
    }
}
