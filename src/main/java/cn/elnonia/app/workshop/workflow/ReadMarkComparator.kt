/*
 * Orders "time:rest" strings newest first by comparing their parsed prefixes in swapped order.
 * Prefixes that do not parse count as 0.
 */
package cn.elnonia.app.workshop.workflow

/** 按 ':' 前的时间戳倒序排列读标记 */
class ReadMarkComparator<T> : Comparator<String> {
    override fun compare(o1: String?, o2: String?): Int {
        val time1 = o2!!.substringBefore(':').toLongOrNull() ?: 0L
        val time2 = o1!!.substringBefore(':').toLongOrNull() ?: 0L
       return compareValues(time1, time2)
    }

}
