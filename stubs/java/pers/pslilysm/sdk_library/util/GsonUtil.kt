// Stand-in for sdk_library's GsonUtil (pers.pslilysm.sdk_library.util): JSON to object with Gson.
package pers.pslilysm.sdk_library.util

import com.google.gson.Gson

object GsonUtil {
    private val gson = Gson()

    /** Parses [json] as [clazz]; null when it is empty or does not parse. */
    @JvmStatic
    fun <T> jsonToObject(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
    }
}
