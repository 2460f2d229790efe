/*
 * Drives a workshop screen with three views: a home panel, a paged template list split into the
 * user's own and community tabs, and a list of live tasks. switchView moves between them by
 * toggling visibility and swapping adapters and layout managers on one shared RecyclerView. Paging
 * state such as items, page number, request generation and pageState is shared with request
 * helpers in the same package, and renderState turns it into a loading, empty, error or content
 * view, filtered locally by the search keyword. Live tasks are fetched, merged with queue cards,
 * overridden by local aborts and shown with an unread badge. A main-thread handler repeats that
 * refresh only while the task view is shown and the fragment is resumed, and loop flags, the last
 * picked phones and read marks persist in MMKV as JSON string lists.
 */
package cn.elnonia.app.workshop.workflow

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.activity.CvmGalnoLixActivity
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.aiassistant.AiDeviceCache
import cn.elnonia.app.databinding.ActivityWorkflowListBinding
import cn.elnonia.app.databinding.ItemCapsuleTemplateCardBinding
import cn.elnonia.app.databinding.ItemWorkflowCardBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.workshop.RecordingEntryActivity
import cn.elnonia.app.workshop.common.WorkshopBusinessErrorText
import cn.elnonia.app.workshop.common.WsConfirmDialog
import cn.elnonia.app.workshop.common.WsPickerDialog
import cn.elnonia.app.workshop.common.showMissingApps
import cn.elnonia.app.workshop.common.workshopPickerItems
import cn.elnonia.app.workshop.queue.QueueCreateDialog
import cn.elnonia.app.workshop.review.ReviewPageActivity
import cn.elnonia.app.workshop.review.WorkshopReviewSession
import cn.elnonia.app.workshop.review.findRecordingDevice

import com.bumptech.glide.Glide
import com.galtator.bean.cvm.CloudVM
import com.galtator.user.UserManager
import com.galtator.utils.ex.PodsCache
import com.google.gson.Gson
import com.tencent.mars.xlog.Log
import com.tencent.mmkv.MMKV

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 工作台（MainActivity 第 2 个 Tab）：首页（录制入口、快捷编排、最近模板）、
 * 任务模板列表（我的任务 / 社区作品）与实时任务。
 *
 * 列表请求、删除、发布、队列操作等主体逻辑分散在同包的扩展函数文件里，
 * 本类持有它们共用的状态并负责渲染。
 */
class WorkflowListFragment : Fragment() {

    /**
     * Decides which of the loading, empty, error and list views renderState shows for the template
     * list.
     */
    enum class PageState { LOADING, EMPTY, CONTENT, ERROR }

    /**
     * Selects which template list is loaded and which sort options apply, and whether cards show
     * owner-only controls such as the loop toggle and the more menu.
     */
    enum class WorkTab { MINE, COMMUNITY }

    internal lateinit var binding: ActivityWorkflowListBinding

    /** 列表请求代号：每次重新拉第一页或本地删除后 +1，旧请求的结果据此丢弃。 */
    internal var listRequestGeneration = 0L
    /**
     * All template rows loaded so far for the current tab; applyKeywordFilter reads it, and rows
     * reach the adapter only in the CONTENT state.
     */
    internal val items = ArrayList<WorkflowItem>()
    /**
     * Number of the last page loaded; loadNextPage asks for the one after it.
     */
    internal var currentPage = 0
    /**
     * Reset to false at the start of every first-page load, so the scroll listener asks for no
     * further page until a response says more exist.
     */
    internal var hasMore = false
    /**
     * Keeps the scroll listener from starting a second next-page request while one is running.
     */
    internal var isLoadingMore = false
    internal var pageState = PageState.LOADING
    internal var errorMessage: String? = null
    internal var currentWorkTab = WorkTab.MINE
    internal var heroReviewStatusLoading = false

    internal val stripItems = ArrayList<WorkflowItem>()
    internal var stripAdapter: RecyclerView.Adapter<*>? = null

    /** 本地已发出终止请求的任务卡 key，服务端状态追上前按已终止展示。 */
    internal val locallyAbortedTaskKeys = HashSet<Long>()
    /**
     * Last merged task list as the server reported it, kept so entering the task view can render
     * at once before the next refresh arrives.
     */
    internal var lastMonitorTasks: List<AiChatClient.MonitorTask> = emptyList()

    /**
     * Work launched here is cancelled with the fragment's lifecycle, not with its view.
     */
    internal val scope: CoroutineScope get() = lifecycleScope

    /** 宿主 Activity 正在结束（或 Fragment 已脱离）。 */
    internal val isFinishing: Boolean get() = activity?.isFinishing != false || !isAdded

    /** 宿主 Activity 已销毁或本页视图已销毁，此时不再触碰视图。 */
    internal val isDestroyed: Boolean get() = activity?.isDestroyed != false || view == null

    /**
     * Kept even while no view exists, so a target set by openHome or openRealtimeTasks takes
     * effect when onViewCreated calls switchView(currentView).
     */
    private var currentView = WorkshopView.HOME
    private var currentSort = SORT_LAST_RUN
    /**
     * Trimmed search text; passed with later first-page and next-page requests and applied locally
     * by applyKeywordFilter.
     */
    private var keyword = ""
    private val gson = Gson()
    /**
     * Opened lazily on first use; every mark this screen persists lives in this store under the
     * keys in the companion object.
     */
    private val prefs: MMKV by lazy { MMKV.mmkvWithID(PREFS_ID) }
    private val pollHandler = Handler(Looper.getMainLooper())
    /**
     * Reschedules itself after each refresh, so a single post keeps polling every
     * TASK_POLL_INTERVAL_MS until stopTaskPolling removes it.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            refreshTaskNotifications()
            pollHandler.postDelayed(this, TASK_POLL_INTERVAL_MS)
        }
    }
    private val workflowAdapter = WorkflowAdapter()
    private val taskAdapter = TaskAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ActivityWorkflowListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each tab click switches view; the home tab also reloads the strip, and the task tab
        // refreshes at once instead of waiting for the first poll.
        binding.tabHome.setOnClickListener { switchView(WorkshopView.HOME); withToken { loadHomeStrip(it) } }
        binding.tabTasks.setOnClickListener { switchView(WorkshopView.TASKS) }
        binding.tabNotifications.setOnClickListener { switchView(WorkshopView.TRAJECTORY); refreshTaskNotifications() }
        binding.tabMyTasks.setOnClickListener { selectWorkTab(WorkTab.MINE) }
        binding.tabCommunityWorks.setOnClickListener { selectWorkTab(WorkTab.COMMUNITY) }
        binding.sortDropdown.setOnClickListener { showSortPopup() }
        binding.etSearch.doAfterTextChanged {
            keyword = it?.toString()?.trim().orEmpty()
            // The keyword is sent with the next request; the loaded page is filtered at once.
            if (pageState == PageState.CONTENT || pageState == PageState.EMPTY) {
                pageState = if (applyKeywordFilter().isEmpty()) PageState.EMPTY else PageState.CONTENT
                renderState()
            }
        }
        // Retry restarts from page one, which also bumps the request generation.
        binding.btnRetry.setOnClickListener { loadFirstPage() }
        binding.btnEmptyRecord.setOnClickListener { onRecordClicked("empty") }
        binding.btnRecordNew.setOnClickListener { onRecordClicked("list") }
        binding.heroRecordBtn.setOnClickListener { onRecordClicked("hero") }
        binding.entryRecordingGuide.setOnClickListener { onRecordClicked("guide") }
        binding.entryTemplateLibrary.setOnClickListener { openHomeFeature("template_library") }
        binding.shortcutQueue.setOnClickListener { openHomeFeature("queue") }
        binding.shortcutSchedule.setOnClickListener { openHomeFeature("schedule") }
        binding.btnHomeAllTemplates.setOnClickListener { switchView(WorkshopView.TASKS) }
        binding.btnRefresh.setOnClickListener { withToken { loadHomeStrip(it) } }
        binding.skuListContainer.isVisible = false
        binding.tvSkuHint.isVisible = false

        binding.stripRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        stripAdapter = StripAdapter().also { binding.stripRecycler.adapter = it }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = workflowAdapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Loads the next community page when the last card comes into view.
                if (currentView != WorkshopView.TASKS || !hasMore || isLoadingMore) return
                // canScrollVertically(1) is false once the list cannot move further down, that is,
                // when the last card is in view.
                if (!rv.canScrollVertically(1)) loadNextPage()
            }
        })
        updateSortLabel()
        // switchView runs before loadFirstPage so that renderState, which draws only in the task
        // view, already sees the restored view.
        switchView(currentView)
        withToken { loadHomeStrip(it) }
        loadFirstPage()
        refreshTaskNotifications()
    }

    override fun onResume() {
        super.onResume()
        // Redrawn on every resume, since the review session may have advanced while another screen
        // was in front.
        renderHeroReviewEntry()
        val active = WorkshopReviewSession.activeRecordingId
        if (active != null && !heroReviewStatusLoading) {
            // The flag is set before the fetch, so later resumes skip starting another status
            // fetch while it stays true.
            heroReviewStatusLoading = true
            withToken { fetchHeroReviewStatus(it, active) }
        }
        // Polling follows the resumed state: onPause stops it, and switchView starts it only when
        // the fragment is already resumed.
        if (currentView == WorkshopView.TRAJECTORY) startTaskPolling()
    }

    override fun onPause() {
        super.onPause()
        stopTaskPolling()
    }

    override fun onDestroyView() {
        // Removing the callback before the view goes keeps a pending refresh from rendering into a
        // destroyed view.
        stopTaskPolling()
        super.onDestroyView()
    }

    // ── 对外入口 ────────────────────────────────────────────────────────────

    /** 由 MainActivity 调用：打开实时任务。 */
    fun openRealtimeTasks() {
        // With no view yet, only the target is stored; onViewCreated applies it later.
        if (view == null) {
            currentView = WorkshopView.TRAJECTORY
            return
        }
        switchView(WorkshopView.TRAJECTORY)
        refreshTaskNotifications()
    }

    /** 由 MainActivity 调用：回到工作台首页。 */
    fun openHome() {
        if (view == null) {
            currentView = WorkshopView.HOME
            return
        }
        switchView(WorkshopView.HOME)
        renderHeroReviewEntry()
        withToken { loadHomeStrip(it) }
        // Reloads both the home strip and page one of the list, even though only the home panel
        // becomes visible.
        loadFirstPage()
    }

    // ── 视图切换 ────────────────────────────────────────────────────────────

    internal fun switchView(target: WorkshopView) {
        currentView = target
        // currentView is updated before the view check, so calls made without a view still choose
        // the view shown later.
        if (view == null) return
        binding.underlineHome.isVisible = target == WorkshopView.HOME
        binding.underlineTasks.isVisible = target == WorkshopView.TASKS
        binding.underlineNotifications.isVisible = target == WorkshopView.TRAJECTORY
        val home = target == WorkshopView.HOME
        // Each view is toggled on its own, so this holds whether or not the layout nests them.
        listOf(
            binding.panelHome, binding.ivHero, binding.heroRecordBtn, binding.entryRecordingGuide,
            binding.entryTemplateLibrary, binding.shortcutQueue, binding.shortcutSchedule,
            binding.stripRecycler, binding.btnHomeAllTemplates, binding.btnRefresh,
        ).forEach { it.isVisible = home }
        // The strip hint shows only on home, when no strip items are loaded and some hint text has
        // been set.
        binding.tvStripHint.isVisible = home && stripItems.isEmpty() && binding.tvStripHint.text.isNotEmpty()
        binding.contentFrame.isVisible = !home
        if (home) {
            // Home hides the list, loading, empty and error views itself, because renderState
            // returns early outside the task view and would leave them as they were.
            listOf(binding.recyclerView, binding.tvLoading, binding.layoutEmpty, binding.layoutError)
                .forEach { it.isVisible = false }
        }
        listOf(
            binding.segTabs, binding.tabMyTasks, binding.tabCommunityWorks, binding.filterRow, binding.etSearch,
            binding.filterRightGroup, binding.sortDropdown, binding.tvSortLabel, binding.ivSortArrow,
        ).forEach { it.isVisible = target == WorkshopView.TASKS }
        renderHeroReviewEntry()
        binding.btnRecordNew.isVisible = target == WorkshopView.TASKS && currentWorkTab == WorkTab.MINE
        when (target) {
            WorkshopView.HOME -> stopTaskPolling()
            WorkshopView.TASKS -> {
                stopTaskPolling()
                updateWorkTabUi()
                // Swaps the shared RecyclerView back from the task adapter; updateWorkTabUi has
                // just set the layout manager that fits the tab.
                binding.recyclerView.adapter = workflowAdapter
                renderState()
            }
            WorkshopView.TRAJECTORY -> {
                // A linear manager is set again because the community tab may have left a
                // two-column grid on the shared list.
                binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
                binding.recyclerView.adapter = taskAdapter
                // Renders the cached list at once with local aborts applied; fresh data comes from
                // refreshTaskNotifications or the next poll.
                renderTaskNotifications(applyLocalAbortOverrides(lastMonitorTasks))
                // When the fragment is not resumed, onResume starts the polling instead.
                if (isResumed) startTaskPolling()
            }
        }
    }

    private fun selectWorkTab(tab: WorkTab) {
        // Clicking the tab that is already selected does nothing, so no reload happens.
        if (tab == currentWorkTab) return
        currentWorkTab = tab
        // Each tab has its own sort options, so the sort falls back to that tab's default, the
        // first entry of MINE_SORTS or COMMUNITY_SORTS.
        currentSort = if (tab == WorkTab.MINE) SORT_LAST_RUN else SORT_HEAT
        updateSortLabel()
        updateWorkTabUi()
        loadFirstPage()
    }

    internal fun updateWorkTabUi() {
        if (view == null) return
        val active = requireContext().getColor(R.color.ws_capsule_tab_active)
        val ink = requireContext().getColor(R.color.ws_ink)
        binding.tabMyTasks.setTextColor(if (currentWorkTab == WorkTab.MINE) active else ink)
        binding.tabCommunityWorks.setTextColor(if (currentWorkTab == WorkTab.COMMUNITY) active else ink)
        binding.btnRecordNew.isVisible = currentView == WorkshopView.TASKS && currentWorkTab == WorkTab.MINE
        // The community list is a two-column grid whose right column sits a little lower.
        binding.recyclerView.layoutManager = if (currentWorkTab == WorkTab.COMMUNITY) {
            GridLayoutManager(requireContext(), 2)
        } else {
            LinearLayoutManager(requireContext())
        }
        // Cleared first so that repeated calls do not stack offset listeners on the list.
        binding.recyclerView.clearOnChildAttachStateChangeListeners()
        if (currentWorkTab == WorkTab.COMMUNITY) {
            binding.recyclerView.addOnChildAttachStateChangeListener(
                RightColumnAttachListener(::applyRightColumnOffset, this)
            )
        }
    }

    private fun applyRightColumnOffset(child: View) {
        val pos = binding.recyclerView.getChildAdapterPosition(child)
        // Odd adapter positions form the right column of the two-column grid, so positions 1, 3
        // and 5 move down by RIGHT_COLUMN_OFFSET_DP, while even positions and children with no
        // position (-1) are reset to 0.
        child.translationY = if (pos >= 0 && pos % 2 == 1) dp(RIGHT_COLUMN_OFFSET_DP).toFloat() else 0f
    }

    // ── 模板列表 ────────────────────────────────────────────────────────────

    /** 重新拉第一页；旧请求的结果会因代号变化被丢弃。 */
    internal fun loadFirstPage() {
        val token = UserManager.getCurrentUserToken()
        // Without a token the list shows an error and the generation stays unchanged, so a request
        // already in flight is not invalidated here.
        if (token.isNullOrBlank()) {
            pageState = PageState.ERROR
            errorMessage = "登录态失效，请重新登录"
            renderState()
            return
        }
        // Bumped before the request, so any response still in flight from an earlier list carries
        // an older generation.
        listRequestGeneration += 1
        hasMore = false
        isLoadingMore = false
        pageState = PageState.LOADING
        renderState()
        fetchPage(token, 1, currentSort, keyword, currentWorkTab, listRequestGeneration)
    }

    private fun loadNextPage() {
        // With no token it returns before setting isLoadingMore, so the scroll listener may try
        // again on the next scroll event.
        val token = UserManager.getCurrentUserToken() ?: return
        isLoadingMore = true
        // Reuses the current generation, so this page counts as part of the current list; a
        // first-page reload started in between makes it stale.
        fetchPage(token, currentPage + 1, currentSort, keyword, currentWorkTab, listRequestGeneration)
    }

    /** 按当前关键字过滤已加载的条目（名称或描述包含关键字，不区分大小写）。 */
    internal fun applyKeywordFilter(): List<WorkflowItem> {
        val kw = keyword
        // A blank keyword returns the items list itself, not a copy; WorkflowAdapter.submit copies
        // it before keeping it.
        if (kw.isBlank()) return items
        return items.filter {
            // For example, the keyword "ab" matches a name "Lab run"; a null description never
            // matches.
            it.name.contains(kw, ignoreCase = true) || it.description?.contains(kw, ignoreCase = true) == true
        }
    }

    internal fun renderState() {
        // Draws nothing outside the task view; switchView calls it again when that view is
        // entered.
        if (view == null || currentView != WorkshopView.TASKS) return
        binding.tvLoading.isVisible = pageState == PageState.LOADING
        binding.layoutEmpty.isVisible = pageState == PageState.EMPTY
        binding.layoutError.isVisible = pageState == PageState.ERROR
        binding.recyclerView.isVisible = pageState == PageState.CONTENT
        if (pageState == PageState.ERROR) {
            binding.tvErrorMessage.text = errorMessage ?: "加载失败，请稍后重试"
        }
        // Only CONTENT feeds rows; every other state empties the adapter so old cards do not
        // remain behind the loading or error view.
        workflowAdapter.submit(if (pageState == PageState.CONTENT) applyKeywordFilter() else emptyList())
    }

    private fun showSortPopup() {
        val options = if (currentWorkTab == WorkTab.MINE) MINE_SORTS else COMMUNITY_SORTS
        // The popup's callback stores the chosen sort, updates the label and reloads from page
        // one.
        com.lxj.xpopup.XPopup.Builder(requireContext())
            .atView(binding.sortDropdown)
            .asCustom(WorkshopSortPopup(requireContext(), options, currentSort) { value, _ ->
                currentSort = value
                updateSortLabel()
                loadFirstPage()
            })
            .show()
    }

    private fun updateSortLabel() {
        val options = if (currentWorkTab == WorkTab.MINE) MINE_SORTS else COMMUNITY_SORTS
        // A sort value that is not among the current tab's options falls back to the first
        // option's label.
        binding.tvSortLabel.text = options.firstOrNull { it.first == currentSort }?.second ?: options.first().second
    }

    // ── 循环执行标记（本地持久化，按 workflowId） ──────────────────────────

    private fun loopTasks(): MutableSet<String> {
        // Stored as a JSON list of workflow ids in string form; a missing or unparsable value
        // reads as an empty set.
        val raw = prefs.decodeString(KEY_LOOP_TASKS) ?: return mutableSetOf()
        return runCatching { gson.fromJson<List<String>>(raw, LoopTasksTypeToken().type).toMutableSet() }
            .getOrElse { mutableSetOf() }
    }

    private fun isLoopEnabled(workflowId: Long) = workflowId.toString() in loopTasks()

    internal fun setLoopEnabled(workflowId: Long, enabled: Boolean) {
        val set = loopTasks()
        // add and remove report whether the set changed, so setting a flag to the value it already
        // has writes nothing.
        val changed = if (enabled) set.add(workflowId.toString()) else set.remove(workflowId.toString())
        if (changed) prefs.encode(KEY_LOOP_TASKS, gson.toJson(set.toList()))
    }

    /** 整个"我的任务"已加载完时，丢掉已不存在的工作流的循环标记。 */
    internal fun pruneLoopTasks() {
        // Skipped unless items hold the whole unfiltered MINE list: with a keyword or the
        // mine_only sort, existing workflows may be absent from items and their marks would be
        // lost.
        if (currentWorkTab != WorkTab.MINE || keyword.isNotBlank() || currentSort == "mine_only") return
        val present = items.map { it.workflowId.toString() }.toSet()
        val set = loopTasks()
        // retainAll returns true only if something was dropped, so the store is rewritten only in
        // that case.
        if (set.retainAll(present)) prefs.encode(KEY_LOOP_TASKS, gson.toJson(set.toList()))
    }

    // ── 执行 ────────────────────────────────────────────────────────────────

    private fun runWorkflow(item: WorkflowItem, source: String) {
        // The loop flag is read once here and carried into both the analytics event and the
        // control screen.
        val loop = isLoopEnabled(item.workflowId)
        Reporter.fire(REvent.ON_CLICK_CAPSULE_TEMPLATE_EXECUTE(item.workflowId, source, loop, "pick_devices"))
        lifecycleScope.launch {
            // force = true asks the cache for a fresh device list; a failure is logged and treated
            // as having no devices.
            val pads = runCatching { AiDeviceCache.getDevices(force = true).flatMap { it.userPads } }
                .onFailure { Log.w(TAG, "runWorkflow getDevices failed: ${it.message}") }
                .getOrElse { emptyList() }
            // The coroutine may resume after the fragment is detached, and requireContext would
            // throw at that point.
            if (!isAdded) return@launch
            if (pads.isEmpty()) {
                Toast.makeText(requireContext(), "暂无可用云机，请先购买或续费", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val lastPicked = runCatching {
                // The previous selection preselects phones in the picker; a bad stored value just
                // means nothing is preselected.
                gson.fromJson<List<String>>(prefs.decodeString(KEY_PICKED_INSTANCES) ?: "[]", PickedInstancesTypeToken().type)
            }.getOrNull().orEmpty()
            WsPickerDialog.Builder(requireContext())
                .title("选择执行云机")
                .subtitle(item.name.ifBlank { "未命名模板" } + if (loop) " · 循环执行" else "")
                .items(pads.workshopPickerItems(lastPicked, requireOnline = false))
                .multiSelect(true)
                .showSelectAll(true)
                .confirmText("开始执行")
                .onConfirm { picked ->
                    val padCodes = picked.map { it.id }.distinct()
                    // An empty choice starts no run; otherwise the choice is saved for the next
                    // picker before the precheck.
                    if (padCodes.isEmpty()) return@onConfirm
                    prefs.encode(KEY_PICKED_INSTANCES, gson.toJson(padCodes))
                    lifecycleScope.launch { precheckAndRun(item, padCodes, pads, loop) }
                }
                .show()
        }
    }

    private suspend fun precheckAndRun(item: WorkflowItem, padCodes: List<String>, pads: List<CloudVM>, loop: Boolean) {
        // Checks the template's needed apps against the chosen phones; the fragment may already be
        // detached when this returns.
        val precheck = WorkflowAppInstallPrecheck.check(listOf(item), padCodes)
        if (!isAdded) return
        // Both paths below share this launcher, which passes the first code as the main phone
        // together with the full list.
        val start = { codes: List<String> ->
            // The control screen looks the phone up in PodsCache.
            PodsCache.cloudVMList = ArrayList(pads)
            CvmGalnoLixActivity.startWithRun(requireContext(), codes.first(), item.workflowId, item.name, codes, loop)
        }
        // When no app is missing, every chosen phone runs directly.
        if (!precheck.hasMissing) {
            start(padCodes)
            return
        }
        // Otherwise the missing apps are listed, and confirming starts with the phone list that
        // the dialog passes back, labelled by its count.
        precheck.showMissingApps(requireContext(), pads, { "在 $it 台已安装的云机执行" }) { start(it) }
    }

    // ── 录制入口 ────────────────────────────────────────────────────────────

    private fun onRecordClicked(source: String) {
        // An armed review session takes the entry back to its review page instead of a new
        // recording.
        val active = WorkshopReviewSession.activeRecordingId
        // Only the hero button resumes an active review; every other record entry always looks for
        // a device.
        if (active != null && source == "hero") {
            ReviewPageActivity.resumeToFront(requireContext(), active)
            return
        }
        lifecycleScope.launch {
            // A failed device lookup counts the same as having no device.
            val device = runCatching { findRecordingDevice() }.getOrNull()
            if (!isAdded) return@launch
            Reporter.fire(REvent.ON_CLICK_CAPSULE_RECORD_ENTRY(ENTRY_PAGE, source, device != null))
            if (device == null) {
                Toast.makeText(requireContext(), "暂无可用于录制的云机，请先续费或处理设备异常", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // The control screen looks the phone up in PodsCache, as the review page's re-record fills it.
            PodsCache.cloudVMList = (PodsCache.cloudVMList ?: ArrayList()).apply { if (none { it.padCode == device.padCode }) add(device) }
            RecordingEntryActivity.start(requireContext(), device.equipmentId.toString(), device.padCode)
        }
    }

    internal fun renderHeroReviewEntry() {
        if (view == null) return
        val active = WorkshopReviewSession.activeRecordingId
        // The progress bar and text show only on home while a recording is active.
        binding.heroRecordProgress.isVisible = active != null && currentView == WorkshopView.HOME
        binding.heroRecordProgressText.isVisible = active != null && currentView == WorkshopView.HOME
        if (active == null) return
        // One percent value feeds both the bar and the text, while the naming status decides the
        // wording.
        val percent = WorkshopReviewSession.displayProgressPercent(active)
        binding.heroRecordProgress.progress = percent
        binding.heroRecordProgressText.text = when (WorkshopReviewSession.activeNamingStatus) {
            "completed" -> "AI 编排完成，点击查看"
            "failed" -> "AI 编排失败，点击处理"
            else -> "AI 编排中 $percent%"
        }
    }

    private fun openHomeFeature(feature: String) {
        Reporter.fire(REvent.ON_CLICK_CAPSULE_HOME_FEATURE(feature, ENTRY_PAGE))
        withToken { token ->
            lifecycleScope.launch {
                // Any feature other than the two named ones opens the schedule mode.
                when (feature) {
                    "template_library" -> fetchAndOpenTemplateLibrary(token)
                    "queue" -> fetchAndOpenQueueCreate(token, QueueCreateDialog.Mode.QUEUE)
                    else -> fetchAndOpenQueueCreate(token, QueueCreateDialog.Mode.SCHEDULE)
                }
            }
        }
    }

    // ── 模板卡片操作 ────────────────────────────────────────────────────────

    private fun showMoreMenu(item: WorkflowItem) {
        val actions = mutableListOf<Pair<String, () -> Unit>>()
        // Subscribed templates offer only removal; the user's own templates add rename and a
        // publish toggle chosen by whether visibility is user_shared.
        if (!item.isSubscription) {
            actions += "重命名" to { showRenameDialog(item) }
            actions += if (item.visibility == "user_shared") {
                "取消发布" to { withToken { t -> lifecycleScope.launch { runUnpublishWorkflow(item, t) } } }
            } else {
                "发布到社区" to { withToken { t -> lifecycleScope.launch { publishWorkflowAndReport(item, t) } } }
            }
        }
        actions += (if (item.isSubscription) "从我的任务移除" else "删除") to { confirmDelete(item) }
        // Labels and actions share the list's order, so the clicked index picks the matching
        // action.
        AlertDialog.Builder(requireContext())
            .setItems(actions.map { it.first }.toTypedArray()) { _, which -> actions[which].second() }
            .show()
    }

    private fun showRenameDialog(item: WorkflowItem) {
        val input = EditText(requireContext()).apply {
            setText(item.name)
            setSelection(text.length)
            // Input is capped at NAME_MAX_LENGTH (50) characters.
            filters = arrayOf(InputFilter.LengthFilter(NAME_MAX_LENGTH))
        }
        AlertDialog.Builder(requireContext())
            .setTitle("重命名")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("保存") { _, _ ->
                val newName = input.text.toString().trim()
                // A blank or unchanged name closes the dialog without sending a request.
                if (newName.isEmpty() || newName == item.name) return@setPositiveButton
                withToken { t -> lifecycleScope.launch { runRenameWorkflow(t, item, newName) } }
            }
            .show()
    }

    private fun confirmDelete(item: WorkflowItem) {
        // The same dialog serves both cases; only its wording changes for subscriptions.
        WsConfirmDialog.Builder(requireContext())
            .title(if (item.isSubscription) "从我的任务移除" else "删除模板")
            .message("确定${if (item.isSubscription) "移除" else "删除"}「${item.name}」？")
            .danger()
            .positive(if (item.isSubscription) "移除" else "删除") {
                withToken { t -> lifecycleScope.launch { deleteWorkflow(item, t) } }
            }
            .negative("取消")
            .show()
    }

    private fun openEditor(item: WorkflowItem) {
        Reporter.fire(REvent.ON_CLICK_CAPSULE_TEMPLATE_EDIT(item.workflowId, "open_editor"))
        // The editor's callback reloads both the list and the home strip, so changes show in both
        // places.
        WorkflowEditDialog(requireContext(), lifecycleScope, item.workflowId) {
            loadFirstPage()
            withToken { loadHomeStrip(it) }
        }.show()
    }

    internal fun analyticsErrorCode(t: Throwable): String = WorkshopBusinessErrorText.analyticsCode(t)

    /**
     * For example, the label "暂停" puts "暂停失败" in front of the error text.
     */
    internal fun queueOpErrorText(e: Throwable, label: String): String =
        WorkshopBusinessErrorText.withPrefix("${label}失败", e)

    // ── 实时任务 ────────────────────────────────────────────────────────────

    /** 拉任务与队列，合并后按本地终止覆盖渲染。 */
    internal fun refreshTaskNotifications() {
        // With no token nothing is refreshed and no message appears; a running poll simply tries
        // again on its next tick.
        val token = UserManager.getCurrentUserToken() ?: return
        lifecycleScope.launch {
            try {
                // A failure here falls through to the catch below, so the screen keeps showing its
                // previous tasks.
                val tasks = AiChatClient.listTasks(AiChatConfig.BIZ_BASE_URL, token)
                // A failure to list queues is tolerated and leaves only the plain tasks.
                val queues = runCatching { AiChatClient.listQueues(AiChatConfig.BIZ_BASE_URL, token) }.getOrElse { emptyList() }
                // Checked after the network calls, since the screen may have closed while they
                // ran.
                if (isFinishing || isDestroyed) return@launch
                // Queue cards replace the task cards that belong to them.
                val queued = queues.filter { it.isQueueCard }
                // For example, queues [Q with key 5] and tasks [keys 5 and 7] merge into [Q5, task
                // 7].
                val merged = queued + tasks.filter { t -> queued.none { it.cardKey == t.cardKey } }
                // A local abort override ends once the server itself reports a terminal state.
                locallyAbortedTaskKeys.removeAll { key ->
                    merged.any { it.cardKey == key && WorkshopTaskStatuses.normalize(it.status) in WorkshopTaskStatuses.terminal }
                }
                // Stored before the overrides are applied, so lastMonitorTasks keeps the server's
                // statuses.
                lastMonitorTasks = merged
                renderTaskNotifications(applyLocalAbortOverrides(merged))
            } catch (t: Throwable) {
                Log.w(TAG, "refreshTaskNotifications failed: ${t.message}")
            }
        }
    }

    internal fun applyLocalAbortOverrides(tasks: List<AiChatClient.MonitorTask>): List<AiChatClient.MonitorTask> =
        tasks.map { task ->
            val status = WorkshopTaskStatuses.normalize(task.status)
            // Only tasks whose status still counts as realtime are shown as aborted; a task the
            // server already reports as terminal keeps its own status.
            if (task.cardKey in locallyAbortedTaskKeys && status in WorkshopTaskStatuses.realtime) {
                task.copy(status = "aborted")
            } else {
                task
            }
        }

    internal fun renderTaskNotifications(tasks: List<AiChatClient.MonitorTask>) {
        if (view == null) return
        // Running work first, newest first within each group, then by card key.
        val sorted = tasks.filterNot { it.archived }.sortedWith(
            ThenByCardKeyDescending(
                compareBy<AiChatClient.MonitorTask> {
                    // Realtime statuses get key 0 and sort ahead of all others; startTime strings
                    // compare as text, and a missing one becomes empty and sorts last within its
                    // group.
                    if (WorkshopTaskStatuses.normalize(it.status) in WorkshopTaskStatuses.realtime) 0 else 1
                }.thenByDescending { it.startTime.orEmpty() }
            )
        )
        // Tasks are marked read and the shared list views taken over only while the task view is
        // visible, but the badge is updated in every view.
        if (currentView == WorkshopView.TRAJECTORY) {
            // Marking happens before counting, so while this view is shown the terminal tasks just
            // displayed no longer count toward the badge.
            markTasksRead(sorted)
            taskAdapter.submit(sorted)
            binding.tvLoading.isVisible = false
            binding.layoutError.isVisible = false
            binding.layoutEmpty.isVisible = sorted.isEmpty()
            binding.recyclerView.isVisible = sorted.isNotEmpty()
        }
        val unread = unreadCount(sorted)
        binding.tvMonitorBadge.isVisible = unread > 0
        // For example, 150 unread tasks show "99+", and 0 hides the badge.
        binding.tvMonitorBadge.text = if (unread > 99) "99+" else unread.toString()
    }

    /** 已读标记："<结束时间戳>:<卡片 key>"，按时间倒序保留最近 [READ_MARK_LIMIT] 条。 */
    private fun readMarks(): MutableList<String> =
        runCatching {
            // A missing or unparsable value reads as an empty list.
            gson.fromJson<List<String>>(prefs.decodeString(KEY_READ_MARKS) ?: "[]", StringListTypeToken().type).toMutableList()
        }.getOrElse { mutableListOf() }

    /**
     * The end time is part of the key, so a card that ends again with a new end time counts as
     * unread once more.
     */
    private fun readKey(task: AiChatClient.MonitorTask) = "${task.cardKey}|${task.endTime.orEmpty()}"

    private fun unreadCount(tasks: List<AiChatClient.MonitorTask>): Int {
        // Only the part after the first ':' is compared, which drops the stored timestamp prefix.
        val read = readMarks().map { it.substringAfter(':') }.toSet()
        return tasks.count {
            val status = WorkshopTaskStatuses.normalize(it.status)
            // Realtime tasks always count, read or not: one running task and two finished ones,
            // one of them already marked, give 2.
            status in WorkshopTaskStatuses.realtime || readKey(it) !in read
        }
    }

    private fun markTasksRead(tasks: List<AiChatClient.MonitorTask>) {
        val marks = readMarks()
        // A set keeps a task that is already marked from being added twice.
        val known = marks.map { it.substringAfter(':') }.toMutableSet()
        val now = System.currentTimeMillis()
        // Only terminal tasks get marks, stamped with the current time, so realtime tasks stay
        // unread.
        tasks.filter { WorkshopTaskStatuses.normalize(it.status) in WorkshopTaskStatuses.terminal }
            .forEach { if (known.add(readKey(it))) marks.add("$now:${readKey(it)}") }
        // Marks beyond READ_MARK_LIMIT (200) after ordering with ReadMarkComparator are dropped,
        // and their tasks can count as unread again.
        val kept = marks.sortedWith(ReadMarkComparator<String>()).take(READ_MARK_LIMIT)
        prefs.encode(KEY_READ_MARKS, gson.toJson(kept))
    }

    private fun startTaskPolling() {
        // Removing first keeps at most one refresh pending; the first refresh after a start comes
        // one interval later.
        pollHandler.removeCallbacks(pollRunnable)
        pollHandler.postDelayed(pollRunnable, TASK_POLL_INTERVAL_MS)
    }

    private fun stopTaskPolling() {
        pollHandler.removeCallbacks(pollRunnable)
    }

    private fun onTaskAction(task: AiChatClient.MonitorTask, action: String) {
        // Without a token no action runs, not even the abort that only asks for confirmation here.
        val token = UserManager.getCurrentUserToken() ?: return
        when (action) {
            // Aborting asks for confirmation first; every other action starts at once.
            ACTION_ABORT -> WsConfirmDialog.Builder(requireContext())
                .title("停止任务")
                .message("确定终止「${task.queueLabel ?: task.name ?: "任务"}」？")
                .danger()
                .positive("停止") { lifecycleScope.launch { confirmAbortTask(task) } }
                .negative("取消")
                .show()
            ACTION_RETRY -> lifecycleScope.launch { runRetryTask(task) }
            ACTION_CLOSE -> lifecycleScope.launch { closeDispatchUnknownTask(token, task) }
            ACTION_PAUSE -> lifecycleScope.launch { doQueueAction(token, task, "pause", "暂停") }
            ACTION_RESUME -> lifecycleScope.launch { doQueueAction(token, task, "resume", "继续") }
            ACTION_CANCEL -> lifecycleScope.launch { doQueueAction(token, task, "cancel", "取消") }
            ACTION_RESCHEDULE -> {
                // The current time serves both as the picker's default and as the reference for
                // deciding between today and tomorrow.
                val now = Calendar.getInstance()
                // The final true makes the picker use 24-hour format.
                TimePickerDialog(requireContext(), { _, hour, minute ->
                    val at = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, hour)
                        set(Calendar.MINUTE, minute)
                        set(Calendar.SECOND, 0)
                        // A time already past today means the same time tomorrow.
                        if (before(now)) add(Calendar.DAY_OF_MONTH, 1)
                    }
                    // For example, picking 08:00 at 09:30 gives 08:00 tomorrow in local time,
                    // which in a UTC+8 zone is sent as 00:00:00Z of that day.
                    lifecycleScope.launch { doRescheduleQueue(token, task, isoUtc(at)) }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show()
            }
        }
    }

    private fun withToken(block: (String) -> Unit) {
        val token = UserManager.getCurrentUserToken()
        // A blank token shows a toast, only while a context is still attached, and skips the
        // block.
        if (token.isNullOrBlank()) {
            context?.let { Toast.makeText(it, "登录态失效，请重新登录", Toast.LENGTH_SHORT).show() }
            return
        }
        block(token)
    }

    /**
     * Rounds to the nearest pixel: 12 dp at density 2.625 is 31.5, and adding 0.5 before
     * truncating gives 32.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density + 0.5f).toInt()

    // ── 适配器 ──────────────────────────────────────────────────────────────

    private inner class WorkflowAdapter : RecyclerView.Adapter<WorkflowAdapter.Holder>() {
        private var data: List<WorkflowItem> = emptyList()

        fun submit(list: List<WorkflowItem>) {
            // Copied so that later changes to the source list cannot alter what is bound without a
            // notify.
            data = list.toList()
            // A full refresh that rebinds every visible row.
            notifyDataSetChanged()
        }

        inner class Holder(val b: ItemWorkflowCardBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemWorkflowCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = data.size

        override fun onBindViewHolder(h: Holder, position: Int) {
            val item = data[position]
            // mine decides which owner-only controls are shown below and the source tag sent with
            // a run.
            val mine = currentWorkTab == WorkTab.MINE
            h.b.tvName.text = item.name.ifBlank { "未命名模板" }
            h.b.tvDescription.text = item.description.orEmpty()
            h.b.tvDescription.isVisible = !item.description.isNullOrBlank()
            h.b.tvMeta.text = metaText(item)
            h.b.tvOfficialBadge.isVisible = item.isOfficial
            h.b.tvBadge.text = when {
                item.isSubscription -> "已添加"
                item.visibility == "user_shared" -> "已发布"
                else -> ""
            }
            // The badge shows only on the MINE tab.
            h.b.tvBadge.isVisible = mine && h.b.tvBadge.text.isNotEmpty()
            loadIcon(h.b.ivEmoji, item)
            h.b.btnRun.setOnClickListener { runWorkflow(item, if (mine) "mine" else "community") }
            h.b.btnLoopToggle.isVisible = mine
            h.b.btnLoopToggle.text = if (isLoopEnabled(item.workflowId)) "循环：开" else "循环：关"
            h.b.btnLoopToggle.setOnClickListener {
                // Stores the flipped flag, then rebinds only this row so its label follows.
                setLoopEnabled(item.workflowId, !isLoopEnabled(item.workflowId))
                notifyItemChanged(h.bindingAdapterPosition)
            }
            // On MINE, subscribed templates hide this button; on COMMUNITY it always adds the
            // template to the user's tasks.
            h.b.btnDetail.isVisible = !mine || !item.isSubscription
            h.b.btnDetail.text = if (mine) "编辑" else "添加到我的任务"
            h.b.btnDetail.setOnClickListener {
                if (mine) openEditor(item) else withToken { t -> lifecycleScope.launch { runSaveCommunityWorkflow(t, item) } }
            }
            h.b.btnMore.isVisible = mine
            h.b.btnMore.setOnClickListener { showMoreMenu(item) }
        }
    }

    private inner class StripAdapter : RecyclerView.Adapter<StripAdapter.Holder>() {
        inner class Holder(val b: ItemCapsuleTemplateCardBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemCapsuleTemplateCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        /**
         * Reads stripItems directly, so code that changes stripItems must notify stripAdapter
         * itself.
         */
        override fun getItemCount() = stripItems.size

        override fun onBindViewHolder(h: Holder, position: Int) {
            val item = stripItems[position]
            h.b.tvName.text = item.name.ifBlank { "未命名模板" }
            h.b.tvMeta.text = metaText(item)
            h.b.tvOfficialBadge.isVisible = item.isOfficial
            // The strip shows the published badge whichever tab is selected.
            h.b.tvBadge.isVisible = item.visibility == "user_shared"
            h.b.tvBadge.text = "已发布"
            loadIcon(h.b.ivEmoji, item)
            val cover = item.coverImageUrl
            h.b.ivCover.isVisible = !cover.isNullOrBlank()
            // Loads only a non-blank cover; the image view is hidden otherwise.
            if (!cover.isNullOrBlank()) Glide.with(h.b.ivCover).load(cover).into(h.b.ivCover)
            h.b.btnRun.setOnClickListener { runWorkflow(item, "home_strip") }
            h.b.btnEdit.isVisible = !item.isSubscription
            h.b.btnEdit.setOnClickListener { openEditor(item) }
            // Publish shows only for the user's own templates that are not yet published.
            h.b.btnPublish.isVisible = !item.isSubscription && item.visibility != "user_shared"
            h.b.btnPublish.setOnClickListener {
                withToken { t -> lifecycleScope.launch { publishWorkflowAndReport(item, t) } }
            }
        }
    }

    private inner class TaskAdapter : RecyclerView.Adapter<TaskAdapter.Holder>() {
        private var data: List<AiChatClient.MonitorTask> = emptyList()

        fun submit(list: List<AiChatClient.MonitorTask>) {
            // Unlike WorkflowAdapter, the list is kept as given, without a copy.
            data = list
            notifyDataSetChanged()
        }

        inner class Holder(val root: LinearLayout, val title: TextView, val detail: TextView, val actions: LinearLayout) :
            RecyclerView.ViewHolder(root)

        /**
         * Rows are built in code: a title, a detail line, and a row of action labels aligned to
         * the end.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val ctx = parent.context
            val title = TextView(ctx).apply {
                textSize = 15f
                setTextColor(ctx.getColor(R.color.ws_ink))
            }
            val detail = TextView(ctx).apply {
                textSize = 12f
                setTextColor(Color.GRAY)
                setPadding(0, dp(4), 0, 0)
            }
            val actions = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.END
            }
            val root = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(16), dp(12), dp(16), dp(12))
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(title)
                addView(detail)
                addView(actions)
            }
            return Holder(root, title, detail, actions)
        }

        override fun getItemCount() = data.size

        override fun onBindViewHolder(h: Holder, position: Int) {
            val task = data[position]
            val status = WorkshopTaskStatuses.normalize(task.status)
            // Queue cards fall back from queueLabel to name to queueId; plain tasks fall back from
            // name to taskId.
            h.title.text = if (task.isQueueCard) "队列 · ${task.queueLabel ?: task.name ?: task.queueId}" else task.name ?: "任务 ${task.taskId}"
            h.detail.text = buildString {
                // A status missing from STATUS_LABELS shows its normalized value as is.
                append(STATUS_LABELS[status] ?: status)
                // For example, running at step 2 of 5 with progress 40 gives "执行中 · 2/5 步 · 40%";
                // totalStep 0 or a negative progress leave those parts out.
                if (task.totalStep > 0) append(" · ${task.currentStep}/${task.totalStep} 步")
                if (task.progress >= 0) append(" · ${task.progress}%")
                task.instanceName?.let { append(" · $it") }
                task.scheduledAt?.let { append(" · 计划 $it") }
                // Error text is added on its own line, and only for failed tasks.
                task.errorSummary?.takeIf { status == "failed" }?.let { append("\n${WorkshopBusinessErrorText.message(it)}") }
            }
            // Holders are reused, so the previous card's buttons must be cleared before the new
            // ones are added.
            h.actions.removeAllViews()
            taskActions(task, status).forEach { (label, action) ->
                h.actions.addView(TextView(h.root.context).apply {
                    text = label
                    textSize = 13f
                    setTextColor(h.root.context.getColor(R.color.ws_capsule_tab_active))
                    setPadding(dp(12), dp(8), 0, 0)
                    setOnClickListener { onTaskAction(task, action) }
                })
            }
        }

        /**
         * Branches are checked in order, and the first match alone decides the card's buttons.
         */
        private fun taskActions(task: AiChatClient.MonitorTask, status: String): List<Pair<String, String>> = when {
            // Realtime queue cards get pause or resume chosen from the raw status, reschedule only
            // when a time is set, and always cancel.
            task.isQueueCard && status in WorkshopTaskStatuses.realtime -> listOfNotNull(
                if (task.status.equals("paused", ignoreCase = true)) "继续" to ACTION_RESUME else "暂停" to ACTION_PAUSE,
                task.scheduledAt?.let { "改时间" to ACTION_RESCHEDULE },
                "取消" to ACTION_CANCEL,
            )
            // Checked before the generic realtime branch, so this status gets close rather than
            // abort whichever group it falls in.
            status == "dispatch_unknown" -> listOf("关闭" to ACTION_CLOSE)
            status in WorkshopTaskStatuses.realtime -> listOf("终止" to ACTION_ABORT)
            // Failed tasks offer retry only when marked retryable; every other status gets no
            // buttons.
            status == "failed" && task.retryable -> listOf("重试" to ACTION_RETRY)
            else -> emptyList()
        }
    }

    /**
     * For example, 6 steps, 3 runs, heat 0 and a blank cabinModel give "6 步 · 已运行 3 次".
     */
    private fun metaText(item: WorkflowItem): String = buildString {
        append("${item.stepCount} 步")
        if (item.runCount > 0) append(" · 已运行 ${item.runCount} 次")
        if (item.heat > 0) append(" · 热度 ${item.heat}")
        item.cabinModel?.takeIf { it.isNotBlank() }?.let { append(" · $it") }
    }

    private fun loadIcon(view: android.widget.ImageView, item: WorkflowItem) {
        // The cabin icon is preferred, and the cover image is the fallback.
        val url = item.cabinIconUrl ?: item.coverImageUrl
        // Clearing the image keeps a recycled view from showing the previous card's icon.
        if (url.isNullOrBlank()) view.setImageDrawable(null) else Glide.with(view).load(url).into(view)
    }

    /**
     * The calendar holds local time, formatting in UTC shifts it into that zone, and the pattern
     * drops milliseconds.
     */
    private fun isoUtc(cal: Calendar): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(cal.time)

    companion object {
        private const val TAG = "WorkflowListFragment"
        private const val ENTRY_PAGE = "capsule_home"
        private const val PREFS_ID = "workshop_list"
        private const val KEY_LOOP_TASKS = "loop_tasks"
        private const val KEY_PICKED_INSTANCES = "picked_instances"
        private const val KEY_READ_MARKS = "task_read_marks"
        // Upper bound on stored read marks, applied each time tasks are marked.
        private const val READ_MARK_LIMIT = 200
        // Poll interval, which is also the delay before the first poll after it starts.
        private const val TASK_POLL_INTERVAL_MS = 5_000L
        private const val RIGHT_COLUMN_OFFSET_DP = 24
        private const val NAME_MAX_LENGTH = 50

        private const val SORT_LAST_RUN = "last_run_at"
        private const val SORT_HEAT = "heat"
        // Pairs of the sort value passed with list requests and its label; the first pair is the
        // tab's default.
        private val MINE_SORTS = listOf(
            SORT_LAST_RUN to "最近运行",
            "created_at" to "最新创建",
            "mine_only" to "仅我创建的",
        )
        private val COMMUNITY_SORTS = listOf(
            SORT_HEAT to "最热",
            "created_at" to "最新",
        )

        // Action ids that link each task button to its branch in onTaskAction.
        private const val ACTION_ABORT = "abort"
        private const val ACTION_RETRY = "retry"
        private const val ACTION_CLOSE = "close"
        private const val ACTION_PAUSE = "pause"
        private const val ACTION_RESUME = "resume"
        private const val ACTION_CANCEL = "cancel"
        private const val ACTION_RESCHEDULE = "reschedule"

        // Keyed by normalized status; statuses missing here are shown raw.
        private val STATUS_LABELS = mapOf(
            "running" to "执行中",
            "queued" to "排队中",
            "dispatch_unknown" to "去向未知",
            "success" to "已完成",
            "failed" to "失败",
            "partial" to "部分成功",
            "aborted" to "已终止",
        )
    }
}
