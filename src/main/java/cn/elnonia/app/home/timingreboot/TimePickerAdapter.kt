/*
 * Feeds a RecyclerView with two-digit numbers that repeat every count rows across total rows, so a
 * list longer than the value range shows 00 to count−1 over and over.
 */
package cn.elnonia.app.home.timingreboot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R

/**
 * 时间选择器适配器
 * 用于循环滚动的时间数字选择器
 */
class TimePickerAdapter(
    private val count: Int,
    private val total: Int
) : RecyclerView.Adapter<TimePickerAdapter.VH>() {

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNumber: TextView = itemView.findViewById(R.id.tv_number)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_time_picker_number, parent, false)
        return VH(view)
    }

    /**
     * The position wraps by count and is zero-padded, so with a count of 24, position 25 shows
     * "01".
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        // 循环显示数字
        val number = position % count
        holder.tvNumber.text = String.format("%02d", number)
    }

    override fun getItemCount(): Int = total
}
