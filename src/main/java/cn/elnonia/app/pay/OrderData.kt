/*
 * Immutable wrapper for one order identifier; equal when the identifiers match.
 */
package cn.elnonia.app.pay

data class OrderData(val orderId: String)
