/*
 * Shows the user's feedback records in a list with three tabs and links to the detail and submit
 * screens. Each time the screen resumes, every page is fetched into allRecords. Switching tabs
 * only re-filters that cached list and makes no network request. selectTab and loadAll both finish
 * through applyFilter, which reads currentTab, so the adapter always matches the latest tab and
 * data.
 */
package cn.elnonia.app.mine.feedback

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.databinding.ActivityFeedbackListBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.FeedbackItem
import com.lxj.androidktx.core.click
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FeedbackListActivity : BaseCompatActivity<ActivityFeedbackListBinding>() {
    private val adapter = FeedbackAdapter()
    private val allRecords = mutableListOf<FeedbackItem>()
    private var currentTab = 0
    private var loadJob: Job? = null

    private val tabs by lazy {
        listOf<TextView>(mBinding.tabAll, mBinding.tabPending, mBinding.tabReplied)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackListActivity::class.java))
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityFeedbackListBinding {
        return ActivityFeedbackListBinding.inflate(LayoutInflater.from(this))
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.feedbackTitle.setBackClickListener { finish() }

        mBinding.rvFeedback.adapter = adapter
        // Paging is off because loadAll fetches all pages up front.
        adapter.loadMoreModule.isEnableLoadMore = false

        // Records with a null id are ignored on click.
        adapter.setOnItemClickListener { _, _, position ->
            FeedbackDetailActivity.start(this, adapter.getItem(position).id ?: return@setOnItemClickListener)
        }

        tabs.forEachIndexed { i, tv ->
            tv.click { selectTab(i) }
        }

        // This runs before any data has loaded, so the empty view shows until the load started in
        // onResume finishes.
        selectTab(0)

        mBinding.tvSubmitEntry.click {
            FeedbackSubmitActivity.start(this)
        }
    }

    override fun onResume() {
        super.onResume()
        loadAll()
    }

    private fun selectTab(tab: Int) {
        currentTab = tab
        tabs.forEachIndexed { i, tv ->
            val selected = i == tab
            tv.setTextColor(Color.parseColor(if (selected) "#D75A3B" else "#9C8F89"))
            tv.setTypeface(null, if (selected) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
        }
        applyFilter()
    }

    private fun loadAll() {
        // Cancelling the earlier job keeps two loads from appending into the same allRecords.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            allRecords.clear()
            var page = 1
            val size = 50
            while (true) {
                val v = httpCall2(false) { feedbackList(page, size) }
                // On a failed page, whatever pages were already collected are still shown.
                if (v.isBad() || v.data == null) {
                    applyFilter()
                    return@launch
                }
                val records = v.data?.records ?: emptyList()
                allRecords.addAll(records)
                // If total is missing, it falls back to the current size, so the loop stops after
                // the first page.
                val total = v.data?.total ?: allRecords.size
                if (allRecords.size >= total || records.isEmpty()) break
                page += 1
                // This caps the load at 10 pages of 50, which is 500 records.
                if (page > 10) break  // 防死循环
            }
            applyFilter()
        }
    }

    private fun applyFilter() {
        val filtered = when (currentTab) {
            1 -> allRecords.filter { it.status == 0 || it.status == 1 }
            2 -> allRecords.filter { it.status == 2 }
            else -> allRecords.toList()
        }
        // The filtered result is copied into a new list so the adapter never holds allRecords
        // itself.
        adapter.setNewInstance(filtered.toMutableList())
        mBinding.tvEmpty.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
    }
}
