/*
 * Shows a drawer listing groups, with the root view's top padding set to the status bar height.
 * Each row shows the group name, the size of its userPads and an icon. The row whose groupId
 * equals selectedGroupId is marked selected and gets a different name color. Tapping a row
 * captures that group, dismisses the drawer and then passes the group to callback.onGroupSelect.
 */
package cn.elnonia.app.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.DrawerPopupView
import com.galtator.bean.cvm.CVMGroup

/**
 * 分组抽屉
 */
class GroupDrawer(
    context: Context,
    private val groups: List<CVMGroup>,
    private val selectedGroupId: Int?,
    private val callback: Callback
) : DrawerPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.layout_group_drawer
    }

    override fun onCreate() {
        super.onCreate()
        // Looks up the platform status_bar_height dimen by name; getIdentifier returns 0 when it
        // is missing, so takeIf filters that out and the padding falls back to 0.
        val statusBarHeight = resources.getIdentifier(
            "status_bar_height", "dimen", "android"
        ).takeIf { it > 0 }?.let {
            resources.getDimensionPixelSize(it)
        } ?: 0
        // Only the top padding is replaced; left, right and bottom keep their layout values.
        findViewById<View>(R.id.drawer_root)?.let { rootView ->
            rootView.setPadding(
                rootView.paddingLeft,
                statusBarHeight,
                rootView.paddingRight,
                rootView.paddingBottom
            )
        }
        val rv = findViewById<RecyclerView>(R.id.rv_groups)
        rv.layoutManager = LinearLayoutManager(context)
        val adapter = GroupDrawerAdapter(selectedGroupId)
        // toMutableList gives the adapter its own list, so the constructor's groups list is not
        // handed over directly.
        adapter.setNewInstance(groups.toMutableList())
        adapter.setOnItemClickListener { _, _, position ->
            val groupItem = adapter.getItem(position)
            // The item is read before dismissal, and dismissWith runs the selection callback only
            // once the drawer has been dismissed.
            dismissWith {
                callback.onGroupSelect(groupItem)
            }
        }
        rv.adapter = adapter
    }

    private class GroupDrawerAdapter(
        private val selectedGroupId: Int?
    ) : BaseQuickAdapter<CVMGroup, BaseViewHolder>(R.layout.item_group_drawer) {

        companion object {
            /**
             * A groupId equal to this value gets the "all" icon instead of the folder icon.
             */
            private const val ALL_GROUP_ID = -1
        }

        override fun convert(holder: BaseViewHolder, item: CVMGroup) {
            // With a null selectedGroupId, a row is marked only if its own groupId is also null.
            val isSelected = (selectedGroupId == item.groupId)

            holder.setText(R.id.tv_group_name, item.groupName ?: "")
            holder.setText(R.id.tv_group_count, item.userPads.size.toString())

            // The row's selected state is set together with the name color chosen below.
            holder.itemView.isSelected = isSelected

            holder.getView<ImageView>(R.id.iv_group_icon).setImageResource(
                if (item.groupId == ALL_GROUP_ID) R.drawable.ic_group_all else R.drawable.ic_group_folder
            )

            val nameColor = if (isSelected) {
                Color.parseColor("#BC5D43")
            } else {
                Color.parseColor("#332321")
            }
            holder.setTextColor(R.id.tv_group_name, nameColor)
        }
    }

    /**
     * Within this drawer, only onGroupSelect is called, after a row tap.
     */
    interface Callback {
        fun onCreate()
        fun onManage()
        fun onGroupSelect(group: CVMGroup)
    }
}
