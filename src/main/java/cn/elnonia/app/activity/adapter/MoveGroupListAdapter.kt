/*
 * Binds each CVMGroup into a list row, showing its group name and a device count formatted through
 * a string resource, and registers move_to_group so the base adapter reports taps on it as child
 * clicks.
 */
package cn.elnonia.app.activity.adapter

import android.widget.TextView
import cn.elnonia.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.bean.cvm.CVMGroup
import com.britenia.ability.utils.ResUtil

class MoveGroupListAdapter(layoutId: Int) :
    BaseQuickAdapter<CVMGroup, BaseViewHolder>(layoutId) {

    init {
        addChildClickViewIds(R.id.move_to_group)
    }

    override fun convert(holder: BaseViewHolder, item: CVMGroup) {
        val groupName = holder.getView<TextView>(R.id.group_name)
        val deviceCount = holder.getView<TextView>(R.id.device_count)
        groupName.text = item.groupName
        // groupPadCount is the format argument of total_devices_count.
        deviceCount.text = ResUtil.getString(R.string.total_devices_count, item.groupPadCount)
    }
}
