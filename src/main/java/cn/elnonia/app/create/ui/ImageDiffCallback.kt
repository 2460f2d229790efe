package cn.elnonia.app.create.ui

import androidx.recyclerview.widget.DiffUtil
import cn.elnonia.app.create.adapter.ImageData

/**
 * Items are the same image when their url matches; the title is compared as content.
 */
class ImageDiffCallback : DiffUtil.ItemCallback<ImageData>() {
    override fun areItemsTheSame(oldItem: ImageData, newItem: ImageData): Boolean = oldItem.url == newItem.url

    override fun areContentsTheSame(oldItem: ImageData, newItem: ImageData): Boolean = oldItem == newItem
}
