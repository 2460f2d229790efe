package cn.elnonia.app.workshop.workflow

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class RightColumnAttachListener(
    private val applyRightColumnOffset: (View) -> Unit,
    private val fragment: WorkflowListFragment,
) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
        applyRightColumnOffset(view)
        // Re-apply after layout, as long as the view is still a child of the list
        view.post {
            if (view.parent === fragment.binding.recyclerView) {
                applyRightColumnOffset(view)
            }
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        // Clear the offset so a recycled view does not carry it to another position.
        view.translationY = 0f
    }
}
