/*
 * Binds one folder's files as rows with an icon, name and checkbox. Each bind reads the shared
 * position set and copies the result into item.isSelected, so after the page changes the set it
 * must rebind those rows for the checkboxes to change. Neither setFileList nor the click handler
 * calls a notify method; refreshing the view is left to the caller.
 */
package cn.elnonia.app.upload

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemCvmUploadFileBinding
import cn.elnonia.app.service.vo.FileItemInfo
import com.bumptech.glide.Glide
import com.galtator.widget.OnRVItemClickListener

/**
 * Rows of one folder in the file upload page. The selection lives in [selectedPosSet], shared
 * with the page; a tap on the row or on its check icon goes to [listener] with the tapped view.
 */
class FileListAdapter(
    private val selectedPosSet: Set<Int>,
    private val listener: OnRVItemClickListener<FileItemInfo, VH>
) : RecyclerView.Adapter<FileListAdapter.VH>() {

    private var fileList: List<FileItemInfo> = emptyList()

    /**
     * A null list becomes empty. Nothing is notified here, so the caller must refresh the
     * RecyclerView afterwards.
     */
    fun setFileList(list: List<FileItemInfo>?) {
        fileList = list.orEmpty()
    }

    override fun getItemCount(): Int = fileList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemCvmUploadFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = fileList[position]
        // Selection is keyed by position, so if the list is replaced or reordered, the set has to
        // change too or the wrong rows show as checked.
        item.isSelected = position in selectedPosSet
        val binding = holder.mBinding
        binding.tvCvmUploadFileName.text = item.fileName
        Glide.with(binding.ivCvmUploadFileIcon).load(item.getGlideLoadableSource()).into(binding.ivCvmUploadFileIcon)
        binding.ivCvmUploadFileSelect.setImageResource(
            if (item.isSelected) R.drawable.ic_group_manage_checkbox_selected_16dp
            else R.drawable.ic_group_manage_checkbox_unselected_16dp
        )
        // Reads bindingAdapterPosition at tap time rather than the bound position, because the
        // holder may have moved; NO_POSITION, seen while a row is being removed, is ignored.
        val onClick = View.OnClickListener { v ->
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) listener.onItemClick(fileList[pos], holder, pos, v)
        }
        binding.clCvmUploadFile.setOnClickListener(onClick)
        // The row and the check icon share one handler; the view passed as v tells the listener
        // which one was tapped.
        binding.ivCvmUploadFileSelect.setOnClickListener(onClick)
    }

    class VH(val mBinding: ItemCvmUploadFileBinding) : RecyclerView.ViewHolder(mBinding.root)
}
