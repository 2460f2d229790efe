/*
 * Sizes and spaces each home list item by writing its margins, width and height straight into the
 * item's own layout params, based on the adapter's current mViewSlotType. It also sets display
 * flags on CvmCardLayout and CvmPreviewCard views. getItemOffsets runs for each child during
 * RecyclerView layout. It first applies the card flags, then returns early for group header rows,
 * then works out the item's column and row from the GridLayoutManager before the per-mode branch.
 * outRect is never written, so all spacing comes from margins. Screen width comes from
 * ScreenUtil.getRealWidth, and dp values are converted with ConvertUtils.dp2px on every call.
 */
package cn.elnonia.app.home

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.widget.CvmCardLayout
import cn.elnonia.app.widget.CvmPreviewCard

import com.blankj.utilcode.util.ConvertUtils

import pers.pslilysm.sdk_library.util.ScreenUtil

/**
 * 云手机列表 item 装饰器
 * 根据 [HomeCVMAdapter.ViewSlotType] 为不同视图槽 (ViewType) 下的每个 Item 注入差异化布局参数:
 *
 * 1. **间距 (margin)**: 分别为 1x / 4x / 9x / 16x 网格模式和透出卡片模式指定上下左右边距
 * 2. **尺寸 (width / height)**: 结合 [ScreenUtil] 和 [ConvertUtils.dp2px] 计算每个 Item 宽高
 * 3. **Header 特殊处理**: [HomeCVMAdapter.ViewSlotType.GROUP_HEADER] 占满整行宽度 (match_parent)
 *
 * 同时驱动 [CvmPreviewCard] 的自适应高度、[CvmCardLayout] 的单预览模式,
 * 以及 [LinearLayout] 内容的重力调整。
 */
class CVMItemDecoration(val fragmentBinding: LayoutHomeFragmentBinding) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
        // Returns with no changes when no adapter is attached; an adapter that is not a
        // HomeCVMAdapter throws ClassCastException here.
        val adapter = (recyclerView.adapter ?: return) as HomeCVMAdapter
        // The item's layout params must be margin params, because every branch below writes to
        // this object instead of to outRect.
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // This can be RecyclerView.NO_POSITION (-1) for a view that is being removed, and the
        // header check below is skipped in that case.
        val position = recyclerView.getChildAdapterPosition(view)
        // This is the total item count, used only by PENETRATE mode to find the last item.
        val viewTypeCount = adapter.itemCount
        // SINGLE mode turns on the card layout's single preview flag and also makes the preview
        // card fit within its bounds.
        val isSingle = adapter.mViewSlotType == HomeCVMAdapter.ViewSlotType.SINGLE

        (view as? CvmCardLayout)?.singlePreview = isSingle

        // --- 卡片自适应配置: 单页/多列差异化注入 CvmPreviewCard ---
        val isGrid = adapter.mViewSlotType in setOf(
            HomeCVMAdapter.ViewSlotType.FOUR,
            HomeCVMAdapter.ViewSlotType.NINE,
            HomeCVMAdapter.ViewSlotType.SIXTEEN
        )
        // Only items that contain a preview card get these rules. In grid modes the card wraps and
        // adapts its height; otherwise it takes leftover space with weight 1 and height 0.
        val card = view.findViewById<CvmPreviewCard>(R.id.cvm_preview_card)
        if (card != null) {
            card.fitWithinBounds = isSingle
            card.adaptiveHeight = isGrid
            (view as? android.widget.LinearLayout)?.gravity = if (isSingle) android.view.Gravity.CENTER else android.view.Gravity.TOP
            val cardParams = card.layoutParams as android.widget.LinearLayout.LayoutParams
            cardParams.gravity = android.view.Gravity.CENTER_HORIZONTAL
            val targetWeight = if (isGrid) 0f else 1f
            val targetHeight = if (isGrid) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            // Layout params are reassigned only when weight or height differ, because assigning
            // layoutParams requests a new layout, which would otherwise repeat on every offset
            // pass.
            if (cardParams.weight != targetWeight || cardParams.height != targetHeight) {
                cardParams.weight = targetWeight
                cardParams.height = targetHeight
                card.layoutParams = cardParams
            }
        }

        // Group Header 占满整行
        if (position >= 0) {
            // Header rows are found by item view type, not by the adapter's slot mode. They get
            // full width, wrap height and only a 2dp bottom margin, and skip all mode rules.
            val itemViewType = adapter.getItemViewType(position)
            if (itemViewType == HomeCVMAdapter.ViewSlotType.GROUP_HEADER.index) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.topMargin = 0
                layoutParams.bottomMargin = ConvertUtils.dp2px(2F)
                layoutParams.leftMargin = 0
                layoutParams.rightMargin = 0
                return
            }
        }

        // 获取 Item 在网格布局中的「列索引 (spanIndex)」与「是否首行 (isFirstRow)」
        val spanCount: Int
        val spanIndex: Int
        val isFirstRow: Boolean
        // Without a GridLayoutManager, spanCount is 1, so the fallback gives spanIndex 0 and a row
        // index equal to the position.
        val layoutManager = recyclerView.layoutManager
        val gridLayoutManager: GridLayoutManager? = layoutManager as? GridLayoutManager
        spanCount = gridLayoutManager?.spanCount ?: 1
        // The span lookup accounts for items that span several columns. For example, with
        // spanCount 3 and every item one span wide, position 4 gives spanIndex 1 and span group 1,
        // so it is not in the first row.
        spanIndex = if (gridLayoutManager?.spanSizeLookup != null) {
            gridLayoutManager.spanSizeLookup.getSpanIndex(position, spanCount)
        } else {
            position % spanCount
        }
        val spanGroup = if (gridLayoutManager?.spanSizeLookup != null) {
            gridLayoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount)
        } else {
            position / spanCount
        }
        isFirstRow = spanGroup == 0

        when (adapter.mViewSlotType) {
            // One card per page at almost full width. On a 1080px screen at density 3, the width
            // is 1080 - 144 = 936px, and the 24dp outer margin on the first or last card fills the
            // side gap.
            HomeCVMAdapter.ViewSlotType.PENETRATE -> {
                // 透出卡片模式: 每张卡片占据大部分屏幕宽度,两侧预留透出区域
                layoutParams.topMargin = ConvertUtils.dp2px(12F)
                layoutParams.leftMargin = ConvertUtils.dp2px(4F)
                layoutParams.bottomMargin = ConvertUtils.dp2px(16F)
                layoutParams.rightMargin = ConvertUtils.dp2px(4F)
                // 首尾项外侧加大边距
                if (position == 0) {
                    layoutParams.leftMargin = ConvertUtils.dp2px(24F)
                } else if (position == viewTypeCount - 1) {
                    layoutParams.rightMargin = ConvertUtils.dp2px(24F)
                }
                layoutParams.width = ScreenUtil.getRealWidth() - ConvertUtils.dp2px(48F)
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }

            HomeCVMAdapter.ViewSlotType.SINGLE -> {
                // 单页预览模式: 左右各露出少量透出空间
                val peek = ConvertUtils.dp2px(SINGLE_PEEK_DP.toFloat())
                val cardGap = ConvertUtils.dp2px(8f)
                // The width leaves a 44dp peek and an 8dp gap on each side; at density 3 on a
                // 1080px screen that is 1080 - 264 - 48 = 768px.
                layoutParams.width = ScreenUtil.getRealWidth() - peek * 2 - cardGap * 2
                layoutParams.leftMargin = cardGap
                layoutParams.rightMargin = cardGap

                // 上下间距
                val topSpace = ConvertUtils.dp2px(8f)
                val bottomSpace = ConvertUtils.dp2px(14f)

                val rect = android.graphics.Rect()
                val hasGlobalRect = recyclerView.getGlobalVisibleRect(rect)
                // This uses only the on-screen part of the list when it is partly clipped. For
                // example, height 1800px with no padding at density 3 gives 1800 - 24 - 42 =
                // 1734px.
                val visibleHeight = if (hasGlobalRect) minOf(recyclerView.height, rect.height()) else recyclerView.height
                val available = visibleHeight - recyclerView.paddingTop - recyclerView.paddingBottom - topSpace - bottomSpace
                // If the list is not yet measured or is too short, the height falls back to 28dp
                // plus 16/9 of the width, for example 84 + 1365 = 1449px for a 768px width.
                if (available > 0) {
                    layoutParams.height = available
                } else {
                    // fallback: 按宽度 16:9 比例估算高度
                    layoutParams.height = ConvertUtils.dp2px(28f) + (layoutParams.width * 16f / 9f).toInt()
                }

                layoutParams.topMargin = topSpace
                layoutParams.bottomMargin = bottomSpace
            }

            // Two columns: the width is half the screen minus 18dp, and each column's side margins
            // (12 + 6 or 6 + 12) add up to exactly 18dp, so two items fill the screen width.
            HomeCVMAdapter.ViewSlotType.FOUR -> {
                // 四宫格 (2列): 列间距与首行间距区别处理
                layoutParams.topMargin = if (isFirstRow) ConvertUtils.dp2px(2F) else 0
                layoutParams.bottomMargin = ConvertUtils.dp2px(10F)
                if (spanIndex == 0) {
                    layoutParams.leftMargin = ConvertUtils.dp2px(12F)
                    layoutParams.rightMargin = ConvertUtils.dp2px(6F)
                } else {
                    layoutParams.leftMargin = ConvertUtils.dp2px(6F)
                    layoutParams.rightMargin = ConvertUtils.dp2px(12F)
                }
                layoutParams.width = ScreenUtil.getRealWidth() / 2 - ConvertUtils.dp2px(18F)
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            // Three columns: each column's side margins add up to 16dp (16 + 0, 8 + 8, 0 + 16),
            // matching the 16dp taken from a third of the screen width.
            HomeCVMAdapter.ViewSlotType.NINE -> {
                // 九宫格 (3列)
                layoutParams.topMargin = if (isFirstRow) ConvertUtils.dp2px(12F) else 0
                layoutParams.bottomMargin = ConvertUtils.dp2px(2F)
                when (spanIndex) {
                    0 -> {
                        layoutParams.leftMargin = ConvertUtils.dp2px(16F)
                        layoutParams.rightMargin = 0
                    }

                    1 -> {
                        layoutParams.leftMargin = ConvertUtils.dp2px(8F)
                        layoutParams.rightMargin = ConvertUtils.dp2px(8F)
                    }

                    else -> {
                        layoutParams.leftMargin = 0
                        layoutParams.rightMargin = ConvertUtils.dp2px(16F)
                    }
                }
                layoutParams.width = ScreenUtil.getRealWidth() / 3 - ConvertUtils.dp2px(16F)
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            // Four columns: the width is a quarter of the screen minus 8dp. Every column has a 4dp
            // left margin, and only spanIndex 3 also gets a 4dp right margin.
            HomeCVMAdapter.ViewSlotType.SIXTEEN -> {
                // 十六宫格 (4列): 最紧凑的网格间距
                layoutParams.topMargin = if (isFirstRow) ConvertUtils.dp2px(12F) else 0
                layoutParams.bottomMargin = ConvertUtils.dp2px(4F)
                layoutParams.leftMargin = ConvertUtils.dp2px(4F)
                layoutParams.rightMargin = ConvertUtils.dp2px(if (spanIndex == 3) 4F else 0F)
                layoutParams.width = ScreenUtil.getRealWidth() / 4 - ConvertUtils.dp2px(8F)
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            // ADD and GROUP_HEADER modes keep whatever margins and size the params already hold;
            // header rows in the other modes were already handled above by view type.
            HomeCVMAdapter.ViewSlotType.ADD,
            HomeCVMAdapter.ViewSlotType.GROUP_HEADER -> {}
        }
    }

    /**
     * SINGLE_PEEK_DP is converted to pixels on each call and subtracted twice from the SINGLE card
     * width.
     */
    companion object {
        /** 单页预览模式左右各露出的距离 (dp) */
        const val SINGLE_PEEK_DP = 44
    }
}
