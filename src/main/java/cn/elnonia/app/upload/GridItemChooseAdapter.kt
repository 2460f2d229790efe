/*
 * Binds a grid of apps, apks or images that can be picked for upload, taking the selected and
 * unsupported state from each item itself. A tap is passed to the listener together with the item
 * and its current position. The list changes only through setAppInfoList, which does not notify,
 * so the caller must refresh the grid after replacing the list or changing an item's state.
 */
package cn.elnonia.app.upload

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemCvmUploadAppBinding
import cn.elnonia.app.service.vo.GlideSupportSelectableItemInfo
import com.bumptech.glide.Glide
import com.galtator.widget.OnRVItemClickListener

/**
 * Grid of selectable apps, apks or images. A tap goes to [listener], which toggles the item's
 * selection; the check icon shows only for selected items until the first tap.
 *
 * @param pageType upload page type, 3 for images, which show without a name
 */
class GridItemChooseAdapter(
    private val listener: OnRVItemClickListener<GlideSupportSelectableItemInfo, ViewHolder>,
    private val pageType: Int
) : RecyclerView.Adapter<GridItemChooseAdapter.ViewHolder>() {

    var mAppInfoList: List<GlideSupportSelectableItemInfo> = emptyList()
        private set

    /**
     * Replaces the list without notifying; the caller must call a notify method afterwards.
     */
    fun setAppInfoList(list: List<GlideSupportSelectableItemInfo>) {
        mAppInfoList = list
    }

    override fun getItemCount(): Int = mAppInfoList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemCvmUploadAppBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mAppInfoList[position]
        val binding = holder.mBinding
        Glide.with(binding.ivCvmUploadAppIcon).load(item.getGlideLoadableSource()).into(binding.ivCvmUploadAppIcon)
        binding.tvCvmUploadAppName.text = item.fileName
        // Only pageType 3 hides the name; any other value shows it.
        binding.tvCvmUploadAppName.visibility = if (pageType == PAGE_TYPE_PIC) View.GONE else View.VISIBLE
        binding.ivCvmUploadAppSelect.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        // The icon is always the selected checkbox, so visibility alone tells selected items from
        // unselected ones.
        binding.ivCvmUploadAppSelect.setImageResource(R.drawable.ic_group_manage_checkbox_selected_16dp)
        // Unsupported items are dimmed to half opacity but still get the click handler, so the
        // listener decides what a tap on them does.
        binding.root.alpha = if (item.isUnsupported) 0.5f else 1f
        binding.root.setOnClickListener { v ->
            val pos = holder.bindingAdapterPosition
            // Position is read at tap time; NO_POSITION, seen while the holder is being removed,
            // means the tap is dropped.
            if (pos != RecyclerView.NO_POSITION) listener.onItemClick(mAppInfoList[pos], holder, pos, v)
        }
    }

    class ViewHolder(val mBinding: ItemCvmUploadAppBinding) : RecyclerView.ViewHolder(mBinding.root)

    companion object {
        private const val PAGE_TYPE_PIC = 3
    }
}
