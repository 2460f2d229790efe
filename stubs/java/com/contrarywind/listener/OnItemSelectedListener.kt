// Stand-in for WheelView (com.contrarywind): told the index the wheel settles on.
package com.contrarywind.listener

fun interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
