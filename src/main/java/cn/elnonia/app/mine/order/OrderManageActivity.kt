/*
 * Shows the user's orders as a paged list that can be refreshed and extended, narrowed by an
 * order-type tab and a time filter. Four actions all call requestOrderList(refresh = true), which
 * cancels any running request and resets paging to page 1: the first setUp, a tab change, a
 * confirmed filter and a pull to refresh. Load-more first advances currentPageNo and then calls
 * requestOrderList(refresh = false). Each request takes a sequence id, and handleResponse applies
 * a result only when its id is still the latest. buildRequest runs inside the request block, so it
 * reads the paging, tab and filter fields that hold at that moment.
 */
package cn.elnonia.app.mine.order

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityOrderManageBinding
import cn.elnonia.app.databinding.CommonEmptyViewBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.OrderManageListReq
import cn.elnonia.app.service.vo.OrderManagePageResp

import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.tencent.mars.xlog.Log
import com.britenia.baseview.BaseCompatActivity

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OrderManageActivity : BaseCompatActivity<ActivityOrderManageBinding>() {

    companion object {
        private const val TAG = "OrderManageActivity"
        private const val PAGE_SIZE = 10
        private const val ORDER_TYPE_ALL = "ALL"
        private const val ORDER_TYPE_BUY = "BUY"
        private const val ORDER_TYPE_RENEW = "RENEW"
    }

    private val adapter by lazy { OrderManageAdapter() }

    /**
     * A 1-based page number. Load-more raises it before requesting, and a failed load-more lowers
     * it again.
     */
    private var currentPageNo = 1
    /**
     * The page count the server reports, never below 1. A refresh resets it to 1 until a response
     * arrives.
     */
    private var totalPages = 1
    private var currentOrderType = ORDER_TYPE_ALL
    private var currentFilter = OrderManageFilter()

    /**
     * Holds the most recently launched request. A refresh cancels it, and a load-more is refused
     * while it is active.
     */
    private var requestJob: Job? = null
    /**
     * requestSeq counts every request. latestRequestSeq names the only request whose response may
     * still change the list.
     */
    private var requestSeq = 0
    private var latestRequestSeq = 0
    /**
     * Mirrors the last no-more-data state given to the refresh layout; the code here only writes
     * it and logs it.
     */
    private var noMoreDataState = false

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityOrderManageBinding {
        return ActivityOrderManageBinding.inflate(inflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        setupToolbar()
        setupTabs()
        setupList()
        setupFilterAction()
        requestOrderList(refresh = true)
    }

    private fun setupToolbar() {
        mBinding.tvTitle.text = getString(R.string.order_manage)
        mBinding.ivBack.setOnClickListener { finish() }
    }

    private fun setupTabs() {
        mBinding.tabOrderType.addTab(createTab(R.string.order_tab_all, ORDER_TYPE_ALL))
        mBinding.tabOrderType.addTab(createTab(R.string.order_tab_buy, ORDER_TYPE_BUY))
        mBinding.tabOrderType.addTab(createTab(R.string.order_tab_renew, ORDER_TYPE_RENEW))
        applyTabTextStyle()

        mBinding.tabOrderType.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // createTab stores one of the three type strings as the tag. A missing or blank
                // tag falls back to ALL.
                currentOrderType = tab?.tag?.toString().orEmpty().ifBlank { ORDER_TYPE_ALL }
                Log.d(TAG, "onTabSelected type=$currentOrderType currentPageNo=$currentPageNo totalPages=$totalPages noMoreDataState=$noMoreDataState")
                applyTabTextStyle()
                requestOrderList(refresh = true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                applyTabTextStyle()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // no-op
            }
        })
    }

    private fun setupList() {
        mBinding.rvOrderManage.adapter = adapter
        // adapter.data holds every page loaded so far, so the position maps straight to an item.
        adapter.setOnItemClickListener { _, _, position ->
            OrderManageDetailActivity.start(this, adapter.data[position])
        }

        val emptyViewBinding = CommonEmptyViewBinding.inflate(LayoutInflater.from(this))
        // The adapter shows this view whenever the list is empty, for example after a refresh
        // returns no rows.
        adapter.setEmptyView(emptyViewBinding.root)

        mBinding.srlOrderManage.setOnRefreshListener {
            Log.d(TAG, "onRefresh triggered currentPageNo=$currentPageNo totalPages=$totalPages orderType=$currentOrderType")
            requestOrderList(refresh = true)
        }
        mBinding.srlOrderManage.setOnLoadMoreListener {
            Log.d(TAG, "onLoadMore triggered currentPageNo=$currentPageNo totalPages=$totalPages orderType=$currentOrderType")
            // For example, with totalPages 3 and page 3 already loaded, 3 >= 3, so the layout is
            // closed as finished and no request is sent.
            if (currentPageNo >= totalPages) {
                Log.d(TAG, "onLoadMore no more data, finishLoadMoreWithNoMoreData")
                mBinding.srlOrderManage.finishLoadMoreWithNoMoreData()
                noMoreDataState = true
                return@setOnLoadMoreListener
            }
            // The page is raised before the request because buildRequest reads currentPageNo.
            currentPageNo += 1
            Log.d(TAG, "onLoadMore request next page pageNo=$currentPageNo")
            requestOrderList(refresh = false)
        }
    }

    private fun setupFilterAction() {
        mBinding.layoutFilter.setOnClickListener {
            // The dialog starts from the current filter. Only a confirm replaces the filter and
            // reloads from page 1.
            OrderTimeFilterDialog(this)
                .setFilter(currentFilter)
                .setOnConfirmListener {
                    currentFilter = it
                    updateFilterViewText()
                    requestOrderList(refresh = true)
                }
                .showDialog()
        }
    }

    private fun updateFilterViewText() {
        // Sets the same fixed label whatever filter is chosen.
        mBinding.tvTimeFilter.text = getString(R.string.order_filter)
    }

    private fun buildRequest(): OrderManageListReq {
        // An explicit start or end date takes priority, so quickRange is sent as null whenever
        // either date is present.
        val hasExactTime = !currentFilter.startDate.isNullOrBlank() ||
            !currentFilter.endDate.isNullOrBlank()
        val quickRangeValue = if (hasExactTime) {
            null
        } else {
            currentFilter.quickRange
        }
        val startDateValue = currentFilter.startDate
        val endDateValue = currentFilter.endDate
        // The end date gets " 23:59:59" appended, so a date D is sent as "D 23:59:59" and the
        // range runs to the last second of that day. The start date is sent unchanged.
        val adjustedEndDate = endDateValue?.let { "$it 23:59:59" }
        return OrderManageListReq(
            pageNo = currentPageNo,
            pageSize = PAGE_SIZE,
            orderType = currentOrderType,
            orderStatus = currentFilter.orderStatus,
            quickRange = quickRangeValue,
            startDate = startDateValue,
            endDate = adjustedEndDate
        )
    }

    private fun requestOrderList(refresh: Boolean) {
        if (!refresh && requestJob?.isActive == true) {
            Log.w(TAG, "requestOrderList ignored: loadMore while request running")
            mBinding.srlOrderManage.finishLoadMore(false)
            return
        }

        // The id is taken before anything is reset. Any earlier request that still completes, even
        // a cancelled one, then fails the staleness check.
        val reqId = ++requestSeq
        latestRequestSeq = reqId
        if (refresh) {
            // Cancels the running request and resets page, page count and the no-more-data flag,
            // so the list starts again from page 1.
            requestJob?.cancel()
            currentPageNo = 1
            totalPages = 1
            mBinding.srlOrderManage.setNoMoreData(false)
            noMoreDataState = false
            Log.d(TAG, "requestOrderList#$reqId refresh reset noMoreData=false")
        }
        Log.d(TAG, "requestOrderList#$reqId start refresh=$refresh pageNo=$currentPageNo pageSize=$PAGE_SIZE orderType=$currentOrderType filter=$currentFilter")

        // Launched in lifecycleScope, so the request ends with the activity's lifecycle.
        requestJob = lifecycleScope.launch {
            val response = vmosHttpRequest {
                setApiServer {
                    ServiceManager.retrofit.getOrderManageList(buildRequest())
                }
            }
            handleResponse(reqId, refresh, response)
        }
    }

    private fun handleResponse(reqId: Int, refresh: Boolean, response: BaseResponseV2<OrderManagePageResp>?) {
        // Drops the result when a newer request has been started since this one, so old data never
        // overwrites the newest tab or filter.
        if (reqId != latestRequestSeq) {
            Log.w(TAG, "handleResponse#$reqId ignored as stale latestRequestSeq=$latestRequestSeq refresh=$refresh")
            return
        }

        val pageData = response?.data
        // The request counts as failed when the response is missing, is not OK, or carries no
        // data.
        if (response?.isOk() != true || pageData == null) {
            Log.w(TAG, "handleResponse#$reqId failed refresh=$refresh code=${response?.code} msg=${response?.msg} pageNo=$currentPageNo totalPages=$totalPages")
            if (refresh) {
                mBinding.srlOrderManage.finishRefresh(false)
            } else {
                mBinding.srlOrderManage.finishLoadMore(false)
                // Undoes the page increment from load-more, never going below 1. For example, a
                // failed page 3 returns currentPageNo to 2, so the next load-more asks for page 3
                // again.
                currentPageNo = (currentPageNo - 1).coerceAtLeast(1)
            }
            // Shows the server's message when there is one, otherwise a generic network error.
            ToastUtils.showShort(response?.msg ?: getString(R.string.commons_net_err))
            return
        }

        // If the server reports 0 pages, the value becomes 1.
        totalPages = pageData.pages.coerceAtLeast(1)
        val listData = pageData.list.orEmpty()
        Log.d(TAG, "handleResponse#$reqId success refresh=$refresh pageNo=$currentPageNo totalPages=$totalPages listSize=${listData.size}")
        if (refresh) {
            // A refresh replaces the list and a load-more appends to it.
            adapter.setList(listData)
        } else {
            adapter.addData(listData)
        }

        // An empty page ends paging even when the server reports more pages. For example, page 2
        // of 5 with no rows gives hasMore false.
        val hasMore = currentPageNo < totalPages && listData.isNotEmpty()
        if (refresh) {
            if (hasMore) {
                Log.d(TAG, "handleResponse#$reqId refresh finishRefresh")
                mBinding.srlOrderManage.finishRefresh()
                noMoreDataState = false
            } else {
                Log.d(TAG, "handleResponse#$reqId refresh finishRefreshWithNoMoreData")
                mBinding.srlOrderManage.finishRefreshWithNoMoreData()
                noMoreDataState = true
            }
        } else {
            if (hasMore) {
                Log.d(TAG, "handleResponse#$reqId loadMore finishLoadMore")
                mBinding.srlOrderManage.finishLoadMore()
                noMoreDataState = false
            } else {
                Log.d(TAG, "handleResponse#$reqId loadMore finishLoadMoreWithNoMoreData")
                mBinding.srlOrderManage.finishLoadMoreWithNoMoreData()
                noMoreDataState = true
            }
        }
    }

    private fun createTab(textRes: Int, type: String): TabLayout.Tab {
        // The tag carries the order type that onTabSelected reads back.
        val tab = mBinding.tabOrderType.newTab().apply { tag = type }
        val tabView = LayoutInflater.from(this).inflate(R.layout.item_order_manage_tab, null)
        // Throws if the tab layout has no tv_tab_text view.
        tabView.requireViewById<TextView>(R.id.tv_tab_text).text = getString(textRes)
        tab.customView = tabView
        return tab
    }

    private fun applyTabTextStyle() {
        // Restyles every tab from its isSelected state, not just the tab that changed. It runs
        // after the tabs are added and on each select or unselect.
        val tabCount = mBinding.tabOrderType.tabCount
        for (i in 0 until tabCount) {
            val tab = mBinding.tabOrderType.getTabAt(i) ?: continue
            val customView = tab.customView ?: continue
            val tvTabText = customView.requireViewById<TextView>(R.id.tv_tab_text)
            val viewTabIndicator = customView.requireViewById<View>(R.id.view_tab_indicator)
            val selected = tab.isSelected
            tvTabText.setTextColor(getColor(if (selected) R.color.black else R.color.tv_2F2F2F))
            tvTabText.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            viewTabIndicator.visibility = if (selected) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroy() {
        // Cancels the request before the activity is torn down, so no response is handled
        // afterwards.
        requestJob?.cancel()
        super.onDestroy()
    }
}
