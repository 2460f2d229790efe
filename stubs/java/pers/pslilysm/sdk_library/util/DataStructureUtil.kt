// Stand-in for sdk_library's DataStructureUtil (pers.pslilysm.sdk_library.util).
package pers.pslilysm.sdk_library.util

object DataStructureUtil {
    @JvmStatic
    fun haveElement(collection: Collection<*>?): Boolean = !collection.isNullOrEmpty()
}
