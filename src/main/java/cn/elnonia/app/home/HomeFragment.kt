/*
 * Runs the home screen that lists cloud phones. It binds HomeViewModel LiveData (UI state,
 * selected group, view slot type, current device) to a RecyclerView backed by HomeCVMAdapter. The
 * list can show as a grid, a single page, a sectioned "all instances" view or a horizontally paged
 * penetrate view. Taps, drags, batch selection, search, the group drawer and popups become
 * view-model calls or activity launches. A global event-bus subscriber turns broadcast actions
 * into reboot, shutdown, delete, backup and refresh requests. While resumed, the fragment polls
 * task and queue lists every five seconds and maps them onto devices as status badges. initViews
 * runs inside onCreateView, before onViewCreated registers the observers.
 */
package cn.elnonia.app.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import cn.elnonia.app.activity.MoveGroupFragment
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.dialog.SortPopup
import cn.elnonia.app.home.preview.VisiblePreviewController
import cn.elnonia.app.home.strategy.PenetrateNumberAdapter
import cn.elnonia.app.home.strategy.ViewSlotManager
import cn.elnonia.app.home.viewmodel.HomeViewModel
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.lxj.xpopup.core.BasePopupView
import com.galtator.utils.ex.waitGroupResults
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.FragmentContainerActivity
import kotlinx.coroutines.Job
import android.graphics.Canvas
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GravityCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.google.android.material.appbar.AppBarLayout
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.tencent.mars.xlog.Log
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.webview.WebViewActivity
import com.blankj.utilcode.util.GsonUtils
import com.lxj.androidktx.core.visible
import com.galtator.utils.GlideUtils
import androidx.recyclerview.widget.LinearLayoutManager
import cn.elnonia.app.aiassistant.AiInstanceContext
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.mine.MyBeansActivity
import com.blankj.utilcode.util.ToastUtils
import com.galtator.bean.cvm.CloudVM
import com.britenia.baseview.BasePromptDialog
import com.britenia.baseview.MessageAlertDialog
import cn.elnonia.app.adapter.HomeDeviceTaskState
import cn.elnonia.app.aiassistant.AiChatClient
import cn.elnonia.app.aiassistant.AiChatConfig
import cn.elnonia.app.workshop.workflow.WorkshopTaskStatuses
import com.blankj.utilcode.util.KeyboardUtils
import com.galtator.user.UserManager
import com.britenia.baseview.BaseConfirmTipsDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import cn.elnonia.app.adapter.PenetrateVH
import com.galtator.bean.cvm.CVMGroup
import com.galtator.utils.ex.isDeviceProtectionPeriod
import com.galtator.utils.ex.isPayMonthly
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.utils.ResUtil
import androidx.drawerlayout.widget.DrawerLayout
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.OperateGroupRequest
import com.galtator.utils.ex.PodsCache
import com.britenia.baseview.SingleLineInputDialog
import cn.elnonia.app.adapter.HomeGroupHeader
import cn.elnonia.app.dialog.ViewingPopup
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData
import cn.elnonia.app.activity.GroupManageParams
import cn.elnonia.app.cloudspace.CloudSpaceActivity
import cn.elnonia.app.dialog.HomeMenuPopup
import cn.elnonia.app.service.vo.BaseCVMOperRequest
import cn.elnonia.app.service.vo.BaseSingleCVMOperRequest
import cn.elnonia.app.service.vo.DeletePadRequest
import com.blankj.utilcode.util.StringUtils
import com.galtator.func.CVMStatusTester
import com.galtator.utils.ex.generateGroupManageIntent
import android.text.TextUtils
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.service.vo.BootRequest
import com.blankj.utilcode.util.TimeUtils
import java.util.Date
import cn.elnonia.app.activity.CvmGalnoLixActivity
import cn.elnonia.app.mine.adapter.ImageAdapter
import cn.elnonia.app.service.vo.GetActivityBannerResp
import com.youth.banner.indicator.CircleIndicator
import cn.elnonia.app.mine.AboutUsActivity
import com.britenia.ability.base.SafeClickListener
import android.os.Build
import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.ActivityResp
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.DeviceRemindResp
import cn.elnonia.app.service.vo.ImageVersionListResp
import cn.elnonia.app.service.vo.OnlineDevice
import com.blankj.utilcode.util.DeviceUtils

/**
 * Acts as the adapter's click interface (onItemClick), the event-bus receiver
 * (onEventMessageReceive) and the drag listener. The adapter, preview controller and drawer
 * controller are built per view in initViews and setupGroupDrawer.
 */
class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(), HomeCVMAdapter.HomeCVMAdapterInterface,
    IEventMessageReceiver, OnItemDragListener {
    /**
     * Scoped to this fragment by the default viewModels() owner. Every observer below reads and
     * writes shared state through this instance.
     */
    val homeViewModel : HomeViewModel by viewModels<HomeViewModel>()
    /**
     * Null until initViews runs. It feeds the numbered strip shown in penetrate mode. Tapping an
     * entry there makes that device the current one through penetrateNumberItemClick.
     */
    internal var mPenetrateNumberAdapter: PenetrateNumberAdapter? = null
    /**
     * Assigned in initViews. mAdapterData and every callback read it, so nothing may touch it
     * before onCreateView has run.
     */
    private lateinit var mHomeCVMAdapter: HomeCVMAdapter

    /**
     * One instance serves every header and batch button. onSafeClick tells them apart by view id.
     */
    private val viewOnClickListener: ViewOnClickListener = ViewOnClickListener()

    /**
     * Mirrors homeViewModel.currentSortType. initViews reads it from the view model, and
     * sortCVMListHome and resetSortToManual write both fields together.
     */
    private var mCurrentSortType = SortPopup.SortType.DEFAULT

    /** 用于单格/穿透视图的分页对齐 */
    private var snapHelper: ViewPagerSnapHelper? = null

    /**
     * Set in setupGroupDrawer during onViewCreated. Until then refreshGroupDrawerData does
     * nothing.
     */
    private var groupDrawerController: GroupDrawerController? = null

    // 实时画面预览控制器
    private var livePreview: VisiblePreviewController? = null

    /**
     * Supplies the strategy that refreshViewSlotUI uses for each view slot type. It is destroyed
     * in onDestroy, not when the view is torn down.
     */
    private val viewSlotManager = ViewSlotManager()

    /** 随 appbar 折叠比例变化的内容区顶部内边距（最大为状态栏高度）。 */
    private var clHomeContentTopPad: Int = 0
    /** 最近一次 `ViewCompat` 报告的底部导航栏 inset（px），供 [refreshClHomeContentPadding] 合并。 */
    private var systemBarBottomInset: Int = 0
    // 拖拽落点所在分组
    private var dragDropGroupId: Int? = null
    // 拖拽起始所在分组
    private var dragStartGroupId: Int? = null
    /**
     * Holds at most one polling loop. startHomeTaskPolling cancels the previous loop before it
     * launches a new one, and onPause cancels and clears it.
     */
    private var homeTaskPollingJob: Job? = null
    /**
     * True only while batch mode is on. shouldHandleBackPressed returns it, so the back key then
     * runs onFragmentBackPressed to leave batch mode instead of leaving the screen.
     */
    private var shouldHandleBackPressed: Boolean = false

    /**
     * Inflates without attaching to the container, as a fragment view must. The fragment machinery
     * attaches the returned root.
     */
    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): LayoutHomeFragmentBinding {
        return LayoutHomeFragmentBinding.inflate(inflater, container, false)
    }

    /**
     * initViews runs right after the base class has built the binding. Every mBinding access
     * inside it depends on that order.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        initViews()
        return view
    }

    /**
     * Location buffers are reused on each padding pass, so layout callbacks do not allocate new
     * arrays.
     */
    private val homeRootLocation = IntArray(2)
    private val windowRootLocation = IntArray(2)

    /** 底部内边距只补足系统栏未被本页外部区域覆盖的部分 */
    private fun refreshClHomeContentPadding() {
        val cvmRootView: View = mBinding.root
        val windowRoot: View = cvmRootView.rootView
        // The bottom padding covers only the part of the navigation bar that the page still
        // overlaps. Example: the window bottom is at y 2400 and this page ends at y 2260, so the
        // gap is 140; a 130 px nav inset gives max(0, 130-140) = 0. If the page reaches the window
        // bottom, the gap is 0 and the padding is 130. Before both views are laid out, positions
        // are not valid yet, so 0 is used.
        val inset = if (ViewCompat.isLaidOut(cvmRootView) && ViewCompat.isLaidOut(windowRoot)) {
            cvmRootView.getLocationInWindow(homeRootLocation)
            windowRoot.getLocationInWindow(windowRootLocation)
            val wr = windowRootLocation[1] + windowRoot.height
            val br = homeRootLocation[1] + cvmRootView.height
            val contentBottomToWindowBottomPx = (wr - br).coerceAtLeast(0)
            (systemBarBottomInset - contentBottomToWindowBottomPx).coerceAtLeast(0)
        } else {
            0
        }
        // The top comes from the appbar collapse progress and the bottom from the inset computed
        // above. Horizontal padding is always reset to 0.
        mBinding.clHomeContent.setPadding(0, clHomeContentTopPad, 0, inset)
    }

    /**
     * Non-null only while showOnboardingMenu's popup exists. dismissOnboardingMenu clears it, and
     * the isShow check stops a second copy from opening.
     */
    private var onboardingMenuPopup: BasePopupView? = null
    /**
     * Set by onNewUserFloatBallShown. initActivity reads it so that an activity float ball which
     * finishes loading later stays hidden.
     */
    private var newUserFloatBallActive: Boolean = false

    /**
     * Returns the adapter's live list, not a copy. It mixes CloudVM, HomeGroupHeader and
     * ViewSlotType.ADD entries. Any direct change must be followed by a matching notify call on
     * mHomeCVMAdapter.
     */
    val mAdapterData: MutableList<Any>
        get() = mHomeCVMAdapter.data

    companion object {
        /**
         * Only showUnsupportedCloudPhone logs with TAG. The other log calls in this class pass the
         * same text as a literal.
         */
        private const val TAG = "VMOS-HomeFragment2"

        /** 全部实例 */
        private const val ALL_GROUP_ID = -1

        /** 首页轮询间隔（毫秒） */
        private const val HOME_TASK_POLL_INTERVAL_MS = 5_000L
        /**
         * openGalnoLix filters by this constant. enterVM compares against the literal "7" instead.
         */
        private const val SUPPLIER_ARM_CLOUD = "7"
        /**
         * resetSortToManual writes under this key. sortCVMListHome writes the same string as a
         * literal, so both must keep the same text.
         */
        private const val KEY_HOME_CVM_SORT_TYPE = "home_cvm_sort_type"
    }

    /**
     * A main-thread subscriber for the listed action strings. It is registered when the fragment
     * object is constructed, not with the view, and is unregistered in onDestroy. Actions handled
     * in onEventMessageReceive must be added here to be delivered.
     */
    private val mSubscriber: Subscriber = GlobalEventBus.getInstance().getSubscriberMain(this@HomeFragment).addAction(
        "createCvmSuccess"
    ).addAction(
        "BUY_CLOUD_VM_SUCCESS"
    ).addAction("reboot_cvm_action").addAction(
        "BYTEDANCE_REBOOT_CVM_ACTION"
    ).addAction("shutdown_cvm_action").addAction(
        "shutdown_backup_cvm_action"
    ).addAction("delete_cvm_action").addAction(
        "recovery_cvm_action"
    ).addAction("reset_cvm_action")
        .addAction("reboot_cvm_by_restore_action")
        .addAction("BATCH_UNINSTALL_APP").addAction("BATCH_STOP_APP").addAction(
            "BATCH_START_APP"
        ).addAction("BACKUP_EXPANSION_SUCCESS").register()

    /**
     * Wires every view, listener and adapter for one view instance. It must run before
     * onViewCreated, because the observers there dereference mHomeCVMAdapter and
     * mPenetrateNumberAdapter.
     */
    private fun initViews() {
        // Stores the navigation-bar bottom inset and reapplies the padding. The insets are
        // returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(mBinding.clHomeContent) { _, insets ->
            systemBarBottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            refreshClHomeContentPadding()
            insets
        }
        // Window positions are only valid after layout completes. Posting defers the padding pass
        // until the current layout pass has finished.
        mBinding.root.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            v.post { refreshClHomeContentPadding() }
        }

        val maxStatusBarInnerPad: Int = BarUtils.getStatusBarHeight()
        mBinding.appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scrollRange = appBarLayout.totalScrollRange
            // Collapse progress is -offset / totalScrollRange, clamped to 0..1. Example: a 300 px
            // range at offset -150 gives 0.5, so a 72 px status bar yields 36 px of top padding.
            // With no scroll range the full status bar height is used.
            val progress = if (scrollRange > 0) {
                (-verticalOffset.toFloat() / scrollRange).coerceIn(0f, 1f)
            } else {
                1f
            }
            clHomeContentTopPad = (maxStatusBarInnerPad * progress).roundToInt()
            refreshClHomeContentPadding()
        })

        // The sort type is copied from the view model before the adapter exists, so a recreated
        // view keeps the sort chosen earlier.
        this@HomeFragment.mCurrentSortType = homeViewModel.currentSortType
        this@HomeFragment.mHomeCVMAdapter = HomeCVMAdapter(this, viewLifecycleOwner)

        // Bound to this view's lifecycle and the recycler and adapter created here. openGalnoLix
        // pauses it, and the home menu's live preview switch calls updateEnabled.
        livePreview = VisiblePreviewController(
            activity = requireActivity(),
            owner = viewLifecycleOwner,
            recycler = mBinding.rvHome,
            adapter = mHomeCVMAdapter,
        )

        // The same listener instance is attached to all ten views.
        viewOnClickListener.let {
            mBinding.tvHomeGroupTitle.setOnClickListener(it)
            mBinding.tvQualificationRules.setOnClickListener(it)
            mBinding.ivHomeViewing.setOnClickListener(it)
            mBinding.tvHomeSort.setOnClickListener(it)
            mBinding.clBatchOperate.setOnClickListener(it)
            mBinding.ivPenetrateMenu.setOnClickListener(it)
            mBinding.btnBatchAll.setOnClickListener(it)
            mBinding.ivBatchCancel.setOnClickListener(it)
            mBinding.clBatchNext.setOnClickListener(it)
            mBinding.btnPenetrateCancel.setOnClickListener(it)
        }

        (mBinding.rvHome.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The guard stops a second CVMItemDecoration from stacking when one is already attached to
        // the recycler.
        if (mBinding.rvHome.itemDecorationCount <= 0) {
            mBinding.rvHome.addItemDecoration(CVMItemDecoration(mBinding))
        }
        // Keeps up to 50 off-screen holders bound, so short scrolls back and forth do not rebind
        // items.
        mBinding.rvHome.setItemViewCacheSize(50)

        val callback = object : DragAndSwipeCallback(mHomeCVMAdapter.draggableModule) {
            override fun getMovementFlags(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Group headers and the ADD tile get zero movement flags, so they can be neither
                // dragged nor swiped.
                if (
                    viewHolder.itemViewType == HomeCVMAdapter.ViewSlotType.GROUP_HEADER.index ||
                    viewHolder.itemViewType == HomeCVMAdapter.ViewSlotType.ADD.index
                ) {
                    return makeMovementFlags(0, 0)
                }
                return super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun chooseDropTarget(
                selected: RecyclerView.ViewHolder, dropTargets: MutableList<RecyclerView.ViewHolder>,
                curX: Int, curY: Int
            ): RecyclerView.ViewHolder? {
                // When the chosen target is a group header, the drop is redirected to the item
                // just after it. A device dropped on a header therefore lands at the top of that
                // group. The header itself is kept when the next holder is not laid out
                // (findViewHolderForAdapterPosition returns null) or is another header or the ADD
                // tile.
                val target = super.chooseDropTarget(selected, dropTargets, curX, curY) ?: return null
                if (target.itemViewType == HomeCVMAdapter.ViewSlotType.GROUP_HEADER.index) {
                    val recyclerView = selected.itemView.parent as? RecyclerView ?: return target
                    return recyclerView.findViewHolderForAdapterPosition(target.bindingAdapterPosition + 1)
                        .takeIf {
                            it != null &&
                                it.itemViewType != HomeCVMAdapter.ViewSlotType.GROUP_HEADER.index &&
                                it.itemViewType != HomeCVMAdapter.ViewSlotType.ADD.index
                        } ?: target
                }
                return target
            }

            override fun onChildDraw(
                c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float,
                dY: Float, actionState: Int, isCurrentlyActive: Boolean
            ) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                    // Takes the centre of the dragged item in recycler coordinates. Example: left
                    // 100, width 200, dX 50 gives cx 250.
                    val cx = viewHolder.itemView.left + dX + (viewHolder.itemView.width / 2f)
                    val cy = viewHolder.itemView.top + dY + (viewHolder.itemView.height / 2f)
                    val groupId = findGroupUnderPoint(
                        recyclerView, cx, cy, viewHolder.itemView
                    )
                    // dragDropGroupId is only overwritten when a group is found. When the centre
                    // passes over empty space, the last group crossed is kept, and onItemDragEnd
                    // reads it.
                    if (groupId != null) {
                        dragDropGroupId = groupId
                    }
                }
            }

            // A move is triggered after 35% of the target item's size is crossed, below
            // ItemTouchHelper's default of 0.5.
            override fun getMoveThreshold(viewHolder: RecyclerView.ViewHolder): Float {
                return 0.35f
            }
        }
        mHomeCVMAdapter.draggableModule.itemTouchHelperCallback = callback
        mHomeCVMAdapter.draggableModule.itemTouchHelper = ItemTouchHelper(callback)

        // The drag callback and helper are set on the draggable module before the adapter is
        // attached to the recycler.
        mBinding.rvHome.adapter = mHomeCVMAdapter

        /**
         * 抽屉快速滑动手势识别器
         *
         * 监听 RecyclerView 上的 fling 手势，满足以下条件时触发处理：
         * 1. 不在拖拽中，且抽屉未展开
         * 2. 手势方向必须是右滑（scrollX > 0）
         * 3. 水平速度必须大于阈值 (1200 px/s)
         * 4. 水平速度分量必须大于垂直速度分量的 1.5 倍，防止斜着滑误触发
         * 5. 水平位移必须大于 60dp 转换后的像素值
         */
        val drawerFlingDetector =
            GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
                override fun onFling(
                    e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float
                ): Boolean {
                    // No start event means no distance can be measured, so the fling is ignored.
                    e1 ?: return false
                    // 拖拽中禁止抽屉响应，避免与拖拽手势冲突
                    if (homeViewModel.isDragging) return false
                    // 抽屉已展开时不重复触发
                    if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) return false

                    val scrollX = e2.x - e1.x
                    val velocityThreshold = 1200f
                    val horizontalDominant = velocityX > velocityThreshold
                                             && velocityX > abs(
                        velocityY
                    ) * 1.5f
                    // Example at density 3: the finger must travel more than 180 px right.
                    // velocityX 1500 with velocityY 900 passes (1500 > 1200 and 1500 > 1350);
                    // velocityY 1100 fails (1500 < 1650).
                    val distanceEnough = scrollX > 60 * resources.displayMetrics.density
                    if (horizontalDominant && distanceEnough) {
                        this@HomeFragment.showGroupPop()
                        return true
                    }
                    return false
                }
            })

        mBinding.rvHome.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // On each finger-down while the drawer is closed, DrawerLayout and its parents are
                // told not to intercept. The recycler keeps the gesture, and the fling detector
                // decides whether the drawer opens.
                if (e.actionMasked == MotionEvent.ACTION_DOWN &&
                    !mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mBinding.drawerLayout.requestDisallowInterceptTouchEvent(true)
                }

                // Every event is fed to the detector here, and false is returned, so the
                // recycler's own scrolling and dragging are never taken over.
                drawerFlingDetector.onTouchEvent(e)
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                drawerFlingDetector.onTouchEvent(e)
            }
        })

        this@HomeFragment.mPenetrateNumberAdapter = PenetrateNumberAdapter()
        // Clicks launch on the view lifecycle scope, so a click that arrives while the view is
        // being destroyed is cancelled.
        mPenetrateNumberAdapter!!.setOnItemClickListener { _, _, position ->
            viewLifecycleOwner.lifecycleScope.launch {
                penetrateNumberItemClick(position)
            }
        }
        mBinding.rvPenetrateNumber.adapter = mPenetrateNumberAdapter

        // Pull-to-refresh reloads the groups with the current search text. The spinner is stopped
        // by the CVMRefreshing UI state in onViewCreated.
        mBinding.refreshCvm.setOnRefreshListener {
            homeViewModel.fetchCVMGroupData(keyword = mBinding.edSearch.text.toString())
        }

        // First load: the two positional flags are first = true and autoSelect = true, matching
        // the named call used for createCvmSuccess.
        homeViewModel.fetchCVMGroupData(true, true, mBinding.edSearch.text.toString())

        mBinding.edSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
            }

            // Filters the selected group in place, then posts the same value back. postValue
            // delivers on a later main-thread pass, and the selectedCVMGroup observer then
            // rebuilds the list.
            override fun afterTextChanged(s: Editable?) {
                homeViewModel.selectedCVMGroup.value?.filterNameOrId(s.toString())
                homeViewModel.selectedCVMGroup.postValue(homeViewModel.selectedCVMGroup.value)

                // Tells MainActivity which field to hide the keyboard for, on each text change as
                // well as on focus.
                val mainActivity = requireActivity() as? MainActivity
                mainActivity?.autoHideImeEditText = mBinding.edSearch
            }
        })
        mBinding.edSearch.onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    (requireActivity() as? MainActivity)?.autoHideImeEditText = mBinding.edSearch
                } else {
                    // Leaving the field while it is empty collapses the search bar. If text is
                    // still there, it stays open.
                    if (mBinding.edSearch.text == null || mBinding.edSearch.text?.length == 0) {
                        this.collapseSearch()
                    }
                }
            }

        // 搜索框的展开
        mBinding.ivSearch.click {
            Reporter.fire(REvent.ON_CLICK_HOME_SEARCH())
            this@HomeFragment.expandSearch()
        }
        // 空列表卡片：新建云手机
        mBinding.cvEmptyNoCvm.click {
            // Leaves batch mode before opening the create flow, passing the selected group's id so
            // the new device can be placed in it.
            this@HomeFragment.toggleBatchOperateMode(false)
            CvmActivity.start(requireContext(), rememberGroupId = homeViewModel.selectedCVMGroup.value?.groupId?.toLong())
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_CREATE())
        }
        mBinding.ivSearchBack.click {
            this@HomeFragment.collapseSearch()
        }
        mBinding.ivSearchClear.click {
            mBinding.edSearch.text?.clear()
        }

        // The adapter's animation view opens the detail menu for the current device. Nothing
        // happens when no device is current.
        mHomeCVMAdapter.animationViewClick = {
            homeViewModel.mCurShowCVM.value?.let { showDetailMenu(it) }
        }

        // Applies the span count, drag rule and snap behaviour for the current view slot type
        // before data arrives.
        this.refreshViewSlotUI()

        mBinding.tabLayout.addTab(
            mBinding.tabLayout.newTab()
                .setText(R.string.monthly_cvm)
        )
        mBinding.tabLayout.addTab(
            mBinding.tabLayout.newTab()
                .setText(R.string.timing_cvm)
        )
        // 设置Tab点击事件
        mBinding.tabLayout.getTabAt(0)?.view?.setOnClickListener { v: View? ->
            this@HomeFragment.switchTabbedCVMList(true)
        }
        // Tab 0 filters the list to monthly devices and tab 1 to hourly ones. Both go through
        // switchTabbedCVMList via click listeners set on the tab views.
        mBinding.tabLayout.getTabAt(1)?.view?.setOnClickListener { v: View? ->
            this@HomeFragment.switchTabbedCVMList(false)
        }

        // 滚动停止时把最后完整可见的位置告知 MainActivity
        mBinding.rvHome.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val gridLayoutManager =
                    mBinding.rvHome.layoutManager as? GridLayoutManager ?: return
                // Runs only with a GridLayoutManager. For any other layout manager the callback
                // returns before this line.
                val lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition()
                when (newState) {
                    // Only the idle state is handled: MainActivity receives the last fully visible
                    // position, and the qualification rules label is hidden.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        Log.i("VMOS-HomeFragment2", "lastVisibleItem: $lastVisibleItem")
                        val mainActivity = requireActivity() as MainActivity
                        mainActivity.initRefreshView(lastVisibleItem)

                        // Hide qualification rules once scrolling stops
                        mBinding.tvQualificationRules.gone()
                    }
                }
            }
        })

        with(mBinding.tvHomeSort) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.icon_sort, 0, R.drawable.ic_dropdown_16dp, 0
            )
        }

        // Both start network loads on the view lifecycle scope. Their views stay in their layout
        // state until the responses arrive.
        this@HomeFragment.initBanner()
        this@HomeFragment.initActivity()
    }

    /**
     * The float ball is hidden only if the view exists. The flag also covers a float ball that
     * initActivity shows later.
     */
    fun onNewUserFloatBallShown() {
        newUserFloatBallActive = true
        if (view != null) mBinding.clFloatBall.gone()
    }

    /**
     * Fetches activities and shows a float ball for the first one that has both a full image and a
     * collapsed image. A failed response is logged and leaves the float ball untouched.
     */
    private fun initActivity() {
        viewLifecycleOwner.lifecycleScope.launch {
            val body = httpCall2(false, activityResponse())
            if (body.isBad()) {
                Log.e("VMOS-HomeFragment2", "getActivityData: error ${GsonUtils.toJson(body)}")
                return@launch
            }

            // First activity that has both the ball image and the collapsed image
            val resp = body.data?.firstOrNull { !it?.mobileFloatBall.isNullOrBlank() && !it?.mobileCloseBallImg.isNullOrBlank() }
            // The float ball is suppressed when either this fragment or MainActivity reports a
            // new-user float ball showing.
            val isNewUserActive = if (newUserFloatBallActive) true
            else (activity as? MainActivity)?.isNewUserFloatBallShowing() == true
            // With no suitable activity, or with a new-user ball active, the float ball is hidden.
            if (resp != null && !isNewUserActive) {
                mBinding.clFloatBall.visible()
                GlideUtils.load(mBinding.ivFloatImage, resp.mobileFloatBall)
                GlideUtils.load(mBinding.ivFloatHide, resp.mobileCloseBallImg)
                updateFloatView()
                // Close collapses to the small handle, and tapping the handle expands again. The
                // choice is stored in VMOSMMKV.Default.isFloatActivityShow, so it outlives this
                // view.
                mBinding.ivFloatClose.setOnClickListener {
                    VMOSMMKV.Default.isFloatActivityShow = false
                    updateFloatView()
                }
                mBinding.ivFloatHide.setOnClickListener {
                    VMOSMMKV.Default.isFloatActivityShow = true
                    updateFloatView()
                }
                // An absent title is passed as an empty string. The target URL is passed as
                // received.
                mBinding.ivFloatImage.setOnClickListener { WebViewActivity.startWebViewActivity(requireActivity(), resp.targetUrlTitle ?: "", resp.targetUrl) }
            } else mBinding.clFloatBall.gone()
        }
    }

    /** 活动悬浮球数据取自活动弹窗接口 */
    private fun activityResponse(): suspend ApiService.() -> BaseResponseV2<List<ActivityResp>> =
        { getActivityDialog() }

    /**
     * A true flag shows the full image with its close button. A false flag shows only the
     * collapsed handle.
     */
    private fun updateFloatView() {
        if (VMOSMMKV.Default.isFloatActivityShow) {
            mBinding.ivFloatImage.visible()
            mBinding.ivFloatClose.visible()
            mBinding.ivFloatHide.gone()
        } else {
            mBinding.ivFloatImage.gone()
            mBinding.ivFloatClose.gone()
            mBinding.ivFloatHide.visible()
        }
    }

    /**
     * The drawer is set up before the observers, so group data loaded by them can reach a
     * controller that already exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupGroupDrawer()

        // ---- ViewModel observations ----------------------------------------

        homeViewModel.homeUIState.observe(viewLifecycleOwner) { uiState ->
            when (uiState) {
                is HomeViewModel.HomeUIState.ShowRefresh -> {
                    // Stores whether the adapter should show its refresh state. The adapter reads
                    // the flag when it binds; this line does not trigger a redraw.
                    mHomeCVMAdapter.mShowRefresh = uiState.showRefresh
                }

                is HomeViewModel.HomeUIState.CVMRefreshing -> {
                    // Stops the pull-to-refresh spinner only when one is running.
                    if (mBinding.refreshCvm.isRefreshing) {
                        mBinding.refreshCvm.finishRefresh()
                    }
                }

                is HomeViewModel.HomeUIState.Fail -> {
                    // Dispatches on server failure codes: -1 only logs, 1072 refetches, 1015
                    // offers recharge, 1080 toasts the message, 1019 and 10012 show boot-failure
                    // dialogs, and 100010 shows a shutdown-failure dialog and reloads. Any other
                    // code is ignored.
                    when (uiState.code) {
                        -1 -> {
                            Log.e("VMOS-HomeFragment2", "homeUIState: FAILED_IGNORE(-1)")
                        }

                        // The positional true is the first flag of fetchCVMGroupData.
                        1072 -> {
                            homeViewModel.fetchCVMGroupData(true, keyword = mBinding.edSearch.text.toString())
                        }

                        1015 -> {
                            // V豆不足导致开机失败，引导去充值
                            MessageAlertDialog(requireContext())
                                .setMessage(R.string.home_cvm_boot_failure_by_vbean_not_enough)
                                .setDialogTitle(R.string.home_cvm_boot_failure)
                                .setCancelClickListener(R.string.commons_cancel, null)
                                .setConfirmClickListener(R.string.go_recharge) { dialog, _ ->
                                    MyBeansActivity.Companion.startMyBeansActivity(requireActivity())
                                    dialog.dismissDialog()
                                }
                                .showDialog()
                        }

                        1080 -> {
                            Log.w("VMOS-HomeFragment2", "homeUIState: SHOW_ERROR_TIPS=${uiState.message}")
                            if (uiState.message.isNotEmpty()) {
                                ToastUtils.showLong(uiState.message)
                            }
                        }

                        1019 -> {
                            BasePromptDialog(requireContext())
                                .setPromptIcon(R.mipmap.img_prompt_error)
                                .setMessage(R.string.home_cvm_boot_failure)
                                .setMessageSecondary(R.string.home_cvm_can_not_boot_while_back_up)
                                .showDialog()
                        }

                        100010 -> { // 关机失败
                            BasePromptDialog(requireContext())
                                .setPromptIcon(R.mipmap.img_prompt_error)
                                .setMessage(R.string.home_cvm_shutdown_failure)
                                .setMessageSecondary(uiState.message)
                                .showDialog()
                            // Reloads after a failed shutdown so the list shows the server's
                            // status again. Both flags are false, which leaves the current group
                            // selection in place.
                            homeViewModel.fetchCVMGroupData(
                                false,
                                false,
                                mBinding.edSearch.text.toString(),
                            )
                        }

                        10012 -> {
                            BasePromptDialog(requireContext())
                                .setPromptIcon(R.mipmap.img_prompt_error)
                                .setMessage(R.string.home_cvm_boot_failure)
                                .setMessageSecondary(uiState.message)
                                .showDialog()
                        }
                    }
                }

                is HomeViewModel.HomeUIState.OutOfStockBootFail -> {
                    // When migration is possible, the dialog's confirm calls migrateDcThenStart
                    // with the ids carried by the state. Otherwise a plain out-of-stock dialog is
                    // shown.
                    if (uiState.canMigrate) {
                        DialogPacks.bootFailedOrMigrateDialog(requireContext()) {
                            homeViewModel.migrateDcThenStart(uiState.equipmentIdList)
                        }
                    } else {
                        MessageAlertDialog(requireContext())
                            .setMessage(R.string.commons_cvm_out_of_stock)
                            .setDialogTitle(R.string.home_cvm_boot_failure)
                            .setCancelClickListener(R.string.commons_cancel, null)
                            .setConfirmClickListener(R.string.i_know) { dialog, _ ->
                                dialog.dismissDialog()
                            }
                            .showDialog()
                    }
                }

                is HomeViewModel.HomeUIState.OutOfStockChangeDeviceFail -> {
                    // Only the migratable case is handled. When canMigrate is false, this state
                    // shows nothing.
                    if (uiState.canMigrate) {
                        DialogPacks.changeDeviceFailedOrMigrateDialog(requireContext()) {
                            homeViewModel.migrateDcThenReplace(mutableListOf(uiState.cloudVM.equipmentId))
                        }
                    }
                }

                is HomeViewModel.HomeUIState.Loading -> {
                    // A positive res picks the loading message from that string resource.
                    // Otherwise the default loading view is shown, with only the cancelable flag.
                    if (uiState.showLoading) {
                        if (uiState.res > 0) {
                            showCommonLoading(uiState.res, uiState.cancelable, null)
                        } else {
                            showCommonLoading(uiState.cancelable)
                        }
                    } else {
                        dismissLoading()
                    }
                }

                is HomeViewModel.HomeUIState.CloudVMShutdown -> {
                    // Matches on equipmentId rather than object identity. If the device is not in
                    // the current list, only the full redraw below happens.
                    val cloudVM = mHomeCVMAdapter.data.find {
                        it is CloudVM && it.equipmentId == uiState.item
                    } as CloudVM?
                    // 设置关闭状态
                    cloudVM?.status = 2
                    Log.i("VMOS-HomeFragment2", "update SHUTDOWN")
                    // 通知刷新数据
                    mHomeCVMAdapter.notifyDataSetChanged()
                }

                is HomeViewModel.HomeUIState.BatchReboot -> {
                    BasePromptDialog(requireContext())
                        .setPromptIcon(R.mipmap.img_prompt_error)
                        .setMessage(R.string.home_cvm_reboot_failure)
                        .setMessageSecondary(
                            uiState.failure?.message ?: getString(R.string.commons_net_err)
                        )
                        .showDialog()
                }

                is HomeViewModel.HomeUIState.UpdateVmStatus -> {
                    // Sets cvmStatus 100 on every matching entry in the current list.
                    updateVmStatus(uiState.item, 100)
                }

                is HomeViewModel.HomeUIState.BatchReset -> {
                    BasePromptDialog(requireContext())
                        .setPromptIcon(R.mipmap.img_prompt_error)
                        .setMessage(R.string.home_cvm_reset_failure)
                        .setMessageSecondary(R.string.commons_net_err)
                        .showDialog()
                }

                is HomeViewModel.HomeUIState.DeletePad -> {
                    // Identity lookup comes first. If that fails, the list is scanned for the same
                    // equipmentId, keeping the last match, because the state may carry a different
                    // object for the same device.
                    var indexOf = mAdapterData.indexOf(uiState.cloudVM)
                    var item: Any = uiState.cloudVM
                    if (indexOf < 0) {
                        mAdapterData.forEachIndexed { index, i ->
                            if (i is CloudVM && i.equipmentId == uiState.cloudVM.equipmentId) {
                                indexOf = index
                                item = i
                            }
                        }
                    }
                    // Removes only when a match was found, so notifyItemRemoved receives a valid
                    // position.
                    if (indexOf >= 0) {
                        mAdapterData.remove(item)
                        mHomeCVMAdapter.notifyItemRemoved(indexOf)
                    }
                    // An emptied list gets the ADD tile back, so the screen still offers device
                    // creation.
                    if (mAdapterData.isEmpty()) {
                        mAdapterData.add(HomeCVMAdapter.ViewSlotType.ADD)
                        refreshViewSlotUI()
                        mHomeCVMAdapter.notifyItemInserted(0)
                    }
                    // Also drops the device from the padCode-keyed map, so later lookups by
                    // padCode no longer find it.
                    homeViewModel.mPadCodeCVMMap.value?.remove(uiState.cloudVM.padCode)
                }

                is HomeViewModel.HomeUIState.UpdateVmName -> {
                    // Replaces the stored item and redraws that row. In penetrate mode the title
                    // is updated too.
                    notifyCVMChanged(uiState.cloudVM)
                }

                is HomeViewModel.HomeUIState.BatchBootSuccess -> {
                    // Partial batch boot: the server message is shown under a warning heading.
                    BasePromptDialog(requireContext())
                        .setPromptIcon(R.mipmap.ic_warning_red)
                        .setMessage(R.string.batch_boot_part_success)
                        .setMessageSecondary(uiState.message)
                        .showDialog()
                }
            }
        }

        // Null groups are ignored. initGroupDeviceData must finish before onViewCreatedGroupBody
        // runs, because the body runs in the same coroutine after it. The launch uses the
        // fragment's scope, not the view's.
        homeViewModel.selectedCVMGroup.observe(viewLifecycleOwner) { group ->
            group ?: return@observe
            lifecycleScope.launch {
                homeViewModel.initGroupDeviceData(group)
                onViewCreatedGroupBody(group)
            }
        }

        // Only a switch into PENETRATE triggers work here. Other view types are applied directly
        // by their callers.
        homeViewModel.mCurrViewSlotType.observe(viewLifecycleOwner) {
            if (it == HomeCVMAdapter.ViewSlotType.PENETRATE) {
                viewLifecycleOwner.lifecycleScope.launch {
                    notifyCurrCVMChange()
                }
            }
        }

        // Every value, including null, is handed to AiInstanceContext first. The penetrate-mode
        // header and scroll work that follows needs a non-null device.
        homeViewModel.mCurShowCVM.observe(viewLifecycleOwner) {
            AiInstanceContext.setCurrent(it)
            if (it == null) return@observe
            Log.e("VMOS-HomeFragment2", "11111mCurShowCVM: observe ${it.equipmentId}")
            // In penetrate mode the adapter holds only CloudVM items, as set by
            // togglePenetrateMode. The index among CloudVMs therefore equals the adapter position.
            if (homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) {
                GlideUtils.load(mBinding.ivAndroidLogo, it.androidVersionAvatar)
                mBinding.tvVmName.text = it.padName
                mPenetrateNumberAdapter?.setCurrCVM(it)
                val vmIndex = mAdapterData
                    .filterIsInstance<CloudVM>()
                    .indexOfFirst { item ->
                        item.equipmentId == it.equipmentId
                    }
                Log.e("VMOS-HomeFragment2", "2222222222mCurShowCVM: vmIndex $vmIndex")
                if (vmIndex >= 0) {
                    // Posted so the scroll happens after the pending layout, when child views and
                    // widths exist.
                    mBinding.rvHome.post {
                        val layoutManager: RecyclerView.LayoutManager? = mBinding.rvHome.layoutManager
                        val linearLayoutManager: LinearLayoutManager? = layoutManager as? LinearLayoutManager
                        // The offset centres the item, using the first child's width as the item
                        // width. Example: a 1080 px recycler with 800 px items gives 1080/2 -
                        // 800/2 = 140.
                        linearLayoutManager?.scrollToPositionWithOffset(vmIndex, mBinding.rvHome.width / 2 - mBinding.rvHome.getChildAt(0).width / 2)
                        viewLifecycleOwner.lifecycleScope.launch {
                            getLayoutStateList()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        // Foreground is marked before super.onResume. The view model sees it before any resume
        // callbacks run.
        homeViewModel.mForeground.value = true
        super.onResume()
        // Restarts the 5-second task-badge poll. onPause cancels it.
        startHomeTaskPolling()

        // canScrollVertically(-1) is false when the list is at its top. Only then is the appbar
        // expanded again.
        var canScrollVertical = mBinding.rvHome.canScrollVertically(-1)
        // Penetrate mode collapses the appbar at once without animation, keeping the paged view
        // full height.
        if (homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) {
            mBinding.appbar.setExpanded(false, false)
        } else if (!canScrollVertical) {
            mBinding.appbar.setExpanded(true, true);
        }
    }

    /**
     * Waits one second, asks the server for a device reminder, and shows it in a dialog when the
     * response carries a message.
     */
    private fun deviceRemind() {
        lifecycleScope.launch {
            delay(1000)
            val v = httpCall2(false) { deviceRemindResp() }
            if (v.isOk() && v.data != null && v.data!!.message != null) {
               val message = v.data!!.message!!

              withContext(Dispatchers.Main){
                   showRemindDialog(message)
               }
            }
        }
    }
    /** 以本机设备信息查询云机提醒，有提醒时服务端返回 message */
    private suspend fun ApiService.deviceRemindResp(): BaseResponseV2<DeviceRemindResp> =
        deviceRemind(OnlineDevice(DeviceUtils.getAndroidID(), Build.BRAND, Build.MODEL))

    /**
     * Not cancelable: the user must press a button, and both buttons only dismiss it.
     */
    private fun showRemindDialog( message:String) {
            BaseConfirmTipsDialog( requireContext() )
                .setMessage(message)
                .setDialogTitle("温馨提示")
                .setCancelClickListener(null) { dialog, _ ->
                    dialog.dismissDialog()
                }.setConfirmClickListener(R.string.commons_confirm) { dialog, _ ->
                    dialog.dismissDialog()
                }.apply { setDialogCancelable(false) }
                .showDialog()
    }


    override fun onPause() {
        // Stops polling while the screen is not visible, so badges are not fetched in the
        // background.
        homeTaskPollingJob?.cancel()
        homeTaskPollingJob = null
        homeViewModel.mForeground.value = false;
        KeyboardUtils.hideSoftInput(requireActivity())
        super.onPause()
    }

    /**
     * The first refresh runs at once, then every HOME_TASK_POLL_INTERVAL_MS. The loop is cancelled
     * at its next delay, by onPause or by the view lifecycle scope ending.
     */
    private fun startHomeTaskPolling() {
        homeTaskPollingJob?.cancel()
        homeTaskPollingJob = viewLifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                refreshHomeTaskStates()
                delay(HOME_TASK_POLL_INTERVAL_MS)
            }
        }
    }

    /**
     * Fetches up to 50 tasks and 20 queue entries and pushes their per-device states to the
     * adapter.
     */
    private suspend fun refreshHomeTaskStates() {
        val token = UserManager.currentUserToken
        // Without a token, all badges are cleared instead of polling.
        if (token.isNullOrBlank()) {
            mHomeCVMAdapter.updateWorkshopTaskStates(emptyMap())
            return
        }
        // A failed task lookup returns early, so the adapter keeps the badges from the previous
        // poll.
        val tasks = try {
            AiChatClient.listTasks(AiChatConfig.BIZ_BASE_URL, token, 50)
        } catch (t: Throwable) {
            Log.w("VMOS-HomeFragment2", "refreshHomeTaskStates failed: ${t.message}")
            return
        }
        // A failing queue lookup must not hide the running tasks
        val queues = try {
            // A failed queue lookup falls back to an empty list, and task badges are still shown.
            AiChatClient.listQueues(AiChatConfig.BIZ_BASE_URL, token, 20)
        } catch (t: Throwable) {
            Log.w("VMOS-HomeFragment2", "refreshHomeQueueStates failed: ${t.message}")
            emptyList<AiChatClient.MonitorTask>()
        }
        // Queue entries come before tasks. Because putIfHigherPriority keeps the earlier state on
        // equal priority, a queue entry wins a tie against a task.
        mHomeCVMAdapter.updateWorkshopTaskStates(buildHomeTaskStates(queues + tasks))
    }

    /**
     * Builds one badge per device, keyed by equipmentId, from the task list.
     */
    private fun buildHomeTaskStates(tasks: List<AiChatClient.MonitorTask>): Map<Int, HomeDeviceTaskState> {
        // Devices are gathered from all groups and deduplicated by equipmentId, because one device
        // can appear in several groups.
        val cvms = (homeViewModel.mGroupList.value.orEmpty())
            .flatMap { it.userPads }
            .distinctBy { it.equipmentId }
        // With no devices loaded, no task can match anything.
        if (cvms.isEmpty()) return emptyMap()

        // Numeric lookup by equipmentId. findDevice tries it first.
        val byEquipmentId = cvms.associateBy { it.equipmentId.toLong() }
        val byStringId = buildMap {
            cvms.forEach { vm ->
                put(vm.equipmentId.toString(), vm)
                // Also matches ids zero-padded to 11 digits. Example: 12345 is stored under
                // "12345" and "00000012345". When two devices share a key, the later put
                // overwrites the earlier.
                put(vm.equipmentId.toString().padStart(11, '0'), vm) // also match ids zero-padded to 11 digits
                vm.subCode?.let { put(it, vm) }
                vm.padCode?.takeIf { it.isNotBlank() }?.let { put(it, vm) }
            }
        }

        // Keyed by equipmentId and kept in insertion order.
        val states = LinkedHashMap<Int, HomeDeviceTaskState>()
        tasks.forEach { task ->
            val topStatus = WorkshopTaskStatuses.normalize(task.status)
            // The task's own normalized status must be realtime. Otherwise all of its instances
            // are skipped, even active ones.
            if (topStatus !in WorkshopTaskStatuses.realtime) return@forEach
            val instances = task.instances.orEmpty()
            // Tasks with instances produce a badge per instance. Tasks without instances fall back
            // to their own ids and status.
            if (instances.isNotEmpty()) {
                instances.forEach { inst ->
                    val status = coerceHomeTaskStatus(inst.status ?: task.status)
                    // Each instance uses its own status when present, otherwise the task's status.
                    if (!shouldShowHomeTask(status)) return@forEach
                    // Instances that match no loaded device are dropped.
                    val vm = findDevice(byEquipmentId, byStringId, inst.equipmentId, inst.instanceId)
                        ?: return@forEach
                    // Instance status text, when non-blank, replaces the computed subtitle.
                    // Progress is clamped to 0..100.
                    val state = HomeDeviceTaskState(
                        title = homeTaskTitle(task),
                        subtitle = inst.statusText?.takeIf { it.isNotBlank() } ?: homeTaskSubtitle(task, status),
                        status = status,
                        progress = inst.progress.coerceIn(0, 100),
                    )
                    putIfHigherPriority(states, vm, state)
                }
            } else {
                val status = coerceHomeTaskStatus(task.status)
                if (!shouldShowHomeTask(status)) return@forEach
                // Task-level lookup uses the task's equipmentId and instanceId the same way as for
                // instances.
                val vm = findDevice(byEquipmentId, byStringId, task.equipmentId, task.instanceId)
                    ?: return@forEach
                val state = HomeDeviceTaskState(
                    title = homeTaskTitle(task),
                    subtitle = homeTaskSubtitle(task, status),
                    status = status,
                    progress = homeTaskProgress(task),
                )
                putIfHigherPriority(states, vm, state)
            }
        }
        return states
    }

    // 先按id查找设备，找不到时再按非空白的key查找
    private fun findDevice(
        devicesById: Map<Long, CloudVM>,
        devicesByKey: Map<String, CloudVM>,
        id: Long,
        key: String?
    ): CloudVM? {
        // Ids of 0 or below skip the numeric map. A miss falls through to the string key. Example:
        // id 0 with key "00000012345" finds the device via its padded key.
        if (id > 0L) {
            devicesById[id]?.let { return it }
        }
        // Null or blank keys match nothing.
        return key?.takeIf { it.isNotBlank() }?.let { devicesByKey[it] }
    }

    // 仅当新状态的优先级更高时才覆盖该设备已有的任务状态
    private fun putIfHigherPriority(
        states: LinkedHashMap<Int, HomeDeviceTaskState>,
        vm: CloudVM,
        state: HomeDeviceTaskState
    ) {
        // Equal priority keeps the existing state, so the first of two equal entries wins.
        val existing = states[vm.equipmentId]
        if (existing != null && homeTaskPriority(state.status) <= homeTaskPriority(existing.status)) {
            return
        }
        states[vm.equipmentId] = state
    }

    /**
     * Passes the value through WorkshopTaskStatuses.normalize, the same normalization used for the
     * top-level status check.
     */
    private fun coerceHomeTaskStatus(value: String?): String =
        WorkshopTaskStatuses.normalize(value)

    /**
     * Only statuses in WorkshopTaskStatuses.realtime produce a badge.
     */
    private fun shouldShowHomeTask(status: String): Boolean =
        status in WorkshopTaskStatuses.realtime

    /**
     * The higher number wins: dispatch_unknown (3) over running (2) over queued (1) over anything
     * else (0).
     */
    private fun homeTaskPriority(status: String): Int = when (status) {
        "running" -> 2
        "dispatch_unknown" -> 3
        "queued" -> 1
        else -> 0
    }

    /**
     * Falls back from name to queueLabel to a default title, skipping blank values at each step.
     */
    private fun homeTaskTitle(task: AiChatClient.MonitorTask): String {
        return task.name?.takeIf { it.isNotBlank() }
            ?: task.queueLabel?.takeIf { it.isNotBlank() }
            ?: getString(R.string.workshop_task_default_title)
    }

    /**
     * Chooses the subtitle text by normalized status.
     */
    private fun homeTaskSubtitle(task: AiChatClient.MonitorTask, status: String): String {
        // dispatch_unknown prefers the error summary and otherwise shows a count of at least 1.
        // running prefers the step chain. queued with a schedule says scheduled; without one it
        // prefers the step chain. Anything else shows the queued text.
        return when (status) {
            "dispatch_unknown" -> task.errorSummary?.takeIf { it.isNotBlank() }
                ?: getString(R.string.workshop_task_needs_attention, maxOf(task.instanceCount, 1))

            "running" -> task.stepChain?.takeIf { it.isNotBlank() }
                ?: getString(R.string.workshop_task_running)

            "queued" -> if (task.scheduledAt.isNullOrBlank()) {
                task.stepChain?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.workshop_task_queued)
            } else {
                getString(R.string.workshop_task_scheduled)
            }

            else -> getString(R.string.workshop_task_queued)
        }
    }

    /**
     * Explicit progress of 0 or more wins, clamped to 0..100. Otherwise it comes from steps by
     * integer division. Example: step 3 of 8 gives 300/8 = 37. Negative progress with zero total
     * steps gives 0.
     */
    private fun homeTaskProgress(task: AiChatClient.MonitorTask): Int = when {
        task.progress >= 0 -> task.progress.coerceIn(0, 100)
        task.totalStep > 0 -> ((task.currentStep * 100) / task.totalStep).coerceIn(0, 100)
        else -> 0
    }

    /**
     * Runs at fragment destruction, not view destruction. The subscriber and the strategy manager
     * live as long as the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        mSubscriber.unregister()
        viewSlotManager.destroy()
    }

    /**
     * While this returns true, the back key goes to onFragmentBackPressed instead of the default
     * handling.
     */
    override fun shouldHandleBackPressed(): Boolean = shouldHandleBackPressed

    /**
     * Back while in batch mode leaves batch mode. toggleBatchOperateMode(false) also clears the
     * back-handling flag.
     */
    override fun onFragmentBackPressed() {
        super.onFragmentBackPressed()
        toggleBatchOperateMode(false)
    }

    /**
     * Opens the monthly or hourly bottom sheet for a device. Both sheets call enterVM when the
     * user chooses to enter.
     */
    private fun showDetailMenu(mCurShowCVM: CloudVM) {
        // Devices that cannot be used only get a toast: the server's copywriting, or a fixed
        // fallback text.
        if (!mCurShowCVM.isCanUse) {
            ToastUtils.showLong(
                mCurShowCVM.statusConfig?.copywriting ?: "设备被封禁，不可使用"
            )
            return
        }
        // A non-empty signExpirationTime selects the monthly sheet. Otherwise the hourly sheet is
        // shown.
        if (!mCurShowCVM.signExpirationTime.isNullOrEmpty()) {
            var dialog = MonthlyBottomDialog {
                enterVM(mCurShowCVM)
            }
            dialog.show(childFragmentManager, "MonthlyBottomDialog")
        } else {
            val dialog = HourlyBottomDialog {
                enterVM(mCurShowCVM)
            }
            dialog.show(childFragmentManager, "HomeBottomDialog")

        }
    }

    /**
     * Lets an external caller trigger a delayed reload, except in batch mode or penetrate mode.
     */
    fun fetchCVMGroupDataWithCalculatedDelay() {
        // Skipped while the batch header is visible or in penetrate mode, so a reload cannot
        // rebuild the list under a selection or the paged view.
        if (mBinding.clBatchHeader.visibility == View.VISIBLE || homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) {
            return
        }
        homeViewModel.fetchCVMGroupDataWithCalculatedDelay(mBinding.edSearch.text.toString())
    }


    /** 穿透模式下点击序号：切换当前云机，列表随 mCurShowCVM 滚动并激活 */
    private fun penetrateNumberItemClick(position: Int) {
        // Positions outside the number strip are ignored. Setting mCurShowCVM lets its observer
        // scroll and update the header.
        val vm = mPenetrateNumberAdapter?.getItemOrNull(position) ?: return
        homeViewModel.mCurShowCVM.value = vm
    }

    /** 切换到穿透模式：重建穿透列表后只激活当前云机的串流 */
    private suspend fun notifyCurrCVMChange() {
        // Rebuilds the penetrate list first, then activates the current device. Activating before
        // the rebuild would target items that are about to be replaced.
        onViewCreatedDelayedBody()
        homeViewModel.mCurShowCVM.value?.let { onViewCreatedActivateBody(it) }
    }

    /** 滚动到当前云机后按已布局的条目刷新串流：仅当前云机的条目保持激活 */
    private suspend fun getLayoutStateList() {
        // Does nothing when no device is current.
        homeViewModel.mCurShowCVM.value?.let { onViewCreatedActivateBody(it) }
    }

    /**
     * Enabling fills the list and the number strip with the group's viewable devices. Disabling
     * tears the paged view down and returns to the NINE grid.
     */
    fun togglePenetrateMode(enable: Boolean, cvmGroup: CVMGroup? = null) {

        // Monthly devices need a renderable stream and an authorization end time in the future.
        // Non-monthly devices are kept regardless. Example: a monthly device whose authorization
        // ended yesterday is dropped; an hourly device that cannot render is kept.
        if (enable) {
            // 仅显示非包月的机器，或可渲染且授权未过期的包月机器
            val authVMList = cvmGroup?.currUserPads?.filter { vm ->
                if (vm.canRenderStream() && vm.isPayMonthly() && vm.authorizedExpirationTimeTamp > System.currentTimeMillis()) {
                    true
                } else vm.isPayMonthly().not()
            }
            // The adapter gets its own list, but the CloudVM objects are the same ones the group
            // holds, so the index and selection set below are visible in both.
            mHomeCVMAdapter.setData(authVMList?.toMutableList() ?: mutableListOf())
            // Numbers are 1-based in filtered order. All selections are cleared before the current
            // device is marked.
            authVMList?.forEachIndexed { index, vm ->
                vm.index = index + 1
                vm.isSelected = false
            }
            // A null filtered list becomes null instance data for the number strip, while the main
            // adapter gets an empty list.
            mPenetrateNumberAdapter?.setNewInstance(authVMList?.toMutableList())
            val value = homeViewModel.mCurShowCVM.value
            // contains uses CloudVM equality. The current device stays current only if it survived
            // the filter.
            if (value != null && authVMList != null && authVMList.contains(value)) {
                // 当前显示的机器在可用机器中，将其设为选中
                val penetrateNumber = mPenetrateNumberAdapter?.data?.find { it.equipmentId == value.equipmentId }
                penetrateNumber?.isSelected = true
                mBinding.rvPenetrateNumber.scrollToPosition(
                    mPenetrateNumberAdapter?.data?.indexOfFirst { it.equipmentId == value.equipmentId } ?: 0)
                // Reassigning the same value fires the mCurShowCVM observer again, which scrolls
                // the main list to this device.
                homeViewModel.mCurShowCVM.value = value

            } else {
                // Otherwise the first viewable device becomes current. With none, the current
                // device becomes null.
                homeViewModel.mCurShowCVM.value = authVMList?.firstOrNull()
            }

        } else {
            // Only holders that are currently bound are found; off-screen positions return null
            // and are skipped. Each visible penetrate holder is deactivated.
            for (mutableEntry in mAdapterData.withIndex()) {
                (mBinding.rvHome.findViewHolderForAdapterPosition(mutableEntry.index) as? PenetrateVH)?.deactivate()
            }
            // Asks the host to show the bottom tab bar again.
            EventMessage().apply {
                setAction("toggle_home_bottom_tab_visibility")
                putExtra("toggle_home_bottom_show_tab_extra", true)
            }.also {
                GlobalEventBus.getInstance().getPublisher().post(it)
            }
            mBinding.clPenetrateTitle.gone()
            mBinding.tvHomeGroupTitle.visible()
            mBinding.clPenetrateBottom.gone()
            mBinding.btnPenetrateCancel.gone()
            // Returns to the NINE view type and clears selections in the selected group.
            homeViewModel.mCurrViewSlotType.value = HomeCVMAdapter.ViewSlotType.NINE
            homeViewModel.selectedCVMGroup.value?.clearAllSelected()
            mHomeCVMAdapter.setViewSlotType(homeViewModel.mCurrViewSlotType.value!!)
            // The flat current list is loaded first. refreshGroupUI below replaces it with the
            // group's layout, sectioned when applicable.
            mHomeCVMAdapter.setData(homeViewModel.mCurrCVMList.toMutableList())
            refreshViewSlotUI()
            refreshGroupUI(homeViewModel.selectedCVMGroup.value)
            // Setting the same search text again fires the TextWatcher, so the name filter is
            // reapplied to the rebuilt list. The cursor is moved to the end.
            val searchStr = mBinding.edSearch.text.toString()
            if (searchStr.isNotEmpty()) {
                mBinding.edSearch.setText(searchStr)
                mBinding.edSearch.setSelection(searchStr.length)
            }
        }
    }

    /**
     * 切换云机列表
     * @param isPayMonthly true为包月，false为按小时付费
     */
    private fun switchTabbedCVMList(isPayMonthly: Boolean) {
        // Counts selections among the devices this tab shows, for the batch header.
        var selectVms = 0
        // Both tabs drop devices flagged isKyyPod or isAuthorized. The monthly tab also drops
        // devices in their protection period.
        val lstVm = homeViewModel.mCurrCVMList.filter { vm ->
            if (isPayMonthly) {
                vm.isPayMonthly() && !vm.isDeviceProtectionPeriod() && !vm.isKyyPod && vm.isAuthorized.not()
            } else {
                vm.isPayMonthly().not() && !vm.isKyyPod && vm.isAuthorized.not()
            }
        }
        // Replaces the adapter's list with the tab's filtered devices.
        mHomeCVMAdapter.setData(lstVm.toMutableList())
        // 更新选中的机器数量显示
        lstVm.forEach {
            if (it.isSelected) {
                selectVms += 1
            }
        }
        // Shows how many of the filtered devices are still selected after the switch.
        mBinding.tvSelectVmCount.text = ResUtil.getString(R.string.home_selected_vm_count, selectVms.toString())
    }

    /**
     * Switches batch mode on or off. Drag, pull-to-refresh, the header and the back handling all
     * follow the flag.
     */
    fun toggleBatchOperateMode(enable: Boolean) {
        shouldHandleBackPressed = enable
        // Dragging is disabled while selecting, so a long press cannot start a reorder during
        // batch mode.
        mHomeCVMAdapter.draggableModule.isDragEnabled = !enable
        mHomeCVMAdapter.toggleBatchOperateMode(enable)
        mBinding.refreshCvm.setEnableRefresh(!enable)
        if (enable) {
            mBinding.appbar.setExpanded(false, true)
            // Cancels the view model's pending delayed job when entering batch mode.
            homeViewModel.delayJob?.cancel()
            mBinding.clHeader.visibility = View.GONE
            mBinding.clBatchHeader.visibility = View.VISIBLE
            mBinding.clBatchNext.visibility = View.VISIBLE
            mBinding.tabLayout.gone()
            // The select-all label is reset to "select all". btnBatchAll decides its action by
            // comparing this text.
            mBinding.refreshCvm.setEnableRefresh(false)
            mBinding.tvSelectVmCount.setText(
                    ResUtil.getString(R.string.home_selected_vm_count, "0")
            )
            mBinding.btnBatchAll.setText(ResUtil.getString(R.string.commons_select_all))
        } else {
            mBinding.clHeader.visibility = View.VISIBLE
            mBinding.clBatchHeader.visibility = View.GONE
            mBinding.clBatchNext.visibility = View.GONE
            mBinding.tabLayout.gone()
            // On exit, every device in the current list is deselected. Reassigning the selected
            // group to itself re-fires its observer, which rebuilds the list.
            for (cvm in homeViewModel.mCurrCVMList) {
                cvm.isSelected = false
            }
            mHomeCVMAdapter.toggleBatchOperateMode(false)
            // Re-emit the current group so observers reload the list
            homeViewModel.selectedCVMGroup.value = homeViewModel.selectedCVMGroup.value
        }
        // Hides the host's bottom tab bar while in batch mode and shows it when leaving.
        val toggleHomeBottomTabVisibility = EventMessage()
        toggleHomeBottomTabVisibility.setAction("toggle_home_bottom_tab_visibility")
        toggleHomeBottomTabVisibility.putExtra("toggle_home_bottom_show_tab_extra", !enable)
        GlobalEventBus.getInstance().publisher.post(toggleHomeBottomTabVisibility)
    }

    /**
     * Builds the group drawer, sizes it, widens its swipe edge, and ties its open/close lifecycle
     * to the back key and the bottom navigation.
     */
    private fun setupGroupDrawer() {
        val groupDrawerBinding = mBinding.navGroupDrawer
        // The controller reports the expand-toggle label back through the last lambda.
        // openMoveGroup and selectGroupAndClose handle its move and select actions.
        val controller = GroupDrawerController(
            requireActivity(),
            lifecycleScope,
            groupDrawerBinding.rvGroups,
            groupDrawerBinding.btnDrawerMove,
            ::openMoveGroup,
            ::selectGroupAndClose,
            { state: String -> groupDrawerBinding.tvDrawerExpandToggle.text = state }
        )
        groupDrawerController = controller

        groupDrawerBinding.tvDrawerExpandToggle.setOnClickListener {
            controller.toggleExpandAll()
        }
        groupDrawerBinding.tvDrawerNewGroup.setOnClickListener {
            controller.showNewGroupDialog()
        }
        groupDrawerBinding.btnDrawerMove.setOnClickListener {
            controller.onMoveButtonClicked()
        }
        groupDrawerBinding.btnDrawerAllDevices.setOnClickListener {
            // Selects the first group in the view model's list, if any.
            homeViewModel.mGroupList.value?.firstOrNull()?.let(::selectGroupAndClose)
        }

        val drawerLayout = mBinding.drawerLayout
        groupDrawerBinding.drawerRoot.apply {
            layoutParams = layoutParams.apply {
                // The drawer takes 5/6 of the screen width. Example: 1080 px gives 900 px.
                width = resources.displayMetrics.widthPixels * 5 / 6
            }
        }
        // Top padding equals the status bar height, so the drawer content starts below it.
        val statusBarHeight = statusBarHeightPx()
        groupDrawerBinding.drawerRoot.setPadding(
            groupDrawerBinding.drawerRoot.paddingLeft, statusBarHeight,
            groupDrawerBinding.drawerRoot.paddingRight, groupDrawerBinding.drawerRoot.paddingBottom
        )

        // The widened edge is reapplied on every drawer layout and once immediately.
        drawerLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            setupDrawerEdge()
        }
        setupDrawerEdge()

        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            // While the drawer is open the back key closes it: DrawerLayout takes the key only when it has the focus,
            // which a touch never gives it, so the activity's back rule would answer instead.
            private var closeOnBack: OnBackPressedCallback? = null

            override fun onDrawerOpened(drawerView: View) {
                // The back callback is added once per opening and bound to the activity's
                // lifecycle. onDrawerClosed removes it.
                if (closeOnBack == null) closeOnBack = requireActivity().onBackPressedDispatcher
                    .addCallback(requireActivity()) { drawerLayout.closeDrawer(GravityCompat.START) }
            }

            override fun onDrawerStateChanged(newState: Int) {
                // Group data reloads whenever the drawer starts moving from idle, so both
                // tap-opened and swipe-opened drawers show fresh data.
                if (newState != DrawerLayout.STATE_IDLE) {
                    refreshGroupDrawerData()
                }
            }

            // The bottom navigation is visible only when the drawer is fully closed (offset 0).
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                (activity as? MainActivity)?.setBottomNavVisible(slideOffset == 0f)
            }

            // Removes the back callback and shows the bottom navigation again.
            override fun onDrawerClosed(drawerView: View) {
                closeOnBack?.remove()
                closeOnBack = null
                (activity as? MainActivity)?.setBottomNavVisible(true)
            }
        })
    }

    /**
     * Passes false to the controller's loadData.
     */
    private fun refreshGroupDrawerData() {
        groupDrawerController?.loadData(false)
    }

    /**
     * Switches the list to the chosen group and closes the drawer.
     */
    private fun selectGroupAndClose(group: CVMGroup) {
        // The refresh flag is set before the group change, so the rebuilt list binds with it.
        mHomeCVMAdapter.mShowRefresh = true
        homeViewModel.selectedCVMGroup.value = group
        // Persists the chosen group id under "GROUP_ID".
        VMOSMMKV.config().putInt("GROUP_ID", group.groupId)
        mBinding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    private fun openMoveGroup(groups: ArrayList<CVMGroup>, cvmList: ArrayList<CloudVM>) {
        // The move screen is opened with an empty bundle. Groups and devices travel through the
        // PodsCache static fields instead, so they must be set before the activity starts.
        PodsCache.cvmGroupList = groups
        PodsCache.cloudVMList = cvmList
        FragmentContainerActivity.startContainer(
            requireContext(), MoveGroupFragment::class.java, bundle = Bundle()
        )
        mBinding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    /**
     * Refreshes drawer data before opening, for opens by tap or by fling.
     */
    private fun showGroupPop() {
        refreshGroupDrawerData()
        mBinding.drawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * Reads the platform status_bar_height dimension. If the resource is missing, it returns 0.
     */
    private fun statusBarHeightPx(): Int {
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) resources.getDimensionPixelSize(resId) else 0
    }

    /**
     * 80 dp in pixels. Example: density 2.75 gives 220 px.
     */
    private fun getDrawerEdgePx(): Int {
        val density = resources.displayMetrics.density
        return (80f * density).toInt()
    }

    // Widens the edge area from which the drawer can be swiped open
    private fun setupDrawerEdge() {
        // Reaches DrawerLayout's private left drag helper by reflection and overwrites its edge
        // size. Any lookup or access failure is swallowed by runCatching, and the default edge
        // remains.
        runCatching {
            val draggerField = DrawerLayout::class.java.getDeclaredField("mLeftDragger")
            draggerField.isAccessible = true
            val dragger = draggerField.get(mBinding.drawerLayout) ?: return@runCatching
            val edgeField = dragger.javaClass.getDeclaredField("mEdgeSize")
            edgeField.isAccessible = true
            edgeField.setInt(dragger, getDrawerEdgePx())
        }
    }

    /**
     * Asks for a new group name and creates the group on confirm.
     */
    private fun showCreateGroupDialog() {
        val singleLineInputDialog = SingleLineInputDialog(requireContext())
        singleLineInputDialog.setDialogTitle(ResUtil.getString(R.string.commons_new_group))
        // The field is capped at 15 characters. The confirm handler checks the length again.
        singleLineInputDialog.setMaxLength(15)
        singleLineInputDialog.editText.hint = getString(R.string.please_input_group_name)
        singleLineInputDialog.setConfirmClickListener(getString(R.string.commons_confirm)) { dialog, _ ->
            val newName = singleLineInputDialog.editText.text.toString()
            // An empty or too-long name only shows a toast. The dialog stays open for correction.
            if (newName.isEmpty()) {
                ToastUtils.showLong(getString(R.string.group_name_can_not_empty))
                return@setConfirmClickListener
            } else if (newName.length > 15) {
                ToastUtils.showShort(
                    ResUtil.getString(
                        R.string.commons_name_too_long
                    )
                )
                return@setConfirmClickListener
            }
            createGroup(newName)
            dialog.dismissDialog()
        }.setCancelClickListener(getString(R.string.commons_cancel)) { dialog, _ ->
            dialog.dismissDialog()
        }
        singleLineInputDialog.showDialog()
    }

    /**
     * Sends the group operation request through the shared Retrofit service.
     */
    private suspend fun createGroupApiServer(request: OperateGroupRequest): BaseResponse =
        ServiceManager.retrofit.operateUserPadGroup(request)

    private fun createGroupErrorHandler() {
        ToastUtils.showShort(R.string.commons_request_error)
    }

    /**
     * Creates a named group on the server, then triggers a reload.
     */
    private fun createGroup(name: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            val operateGroupRequest = OperateGroupRequest()
            // Operation type 1 is used for creating a group here.
            operateGroupRequest.operateType = 1
            operateGroupRequest.groupName = name

            // A failed request yields null and stops here after the error toast.
            val response = vmosHttpRequest<BaseResponse> {
                apiServer = { createGroupApiServer(operateGroupRequest) }
                errorHandler = { createGroupErrorHandler() }
            } ?: return@launch

            ToastUtils.showLong(getString(R.string.add_success))
            // Posts createCvmSuccess. This fragment's own subscriber receives it and refetches
            // groups with autoSelect.
            GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
        }
    }

	//region - 排序相关
	
	inner class SortPopupCallback : SortPopup.Callback {
		/**
		 * Forwards the choice to sortCVMListHome, which persists it and reorders or refetches.
		 */
		override fun onSort(sortType: SortPopup.SortType) {
			// 排序云手机列表
			sortCVMListHome(sortType)
		}
	}

	//region - refreshGroupUI

	internal fun refreshGroupUI(cVMGroup: CVMGroup?) {
		// Renders the given group: title, view type, sectioned or flat item list, and the empty
		// state.
		mBinding.tvHomeGroupTitle.text = cVMGroup?.groupName
		mHomeCVMAdapter.setViewSlotType(homeViewModel.mCurrViewSlotType.value!!)

		// The "all instances" group in grid views shows headers per group. Every other case gets
		// the group's flat device list.
		if (isSectionMode(cVMGroup)) {
			mHomeCVMAdapter.setData(buildSectionedData(cVMGroup))
		} else {
			// Copies the group's device list into a new list, so appending ADD does not change the
			// group itself.
			val dataList = ArrayList<Any>(cVMGroup?.currUserPads ?: emptyList())
			if (shouldShowAddCVMItem(cVMGroup)) {
				dataList.add(HomeCVMAdapter.ViewSlotType.ADD)
			}
			mHomeCVMAdapter.setData(dataList)
		}

		updateEmptyState()
	}

	/**
	 * Shows the empty card only when no group has any device and the view is neither in penetrate
	 * mode nor in batch mode.
	 */
	private fun updateEmptyState() {
		// 全局无云机, 且非穿透模式、非批量模式 -> 显示空态
		val showEmpty = (!hasAnyCVM()) && homeViewModel.mCurrViewSlotType.value != HomeCVMAdapter.ViewSlotType.PENETRATE && !mHomeCVMAdapter!!.batchOperateMode
		// The empty card and the refresh list are shown exclusively.
		mBinding.cvEmptyNoCvm.visibility = if (showEmpty) View.VISIBLE else View.GONE
		mBinding.refreshCvm.visibility = if (showEmpty) View.GONE else View.VISIBLE
	}

	/**
	 * Defaults to the selected group.
	 */
	private fun isSectionMode(cVMGroup: CVMGroup? = homeViewModel.selectedCVMGroup.value): Boolean {
		// 仅"全部实例"(groupId == -1)使用分组标题, 单格与穿透视图除外
		val viewSlotType = homeViewModel.mCurrViewSlotType.value
		// True only for group id -1, outside batch mode, with a view type other than SINGLE,
		// PENETRATE or ADD. A null view type gives false.
		return cVMGroup != null && cVMGroup.groupId == -1 && (
			!mHomeCVMAdapter!!.batchOperateMode &&
			viewSlotType != null && viewSlotType !in listOf(
				HomeCVMAdapter.ViewSlotType.SINGLE,
				HomeCVMAdapter.ViewSlotType.PENETRATE,
				HomeCVMAdapter.ViewSlotType.ADD
			)
		)
	}

	/**
	 * Builds a header for each group that has devices, followed by that group's devices when
	 * expanded. Example: A with 3 devices expanded and B with 2 collapsed gives [HeaderA, a1, a2,
	 * a3, HeaderB] plus ADD if allowed.
	 */
	private fun buildSectionedData(cVMGroup: CVMGroup?): List<Any> {
		val out = ArrayList<Any>()
		val allGroups = homeViewModel.mGroupList.value ?: emptyList()
		// 跳过"全部实例"本身以及无云机实例的分组
		for (g in allGroups.filter { it.groupId != -1 && it.currUserPads.isNotEmpty()}) {
			// Collapse state is read from the adapter's collapsedGroupIds, so it survives rebuilds
			// as long as the adapter lives.
			val collapsed = mHomeCVMAdapter!!.collapsedGroupIds.contains(g.groupId)
			// Each header carries its own copy of the group's device list and its expanded flag.
			out.add(
				HomeGroupHeader(
					groupId = g.groupId,
					groupName = g.groupName ?: "",
					pads = g.currUserPads.toMutableList(),
					expanded = !collapsed
				)
			)
			// 展开的分组在标题后追加其实例
			if (!collapsed) out.addAll(g.currUserPads)
		}
		// The ADD tile goes last, after all groups.
		if (shouldShowAddCVMItem(cVMGroup)) out.add(HomeCVMAdapter.ViewSlotType.ADD)
		return out
	}

	/**
	 * Decides whether the ADD tile is appended to the list.
	 */
	private fun shouldShowAddCVMItem(cVMGroup: CVMGroup?): Boolean {
		// Never shown in batch mode or penetrate mode.
		if (mHomeCVMAdapter!!.batchOperateMode) return false
		if (homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) return false
		// 分组 -3 / -2: 仅当"全局无任何云机"时显示添加按钮
		if (cVMGroup != null && cVMGroup.groupId == -3 || cVMGroup != null && cVMGroup.groupId == -2) {
			// Because && binds tighter than ||, the check above means group -3 or group -2. For
			// those two groups the tile appears only when no group holds any device.
			return !hasAnyCVM()
		}
		return true
	}
	
	/**
	 * 检查是否有任何云机实例(包括所有分组)
	 */
	private fun hasAnyCVM(): Boolean {
		// A group counts if either its currUserPads or its userPads list is non-empty.
		val allGroups = homeViewModel.mGroupList.value ?: emptyList()
		return allGroups.any { it.currUserPads.isNotEmpty() || it.userPads.isNotEmpty() }
	}

	//endregion

	//region - ViewSlot 换列数

	private fun refreshViewSlotUI() {
		// Requires mCurrViewSlotType to hold a value; the !! throws otherwise. The strategy for
		// that type sets up the span count on the binding.
		val viewSlotType = homeViewModel.mCurrViewSlotType.value!!
		
		// 使用策略刷新UI
		viewSlotManager.getStrategy(viewSlotType)?.refreshSpanCountUI(mBinding)
		
		// 更新列标头 SpanSize
		val layoutManager = (mBinding.rvHome.layoutManager as? GridLayoutManager)
		// The span size lookup is replaced on every refresh, using the span count in force now.
		layoutManager?.let { gm ->
			val span = gm.spanCount
			gm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
				override fun getSpanSize(position: Int): Int {
					// Headers fill the whole row and devices take one cell. Example: span 3 gives
					// a header three cells wide. Positions past the end count as one cell.
					return if (mHomeCVMAdapter.data.getOrNull(position) is HomeGroupHeader) span else 1
				}
			}
		}
		
		// 清理旧的方向/对齐装饰
		snapHelper?.let { it.unAttachToRecyclerView(mBinding.rvHome) ; snapHelper = null }
		
		// 设置拖动功能 Adapter
		if (homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.SINGLE ||
			homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) {
			// Dragging is disabled in SINGLE and PENETRATE modes. In other modes it is enabled and
			// this fragment is registered to receive drag callbacks.
			mHomeCVMAdapter!!.draggableModule.isDragEnabled = false
		} else {
			mHomeCVMAdapter!!.draggableModule.isDragEnabled = true
			mHomeCVMAdapter!!.draggableModule.setOnItemDragListener(this)
		}
		
		// 针对分页视图做布局适配
		val rv = mBinding.rvHome
		// Lays out the recycler for each type: single-page paging, horizontal paging with side
		// gaps, or the plain grid.
		when (homeViewModel.mCurrViewSlotType.value) {
			HomeCVMAdapter.ViewSlotType.SINGLE -> {
				// Single mode has no side padding. The appbar is collapsed, and a snap helper
				// pages one item at a time.
				rv.clipToPadding = true
				rv.setPadding(0, rv.paddingTop, 0, rv.paddingBottom)
				// 收起 AppBar, 给列表更大的视野
				mBinding.appbar.setExpanded(false, true)
				snapHelper = ViewPagerSnapHelper()
				snapHelper?.attachToRecyclerView(rv)
			}
			HomeCVMAdapter.ViewSlotType.PENETRATE -> {
				// 水平分页, 两侧留白
				val hPadding = SizeUtils.dp2px(44f)
				// 44 dp on each side with clipToPadding off lets neighbouring pages show at the
				// edges while the snap helper centres one page.
				rv.clipToPadding = false
				rv.setPadding(hPadding, rv.paddingTop, hPadding, rv.paddingBottom)
				snapHelper = ViewPagerSnapHelper()
				snapHelper?.attachToRecyclerView(rv)
			}
			else -> {
				// Grid modes restore zero side padding and clipping.
				rv.clipToPadding = true
				rv.setPadding(0, rv.paddingTop, 0, rv.paddingBottom)
				snapHelper?.attachToRecyclerView(null)
			}
		}
	}

	//endregion

	//region - 搜索与批量操作展开

	private fun expandSearch() {
		// Replaces the header's title and buttons with the search bar, animated open from its
		// right edge.
		if (mBinding.clSearchExpand.visibility == View.VISIBLE) return
		mBinding.tvHomeGroupTitle.gone()
		mBinding.clBatchOperate.gone()
		mBinding.ivSearch.gone()
		val target = mBinding.clSearchExpand
		target.alpha = 0f
		target.scaleX = 0.2f
		// Scales from the right edge. Before the first measure the width is 0, so 600 px is used
		// as the pivot.
		target.pivotX = if (target.width > 0) target.width.toFloat() else 600f
		target.visible()
		// Starts at 20% width and fully transparent and grows over 220 ms. Focus and the keyboard
		// come only after the animation ends.
		target.animate()
			.alpha(1f)
			.scaleX(1f)
			.setDuration(220)
			.withEndAction {
				mBinding.edSearch.requestFocus()
				KeyboardUtils.showSoftInput(mBinding.edSearch)
			}
			.start()
	}

	private fun collapseSearch() {
		// Closes the search bar. Nothing happens unless it is shown.
		if (mBinding.clSearchExpand.visibility != View.VISIBLE) return
		KeyboardUtils.hideSoftInput(mBinding.edSearch)
		mBinding.edSearch.clearFocus()
		// Clearing the text fires the TextWatcher, which resets the group's name filter.
		if (!mBinding.edSearch.text.isNullOrEmpty()) mBinding.edSearch.text?.clear()
		val target = mBinding.clSearchExpand
		target.pivotX = if (target.width > 0) target.width.toFloat() else 600f
		// Shrinks over 180 ms. Scale and alpha are reset once hidden, so the next expandSearch
		// starts from its own values.
		target.animate()
			.alpha(0f)
			.scaleX(0.2f)
			.setDuration(180)
			.withEndAction {
				target.gone()
				target.scaleX = 1f
				target.alpha = 1f
				mBinding.tvHomeGroupTitle.visible()
				mBinding.clBatchOperate.visible()
				mBinding.ivSearch.visible()
			}
			.start()
	}

	//endregion

	//region - 视图切换 Popup

	private fun showViewingPop() {
		// Shows the view-type picker under the header button. The choice goes to
		// ViewingPopupCallback.
		val popup = ViewingPopup(requireContext())
		popup.callback = ViewingPopupCallback()
		XPopup.Builder(requireContext())
			.atView(mBinding.clBatchOperate)
            .hasNavigationBar(false)
			.popupAnimation(PopupAnimation.ScrollAlphaFromTop)
			.asCustom(popup)
			.show()
		Reporter.fire(REvent.ON_CLICK_HOME_VIEWSLOT_POPUP())
	}

	//endregion

	//region - Sort Popup

	private fun showSortPop() {
		// Opens the sort popup with the current choice, anchored under the header button and
		// shifted 20 px.
		val popup = SortPopup(requireContext(), mCurrentSortType)
		popup.callback = SortPopupCallback()
		XPopup.Builder(requireContext())
			.atView(mBinding.clBatchOperate)
            .offsetX(20)
            .hasNavigationBar(false)
			.popupAnimation(PopupAnimation.ScrollAlphaFromTop)
			.asCustom(popup)
			.show()
	}

	//endregion

    private val mWaitGroupResults: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Registered as a field initializer, since result launchers must be registered before
            // the fragment is created. Any result other than RESULT_OK is ignored.
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            // Refetches with autoSelect so the list shows the group changes made in the launched
            // screen.
            homeViewModel.fetchCVMGroupData(autoSelect = true, keyword = mBinding.edSearch.getText().toString())
        }

    /**
     * Shows the header menu. Each entry maps to a screen, to batch mode, to a popup, or to the
     * live preview switch.
     */
    private fun showHomeMenuPopup() {
        XPopup.Builder(requireContext())
            .atView(mBinding.clBatchOperate)
            .hasNavigationBar(false)
            .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
            .asCustom(
                HomeMenuPopup(
                    requireContext(),
                    object : HomeMenuPopup.Callback {
                        override fun onCreate() {
                            CvmActivity.start(requireContext())
                        }

                        override fun onRenew() {
                            // A renew started from the menu carries no device, so all parameters
                            // are null.
                            RenewDeviceActivity.start(requireContext(), RenewParameters(null, null, null, null, null))
                        }

                        override fun onUpload() {
                            CloudSpaceActivity.startCloudSpaceActivity(requireContext())
                        }

                        override fun onBatch() {
                            // Batch mode is switched on before the two report events are fired.
                            toggleBatchOperateMode(true)
                            Reporter.fire(REvent.ON_CLICK_HOME_BATCH())
                            Reporter.fire(REvent.ON_CLICK_BATCH_MANAGE("home"))
                        }

                        override fun onViewMode() {
                            showViewingPop()
                        }

                        override fun onSort() {
                            showSortPop()
                        }

                        override fun onLivePreview(enabled: Boolean) {
                            // Nothing happens before initViews has created the controller.
                            livePreview?.updateEnabled(enabled)
                        }
                    }
                )
            )
            .show()
    }

    /**
     * Shows the same menu purely for display: every callback is empty and the extra argument is
     * false.
     */
    internal fun showOnboardingMenu() {
        if (onboardingMenuPopup?.isShow == true) return
        // Touches pass through to the page behind, with no shadow. Tapping outside and the back
        // key leave it open, so it must be closed through dismissOnboardingMenu.
        onboardingMenuPopup = XPopup.Builder(requireContext())
            .atView(mBinding.clBatchOperate)
            .hasNavigationBar(false)
            .hasShadowBg(false)
            .isTouchThrough(true)
            // Stays open while touches pass through to the page behind it.
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
            .asCustom(
                HomeMenuPopup(
                    requireContext(),
                    object : HomeMenuPopup.Callback {
                        override fun onCreate() {}
                        override fun onRenew() {}
                        override fun onUpload() {}
                        override fun onBatch() {}
                        override fun onViewMode() {}
                        override fun onSort() {}
                        override fun onLivePreview(enabled: Boolean) {}
                    },
                    false
                )
            )
            .show()
    }

    /**
     * Dismisses the onboarding menu and clears the reference, so showOnboardingMenu can open it
     * again.
     */
    internal fun dismissOnboardingMenu() {
        onboardingMenuPopup?.dismiss()
        onboardingMenuPopup = null
    }

    /**
     * Sets the status on every listed entry with this equipmentId, then redraws the whole list.
     * doBoot passes 99 and the UpdateVmStatus state passes 100.
     */
    fun updateVmStatus(equipmentId: Int, status: Int){
        mAdapterData.forEach {
            if(it is CloudVM && it.equipmentId==equipmentId){
                it.cvmStatus=status
            }
        }
        mHomeCVMAdapter.notifyDataSetChanged()
    }


    /**
     * Applies and persists a sort choice.
     */
    private fun sortCVMListHome(sortType: SortPopup.SortType) {
        mCurrentSortType = sortType
        homeViewModel.currentSortType = sortType
        // Stored as the enum ordinal, so reordering SortType entries would change what a stored
        // value means.
        VMOSMMKV.config().putInt("home_cvm_sort_type", sortType.ordinal)
        // DEFAULT reloads from the server rather than sorting locally.
        if (sortType == SortPopup.SortType.DEFAULT) {
            homeViewModel.fetchCVMGroupData(autoSelect = true, keyword = mBinding.edSearch.getText().toString())
        } else {
            // Without a selected group, the choice is saved but nothing is reordered.
            val currentGroup = homeViewModel.selectedCVMGroup.value ?: return
            // Other sorts reorder the selected group's devices in place through the view model,
            // then redraw.
            currentGroup.currUserPads = homeViewModel.sortCVMList(currentGroup.currUserPads)
            refreshGroupUI(currentGroup)
        }
    }

    /**
     * Opens group management for a result. mWaitGroupResults reloads when it returns RESULT_OK.
     */
    private fun startGroupManageActivity() {
        // GroupManageActivity shows botFuncText, formatted with the selected count, on its button.
        val params = GroupManageParams(
            botFuncText = ResUtil.getString(R.string.move_selected_devices),
        )
        // A null intent means nothing is launched.
        val intent = generateGroupManageIntent(context, params)
        intent?.let {
            mWaitGroupResults.launch(it)
        }
    }

    /**
     * Replaces a device's entry with a newer object and redraws it.
     */
    private fun notifyCVMChanged(newCloudVM: CloudVM) {
        // Only a device found in the adapter is replaced and redrawn.
        mHomeCVMAdapter.getVmPosition(newCloudVM)?.let {
            mHomeCVMAdapter.setData(it, newCloudVM)
            mHomeCVMAdapter.notifyItemChanged(it)
        }
        // In penetrate mode the title bar shows the current device's name and is updated here as
        // well.
        if (homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) {
            mBinding.tvVmName.text = newCloudVM.padName
        }
    }

    /**
     * Handles bus actions by reading the CloudVM from the message bundle. A `return` inside a let
     * block leaves this whole method.
     */
    override fun onEventMessageReceive(eventMessage: EventMessage) {
        when (eventMessage.action) {
            "createCvmSuccess" -> {
                //请求云手机列表
                homeViewModel.fetchCVMGroupData(first = true, autoSelect = true, keyword = mBinding.edSearch.getText().toString())
            }

            "reset_cvm_action" -> {
                // Reset proceeds only when CVMStatusTester.testWhetherDeviceIsNormal(it, true)
                // passes.
                val currentCVM = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVM?.let {
                    if (!CVMStatusTester.testWhetherDeviceIsNormal(it, true)) return
                    homeViewModel.batchReset(arrayListOf(it))
                }
            }

            "reboot_cvm_by_restore_action" -> {
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVMBean?.let {
                    if (!CVMStatusTester.testWhetherDeviceIsNormal(it, true)) return
                    // The reboot is issued from the cleanup callback, so it runs only after
                    // cleanDeviceTaskDetail has reported back.
                    homeViewModel.cleanDeviceTaskDetail(BaseSingleCVMOperRequest(deviceIds = arrayListOf(it.equipmentId))) {
                        homeViewModel.batchReboot(arrayListOf(it))
                    }
                }
            }

            "reboot_cvm_action" -> {
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVMBean?.let {
                    if (!CVMStatusTester.testWhetherDeviceIsNormal(it, true)) return
                    homeViewModel.cleanDeviceTaskDetail(BaseSingleCVMOperRequest(deviceIds = arrayListOf(it.equipmentId))) {
                        homeViewModel.batchReboot(arrayListOf(it))
                    }
                }
            }

            "shutdown_cvm_action" -> {
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVMBean?.let {
                    if (!CVMStatusTester.testWhetherDeviceIsNormal(it, true)) return
                    // Shuts down one device through the batch request type.
                    homeViewModel.batchShutdown(requestBean = BaseCVMOperRequest(mutableListOf(it.equipmentId)))
                }
            }

            "delete_cvm_action" -> {
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVMBean?.let {
                    // Delete has no status check. The DeletePad UI state later removes the row.
                    homeViewModel.deletePad(DeletePadRequest(it.equipmentId), it)
                }
            }

            "BYTEDANCE_REBOOT_CVM_ACTION" -> {
                // This action carries its device under BYTEDANCE_REBOOT_POD_ID_KEY instead of
                // "cvm_data_extra". It reboots without a status check or cleanup.
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("BYTEDANCE_REBOOT_POD_ID_KEY")
                currentCVMBean?.let {
                    homeViewModel.batchReboot(arrayListOf(it))
                }
            }

            "BACKUP_EXPANSION_SUCCESS" -> {
                // Backs up the device currently shown. Nothing happens when none is current.
                if (homeViewModel.mCurShowCVM.value != null) {
                    val currentCVM = homeViewModel.mCurShowCVM.value!!
                    homeViewModel.batchBackup(requestBean = BaseCVMOperRequest(arrayListOf(currentCVM.equipmentId)))
                }
            }

            "BATCH_START_APP" -> {
                // Each of the three batch app actions only shows a confirmation with its own
                // description text.
                DialogPacks.showConfirm(requireContext(),
                    "",
                    StringUtils.getString(R.string.start_desc), null, StringUtils.getString(R.string.commons_confirm))
            }

            "BATCH_STOP_APP" -> {
                DialogPacks.showConfirm(requireContext(),
                    "",
                    StringUtils.getString(R.string.stop_desc), null, StringUtils.getString(R.string.commons_confirm))
            }

            "BATCH_UNINSTALL_APP" -> {
                DialogPacks.showConfirm(requireContext(),
                    "",
                    StringUtils.getString(R.string.uninstall_desc), null, StringUtils.getString(R.string.commons_confirm))
            }

            "BUY_CLOUD_VM_SUCCESS" -> {//购买云机成功
                // Refetches with autoSelect, then points the selection at the first group in the
                // list held at this moment.
                homeViewModel.fetchCVMGroupData(first = true, autoSelect = true, keyword = mBinding.edSearch.getText().toString())
                val groupList = homeViewModel.mGroupList.value
                if (!groupList.isNullOrEmpty()) {
                    (homeViewModel.selectedCVMGroup as MutableLiveData<CVMGroup>).value = groupList[0]
                }
                // Scrolls to the last item of the current adapter data.
                mBinding.rvHome.scrollToPosition(mHomeCVMAdapter.data.size - 1)
            }

            "shutdown_backup_cvm_action" -> {
                // Uses the same status check as the other single-device actions, then runs a
                // one-device backup.
                val currentCVMBean = eventMessage.bundle.getParcelable<CloudVM>("cvm_data_extra")
                currentCVMBean?.let {
                    if (!CVMStatusTester.testWhetherDeviceIsNormal(it, true)) return
                    homeViewModel.batchBackup(requestBean = BaseCVMOperRequest(arrayListOf(it.equipmentId)))
                }
            }
        }
    }

  /**
   * Item clicks arrive here from the adapter, with the clicked view.
   */
  override fun onItemClick(
        data: Any,
        vh: RecyclerView.ViewHolder,
        pos: Int,
        v: View
    ) {
      // Any click on a device first makes it the current device. Non-device items, such as the ADD
      // tile, fall to the create flow at the end.
      if (data is CloudVM) {
        (homeViewModel.mCurShowCVM as MutableLiveData<CloudVM>).value = data
        when (v.id) {
          // The task badge opens MainActivity's realtime task list.
          R.id.cl_workshop_task_status -> {
            (activity as? MainActivity)?.openWorkshopRealtimeTasks()
          }

          R.id.tv_item_home_cvm_task_status, R.id.iv_item_home_cvm_menu -> {
            (homeViewModel.mCurShowCVM as MutableLiveData<CloudVM>).value = data
            showDetailMenu(data)
          }

          // Boot first checks for a scheduled startup, then for an image update, and only then
          // boots.
          R.id.tv_item_home_cvm_boot -> {
            // With a scheduled startup and the switch enabled in common config, the dialog only
            // offers to cancel the schedule through cancelStartUpRequest. It does not boot.
            if (data.startupTime != null && VmosHelper.getCommonConfig()?.appointmentStartupSwitch == true) {
              // The scheduled time is shown in yyyy-MM-dd HH:mm:ss form.
              val time = TimeUtils.date2String(Date(data.startupTime!!), "yyyy-MM-dd HH:mm:ss")
              MessageAlertDialog(requireContext())
                  .setMessage(getString(R.string.boot_description, time))
                  .setDialogTitle(getString(R.string.boot_alert))
                  .setCancelClickListener(R.string.commons_cancel) { dialog, _ ->
                    dialog.dismissDialog()
                  }
                  .setConfirmClickListener(getString(R.string.cancel_and_boot)) { dialog, _ ->
                    homeViewModel.cancelStartUpRequest(data)
                    dialog.dismissDialog()
                  }
                  .showDialog()
            } else {
              lifecycleScope.launch {
                val response = httpCall2(false) { // 检查是否有新镜像版本需要更新
                  fetchImageVersion(data)
                }
                // Only a successful response with hasNewVersion true shows the update dialog. A
                // failed check boots directly.
                if (response.isOk()) {
                  val imageVersionListResp = response.data
                  if (imageVersionListResp != null && imageVersionListResp.hasNewVersion == true) {
                    BaseBottomDialog.showImageUpdateDialog(
                      requireContext(),
                      null,
                      lifecycleScope,
                      data,
                      imageVersionListResp.latestImg?.imageId
                    ) {
                      // The dialog's completion callback boots. The return below stops a second
                      // boot.
                      doBoot(data)
                    }
                    return@launch
                  }
                }
                doBoot(data)
              }
            }
          }

          // In batch mode on a vertical holder, a tap toggles selection. In any other case it
          // enters the device.
          R.id.iv_item_home_cvm_screenshot, R.id.cl_time_remaining_month -> {
            if (mHomeCVMAdapter.batchOperateMode && vh is HomeCVMAdapter.VerticalVH) {
              // The new state is read from the selection badge: a hidden badge means the device
              // was unselected, so it becomes selected.
              data.isSelected = vh.mBinding.clBatchSelected.visibility == View.GONE
              notifyCVMChanged(data)
              // Recounts across the whole adapter list for the header.
              val selectedCount = mAdapterData.count { it is CloudVM && it.isSelected }
              mBinding.tvSelectVmCount.text = ResUtil.getString(
                R.string.home_selected_vm_count,
                selectedCount.toString()
              )
            } else {
              enterVM(data)
            }
          }

          R.id.tv_item_home_cvm_error_retry -> {
            // Status 104 asks for confirmation before rebooting: isKyyPod devices use kyyReboot,
            // the rest batchReboot. Status 105 resets at once without a dialog. Other statuses do
            // nothing.
            if (data.cvmStatus == 104) {
              MessageAlertDialog(requireContext())
                .setMessage(getString(R.string.reboot_message))
                .setDialogTitle(getString(R.string.reboot_title))
                .setCancelClickListener(ResUtil.getString(R.string.commons_cancel)) { dialog, _ ->
                  dialog.dismissDialog()
                }
                .setConfirmClickListener(R.string.commons_reboot_cvm) { dialog, _ ->
                  if (data.isKyyPod) {
                    homeViewModel.kyyReboot(data)
                  } else {
                    homeViewModel.batchReboot(arrayListOf(data))
                  }
                  dialog.dismissDialog()
                }
                .also { d -> d.confirmTextView.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46) }
                .showDialog()
            } else if (data.cvmStatus == 105) {
              // Resets this single device through the batch reset call, with no confirmation.
              homeViewModel.batchReset(arrayListOf(data))
            }
          }

          R.id.tv_item_home_cvm_error_new_device -> {
            // Devices with the isByteDancePod flag update their status by padCode, and only when
            // the padCode is non-empty. All others get a confirmation before autoNewDevice.
            if (data.isByteDancePod) {
              data.padCode?.let { padCode ->
                if (padCode.isNotEmpty()) {
                  homeViewModel.updateVolcanoPodStatus(padCode)
                }
              }
            } else {
              // VMOS通用的换新机逻辑
              showAutoNewDeviceDialog { homeViewModel.autoNewDevice(data) }
            }
          }

          R.id.contact_customer -> {
            VmosHelper.startCustomerActivity(requireContext())
          }

          // Renew passes the device's goods, config and expiry data to the renew screen.
          R.id.tv_renew -> {
            val parameters = RenewParameters(
              data.goodId,
              data.configId,
              data.equipmentId.toString(),
              data.padName,
              data.subCode,
              data.authorizedExpirationTimeTamp,
              data
            )
            RenewDeviceActivity.start(requireContext(), parameters)
            // mCurShowCVM was set to this device at the top, so the report describes the same
            // device.
            val curShowCVM = homeViewModel.mCurShowCVM.value
            Reporter.fire(
              REvent.ON_CLICK_HOME_ITEM_OP(curShowCVM?.padCode, "renew", curShowCVM?.supplierType, curShowCVM?.equipmentId)
            )
          }
        }
      } else {
        // Non-device items, such as the ADD tile, leave batch mode and open the create flow with
        // the selected group's id.
        toggleBatchOperateMode(false)
        CvmActivity.start(
          requireContext(),
          rememberGroupId = homeViewModel.selectedCVMGroup.value?.groupId?.toLong(),
        )
        Reporter.fire(REvent.ON_CLICK_HOME_ITEM_CREATE())
      }
    }

  /** 开机前检查镜像是否有新版本 */
  private suspend fun ApiService.fetchImageVersion(data: CloudVM): BaseResponseV2<ImageVersionListResp> =
    imageVersionListResponse(data)

  /**
   * Boots one device, restoring from its backup file when fileId is positive.
   */
  private fun doBoot(data: CloudVM) {
    val request = BootRequest()
    request.equipmentIdList = arrayListOf(data.equipmentId)
    if (data.fileId > 0) {
      request.backUpFileId = data.fileId.toString()
    }
    // The device is marked with status 99 locally before the request is sent, so the row changes
    // as soon as the user taps.
    updateVmStatus(data.equipmentId, 99)
    homeViewModel.batchBoot(request)
  }

  /**
   * Decides whether and how a device can be entered.
   */
  private fun enterVM(data: CloudVM) {
    // Status 106 only shows a toast.
    if (data.cvmStatus == 106) {
      ToastUtils.showShort("该云机正在维护请耐心等待")
      return
    }
    Reporter.fire(
      REvent.ON_CLICK_HOME_ITEM_ENTER(data.padCode, data.supplierType, data.equipmentId),
    )
    // Status above 107 with canGetIn true skips the padCode, stream and protection checks below.
    // Example: status 108, canGetIn true, supplier "7" opens at once.
    if (data.cvmStatus > 107) {
      if (data.statusConfig?.canGetIn() == true) {
        if (data.supplierType == "7") {
          // Arm云进入方式不同
          openGalnoLix(data)
        } else {
          showUnsupportedCloudPhone(data)
        }
        return
      }
    }
    // Otherwise a padCode and a renderable stream are both required. Failing either returns
    // silently.
    if (TextUtils.isEmpty(data.padCode) || !data.canRenderStream()) {
      return
    }
    // Monthly devices in their protection period are blocked, with a log entry only.
    if (data.isPayMonthly() && data.isDeviceProtectionPeriod()) {
      Log.w("VMOS-HomeFragment2", "the(${data.equipmentId}) device has expired")
      return
    }
    // Only supplier type "7" opens. Every other supplier gets the unsupported-device toast.
    if (data.supplierType == "7") {
      // Arm云进入方式不同
      openGalnoLix(data)
    } else {
      showUnsupportedCloudPhone(data)
    }
  }

    /**
     * 打开精灵云手机页。
     */
    private fun openGalnoLix(data: CloudVM) {
        // 跳转前暂停实时预览
        livePreview?.pause()
        // Lists the devices the opened screen can switch between: renderable, supplier "7",
        // outside group -1, deduplicated by padCode. Monthly devices whose sign expiry has passed
        // are excluded.
        val galnoLixList = homeViewModel.mGroupList.value
            ?.filter { it.groupId != -1 }
            ?.flatMap { it.currUserPads }
            ?.filter { it.canRenderStream() }
            ?.filter {
                // Drops monthly devices whose sign expiry time is now or in the past.
                !(it.isPayMonthly() && it.signExpirationTimeTamp - System.currentTimeMillis() <= 0)
            }
            ?.filter { it.supplierType == SUPPLIER_ARM_CLOUD }
            ?.distinctBy { it.padCode }
            ?: emptyList()
        // Marks the tapped device as selected within that list. If the tapped device is not in the
        // list, nothing is marked.
        galnoLixList.firstOrNull { it.padCode == data.padCode }?.isSelected = true
        // The list reaches the next screen through PodsCache, not the intent, and must be set
        // before start.
        PodsCache.cloudVMList = ArrayList(galnoLixList)
        // IS_NEED_WAIT is cleared on the activity's companion before start.
        CvmGalnoLixActivity.IS_NEED_WAIT = false
        CvmGalnoLixActivity.start(requireActivity(), data.padCode ?: "")
    }

    /**
     * 提示不支持的云手机类型
     */
    private fun showUnsupportedCloudPhone(data: CloudVM) {
        // Logs the supplier type and padCode, then shows a short toast.
        Log.w(
            TAG,
            "unsupported cloud phone supplierType=${data.supplierType}, padCode=${data.padCode}"
        )
        ToastUtils.showShort("\u4ec5\u652f\u6301\u7cbe\u7075\u4e91\u624b\u673a")
    }

    private fun showAutoNewDeviceDialog(confirmAction: Runnable) {
        // Confirm dismisses the dialog first, then runs the given action. Cancel only closes it.
        MessageAlertDialog(requireContext())
            .setMessage(R.string.home_cvm_auto_new_device_dialog_message)
            .setDialogTitle(R.string.home_cvm_auto_new_device_dialog_title)
            .setCancelClickListener(R.string.commons_cancel, null)
            .setConfirmClickListener(
                R.string.commons_confirm,
                { dialog, _: View ->
                    dialog.dismissDialog()
                    confirmAction.run()
                }
            )
            .showDialog()
    }

    /**
     * 拖拽开始：放大条目并进入拖拽态；分组模式下记录起始分组。
     */
    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        // Scales the lifted item to 107% and marks the view model as dragging. The drawer fling
        // checks homeViewModel.isDragging.
        viewHolder?.itemView?.apply { scaleX = 1.07f; scaleY = 1.07f }
        homeViewModel.beginDrag()
        // The start group is recorded only in section mode, from the nearest header above the
        // start position.
        dragStartGroupId = if (isSectionMode()) groupIdAtPosition(pos) else null
    }

    /**
     * 拖拽结束：退出拖拽态。分组模式下若落点分组与起始分组不同，则向后端提交分组变更；
     * 否则重置排序为手动并提交当前顺序。
     */
    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        // Restores the scale and ends the dragging state through endDragResumeLater.
        viewHolder?.itemView?.apply { scaleX = 1f; scaleY = 1f }
        homeViewModel.endDragResumeLater()
        // In section mode, a drop into another group moves the device on the server instead of
        // saving a new order.
        if (isSectionMode()) {
            val startGroup = dragStartGroupId
            // The group tracked during the drag wins. Without it, the header above the final
            // position is used.
            val dropGroup = dragDropGroupId ?: groupIdAtPosition(pos)
            // Both ids are cleared before the check, so the next drag starts clean even when this
            // one returns early.
            dragStartGroupId = null
            dragDropGroupId = null

            val device = mAdapterData.getOrNull(pos) as? CloudVM
            // Only a device dropped into a different known group is moved, and the method returns
            // without saving an order.
            if (device != null && dropGroup != null && startGroup != null && dropGroup != startGroup) {
                homeViewModel.movePadToGroup(device.equipmentId, dropGroup)
                return
            }
        }

        // 拖拽提交后重置排序状态
        resetSortToManual()

        // Every other drop saves the full adapter order as string equipmentIds, with headers and
        // ADD left out.
        val sortIds = mAdapterData
            .filterIsInstance<CloudVM>()
            .map { it.equipmentId.toString() }
        // Sends the collected order to the view model's updateSort.
        homeViewModel.updateSort(sortIds)
    }

    /**
     * 查找坐标下（排除被拖拽的条目）的子视图所属分组。
     */
    private fun findGroupUnderPoint(rv: RecyclerView, x: Float, y: Float, dragged: View): Int? {
        // Walks children from last to first, so the one drawn on top is checked first. The dragged
        // view is skipped, and edges count as inside.
        for (i in rv.childCount - 1 downTo 0) {
            val child = rv.getChildAt(i)
            if (child !== dragged && x >= child.left && x <= child.right && y >= child.top
                && y <= child.bottom
            ) {
                // Children without an adapter position are passed over, and the search continues.
                val position = rv.getChildAdapterPosition(child)
                if (position != RecyclerView.NO_POSITION) {
                    return groupIdAtPosition(position)
                }
            }
        }
        return null
    }

    /**
     * 从指定位置向前查找最近的分组头，返回其分组 id。
     */
    private fun groupIdAtPosition(pos: Int): Int? {
        // Clamps to the last index, then walks back to the nearest header. Example: [H1, a, b, H2,
        // c] gives H2 at position 4 and H1 at position 2. An empty list, or a position above every
        // header, gives null.
        var index = pos.coerceAtMost(mAdapterData.size - 1)
        while (index > -1) {
            val header = mAdapterData[index] as? HomeGroupHeader
            if (header != null) {
                return header.groupId
            }
            index--
        }
        return null
    }

    /**
     * 将排序模式复位为「手动排序」并持久化。
     */
    private fun resetSortToManual() {
        // Does nothing when already DEFAULT. Otherwise it resets both copies and persists the
        // ordinal.
        if (mCurrentSortType == SortPopup.SortType.DEFAULT) return
        mCurrentSortType = SortPopup.SortType.DEFAULT
        homeViewModel.currentSortType = SortPopup.SortType.DEFAULT
        // Stores the DEFAULT ordinal under KEY_HOME_CVM_SORT_TYPE.
        VMOSMMKV.config().putInt(KEY_HOME_CVM_SORT_TYPE, SortPopup.SortType.DEFAULT.ordinal)
    }

    private fun initBanner() {
        // Loads the banner list, then fills and shows the banner on the view lifecycle scope.
        viewLifecycleOwner.lifecycleScope.launch {
            val response = httpCall2(false) { getUserActiveBanner() }
            // The fragment may have been detached while the request ran. In that case nothing is
            // touched.
            if (!isAdded) return@launch
            // Null entries and entries without an image URL are dropped.
            val result = response.data?.filterNotNull()?.filter { !it.bannerUrl.isNullOrBlank() }
                ?: emptyList()
            // With nothing left to show, the banner is hidden.
            if (result.isEmpty()) {
                mBinding.banner.visibility = View.GONE
                return@launch
            }
            mBinding.banner.visibility = View.VISIBLE
            // Looping is enabled only with more than one image. The banner follows the view's
            // lifecycle.
            mBinding.banner
                .setAdapter(ImageAdapter(result), result.size > 1)
                .setIndicator(CircleIndicator(requireContext()))
                .addBannerLifecycleObserver(viewLifecycleOwner)
                .setOnBannerListener { data, _ ->
                    (data as? GetActivityBannerResp)?.let { onHomeBannerClick(it) }
                }

        }
    }

    private fun onHomeBannerClick(data: GetActivityBannerResp) {
        // targetPage "2" or "4" opens the URL, if one is set. "3" picks a screen by selectPage 1
        // to 3. Any other value is ignored.
        when (data.targetPage) {
            "2", "4" -> {
                // 跳转h5活动页
                if (!data.targetUrl.isNullOrBlank()) {
                    WebViewActivity.startWebViewActivity(
                        requireContext(),
                        data.bannerName,
                        data.targetUrl
                    )
                }
            }

            "3" -> {
                // selectPage values other than 1, 2 or 3 do nothing.
                when (data.selectPage) {
                    // 跳转我的豆子页
                    1 -> {
                        MyBeansActivity.startMyBeansActivity(requireContext())
                    }

                    // 跳转购买页面
                    2 -> {
                        CvmActivity.start(requireContext())
                    }

                    // 跳转云空间页面
                    3 -> {
                        CloudSpaceActivity.startCloudSpaceActivity(requireContext())
                    }
                }
            }
        }
    }

    /**
     * Nothing is done while items move. The group under the drag is tracked in onChildDraw
     * instead.
     */
    override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {}



    /**
     * Handles every header and batch button, dispatching on view id.
     */
    inner class ViewOnClickListener : SafeClickListener() {
        override fun onSafeClick(v: View?) {
            // A null view is ignored.
            if (v == null) return
            // Matches each id against the binding's views.
            when (v.id) {
                mBinding.tvHomeGroupTitle.id -> {
                    //分组排序
                    Reporter.fire(REvent.ON_CLICK_HOME_SORT())
                    showGroupPop()
                }

                mBinding.ivHomeViewing.id -> {
                    Reporter.fire(REvent.ON_CLICK_HOME_VIEWSLOT())
                    showViewingPop()
                }

                mBinding.tvHomeSort.id -> {
                    showSortPop()
                }

                mBinding.tvQualificationRules.id -> {
                    AboutUsActivity.startAboutUsActivity(requireContext())
                }

                mBinding.clBatchOperate.id -> {
                    showHomeMenuPopup()
                }

                mBinding.btnBatchAll.id -> {
                    // Select-all state is kept in the button text. If the text reads "unselect
                    // all", every device is cleared; otherwise every device is selected and the
                    // text flips.
                    if (ResUtil.getString(R.string.commons_unselect_all) == mBinding.btnBatchAll.text.toString()) {
                        mAdapterData.forEach {
                            if (it is CloudVM) {
                                it.isSelected = false
                            }
                        }
                        mBinding.btnBatchAll.text =
                            ResUtil.getString(R.string.commons_select_all)
                    } else {
                        mAdapterData.forEach {
                            if (it is CloudVM) {
                                it.isSelected = true
                            }
                        }
                        mBinding.btnBatchAll.text =
                            ResUtil.getString(R.string.commons_unselect_all)
                    }
                    // The adapter is given its own current list again and fully redrawn.
                    mHomeCVMAdapter.setData(mAdapterData)
                    mHomeCVMAdapter.notifyDataSetChanged()
                    // The header count is recomputed from the new selection state.
                    val selectedCVMCount = mAdapterData.count { it is CloudVM && it.isSelected }
                    mBinding.tvSelectVmCount.text = ResUtil.getString(
                        R.string.home_selected_vm_count,
                        selectedCVMCount.toString()
                    )
                }

                mBinding.ivBatchCancel.id -> {
                    toggleBatchOperateMode(false)
                }

                // Requires at least one selected device before opening the batch operations sheet.
                mBinding.clBatchNext.id -> {
                    //下一步 批量操作底部弹窗
                    val selectedCVMCount = mAdapterData.count { it is CloudVM && it.isSelected }

                    // With nothing selected, only a toast is shown.
                    if (selectedCVMCount <= 0) {
                        ToastUtils.showShort("你没有选中任何云机")
                        return
                    }
                    // The sheet receives this fragment so it can act on the selection.
                    BatchOperateBottomDialog(this@HomeFragment).show(
                        childFragmentManager,
                        "BatchOperateBottomDialog"
                    )
                }

                // Leaves penetrate mode and returns to the grid.
                mBinding.btnPenetrateCancel.id -> {
                    togglePenetrateMode(false)
                }

                // Opens the detail menu for the current device, when there is one.
                mBinding.ivPenetrateMenu.id -> {
                    homeViewModel.mCurShowCVM.value?.also {
                        showDetailMenu(it)
                    }
                }

            }
        }

    }

    /**
     * Applies the view type chosen in ViewingPopup.
     */
    inner class ViewingPopupCallback : ViewingPopup.Callback {
        /**
         * Receives the chosen position and view type from the popup.
         */
        override fun onClick(
            position: Int,
            type: HomeCVMAdapter.ViewSlotType
        ) {
            // Choosing SINGLE also asks MainActivity to update its home icon.
            if (type == HomeCVMAdapter.ViewSlotType.SINGLE) {
                (requireActivity() as? MainActivity)?.setHomeIcon()
            }
            // Penetrate mode needs at least one device that can render a stream, and monthly
            // devices must also be within their authorization. With none, a toast is shown and the
            // view type stays as it was.
            if (type == HomeCVMAdapter.ViewSlotType.PENETRATE) {
                val cvmGroup: CVMGroup? =
                    homeViewModel.selectedCVMGroup.value
                val currUserPads = cvmGroup?.currUserPads
                // This check requires canRenderStream for every device, while togglePenetrateMode
                // keeps non-monthly devices whether or not they can render.
                val filteredList: List<CloudVM>? =
                    currUserPads?.let { cvmList ->
                        cvmList.filter { cvm ->
                            cvm.canRenderStream() && if (cvm.isPayMonthly()) {
                                cvm.authorizedExpirationTimeTamp > System.currentTimeMillis()
                            } else {
                                true
                            }
                        }
                    }
                // An empty or null filtered list stops the switch here.
                if (filteredList.isNullOrEmpty()) {
                    ToastUtils.showShort(getString(R.string.no_booted_pod_this_group))
                    return
                }
            }

            // Setting PENETRATE fires the mCurrViewSlotType observer, which builds the paged list
            // through notifyCurrCVMChange.
            homeViewModel.mCurrViewSlotType.value = type
            // The adapter takes the new type before the layout is refreshed.
            mHomeCVMAdapter.setViewSlotType(homeViewModel.mCurrViewSlotType.value!!)
            // Applies span count, drag rule and paging for the new type.
            refreshViewSlotUI()
            // Non-penetrate types rebuild the list from the selected group right away.
            if (type != HomeCVMAdapter.ViewSlotType.PENETRATE) {
                //非透传模式联动更新分组UI
                refreshGroupUI(homeViewModel.selectedCVMGroup.value)
            }
        }

    }

}
