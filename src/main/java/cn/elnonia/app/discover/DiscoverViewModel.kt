/*
 * Keeps the state of a discover screen: a banner list and, for each category, a paged article list
 * loaded through httpCall2. refresh resets the category to page 1, and loadMore moves to the next
 * page before calling fetch. fetch adds each page to that category's list, publishes a copy, and
 * reports the outcome as a PageResult. A non-blank keyword stops further paging.
 */
package cn.elnonia.app.discover

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.AdvertisingListRequest
import cn.elnonia.app.service.vo.TextListRequest
import cn.elnonia.app.service.vo.WebsiteText
import kotlinx.coroutines.launch

/** 搜索状态：关键词非空为搜索模式（只展示一页结果、不再加载更多） */
class DiscoverViewModel : ViewModel() {

    /** 某分类一次加载后的结果 */
    data class PageResult(val isRefresh: Boolean, val success: Boolean, val hasMore: Boolean)

    /** 轮播图（仅保留有封面的条目） */
    val banners = MutableLiveData<List<WebsiteText>>()
    val keyword = MutableLiveData("")

    /** 每个分类独立一份翻页状态 */
    private class CatState {
        var loadedOnce = false
        val loaded = mutableListOf<WebsiteText>()
        var pageNo = 1
        /**
         * Starts at 1, so before any successful load a loadMore call ends at once, because 1 >= 1.
         */
        var totalPages = 1
        val articles = MutableLiveData<List<WebsiteText>>()
        val pageResult = MutableLiveData<PageResult>()
    }

    private val states = mutableMapOf<DiscoverCategory, CatState>()

    /**
     * getOrPut creates the state the first time a category is touched, so even a loadedOnce query
     * adds an entry.
     */
    private fun state(category: DiscoverCategory): CatState = states.getOrPut(category) { CatState() }

    fun articlesOf(category: DiscoverCategory): LiveData<List<WebsiteText>> = state(category).articles
    fun pageResultOf(category: DiscoverCategory): LiveData<PageResult> = state(category).pageResult
    fun loadedOnce(category: DiscoverCategory): Boolean = state(category).loadedOnce

    fun setKeyword(kw: String) {
        keyword.value = kw.trim()
    }

    /** 拉取广告列表作为轮播图，过滤掉没有封面的条目 */
    fun loadBanners() {
        viewModelScope.launch {
            val v = httpCall2(false) {
                getWebsiteAdvertisingList(AdvertisingListRequest())
            }
            banners.value = v.data?.filter { !it.cover().isNullOrBlank() }.orEmpty()
        }
    }

    /** 下拉刷新：回到第一页重新加载 */
    fun refresh(category: DiscoverCategory) {
        state(category).pageNo = 1
        fetch(category, isRefresh = true)
    }

    /** 加载更多：有关键词为搜索模式（不翻页）；记录越过尾页则直接收尾 */
    fun loadMore(category: DiscoverCategory) {
        val st = state(category)
        // For example, pageNo 3 with totalPages 3 emits hasMore false without a network call.
        if (!keyword.value.isNullOrBlank() || st.pageNo >= st.totalPages) {
            st.pageResult.value = PageResult(isRefresh = false, success = true, hasMore = false)
            return
        }
        st.pageNo++
        fetch(category, isRefresh = false)
    }

    private fun fetch(category: DiscoverCategory, isRefresh: Boolean) {
        val st = state(category)
        viewModelScope.launch {
            val v = httpCall2(false) {
                getWebsiteTextList(
                    TextListRequest(
                        category.textType,
                        st.pageNo,
                        PAGE_SIZE
                    )
                )
            }
            // Set even when the request fails, so it means a request finished, not that it
            // succeeded.
            st.loadedOnce = true
            val data = v.data
            if (v.isOk() && data != null) {
                // A null or zero page count becomes 1, which makes hasMore false.
                st.totalPages = (data.pages ?: 1).coerceAtLeast(1)
                if (isRefresh) st.loaded.clear()
                st.loaded.addAll(data.list.orEmpty())
                // toList publishes a snapshot, so later changes to loaded do not reach observers.
                st.articles.value = st.loaded.toList()
                st.pageResult.value = PageResult(isRefresh, success = true, st.pageNo < st.totalPages)
            } else {
                // A failed load-more steps back, for example from 3 to 2, so the next loadMore
                // asks for page 3 again. A failed refresh stays on page 1.
                st.pageNo = if (isRefresh) 1 else (st.pageNo - 1).coerceAtLeast(1)
                st.pageResult.value = PageResult(isRefresh, success = false, st.pageNo < st.totalPages)
            }
        }
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
