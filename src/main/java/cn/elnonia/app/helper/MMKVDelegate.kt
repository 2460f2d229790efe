package cn.elnonia.app.helper

import com.tencent.mmkv.MMKV

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in mmkv under key; reads give default while nothing is stored. The type of
 * default (Boolean, Int, Long or String) decides how the value is encoded.
 */
class MMKVDelegate<T>(
    private val mmkv: MMKV,
    private val key: String,
    private val default: T
) : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Boolean -> mmkv.decodeBool(key, default)
        is Int -> mmkv.decodeInt(key, default)
        is Long -> mmkv.decodeLong(key, default)
        is String -> mmkv.decodeString(key, default) ?: default
        else -> throw IllegalArgumentException("MMKVDelegate: unsupported type for $key")
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        when (value) {
            is Boolean -> mmkv.encode(key, value)
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is String -> mmkv.encode(key, value)
            else -> throw IllegalArgumentException("MMKVDelegate: unsupported type for $key")
        }
    }
}
