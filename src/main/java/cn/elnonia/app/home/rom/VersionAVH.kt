/*
 * Holds the item_group view binding so the adapter can reach its views.
 */
package cn.elnonia.app.home.rom

import cn.elnonia.app.databinding.ItemGroupBinding

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VersionAVH(val binding: ItemGroupBinding) : BaseViewHolder(binding.root)
