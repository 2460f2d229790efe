package cn.elnonia.app.home

import android.graphics.Canvas
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.databinding.LayoutHomeFragmentBinding
import cn.elnonia.app.dialog.SortPopup
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.home.preview.VisiblePreviewController
import cn.elnonia.app.home.strategy.PenetrateNumberAdapter
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.google.android.material.appbar.AppBarLayout
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.tencent.mars.xlog.Log
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(),
    HomeCVMAdapter.HomeCVMAdapterInterface, IEventMessageReceiver, OnItemDragListener {

    companion object

    private var mCurrentSortType: SortPopup.SortType? = null

    /** 随 appbar 折叠比例变化的内容区顶部内边距（最大为状态栏高度）。 */
    private var clHomeContentTopPad = 0

    private val viewOnClickListener = ViewOnClickListener()

    private lateinit var mHomeCVMAdapter: HomeCVMAdapter

    internal var mPenetrateNumberAdapter: PenetrateNumberAdapter? = null

    private var livePreview: VisiblePreviewController? = null

    private var dragDropGroupId: Int? = null

    /** 最近一次 `ViewCompat` 报告的底部导航栏 inset（px），供 [refreshClHomeContentPadding] 合并。 */
    private var systemBarBottomInset = 0

    private fun initViews() {
        // The insets are returned unconsumed, so children of the content area still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(mBinding.clHomeContent) { _, insets ->
            systemBarBottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            refreshClHomeContentPadding()
            insets
        }
        // The refresh is posted so the padding is recomputed after the current layout pass
        // finishes.
        mBinding.root.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            v.post { refreshClHomeContentPadding() }
        }

        val maxStatusBarInnerPad: Int = BarUtils.getStatusBarHeight()
        mBinding.appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scrollRange = appBarLayout.totalScrollRange
            // Progress is 0 when the appbar is expanded and 1 when it is fully collapsed. With a
            // scroll range of 300 and an offset of -150, progress is 0.5.
            val progress = if (scrollRange > 0) {
                (-verticalOffset.toFloat() / scrollRange).coerceIn(0f, 1f)
            } else {
                // An appbar with nothing to collapse counts as collapsed, so the full status bar
                // padding applies.
                1f
            }
            // For example, a 72 px status bar at progress 0.5 gives 36 px of top padding.
            clHomeContentTopPad = (maxStatusBarInnerPad * progress).roundToInt()
            refreshClHomeContentPadding()
        })

        // The sort type is restored from the view model, so it survives view recreation.
        this@HomeFragment.mCurrentSortType = homeViewModel.currentSortType
        this@HomeFragment.mHomeCVMAdapter = HomeCVMAdapter(this, viewLifecycleOwner)

        livePreview = VisiblePreviewController(
            activity = requireActivity(),
            lifecycleOwner = viewLifecycleOwner,
            recyclerView = mBinding.rvHome,
            adapter = mHomeCVMAdapter,
        )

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
        // This guard stops a second decoration from stacking when views are initialised again on
        // the same RecyclerView.
        if (mBinding.rvHome.itemDecorationCount <= 0) {
            mBinding.rvHome.addItemDecoration(CVMItemDecoration(mBinding))
        }
        mBinding.rvHome.itemViewCacheSize = 50

        val callback = object : DragAndSwipeCallback(mHomeCVMAdapter.draggableModule) {
            override fun getMovementFlags(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Group headers and the add slot get no drag or swipe flags, so they can never be
                // picked up.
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
                val target = super.chooseDropTarget(selected, dropTargets, curX, curY) ?: return null
                if (target.itemViewType == HomeCVMAdapter.ViewSlotType.GROUP_HEADER.index) {
                    // If the dragged view is no longer attached to a RecyclerView, the header
                    // found by the default search is kept.
                    val recyclerView = selected.itemView.parent as? RecyclerView ?: return target
                    // Dropping onto a group header is redirected to the card just below it, so the
                    // item lands inside that group. This only happens if that holder is currently
                    // laid out and is a regular card; otherwise the header itself stays the
                    // target.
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
                // The center of the dragged card is tracked while the finger is down. For example,
                // left 100, dX 40 and width 200 give cx 240.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                    val cx = viewHolder.itemView.left + dX + (viewHolder.itemView.width / 2f)
                    val cy = viewHolder.itemView.top + dY + (viewHolder.itemView.height / 2f)
                    val groupId = findGroupUnderPoint(
                        recyclerView, cx, cy, viewHolder.itemView
                    )
                    // A point over a gap returns null, which keeps the last group found rather
                    // than clearing it. The drop group therefore survives crossing the spacing
                    // between cards.
                    if (groupId != null) {
                        dragDropGroupId = groupId
                    }
                }
            }

            override fun getMoveThreshold(viewHolder: RecyclerView.ViewHolder): Float {
                // A swap needs 35% overlap instead of ItemTouchHelper's default 50%, so reordering
                // in the grid reacts sooner.
                return 0.35f
            }
        }
        mHomeCVMAdapter.draggableModule.setItemTouchHelperCallback(callback)
        // The helper is built from the same callback the module holds, so drag flags and
        // drop-target rules apply to both.
        mHomeCVMAdapter.draggableModule.setItemTouchHelper(ItemTouchHelper(callback))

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
                    e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float
                ): Boolean {
                    // 拖拽中禁止抽屉响应，避免与拖拽手势冲突
                    if (homeViewModel.isDragging) return false
                    // 抽屉已展开时不重复触发
                    if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) return false

                    val scrollX = e2.x - e1.x
                    val velocityThreshold = 1200f
                    // Both conditions must hold: more than 1200 px/s to the right, and more than
                    // 1.5 times the vertical speed. For example, vx 1500 with vy 900 passes,
                    // because 1350 is less than 1500.
                    val horizontalDominant = velocityX > velocityThreshold
                                             && velocityX > abs(
                        velocityY
                    ) * 1.5f
                    // 60 dp becomes 180 px at density 3.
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
                // On each new touch with the drawer closed, the drawer is told not to steal the
                // gesture. The list keeps scrolling and dragging, and opening the drawer is left
                // to the fling detector.
                if (e.actionMasked == MotionEvent.ACTION_DOWN &&
                    !mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mBinding.drawerLayout.requestDisallowInterceptTouchEvent(true)
                }

                drawerFlingDetector.onTouchEvent(e)
                // Events are never claimed here; the detector only observes them.
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                drawerFlingDetector.onTouchEvent(e)
            }
        })

        this@HomeFragment.mPenetrateNumberAdapter = PenetrateNumberAdapter()
        mPenetrateNumberAdapter!!.setOnItemClickListener { _, _, position ->
            viewLifecycleOwner.lifecycleScope.launch {
                penetrateNumberItemClick(position)
            }
        }
        mBinding.rvPenetrateNumber.adapter = mPenetrateNumberAdapter

        mBinding.refreshCvm.setOnRefreshListener {
            homeViewModel.fetchCVMGroupData(keyword = mBinding.edSearch.text.toString())
        }

        // The first load uses whatever text the search box already holds.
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

            override fun afterTextChanged(s: Editable?) {
                // The selected group is filtered in place, then the same object is posted again so
                // observers re-render. postValue delivers the update on a later main-thread pass.
                homeViewModel.selectedCVMGroup.value?.filterNameOrId(s.toString())
                homeViewModel.selectedCVMGroup.postValue(homeViewModel.selectedCVMGroup.value)

                val mainActivity = requireActivity() as? MainActivity
                mainActivity?.setAutoHideImeEditText(mBinding.edSearch)
            }
        })
        mBinding.edSearch.onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    (requireActivity() as? MainActivity)?.setAutoHideImeEditText(mBinding.edSearch)
                } else {
                    // The search bar collapses only when focus leaves an empty box. Typed text
                    // keeps it open.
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
            // Batch mode is turned off before the creation screen opens.
            this@HomeFragment.toggleBatchOperateMode(false)
            CvmActivity.start(requireContext(), groupId = homeViewModel.selectedCVMGroup.value?.groupId)
            Reporter.fire(REvent.ON_CLICK_HOME_ITEM_CREATE())
        }
        mBinding.ivSearchBack.click {
            this@HomeFragment.collapseSearch()
        }
        mBinding.ivSearchClear.click {
            mBinding.edSearch.text?.clear()
        }

        mHomeCVMAdapter.setAnimationViewClick {
            homeViewModel.mCurShowCVM.value?.let { showDetailMenu(it) }
        }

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
        mBinding.tabLayout.getTabAt(1)?.view?.setOnClickListener { v: View? ->
            this@HomeFragment.switchTabbedCVMList(false)
        }

        // 滚动停止时把最后完整可见的位置告知 MainActivity
        mBinding.rvHome.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val gridLayoutManager =
                    mBinding.rvHome.layoutManager as? GridLayoutManager ?: return
                val lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition()
                // The position is reported only once scrolling settles; intermediate states are
                // ignored.
                when (newState) {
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

        this@HomeFragment.initBanner()
        this@HomeFragment.initActivity()
    }
}
