/*
 * Renders CvmTabData tabs and highlights one selected position. That position starts as the last
 * item flagged defaultSelected, or 0, and updateSelectedPosition later changes it, redrawing every
 * row. After layout, each row's width is set to the tab text width plus half the hint width plus
 * 20dp.
 */
package cn.elnonia.app.create

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.elnonia.app.R
import cn.elnonia.app.helper.One

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.mars.xlog.Log
import com.britenia.ability.utils.ViewUtils

class TabListAdapter() : BaseQuickAdapter<CvmTabData, BaseViewHolder>(R.layout.layout_tab_item) {
    private val TAG = "TabListAdapter"
    /**
     * 当前选中的位置（取最后一个默认选中项，没有则为0）
     */
    private val mCurrentSelectedPosition by lazy {
        One(data.mapIndexedNotNull { index, cvmTabData ->
            if (cvmTabData.defaultSelected) index else null
        }.lastOrNull() ?: 0)
    }

    override fun convert(holder: BaseViewHolder, item: CvmTabData) {
        val tabTextView = holder.getView<TextView>(R.id.tabText)
        val rootView = holder.getView<ConstraintLayout>(R.id.rootView)
        val tipText = holder.getView<TextView>(R.id.markText)
        val underLineView = holder.getView<View>(R.id.under_line)
        // The row is highlighted by comparing its layout position with the stored index.
        val currentPosition = holder.layoutPosition
        //是否选中
        val isSelected = currentPosition == mCurrentSelectedPosition.value
        //刷新显示状态
        tabTextView.text = item.groupName
        tabTextView.isSelected = isSelected
        ViewUtils.setVisible(underLineView, isSelected)
        // This runs after setVisible, so it decides the final state: an unselected underline is
        // INVISIBLE and keeps its space.
        underLineView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        ViewUtils.setVisible(tipText, item.hintText?.isNotEmpty() == true)
        // The work is posted so it runs after measuring, when the widths are real. For example,
        // text 120px and hint 40px give 140px + dp2px(20).
        rootView.post {
            val layoutParams = rootView.layoutParams
            val minWidth = tabTextView.width + tipText.width/2 + SizeUtils.dp2px(20f)
            layoutParams.width =  minWidth
            rootView.layoutParams = layoutParams
            Log.i(TAG, "width :${tabTextView.width}${tipText.width/2}")
        }
        tipText.text = item.hintText
    }

    /**
     * 改变选中的位置
     */
    fun updateSelectedPosition(position: Int) {
        // Reselecting the same position skips the full refresh.
        if (position != mCurrentSelectedPosition.value) {
            mCurrentSelectedPosition.value = position
            notifyDataSetChanged()
        }
    }
}
