/*
 * Binds OtherSpaceData items into rows by writing each item's title and failure time into two text
 * views of the row layout, which defaults to adapter_other_space and can be replaced.
 */
package cn.elnonia.app.cloudspace

import androidx.annotation.LayoutRes
import cn.elnonia.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OtherSpaceAdapter(
    @LayoutRes layoutResId: Int =R.layout.adapter_other_space,
    data: MutableList<OtherSpaceData>?=null
) : BaseQuickAdapter<OtherSpaceData,BaseViewHolder>(layoutResId, data){
    override fun convert(holder: BaseViewHolder, item: OtherSpaceData) {
        item.apply {
            holder.setText(R.id.tv_other_space_title,title)
            holder.setText(R.id.tv_other_space_failure_time,failureTime)
        }
    }
}
