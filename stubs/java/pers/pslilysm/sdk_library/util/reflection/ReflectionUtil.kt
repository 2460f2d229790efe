// Stand-in for sdk_library's ReflectionUtil (pers.pslilysm.sdk_library.util.reflection).
package pers.pslilysm.sdk_library.util.reflection

object ReflectionUtil {
    /** Creates [clazz] through its no-argument constructor, private or not. */
    @JvmStatic
    @Throws(ReflectiveOperationException::class)
    fun <T> newInstance(clazz: Class<T>): T {
        val ctor = clazz.getDeclaredConstructor()
        ctor.isAccessible = true
        return ctor.newInstance()
    }

    /** Reads the field [name] declared by [obj]'s class or the nearest superclass. */
    @JvmStatic
    @Throws(ReflectiveOperationException::class)
    fun getFieldValue(obj: Any, name: String): Any? {
        var c: Class<*>? = obj.javaClass
        while (c != null) {
            try {
                val f = c.getDeclaredField(name)
                f.isAccessible = true
                return f.get(obj)
            } catch (e: NoSuchFieldException) {
                c = c.superclass
            }
        }
        throw NoSuchFieldException(name)
    }
}
