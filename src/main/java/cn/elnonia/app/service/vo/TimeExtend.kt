/*
 * Pairs a list of date strings with an integer price; both nullable.
 */
package cn.elnonia.app.service.vo

data class TimeExtend(
    val dateRange: List<String>?,
    val price: Int?
)
