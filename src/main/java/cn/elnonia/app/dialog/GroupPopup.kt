/*
 * Shows an attached popup with a group list and two action rows, and every handled tap dismisses
 * the popup. Tapping a group clears isSelected on all entries, sets it on the tapped one and
 * reports the group with its position. These changes are made on the same mutable list the caller
 * passed in and that is handed to GroupAdapter. The callback is nullable and can be set after
 * construction; when it is absent, taps only log.
 */
package cn.elnonia.app.dialog

import android.content.Context

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R

import com.lxj.xpopup.core.AttachPopupView
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CVMGroup

/**
 * 分组选择弹窗
 */
class GroupPopup(
    context: Context, private val groups: MutableList<CVMGroup>, var callback: Callback? = null
) : AttachPopupView(context) {
    companion object {
        const val TAG = "GroupPopup"
    }

    interface Callback {
        fun onGroupClick()
        fun onPreorderClick()
        fun onItemClick(group: CVMGroup, position: Int)
    }

    /**
     * Lazy, so the adapter is created on its first use in onCreate.
     */
    private val mAdapter by lazy { GroupAdapter() }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_group_popup
    }

    override fun onCreate() {
        super.onCreate()

        // The position is checked against groups before indexing; an out-of-range position only
        // logs a warning.
        mAdapter.setOnItemClickListener { _, _, i ->
            if (groups.isEmpty() || i >= groups.size) {
                Log.w(TAG, "Invalid position: $i")
            } else {
                // Exactly one entry ends up selected, which GroupAdapter renders with the
                // highlight color.
                groups.forEach { it.isSelected = false }
                groups[i].isSelected = true
                if (callback != null) {
                    callback?.onItemClick(groups[i], i)
                } else {
                    Log.d(TAG, "callback is null.")
                }
            }
            // Dismisses whether or not the position was valid.
            dismiss()
        }

        findViewById<RecyclerView>(R.id.rv_content)?.let {
            it.adapter = mAdapter
        }
        // The adapter receives the groups list itself, the same list the click handler above
        // mutates.
        mAdapter.setNewInstance(groups)
        findViewById<LinearLayoutCompat>(R.id.ll_group_management)?.let {
            it.setOnClickListener {
                if (callback != null) {
                    callback?.onGroupClick()
                } else {
                    Log.w(TAG, "callback is null.")
                }
                dismiss()
            }
        } ?: run {
            Log.w(TAG, "couldn't find view.")
        }
        findViewById<LinearLayoutCompat>(R.id.ll_preorder)?.let {
            it.setOnClickListener {
                if (callback != null) {
                    callback?.onPreorderClick()
                } else {
                    Log.w(TAG, "callback is null.")
                }
                dismiss()
            }
        }
    }
}
