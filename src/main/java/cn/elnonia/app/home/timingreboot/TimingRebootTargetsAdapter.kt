/*
 * Binds timing reboot target rows, showing each device name and its equipment id normalised to
 * exactly 11 characters.
 */
package cn.elnonia.app.home.timingreboot

import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.TimingRebootTargetVo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TimingRebootTargetsAdapter :
    BaseQuickAdapter<TimingRebootTargetVo, BaseViewHolder>(R.layout.item_timing_reboot_target) {

    override fun convert(holder: BaseViewHolder, item: TimingRebootTargetVo) {
        holder.getView<TextView>(R.id.tv_device_name).text = item.padName
        holder.getView<TextView>(R.id.tv_device_id).text = convertTo11Digit(item.equipmentId)
    }

    /**
     * Trims the id, then either left-pads it with '0' or keeps its last 11 characters: "12345"
     * becomes "00000012345", while a 13-character id loses its first two.
     */
    private fun convertTo11Digit(equipmentId: String): String {
        val clean = equipmentId.trim()
        if (clean.length == 11) return clean
        if (clean.length < 11) return clean.padStart(11, '0')
        return clean.takeLast(11)
    }
}
