package cn.elnonia.app.adapter

/**
 * 259,200,000, three days in milliseconds; the Int product turns Long only at the final 3L.
 */
val TIP_MIN_SECOND = 1000 * 60 * 60 * 24 * 3L
