/*
 * Binds each app's name and package into a row, and registers both the checkbox and the row
 * container for child clicks.
 */
package cn.elnonia.app.batch

import android.content.Context
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemBatchAppsBinding
import cn.elnonia.app.service.vo.GetAppsResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 批量操作的应用列表；勾选框和整行都作为子控件点击交给页面处理。
 */
class BatchAppAdapter(context: Context) :
    BaseQuickAdapter<GetAppsResponse, BaseViewHolder>(R.layout.item_batch_apps) {

    init {
        addChildClickViewIds(R.id.cb_choose, R.id.ll_main)
    }

    override fun convert(holder: BaseViewHolder, item: GetAppsResponse) {
        val binding = ItemBatchAppsBinding.bind(holder.itemView)
        binding.tvName.text = item.appName
        binding.tvPackage.text = item.packageName
        // The checkbox mirrors item.selected, so the page toggles it by changing that flag and
        // rebinding the row.
        binding.cbChoose.isSelected = item.selected
    }
}
