/*
 * Shows one channel's article list inside a parent fragment and shares a view model with that
 * parent. On view creation it sets up the list and pull-to-refresh, subscribes to the channel's
 * articles, the shared keyword and page results, and loads the channel only if it has not loaded
 * before. Article updates are cached and re-filtered by the keyword on each change. Page results
 * close the refresh and set the load-more footer state.
 */
package cn.elnonia.app.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutDiscoverListBinding
import cn.elnonia.app.service.vo.WebsiteText
import com.britenia.baseview.BaseCompatFragment

/** 单个频道的文章列表页。 */
class DiscoverListFragment : BaseCompatFragment<LayoutDiscoverListBinding>() {

    /**
     * Scoped to the parent fragment, so every list page under that parent shares one view model;
     * requireParentFragment throws when there is no parent fragment.
     */
    private val viewModel: DiscoverViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val articleAdapter = DiscoverArticleAdapter()
    /**
     * A missing or unknown argument falls back to the first tab: for example, an empty string
     * makes valueOf throw, and runCatching turns that into TABS.first().
     */
    private val category: DiscoverCategory by lazy {
        runCatching { DiscoverCategory.valueOf(arguments?.getString(ARG_CATEGORY).orEmpty()) }
            .getOrDefault(DiscoverCategory.TABS.first())
    }
    /**
     * The last unfiltered list, kept so a keyword change can re-filter without fetching again.
     */
    private var rawArticles: List<WebsiteText> = emptyList()

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): LayoutDiscoverListBinding =
        LayoutDiscoverListBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
        observe()
        // The view model outlives this view, so a recreated view reuses loaded data instead of
        // refetching.
        if (!viewModel.loadedOnce(category)) viewModel.refresh(category)
    }

    private fun setupList() {
        mBinding.rvDiscover.layoutManager = LinearLayoutManager(requireContext())
        mBinding.rvDiscover.adapter = articleAdapter
        articleAdapter.loadMoreModule.loadMoreView = DiscoverLoadMoreView()
        articleAdapter.setEmptyView(R.layout.layout_discover_empty)
        // Stays hidden until the first refresh result turns it on, so the empty layout does not
        // flash before data arrives.
        articleAdapter.isUseEmpty = false
        articleAdapter.setOnItemClickListener { _, _, position ->
            val item = articleAdapter.getItem(position)
            NewsDetailActivity.start(requireContext(), item.textType ?: "", item.slug(), item.displayTitle())
        }
        articleAdapter.loadMoreModule.setOnLoadMoreListener { viewModel.loadMore(category) }

        // 下拉刷新本频道及横幅，上拉加载更多由 Adapter 单独控制
        mBinding.refreshDiscover.setEnableLoadMore(false)
        mBinding.refreshDiscover.setOnRefreshListener {
            viewModel.refresh(category)
            viewModel.loadBanners()
        }
    }

    private fun observe() {
        viewModel.articlesOf(category).observe(viewLifecycleOwner) {
            // 原始列表变化时，统一由 render 按关键字决定可见项。
            rawArticles = it
            render()
        }
        viewModel.keyword.observe(viewLifecycleOwner) {
            render()
        }
        viewModel.pageResultOf(category).observe(viewLifecycleOwner) {
            if (it.isRefresh) {
                mBinding.refreshDiscover.finishRefresh(it.success)
                articleAdapter.isUseEmpty = true
            }
            if (!it.success) {
                // A failed refresh is already shown by finishRefresh(false); only a failed page
                // marks the footer, and the return leaves the footer state unchanged.
                if (!it.isRefresh) articleAdapter.loadMoreModule.loadMoreFail()

                return@observe
            }
            if (it.hasMore) {
                articleAdapter.loadMoreModule.loadMoreComplete()
            } else {
                articleAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    private fun render() {
        val q = viewModel.keyword.value.orEmpty().trim().lowercase()
        // Paging is offered only while no keyword is active.
        articleAdapter.loadMoreModule.isEnableLoadMore = q.isBlank()
        articleAdapter.setList(
            if (q.isBlank()) rawArticles else rawArticles.filter {
                // Matching ignores case on both sides: the keyword " Kotlin " becomes "kotlin" and
                // matches the title "Learning Kotlin"; a null description counts as no match.
                it.displayTitle().lowercase().contains(q) || it.textDescribe?.lowercase()?.contains(q) == true
            }
        )
    }

    companion object {
        private const val ARG_CATEGORY = "category"

        /**
         * Stores the enum name, which the lazy category reads back.
         */
        fun newInstance(category: DiscoverCategory) = DiscoverListFragment().apply {
            arguments = Bundle().apply { putString(ARG_CATEGORY, category.name) }
        }
    }
}
