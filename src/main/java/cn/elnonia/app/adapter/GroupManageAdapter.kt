/*
 * Shows a two-level list of group headers and their child nodes, and lets the user reorder it with
 * a long-press drag. getItemType gives each entry in data the HEAD or CHILD type, and init
 * registers one provider for each type. attachDragHelper connects a GroupDragCallback to a
 * RecyclerView. During onMove the callback reorders data in place, notifies the adapter and
 * reports each accepted move through onItemDragListener. While a child is dragged, the callback
 * stores the group of the header under the dragged row and marks that header with
 * DROP_HIGHLIGHT_PAYLOAD refreshes. Group boundaries are recomputed from data for each check, so
 * every header owns the entries that follow it up to the next header.
 */
package cn.elnonia.app.adapter

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.mars.xlog.Log
import com.galtator.model.CVMGroupNode
import com.galtator.model.CVMGroupNodeProvider
import com.galtator.model.CVMNode
import com.galtator.model.CVMNodeProvider
import com.galtator.widget.OnRVItemClickListener

class GroupManageAdapter(
    mOnRVItemClickListener: OnRVItemClickListener<Any, BaseViewHolder>
) : BaseNodeAdapter(null) {

    /**
     * Property initialisers and init blocks run in declaration order, so this value is already set
     * when init passes it to both providers.
     */
    private var groupType = 0
    /**
     * Receives drag start, each accepted move and drag end from GroupDragCallback; while it is
     * null those calls are skipped.
     */
    var onItemDragListener: OnItemDragListener? = null

    /** 分组节点，按当前显示顺序 */
    val groupNodes: List<CVMGroupNode>
        /**
         * Each read builds a new filtered list through getGroupNodes. The JvmName gives this
         * getter its own JVM name, so it does not clash with the explicit getGroupNodes() method.
         */
        @JvmName("groupNodeList") get() = getGroupNodes()

    /**
     * Types are chosen by node class. Any other entry gets -1, which matches neither HEAD nor
     * CHILD.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is CVMGroupNode -> HEAD
            is CVMNode -> CHILD
            else -> -1
        }
    }

    /**
     * Both providers get the same click listener and groupType, so clicks on headers and on
     * children reach one handler.
     */
    init {
        addNodeProvider(CVMGroupNodeProvider(mOnRVItemClickListener, groupType))
        addNodeProvider(CVMNodeProvider(mOnRVItemClickListener, groupType))
    }

    /**
     * Group id of the header last found under a dragged child's centre. It is reset when a drag
     * starts but not when the drag ends, so onItemDragEnd can still read it.
     */
    var childDropTargetGroupId: Int? = null

    /**
     * Group id of the header currently highlighted as a drop target. Only setDropHighlight sets it
     * and clearView clears it, and each change refreshes the old and the new header.
     */
    var dragHighlightGroupId: Int? = null

    /**
     * Each call creates a new callback with its own drag state. The returned helper lets the
     * caller start drags by hand or detach it later.
     */
    fun attachDragHelper(recyclerView: RecyclerView): ItemTouchHelper {
        val callback = GroupDragCallback()
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(recyclerView)
        return helper
    }

    /**
     * Keeps state for the current drag. hasMoved is set by any accepted move, and draggingChild
     * records whether the picked item is a child node. Both are reset in onSelectedChanged when a
     * drag starts and in clearView when it ends.
     */
    inner class GroupDragCallback : ItemTouchHelper.Callback() {

        /**
         * Time of the last expanded-group tip; the tip is shown at most once in any 3 second span.
         */
        private var lastToastTime = 0L
        private var hasMoved = false
        private var draggingChild = false

        /**
         * Decides for each row whether a long-press may start a vertical drag; swipe is 0 in every
         * branch. Child nodes always get up/down. A header gets up/down only when it is collapsed
         * and is not group 0, matching onMove, which also refuses to move the first group.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val position = viewHolder.bindingAdapterPosition
            // The holder may be detached or waiting for an update. Returning no flags stops a drag
            // from starting on a stale index.
            if (position == RecyclerView.NO_POSITION) {
                return makeMovementFlags(0, 0)
            }

            return when (val node = data.getOrNull(position)) {
                is CVMGroupNode -> {
                    if (node.isExpanded) {
                        showExpandedGroupDragTip()
                        makeMovementFlags(0, 0)
                    } else {
                        // Example: data [H, c, H, H] gives ranges (0,1), (2,2), (3,3). The header
                        // at 2 is group 1 and can be dragged; the header at 0 is group 0 and
                        // cannot.
                        val groupRanges = calculateGroupRanges()
                        if (findGroupIndexByPosition(position, groupRanges) == 0) {
                            makeMovementFlags(0, 0)
                        } else {
                            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
                        }
                    }
                }
                is CVMNode -> makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
                else -> makeMovementFlags(0, 0)
            }
        }

        /**
         * Movement flags can be asked for many times during one touch. The 3000 ms gap means that
         * calls at T, T+1500 and T+3100 show the toast only at T and at T+3100.
         */
        private fun showExpandedGroupDragTip() {
            val currentTime = System.currentTimeMillis()
            // 限制toast频率，避免频繁显示
            if (currentTime - lastToastTime > 3000) {
                lastToastTime = currentTime
                Log.d(TAG, "showExpandedGroupDragTip: 展开状态的分组不能拖动")
                ToastUtils.showShort("请先折叠分组再进行拖动排序")
            }
        }

        /**
         * ItemTouchHelper calls this each time the dragged row passes over another row; returning
         * true tells it the move took place. A child may only trade places with another child, and
         * a header only with another header, with group 0 excluded. Each accepted move changes
         * data and notifies the adapter before the listener hears of it.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPos = source.bindingAdapterPosition
            val toPos = target.bindingAdapterPosition

            if (fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION) {
                Log.w(TAG, "onMove: invalid position, fromPos=$fromPos, toPos=$toPos")
                return false
            }

            val sourceNode = data.getOrNull(fromPos)
            val targetNode = data.getOrNull(toPos)

            return when {
                sourceNode is CVMNode -> {
                    if (targetNode is CVMNode) {
                        // Remove-then-insert at toPos moves one node. For example, moving index 3
                        // to 4 in [H, a, b, c, d] gives [H, a, b, d, c].
                        val node = data.removeAt(fromPos)
                        data.add(toPos, node)
                        notifyItemMoved(fromPos, toPos)
                        hasMoved = true
                        onItemDragListener?.onItemDragMoving(source, fromPos, target, toPos)
                        true
                    } else false
                }
                sourceNode is CVMGroupNode -> {
                    if (targetNode is CVMGroupNode) {
                        // Ranges are rebuilt from the current data because earlier moves in the
                        // same drag have already reordered it.
                        val groupRanges = calculateGroupRanges()

                        val fromGroupIndex = findGroupIndexByPosition(fromPos, groupRanges)
                        val toGroupIndex = findGroupIndexByPosition(toPos, groupRanges)

                        if (fromGroupIndex != -1 && toGroupIndex != -1 && fromGroupIndex != toGroupIndex) {
                            val firstGroupIndex = 0
                            // Group 0 stays first: it cannot be moved, and no other group can be
                            // moved into its place.
                            if (fromGroupIndex == firstGroupIndex || toGroupIndex == firstGroupIndex) {
                                Log.d(TAG, "onMove: cannot move first group")
                                false
                            } else {
                                Log.i(TAG, "onMove: fromPos=$fromPos($fromGroupIndex) -> toPos=$toPos($toGroupIndex)")
                                moveGroupInData(fromGroupIndex, toGroupIndex, groupRanges)
                                hasMoved = true
                                onItemDragListener?.onItemDragMoving(source, fromPos, target, toPos)
                                true
                            }
                        } else {
                            Log.d(
                                TAG,
                                "onMove: invalid group index, fromGroupIndex=$fromGroupIndex, toGroupIndex=$toGroupIndex"
                            )
                            false
                        }
                    } else {
                        Log.d(TAG, "onMove: not both CVMGroupNode")
                        false
                    }
                }
                else -> {
                    Log.d(TAG, "onMove: not both CVMGroupNode")
                    false
                }
            }
        }

        /**
         * 计算每个Group的位置范围（起始位置，结束位置）
         */
        private fun calculateGroupRanges(): List<Pair<Int, Int>> {
            // Each header closes the previous range at i - 1 and opens a new one. For example, [H,
            // c, c, H, H, c] gives (0,2), (3,3), (4,5). Entries before the first header are in no
            // range, and an empty list gives no ranges.
            val ranges = mutableListOf<Pair<Int, Int>>()
            var currentGroupStart = -1

            for (i in 0 until data.size) {
                val node = data[i]
                if (node is CVMGroupNode) {
                    // 如果已经有分组在处理，结束它
                    if (currentGroupStart != -1) {
                        ranges.add(Pair(currentGroupStart, i - 1))
                    }
                    // 开始新分组
                    currentGroupStart = i
                }
            }

            // 处理最后一个分组
            if (currentGroupStart != -1) {
                ranges.add(Pair(currentGroupStart, data.size - 1))
            }

            return ranges
        }

        /**
         * 根据list position找到对应的group索引
         */
        private fun findGroupIndexByPosition(position: Int, groupRanges: List<Pair<Int, Int>>): Int {
            // Linear scan over the ranges. It returns -1 for a position outside every range, for
            // example one before the first header, and onMove rejects that.
            for (i in groupRanges.indices) {
                val (start, end) = groupRanges[i]
                if (position in start..end) {
                    return i
                }
            }
            return -1
        }

        /**
         * 移动整个Group（包括头和所有子项）
         * fromGroupIndex: 要移动的group索引
         * toGroupIndex: 目标位置的group索引
         */
        private fun moveGroupInData(
            fromGroupIndex: Int,
            toGroupIndex: Int,
            groupRanges: List<Pair<Int, Int>>
        ) {
            // Only indexes past the end are rejected here; onMove has already filtered out -1.
            if (fromGroupIndex >= groupRanges.size || toGroupIndex >= groupRanges.size) {
                return
            }

            val (fromStart, fromEnd) = groupRanges[fromGroupIndex]
            // groupSize counts the header plus its children; for example, range (4,6) gives 3.
            val groupSize = fromEnd - fromStart + 1

            // 保存要移动的整个group
            val groupToMove = List(groupSize) {
                // Each removal shifts the rest of the list up, so removing at fromStart again and
                // again takes the header and then its children in order. Example with ranges
                // (0,1), (2,3), (4,6), moving group 1 down to group 2: removing 2 entries leaves
                // group 2 at 2..4, and insertStart = 6 - 2 + 1 = 5 appends group 1 after it.
                // Moving up inserts at the target's start, which removal does not shift.
                data.removeAt(fromStart)
            }

            // 计算插入位置
            val insertStart = if (fromGroupIndex < toGroupIndex) {
                // 向下移动：插入到目标group的结束位置
                groupRanges[toGroupIndex].second - groupSize + 1
            } else {
                // 向上移动：插入到目标group的开始位置
                groupRanges[toGroupIndex].first
            }

            // 插入到新位置
            data.addAll(insertStart, groupToMove)

            // 通知adapter数据变化
            for (i in 0 until groupSize) {
                if (fromGroupIndex < toGroupIndex) {
                    notifyItemMoved(fromStart, insertStart + groupSize - 1)
                } else {
                    notifyItemMoved(fromStart + groupSize - 1 + i, insertStart + i)
                }
            }
        }

        /**
         * Every branch of getMovementFlags gives swipe flags of 0, so this has nothing to handle.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // 不处理滑动
        }

        /**
         * Swipe and other non-drag animations keep the default duration from the base class.
         */
        override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
            return when (animationType) {
                ItemTouchHelper.ANIMATION_TYPE_DRAG -> 0L  // 拖动结束时不播放回弹动画
                else -> super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
            }
        }

        /**
         * A drag starts from a long press on any row whose movement flags allow it, with no
         * explicit startDrag call.
         */
        override fun isLongPressDragEnabled(): Boolean = true

        /**
         * ItemTouchHelper calls this when a drag begins, and on release with a null holder and the
         * idle state. On drag start, the per-drag state is reset from the picked row.
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                Log.i(TAG, "onSelectedChanged: drag started at pos=${viewHolder.bindingAdapterPosition}")
                hasMoved = false
                // This flag turns on the hit-testing in onChildDraw, and it lets onItemDragEnd
                // fire even when nothing moved.
                draggingChild = data.getOrNull(viewHolder.bindingAdapterPosition) is CVMNode
                childDropTargetGroupId = null
                // 视觉反馈：拖动时放大并改变透明度
                viewHolder.itemView.scaleX = 1.05f
                viewHolder.itemView.scaleY = 1.05f
                viewHolder.itemView.alpha = 0.9f
                onItemDragListener?.onItemDragStart(viewHolder, viewHolder.bindingAdapterPosition)
            }
        }

        /**
         * Called on every frame while a row is drawn. Only for a child that is still under the
         * finger does it hit-test the dragged row's centre, then store and highlight the group
         * found there. When no other row is under the centre, the previous target and highlight
         * stay.
         */
        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            if (!draggingChild || actionState != ItemTouchHelper.ACTION_STATE_DRAG || !isCurrentlyActive) {
                return
            }
            // The centre in RecyclerView coordinates is the resting left/top plus the drag offset
            // plus half the size. For example, top 300, dY 120 and height 200 give centreY 520.
            val centerX = viewHolder.itemView.left + dX + viewHolder.itemView.width / 2f
            val centerY = viewHolder.itemView.top + dY + viewHolder.itemView.height / 2f
            val groupId = groupIdUnderPoint(recyclerView, centerX, centerY, viewHolder.itemView)
            if (groupId != null) {
                childDropTargetGroupId = groupId
                setDropHighlight(recyclerView, groupId)
            }
        }

        /**
         * When the id has not changed, nothing is sent, so repeated frames over one group cost no
         * refreshes. During layout, where RecyclerView forbids notify calls, the change is also
         * skipped and a later frame tries again.
         */
        private fun setDropHighlight(rv: RecyclerView, groupId: Int?) {
            if (groupId == dragHighlightGroupId) {
                return
            }
            if (rv.isComputingLayout) {
                return
            }
            val previous = dragHighlightGroupId
            dragHighlightGroupId = groupId
            // The old header is refreshed first so it loses its highlight. Null ids are ignored by
            // notifyHeaderHighlightChanged.
            notifyHeaderHighlightChanged(previous)
            notifyHeaderHighlightChanged(groupId)
        }

        private fun notifyHeaderHighlightChanged(groupId: Int?) {
            if (groupId == null) {
                return
            }
            // The header is looked up by group id, not by position, because rows may have moved
            // during the drag. If no header has that id, nothing is refreshed.
            val index = data.indexOfFirst { it is CVMGroupNode && it.cvmGroup.groupId == groupId }
            if (index >= 0) {
                notifyItemChanged(index, DROP_HIGHLIGHT_PAYLOAD)
            }
        }

        /**
         * Walks the attached children from last to first and skips the dragged view. For the first
         * row that contains the point and has a header at or above it in data, it returns that
         * header's group id. For example, a child at position 5 under the header at 3 gives header
         * 3's id. Returns null when no such row exists.
         */
        private fun groupIdUnderPoint(rv: RecyclerView, x: Float, y: Float, dragged: View): Int? {
            for (i in rv.childCount - 1 downTo 0) {
                val child = rv.getChildAt(i)
                if (child === dragged) {
                    continue
                }
                if (x >= child.left && x <= child.right && y >= child.top && y <= child.bottom) {
                    val childPos = rv.getChildAdapterPosition(child)
                    if (childPos == RecyclerView.NO_POSITION) {
                        continue
                    }
                    for (j in childPos downTo 0) {
                        val node = data.getOrNull(j)
                        if (node is CVMGroupNode) {
                            return node.cvmGroup.groupId
                        }
                    }
                }
            }
            return null
        }

        /**
         * Runs after the drag is released. It undoes the scale and alpha set in onSelectedChanged,
         * clears the highlight, and reports the end only when a move was accepted or a child was
         * dragged. That way a child drag reaches the listener even without a reorder.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            Log.i(TAG, "clearView: drag ended at pos=${viewHolder.bindingAdapterPosition}, hasMoved=$hasMoved, child=$draggingChild")
            // 恢复视觉反馈
            viewHolder.itemView.scaleX = 1.0f
            viewHolder.itemView.scaleY = 1.0f
            viewHolder.itemView.alpha = 1.0f
            // The id is cleared before the refresh so the header rebinds without the highlight.
            // While layout is being computed the refresh is skipped, because notify calls are not
            // allowed then.
            val highlightGroupId = dragHighlightGroupId
            dragHighlightGroupId = null
            if (highlightGroupId != null && !recyclerView.isComputingLayout) {
                notifyHeaderHighlightChanged(highlightGroupId)
            }
            // shouldNotify is read before draggingChild is cleared. hasMoved is reset only after
            // the listener call, so the next drag starts clean.
            val shouldNotify = hasMoved || draggingChild
            draggingChild = false
            if (shouldNotify) {
                onItemDragListener?.onItemDragEnd(viewHolder, viewHolder.bindingAdapterPosition)
            }
            hasMoved = false
        }
    }

    /**
     * 获取所有分组节点列表
     */
    fun getGroupNodes(): List<CVMGroupNode> {
        // Headers come back in the current data order, so any drag reorder is included. Children
        // are left out whether their group is expanded or collapsed.
        return data.filterIsInstance<CVMGroupNode>()
    }

    /**
     * onItemDragStart fires once per drag. onItemDragMoving fires after each accepted move, with
     * the positions from before the move. onItemDragEnd fires on release only if a move happened
     * or a child was dragged.
     */
    interface OnItemDragListener {
        fun onItemDragMoving(
            source: RecyclerView.ViewHolder,
            from: Int,
            target: RecyclerView.ViewHolder,
            to: Int
        )
        fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int)
        fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int)
    }

    /**
     * HEAD and CHILD are the types getItemType returns. DROP_HIGHLIGHT_PAYLOAD goes with header
     * refreshes made while a child is dragged.
     */
    companion object {
        private const val TAG = "GroupManageAdapter"
        const val HEAD = 1
        const val CHILD = 2
        const val EXPAND_COLLAPSE_PAYLOAD = 110
        const val DROP_HIGHLIGHT_PAYLOAD = 120
    }
}
