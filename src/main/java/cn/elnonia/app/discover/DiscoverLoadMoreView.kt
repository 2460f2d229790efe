/*
 * Supplies the paging footer for the article list and maps each paging state (loading, complete,
 * end, failed) to a child view of one inflated layout; the base class decides which child to show.
 */
package cn.elnonia.app.discover

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.elnonia.app.R
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** 分页加载更多 UI。 */
class DiscoverLoadMoreView : BaseLoadMoreView() {
    /**
     * Passing false keeps the footer unattached, because the list adds it itself.
     */
    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.layout_discover_load_more, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_loading_view)

    override fun getLoadComplete(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_complete_view)

    override fun getLoadEndView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_end_view)

    override fun getLoadFailView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_fail_view)
}
