/*
 * A LinearLayoutManager that reports it cannot scroll horizontally, so the RecyclerView won't
 * scroll its row by touch.
 */
package cn.elnonia.app.home.strategy

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NoScrollLinearLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun canScrollHorizontally(): Boolean {
        // 禁止水平滑动
        return false
    }
}
