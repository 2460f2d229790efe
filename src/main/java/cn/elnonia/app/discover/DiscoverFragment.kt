/*
 * Hosts the discover screen, which has a ViewPager2 with one DiscoverListFragment per
 * DiscoverCategory.TABS entry linked to a TabLayout, a search box and a banner carousel.
 * DiscoverViewModel holds the shared state: the search box pushes keywords into it through
 * setKeyword, and its banners LiveData drives the carousel. onViewCreated wires the pager, the
 * search box and the banner observer before it requests banners with loadBanners.
 */
package cn.elnonia.app.discover

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.elnonia.app.databinding.LayoutDiscoverFragmentBinding
import cn.elnonia.app.service.vo.WebsiteText
import cn.elnonia.app.webview.WebViewActivity
import com.google.android.material.tabs.TabLayoutMediator
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.britenia.baseview.BaseCompatFragment
import com.youth.banner.indicator.CircleIndicator

class DiscoverFragment : BaseCompatFragment<LayoutDiscoverFragmentBinding>() {

    private val viewModel: DiscoverViewModel by viewModels()

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        LayoutDiscoverFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPager()
        setupSearch()
        observe()
        viewModel.loadBanners()
    }

    private fun setupPager() {
        // Both the pager adapter and the tab mediator index TABS by position, so each tab title
        // matches its page.
        mBinding.vpDiscover.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = DiscoverCategory.TABS.size

            override fun createFragment(position: Int): DiscoverListFragment =
                DiscoverListFragment.newInstance(DiscoverCategory.TABS[position])
        }
        TabLayoutMediator(mBinding.tabDiscover, mBinding.vpDiscover) { tab, position ->
            tab.text = DiscoverCategory.TABS[position].label
        }.attach()
    }

    private fun setupSearch() {
        mBinding.edDiscoverSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val keyword = editable?.toString().orEmpty()
                // The clear button shows only while there is text, and every edit sends the
                // current keyword, even an empty one.
                mBinding.ivDiscoverSearchClear.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
                viewModel.setKeyword(keyword)
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        mBinding.ivDiscoverSearchClear.setOnClickListener {
            // Clearing fires afterTextChanged, which hides this button and sends an empty keyword.
            mBinding.edDiscoverSearch.text?.clear()
        }
    }

    private fun observe() {
        viewModel.banners.observe(viewLifecycleOwner) { bindBanner(it) }
    }

    private fun bindBanner(banners: List<WebsiteText>) {
        // An empty list hides the banner and skips adapter setup entirely.
        if (banners.isEmpty()) {
            mBinding.bannerDiscover.gone()
            return
        }
        mBinding.bannerDiscover.visible()
        // The second argument turns on looping only when there is more than one banner, so a
        // single banner does not loop.
        mBinding.bannerDiscover.setAdapter(DiscoverBannerAdapter(banners), banners.size > 1)
            .setBannerGalleryEffect(16, 10)
            .setIndicator(CircleIndicator(requireContext()))
            .addBannerLifecycleObserver(viewLifecycleOwner)
            .setOnBannerListener { data, _ ->
                val item = data as? WebsiteText ?: return@setOnBannerListener
                // Only a URL that is non-blank after trimming opens the web view, and the page
                // title falls back to displayTitle when title is null.
                item.targetUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { url ->
                    WebViewActivity.startWebViewActivity(
                        requireContext(),
                        item.title ?: item.displayTitle(),
                        url
                    )
                }
            }
    }
}
