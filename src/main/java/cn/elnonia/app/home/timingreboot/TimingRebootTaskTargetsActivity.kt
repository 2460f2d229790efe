package cn.elnonia.app.home.timingreboot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityTimingRebootTaskTargetsBinding
import cn.elnonia.app.databinding.CommonEmptyViewBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.TimingRebootTargetVo
import cn.elnonia.app.service.vo.TimingRebootTargetsRequest
import com.blankj.utilcode.util.ToastUtils
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 定时重启任务目标列表页
 */
class TimingRebootTaskTargetsActivity : BaseCompatActivity<ActivityTimingRebootTaskTargetsBinding>() {

  private val targetsAdapter = TimingRebootTargetsAdapter()
  private val targetsList = mutableListOf<TimingRebootTargetVo>()
  private var searchJob: Job? = null
  /**
   * Stays -1 when the intent has no task id extra, and is sent in every request as it stands.
   */
  private var taskId: Long = -1L
  /**
   * Page number of the next page to request, starting at 1; a refresh resets it to 1 and each
   * successful response increments it.
   */
  private var currentPage = 1
  /**
   * Set while a request is in flight so that overlapping loads are refused; pendingRefresh
   * remembers a refresh asked for during that time.
   */
  private var isLoading = false
  private var hasMore = true
  private var pendingRefresh = false
  /**
   * Latest search box text, read when a response arrives rather than when its request was sent.
   */
  private var searchKeyword = ""

  companion object {
    private const val EXTRA_TASK_ID = "extra_task_id"
    private const val EXTRA_TASK_NAME = "extra_task_name"

    /**
     * Puts the task id and name into the intent extras that setUp reads back.
     */
    fun start(context: Context, taskId: Long, taskName: String) {
      val intent = Intent(context, TimingRebootTaskTargetsActivity::class.java).apply {
        putExtra(EXTRA_TASK_ID, taskId)
        putExtra(EXTRA_TASK_NAME, taskName)
      }
      context.startActivity(intent)
    }
  }

  override fun inflateViewBinding(inflater: LayoutInflater): ActivityTimingRebootTaskTargetsBinding {
    return ActivityTimingRebootTaskTargetsBinding.inflate(inflater)
  }

  override fun setUp(savedInstanceState: Bundle?) {
    mBinding.settingTitle.titleText.text = getString(R.string.timing_reboot_task_list_title)
    mBinding.settingTitle.iconBackIcon.setOnClickListener {
      finish()
    }
    taskId = intent.getLongExtra(EXTRA_TASK_ID, -1L)
    val taskName = intent.getStringExtra(EXTRA_TASK_NAME).orEmpty()
    if (taskName.isNotBlank()) {
      mBinding.settingTitle.rightText.text = getString(R.string.timing_reboot_reboot_time, taskName)
    }

    // Shown by the adapter whenever the submitted list is empty, including when the keyword
    // filters out every record.
    val emptyBinding = CommonEmptyViewBinding.inflate(LayoutInflater.from(this))
    targetsAdapter.setEmptyView(emptyBinding.root)
    mBinding.recyclerView.layoutManager = LinearLayoutManager(this)
    mBinding.recyclerView.adapter = targetsAdapter

    mBinding.etSearch.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

      override fun afterTextChanged(s: Editable?) {
        searchKeyword = s?.toString().orEmpty()
        // Each edit cancels the previous pending reload, so only the last edit within 300 ms
        // reaches loadTargets.
        searchJob?.cancel()
        // Debounce typing before reloading the list
        searchJob = lifecycleScope.launch {
          delay(300)
          loadTargets(refresh = true)
        }
      }
    })

    mBinding.ivSearch.setOnClickListener {
      loadTargets(refresh = true)
    }

    mBinding.smartRefresh.setOnRefreshListener {
      loadTargets(refresh = true)
    }
    mBinding.smartRefresh.setOnLoadMoreListener {
      loadTargets(refresh = false)
    }

    loadTargets(refresh = true)
  }

  private fun loadTargets(refresh: Boolean = false) {
    // A load started while another is in flight is dropped; a refresh from the search box or
    // pull-to-refresh is run once the in-flight load finishes.
    if (isLoading) {
      if (refresh) pendingRefresh = true
      return
    }
    // A refresh restarts paging, so it passes the hasMore check below even after the last page was
    // reached.
    if (refresh) {
      currentPage = 1
      hasMore = true
    }
    // Only a load-more can stop here, once the server total has been reached.
    if (!hasMore) return
    isLoading = true
    lifecycleScope.launch {
      val request = TimingRebootTargetsRequest(
        taskId = taskId,
        pageNum = currentPage,
        pageSize = 20
      )
      val res = httpCall2 {
        getTimingRebootTaskTargets(request)
      }
      // Cleared before the result is handled, so the pending refresh at the end of this coroutine
      // can start a new load.
      isLoading = false
      if (res.isOk() && res.data != null) {
        val records = res.data.records
        // The old rows are cleared only after a successful refresh, so a failed refresh leaves the
        // current list on screen.
        if (refresh) {
          targetsList.clear()
        }
        // Keyword filtering is applied locally on the loaded page
        val filteredRecords = if (searchKeyword.isBlank()) {
          records
        } else {
          records.filter {
            it.padName.contains(searchKeyword, ignoreCase = true) ||
              it.equipmentId.contains(searchKeyword)
          }
        }
        targetsList.addAll(filteredRecords)
        // The adapter receives a copy, so later clear and addAll calls on targetsList do not
        // change the list it holds.
        targetsAdapter.setNewInstance(targetsList.toMutableList())
        currentPage++
        hasMore = (currentPage - 1) * request.pageSize < res.data.total
        if (refresh) {
          mBinding.smartRefresh.finishRefresh()
          // If a refresh already returns everything, the footer switches to its no-more-data state
          // straight away.
          if (!hasMore) {
            mBinding.smartRefresh.finishLoadMoreWithNoMoreData()
          }
        } else {
          if (hasMore) {
            mBinding.smartRefresh.finishLoadMore()
          } else {
            mBinding.smartRefresh.finishLoadMoreWithNoMoreData()
          }
        }
      } else {
        // The failed refresh or load-more is marked as unsuccessful, and hasMore and currentPage
        // stay unchanged, so the same page can be requested again.
        if (refresh) {
          mBinding.smartRefresh.finishRefresh(false)
        } else {
          mBinding.smartRefresh.finishLoadMore(false)
        }
        ToastUtils.showShort(
          res.msg?.takeIf { it.isNotBlank() } ?: getString(R.string.commons_request_error)
        )
      }
      // Runs after both success and failure, so a refresh requested during the load is never lost.
      if (pendingRefresh) {
        pendingRefresh = false
        loadTargets(refresh = true)
      }
    }
  }
}
