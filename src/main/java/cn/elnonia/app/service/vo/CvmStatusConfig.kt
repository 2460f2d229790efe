/*
 * Holds one status entry's settings and exposes two integer flags as booleans.
 */
package cn.elnonia.app.service.vo

data class CvmStatusConfig(
    val name: String? = null,
    val cvmStatus: Int? = null,
    val userOperation: Int? = null,
    val copywriting: String? = null,
    val userGetInto: Int? = null
) {
    /**
     * Only exactly 1 is true, and null or any other value gives false. The same holds for
     * canGetIn.
     */
    fun canOp(): Boolean = userOperation == 1
    fun canGetIn(): Boolean = userGetInto == 1
}
