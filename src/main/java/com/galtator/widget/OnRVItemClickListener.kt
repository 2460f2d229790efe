package com.galtator.widget

import android.view.View

/**
 * Click on a view inside a list row: the row's item, its view holder, its position and the view.
 */
interface OnRVItemClickListener<T, VH> {
    fun onItemClick(data: T, vh: VH, pos: Int, v: View)
}
