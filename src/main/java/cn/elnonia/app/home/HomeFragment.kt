package cn.elnonia.app.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class HomeFragment : BaseCompatFragment<LayoutHomeFragmentBinding>(), HomeCVMAdapter.HomeCVMAdapterInterface,
    IEventMessageReceiver, OnItemDragListener {
    val homeViewModel : HomeViewModel by viewModels<HomeViewModel>()
    internal lateinit var mPenetrateNumberAdapter: PenetrateNumberAdapter
    private lateinit var mHomeCVMAdapter: HomeCVMAdapter

    private val viewOnClickListener: ViewOnClickListener = ViewOnClickListener()

    private var mCurrentSortType = SortPopup.SortType.DEFAULT

    private var snapHelper: ViewPagerSnapHelper? = null

    private lateinit var groupDrawerController: GroupDrawerController

    private var livePreview: VisiblePreviewController? = null

    private val viewSlotManager = ViewSlotManager()

    private var clHomeContentTopPad: Int = 0
    private var systemBarBottomInset: Int = 0
    private var dragDropGroupId: Int? = null
    private var dragStartGroupId: Int? = null
    private var homeTaskPollingJob: Job? = null
    private var shouldHandleBackPressed: Boolean = false

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): LayoutHomeFragmentBinding {
        return LayoutHomeFragmentBinding.inflate(inflater, container, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // initViews runs only after super has inflated the view, since it works on that view.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        initViews()
        return view
    }

    /**
     * Reused buffers for getLocationInWindow, so refreshing the padding allocates nothing.
     */
    private val homeRootLocation = IntArray(2)
    private val windowRootLocation = IntArray(2)

    /** 底部内边距只补足系统栏未被本页外部区域覆盖的部分 */
    private fun refreshClHomeContentPadding() {
        val cvmRootView: View = mBinding.root
        val windowRoot: View = cvmRootView.rootView
        // Locations and heights are only meaningful after layout, so until both views are laid out
        // the bottom padding falls back to 0.
        val inset = if (ViewCompat.isLaidOut(cvmRootView) && ViewCompat.isLaidOut(windowRoot)) {
            cvmRootView.getLocationInWindow(homeRootLocation)
            windowRoot.getLocationInWindow(windowRootLocation)
            val wr = windowRootLocation[1] + windowRoot.height
            val br = homeRootLocation[1] + cvmRootView.height
            // Gap between this page's bottom edge and the window's bottom edge, clamped at 0 so a
            // page reaching past the window never counts as covering the bar.
            val contentBottomToWindowBottomPx = (wr - br).coerceAtLeast(0)
            (systemBarBottomInset - contentBottomToWindowBottomPx).coerceAtLeast(0)
        } else {
            0
        }
        // The top padding is always reapplied from clHomeContentTopPad, so that value must be set
        // before this runs.
        mBinding.clHomeContent.setPadding(0, clHomeContentTopPad, 0, inset)
    }

    private var onboardingMenuPopup: BasePopupView? = null
    private var newUserFloatBallActive: Boolean = false

    val mAdapterData: List<Any>
        get() = mHomeCVMAdapter.data

    companion object {
        private const val TAG = "VMOS-HomeFragment2"

        /** 全部实例 */
        private const val ALL_GROUP_ID = -1

        /** 首页轮询间隔（毫秒） */
        private const val HOME_TASK_POLL_INTERVAL_MS = 5_000L
    }

    /**
     * Built during construction, so this fragment is registered for these actions from the moment
     * it exists, not from when its view is created.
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

    private val mWaitGroupResults: ActivityResultLauncher<Intent> = waitGroupResults(this@HomeFragment) { groupList, vmAddList ->
        if (!isDetached) {
            val ids = ArrayList<Int>()
            vmAddList.forEach { ids.add(it.equipmentId) }
            FragmentContainerActivity.startContainer(
                requireContext(),
                MoveGroupFragment::class.java,
                arguments = Bundle()
            )
        }
    }
}
