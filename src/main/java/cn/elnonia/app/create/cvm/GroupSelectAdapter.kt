/*
 * Shows a list of groups, each with its name, device count and a selected mark. The adapter does
 * not store the selection. It asks selectedGroupIdProvider during each bind. When a row is
 * clicked, the item goes to onClick and every row is redrawn, so the new selection appears. submit
 * replaces the whole list at once.
 */
package cn.elnonia.app.create.cvm

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.ValidEquipmentStat
import com.britenia.ability.utils.ResUtil

class GroupSelectAdapter(
    private val onClick: (ValidEquipmentStat) -> Unit,
    private val selectedGroupIdProvider: () -> Long,
) : RecyclerView.Adapter<GroupSelectAdapter.GroupViewHolder>() {
    private val data = mutableListOf<ValidEquipmentStat>()

    fun submit(newData: List<ValidEquipmentStat>) {
        data.clear()
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list do not show until submit is called again.
        data += newData
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_purchase_group_select, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val item = data[position]
        // Selection is matched by groupId. If the provider returns 7, every row whose groupId is 7
        // appears selected, including duplicates.
        holder.bind(item, selectedGroupIdProvider() == item.groupId)
        holder.itemView.setOnClickListener {
            onClick(item)
            // This comes after onClick so that the rebind reads the id that onClick has just set.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = data.size

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvGroupName: TextView = itemView.requireViewById(R.id.tv_group_name)
        private val tvGroupCount: TextView = itemView.requireViewById(R.id.tv_group_count)
        private val ivSelected: ImageView = itemView.requireViewById(R.id.iv_selected)

        fun bind(item: ValidEquipmentStat, selected: Boolean) {
            // A null groupName shows the default group name instead.
            tvGroupName.text = item.groupName ?: ResUtil.getString(R.string.default_group_name)
            tvGroupCount.text = ResUtil.getString(R.string.total_devices_count, item.validEquipmentCount.toString())
            // The selection is shown only through the view's selected state.
            ivSelected.isSelected = selected
        }
    }
}
