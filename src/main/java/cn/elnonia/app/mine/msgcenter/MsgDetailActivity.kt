/*
 * Shows a paged, pull-to-refresh list of messages of one type, with the type code passed in
 * through the Extras parcel. Refresh resets pageIndex to 1 and load-more increments it before
 * calling fetchData, which requests that page and then either replaces or appends the adapter's
 * list. fetchData also steps pageIndex back when a later page fails. Collapse toggling is wired
 * here through the adapter's itemListener, while the adapter decides which messages can collapse.
 */
package cn.elnonia.app.mine.msgcenter

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.databinding.ActivityMsgDetailBinding
import cn.elnonia.app.databinding.CommonEmptyViewBinding
import cn.elnonia.app.helper.getExtra
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.QueryUnReadMessageListByTypeReq
import com.lxj.androidktx.core.click
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

class MsgDetailActivity : BaseCompatActivity<ActivityMsgDetailBinding>() {

    internal var pageIndex = 1
    internal val extras by lazy { getExtra<Extras>(this) }
    internal val detailAdapter by lazy { MsgDetailAdapter() }

    override fun inflateViewBinding(inflater: LayoutInflater) =
        ActivityMsgDetailBinding.inflate(layoutInflater)

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.appbar.iconBackIcon.click { finish() }
        // The title is the text of the first MsgType whose type equals the passed code; it is null
        // when extras or msgType is missing or nothing matches.
        mBinding.appbar.titleText.text = MsgType.values()
            .firstOrNull { extras?.msgType?.equals(it.type) == true }
            ?.text
        val emptyView = CommonEmptyViewBinding.inflate(LayoutInflater.from(this))
        emptyView.root.also(detailAdapter::setEmptyView)
        mBinding.rv.adapter = detailAdapter
        detailAdapter.itemListener = { vh, item ->
            vh.binding.tvCollapse.click {
                // A null isCollapsed marks a message that cannot collapse, so the flag stays
                // unchanged, yet the row is still rebound.
                item.isCollapsed?.run {
                    item.isCollapsed = !this
                }
                detailAdapter.notifyItemChanged(vh.layoutPosition)
            }
        }
        mBinding.refresh.setOnRefreshListener {
            lifecycleScope.launch {
                pageIndex = 1
                fetchData(pageIndex)
                mBinding.refresh.finishRefresh()
            }
        }
        mBinding.refresh.setOnLoadMoreListener {
            fetchData(++pageIndex)
        }
        mBinding.refresh.autoRefresh()
    }

    internal fun fetchData(index: Int) {
        lifecycleScope.launch {
            // Pages are requested 10 messages at a time
            val resp = httpCall2 {
                queryUnReadMessageListByType(QueryUnReadMessageListByTypeReq(extras?.msgType, index, 10))
            }
            if (resp.isOk) {
                when {
                    // Page 1 or below replaces the whole list, so a refresh drops pages loaded
                    // earlier.
                    index <= 1 -> resp.data?.records
                        .also(detailAdapter::setList)
                    else -> (resp.data?.records ?: emptyList())
                        .let(detailAdapter::addData)
                }
                mBinding.refresh.finishLoadMore()
                // A missing size counts as 10 and never ends paging; a size of 7 marks the last
                // page and disables further load-more.
                if ((resp.data?.size ?: 10) < 10) {
                    mBinding.refresh.finishLoadMoreWithNoMoreData()
                }
            } else {
                // Stepping back makes the next load-more retry the same page: a failed page 3
                // leaves pageIndex at 2, so the next swipe asks for 3 again.
                if (index > 1) pageIndex = index - 1
                mBinding.refresh.finishLoadMore()
            }
        }
    }

    @Parcelize
    data class Extras(val msgType: Int? = null) : Parcelable

}
