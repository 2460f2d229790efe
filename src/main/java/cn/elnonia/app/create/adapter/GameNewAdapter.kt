/*
 * Switches one game list between a grid layout and a list layout through the item view type, which
 * follows the gridMode flag for every row. Grid rows show the icon and name and highlight the row
 * at selectedPosition. List rows reuse the shared row binding and add one tappable label per tag.
 */
package cn.elnonia.app.create.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.Config
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galtator.utils.GlideUtils

/**
 * 定制版游戏：网格模式（图标+名称，可高亮选中）与列表模式（含标签与「立即购买」）。
 *
 * In list mode a tap on buyImmediate reaches the item child click listener, and a tap on a label
 * reaches [setOnLabelClickListener] with the label and the item position.
 */
class GameNewAdapter : BaseQuickAdapter<Config, BaseViewHolder>(R.layout.item_custom_made_game) {

    private var gridMode = false
    private var selectedPosition = -1
    private var onLabelClick: ((Config.Tag, Int) -> Unit)? = null

    init {
        addChildClickViewIds(R.id.buyImmediate)
    }

    /**
     * Callers rebind the list themselves after switching, since the row layout changes.
     */
    fun setGridMode(grid: Boolean) {
        // This changes only the view type of rows bound from now on; nothing is refreshed here.
        gridMode = grid
    }

    /** -1 clears the highlight. */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // A full refresh restyles both the old and the new highlighted cell.
        notifyDataSetChanged()
    }

    fun setOnLabelClickListener(listener: (Config.Tag, Int) -> Unit) {
        onLabelClick = listener
    }

    override fun getDefItemViewType(position: Int): Int = if (gridMode) TYPE_GRID else TYPE_LIST

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        createBaseViewHolder(
            parent,
            if (viewType == TYPE_GRID) R.layout.item_custom_made_game_grid else R.layout.item_custom_made_game
        )

    override fun convert(holder: BaseViewHolder, item: Config) {
        if (holder.itemViewType == TYPE_GRID) {
            GlideUtils.load(holder.getView<ImageView>(R.id.gameIcon), item.configIcon, R.mipmap.gallery, R.mipmap.gallery)
            holder.setText(R.id.gameName, item.configName)
            // The check uses layoutPosition, so the highlight follows the row's current place in
            // the layout.
            holder.getView<ViewGroup>(R.id.card_grid_item).isSelected = holder.layoutPosition == selectedPosition
            return
        }
        GameAdapter.bindGameRow(holder, item)
        val labels = holder.getView<LinearLayout>(R.id.gameLayout)
        // Labels are rebuilt on every bind because a recycled row still holds the previous item's
        // labels.
        labels.removeAllViews()
        item.tagList.orEmpty().forEach { tag ->
            val label = LayoutInflater.from(context).inflate(R.layout.item_cvm_label, labels, false) as TextView
            label.text = tag.tagName
            label.setOnClickListener {
                // The position is read at tap time so a moved row reports its current index. A
                // removed row gives a negative position, and the tap is ignored.
                val position = holder.bindingAdapterPosition
                if (position >= 0) onLabelClick?.invoke(tag, position)
            }
            labels.addView(label)
        }
    }

    companion object {
        private const val TYPE_LIST = 0
        private const val TYPE_GRID = 1
    }
}
