/*
 * DiffUtil callback for strings: equal strings are the same item with the same content, so any
 * change counts as a remove plus an insert.
 */
package cn.elnonia.app.create.adapter.sub

import androidx.recyclerview.widget.DiffUtil

/**
 * 以字符串内容比较的 DiffUtil 回调（图标地址等）。
 */
class StringItemCallback : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
}
