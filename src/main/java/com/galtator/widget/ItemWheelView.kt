/*
 * A vertical picker wheel built on RecyclerView that shows an odd number of fixed-height rows and
 * treats the middle row as the selected one. setItemDisplayCount must be called before
 * setItemList, which pads both ends of the list with null rows. setItemHeight must be set before
 * measuring, because onMeasure sizes the view to count × height. While the list scrolls,
 * onScrolled highlights the child whose midpoint lies in the center band. After the finger lifts,
 * a task polls the scroll distance every 30 ms until it stops changing, then reports the selection
 * and snaps to the nearest row boundary. Row styling and drawing of the selection band are handed
 * to ItemWheelViewInterface callbacks.
 */
package com.galtator.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemWheelBinding

class ItemWheelView<I : CharSequence> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * Row height in pixels; while it is zero the view measures to zero height and no snapping
     * happens.
     */
    private var mItemHeight = 0
    private var mItemDisplayCount = 0
    private var mItemWheelViewInterface: ItemWheelViewInterface<I>? = null
    private val mPaint = Paint()
    /**
     * Adapter data including the null padding rows; null rows bind as blank text.
     */
    private val mItemList = mutableListOf<I?>()
    /**
     * Center band bounds in view coordinates, set in onMeasure; for 5 rows of 100 px the height is
     * 500 and the band runs from 200 to 300.
     */
    private var mCenterTopY = 0
    private var mCenterBotY = 0
    /**
     * Last sampled scroll distance; mSmoothScrollTask compares it with a fresh sample to tell
     * whether scrolling (including a fling after the finger lifts) has stopped.
     */
    private var mInitialY = 0
    /**
     * Index among the currently attached children, not an adapter position, of the row last found
     * in the center band.
     */
    private var mCurSelectedIndex = 0

    private val mRVAdapter = RVAdapterImpl()
    private val mSmoothScrollTask = object : Runnable {
        @Suppress("UNCHECKED_CAST")
        override fun run() {
            val scrollY = getScrollYDistance()
            // The distance changed since the last sample, so the list is still moving: store the
            // new value and check again in 30 ms.
            if (mInitialY != scrollY) {
                mInitialY = getScrollYDistance()
                postDelayed(this, 30)
            } else {
                if (mItemHeight > 0) {
                    // Child index 0 is skipped, so no selection is reported while the first
                    // attached child is the centered one.
                    if (mCurSelectedIndex != 0) {
                        mItemWheelViewInterface?.onItemSelected(
                            getChildAt(mCurSelectedIndex).tag as I, mCurSelectedIndex
                        )
                    }
                    // Snap to the nearest item once scrolling has settled
                    val offset = mInitialY % mItemHeight
                    // Example with 100 px rows: a distance of 250 gives offset 50, which is at
                    // least half, so it scrolls +50 to 300; an offset of 30 scrolls −30 back to
                    // 200.
                    if (offset != 0) {
                        if (offset >= mItemHeight / 2) {
                            smoothScrollBy(0, mItemHeight - offset)
                        } else if (offset < mItemHeight / 2) {
                            smoothScrollBy(0, -offset)
                        }
                    }
                }
            }
        }
    }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = mRVAdapter
        // With no item animator, the full rebinding in setItemList does not animate rows.
        itemAnimator = null
    }

    fun setItemHeight(itemHeight: Int) {
        mItemHeight = itemHeight
    }

    fun setItemWheelViewInterface(itemWheelViewInterface: ItemWheelViewInterface<I>?) {
        mItemWheelViewInterface = itemWheelViewInterface
    }

    fun setItemDisplayCount(itemDisplayCount: Int) {
        // An odd count leaves exactly one row in the middle with equal padding rows above and
        // below.
        require(itemDisplayCount % 2 == 1) { "itemDisplayCount must be odd number" }
        mItemDisplayCount = itemDisplayCount
    }

    fun setItemList(itemList: List<I>) {
        if (mItemDisplayCount == 0) error("calling setItemDisplayCount first")
        mItemList.clear()
        mItemList.addAll(itemList)
        // Pad both ends with empty items so the first and last entries can reach the center
        val half = (mItemDisplayCount - 1) / 2
        for (i in 0 until half) {
            mItemList.add(0, null)
            mItemList.add(null)
        }
        mRVAdapter.notifyDataSetChanged()
        // Posted so it runs after the new rows are laid out and the child at mCurSelectedIndex
        // exists.
        post {
            if (mCurSelectedIndex != 0) {
                mItemWheelViewInterface?.updateItemViewUi(
                    getChildAt(mCurSelectedIndex) as TextView, true
                )
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun setCurrentSelectedIndex(selectedIndex: Int) {
        if (selectedIndex < 0) return
        // selectedIndex is an index into the unpadded list. With 5 rows, index 1 puts padded
        // position 1 at the top, so padded position 3 (original item 1) sits in the center.
        scrollToPosition(selectedIndex)
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(selectedIndex, 0)
        post {
            if (mCurSelectedIndex != 0) {
                mItemWheelViewInterface?.onItemSelected(
                    getChildAt(mCurSelectedIndex).tag as I, mCurSelectedIndex
                )
            }
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // The requested height spec is overridden: the height is always exactly the visible row
        // count times the row height.
        val totalHeight = mItemDisplayCount * mItemHeight
        setMeasuredDimension(measuredWidth, totalHeight)
        mCenterTopY = (totalHeight - mItemHeight) / 2
        mCenterBotY = (totalHeight + mItemHeight) / 2
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val count = childCount
        for (i in 0 until count) {
            // The midpoint uses mItemHeight rather than the child's measured height. With band
            // 200–300, a child whose top is 160 has midpoint 210 and counts as centered; the
            // strict comparisons exclude midpoints exactly on an edge.
            val midViewY = (getChildAt(i).top + mItemHeight / 2).toFloat()
            val isInCenter = mCenterTopY < midViewY && midViewY < mCenterBotY
            updateView(getChildAt(i) as TextView, isInCenter)
            // If no child is centered, the previous index is kept.
            if (isInCenter) mCurSelectedIndex = i
        }
    }

    private fun updateView(itemView: TextView, isCenter: Boolean) {
        mItemWheelViewInterface?.updateItemViewUi(itemView, isCenter)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Settling starts only when a gesture ends; programmatic scrolls such as snapping or
        // setCurrentSelectedIndex do not start the polling task.
        if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
            processItemOffset()
        }
        return super.onTouchEvent(e)
    }

    private fun processItemOffset() {
        mInitialY = getScrollYDistance()
        postDelayed(mSmoothScrollTask, 30)
    }

    private fun getScrollYDistance(): Int {
        // Assumes every row has the first visible row's height. Example: first position 3, height
        // 100 and top −40 give 340. It returns 0 when there is no layout manager or no first
        // visible view.
        val llm = layoutManager as LinearLayoutManager? ?: return 0
        val firstPos = llm.findFirstVisibleItemPosition()
        val firstView = llm.findViewByPosition(firstPos) ?: return 0
        val itemHeight = firstView.height
        val topOffset = firstView.top
        return firstPos * itemHeight - topOffset
    }

    override fun onDraw(c: Canvas) {
        // RecyclerView draws its children after onDraw, so the band drawn here is painted beneath
        // the rows, using one Paint reused on every frame.
        super.onDraw(c)
        mItemWheelViewInterface?.onDrawSelectedArea(c, mPaint, mCenterTopY, mCenterBotY)
    }

    /**
     * Every method has a no-op default, so implementers override only what they need.
     */
    interface ItemWheelViewInterface<I : CharSequence> {
        fun updateItemViewUi(itemView: TextView, selected: Boolean) = Unit
        fun onItemSelected(item: I, index: Int) = Unit
        fun onDrawSelectedArea(
            canvas: Canvas, paint: Paint, centerTopY: Int, centerBotY: Int
        ) = Unit
    }

    inner class RVAdapterImpl : Adapter<RVAdapterImpl.VH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return VH(parent)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val itemData = mItemList[position]
            // The item, or null for a padding row, is stored as the tag so selection callbacks can
            // read it back from the child view.
            holder.mBinding.tvItemWheel.tag = itemData
            val lp = holder.mBinding.tvItemWheel.layoutParams
            // Each row height is forced to mItemHeight regardless of the layout XML, keeping rows
            // consistent with the measuring, centering and snapping arithmetic.
            lp.height = mItemHeight
            if (itemData == null) {
                holder.mBinding.tvItemWheel.text = ""
            } else {
                holder.mBinding.tvItemWheel.text = itemData
            }
        }

        override fun getItemCount(): Int = mItemList.size

        inner class VH(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.item_wheel, parent, false)
        ) {
            val mBinding: ItemWheelBinding = ItemWheelBinding.bind(itemView)
        }
    }
}
