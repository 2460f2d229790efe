/*
 * Shows two game lists, one for installed games the server can match and one for recommended
 * games, and lets the user open a pay popup for either. In setUp the app-list permission is
 * checked first; with permission, the fragment requests the cloud list, raises isPrefetchAtFirst
 * and scans installed apps, and the LiveData observer uses that flag to tell the first emission
 * (recommendations only) from later ones (local configs plus recommendations). moveLocalGameState
 * switches the scan panel, list and tip text among four states. A buy tap in either list writes
 * the chosen Config into the shared CvmStateHolder and passes that same holder and view model to
 * CvmCreatePayPopup.
 */
package cn.elnonia.app.create.cvm.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.lxj.xpopup.XPopup
import com.tencent.mars.xlog.Log
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.LinearSpaceItemDecoration
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.GameAdapter
import cn.elnonia.app.create.cvm.CvmCreatePayPopup
import cn.elnonia.app.create.cvm.CvmStateHolder
import cn.elnonia.app.create.cvm.ImmediateFeedbackActivity
import cn.elnonia.app.create.cvm.NewCvmModel
import cn.elnonia.app.databinding.LayoutCustomMadeFragmentBinding
import cn.elnonia.app.service.vo.Config
import kotlinx.coroutines.launch

class CustomMadeFragment : BaseCompatFragment<LayoutCustomMadeFragmentBinding>(),
    IEventMessageReceiver {


    companion object {
        private const val TAG = "CustomMadeFragment"
    }

    private val mViewModel: NewCvmModel by viewModels()

    /**
     * Selection state shared with every popup this fragment opens; each tap overwrites currConfig
     * and currGoodId before the popup is built, so the popup reads the item just tapped.
     */
    private val mCurrState = CvmStateHolder()

    /**
     * Drives moveLocalGameState; only HAS_GAME shows the local list, every other state shows the
     * scan panel instead.
     */
    enum class LocalGameState {
        NO_PERMISSION,
        SCANNING,
        EMPTY_GAME,
        HAS_GAME,
    }

    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): LayoutCustomMadeFragmentBinding {
        return LayoutCustomMadeFragmentBinding.inflate(inflater, container, false)
    }


    override fun setUp(bundle: Bundle?) {

        Log.i(TAG, "setUp: initializing CustomMadeFragment")
        setLocalGameAdapter()
        setMoreGameAdapter()

        mBinding.jumpToImmediateFeedback.click {
            Log.d(TAG, "setUp: jumping to ImmediateFeedbackActivity")
            ImmediateFeedbackActivity.start(requireActivity())
        }

        mBinding.tvScan.click {
            startScanGame()
        }

        // Registered before the permission check, so emissions are still handled when setUp
        // returns early and the user later scans through tvScan.
        mViewModel.cloudGoodListCustomLiveData.observe(viewLifecycleOwner) {
            // The flag is cleared on the first emission, so that response only fills the
            // recommendations and every later emission is treated as a full result.
            if (mViewModel.isPrefetchAtFirst) {
                mViewModel.isPrefetchAtFirst = false
                moreGameAdapter.setNewInstance(it?.recommend?.toMutableList() ?: mutableListOf())
            } else {
                // Elvis binds tighter than the comparison, so this reads (size ?: 0) <= 0; null
                // configs give 0 and select EMPTY_GAME.
                if (it?.configs?.size ?: 0 <= 0) {
                    moveLocalGameState(LocalGameState.EMPTY_GAME)
                } else {
                    moveLocalGameState(LocalGameState.HAS_GAME)
                }
                localGameAdapter.setNewInstance(it?.configs?.toMutableList() ?: mutableListOf())
                moreGameAdapter.setNewInstance(it?.recommend?.toMutableList() ?: mutableListOf())
            }
        }

        // Without permission nothing is fetched or scanned, and NO_PERMISSION leaves tvScan
        // visible so the user can start a scan by hand.
        if (!mViewModel.checkAllAppsPermission()) {
            moveLocalGameState(LocalGameState.NO_PERMISSION)
            return
        }
        mViewModel.getCloudGoodListCustom()
        mViewModel.isPrefetchAtFirst = true
        startScanGame()
    }

    private fun startScanGame() {
        // Runs in lifecycleScope; the isAdded check skips the binding work if the fragment is no
        // longer attached when the coroutine starts.
        lifecycleScope.launch {
            if (!isAdded) return@launch
            moveLocalGameState(LocalGameState.SCANNING)
            // The scan result is only uploaded here; the local list is filled later by the
            // observer, not from this value.
            val result = mViewModel.queryAllApps()
            mViewModel.uploadLocalPkgInfo(result)
        }
    }

    /**
     * Lazy, so the adapter is first built when setMoreGameAdapter attaches it to rvMoreGame.
     */
    private val moreGameAdapter: GameAdapter by lazy {
        GameAdapter().apply {
            setOnItemChildClickListener { adapter, _, position ->
                val item = adapter.getItem(position) as Config
                mCurrState.currConfig = item
                mCurrState.currGoodId = item.goodId

                lifecycleScope.launch {
                    if (!isAdded) return@launch
                    // Converts the good's time options before the popup opens; the popup height is
                    // capped at 70% of the screen, e.g. 2400 px gives 1680 px.
                    val goodTimeWraps = mViewModel.goodTimeConvertGoodTimeWrap(item, true, item.configName.toString())
                    activity?.let { fragmentActivity ->
                        XPopup.Builder(fragmentActivity)
                            .autoFocusEditText(false)
                            .enableDrag(false)
                            .maxHeight((ScreenUtils.getScreenHeight() * 0.7f).toInt())
                            .asCustom(
                                CvmCreatePayPopup(
                                    context = fragmentActivity,
                                    goodName = item.configName,
                                    currCvmState = mCurrState,
                                    cvmViewModel = mViewModel,
                                    isCustomCvm = true,
                                    goodTimeWrapList = goodTimeWraps
                                )
                            )
                            .show()
                    }
                }
            }
        }
    }

    private fun setMoreGameAdapter() {
        mBinding.rvMoreGame.layoutManager = LinearLayoutManager(requireActivity())
        mBinding.rvMoreGame.adapter = moreGameAdapter
        mBinding.rvMoreGame.addItemDecoration(LinearSpaceItemDecoration(10))
        // Only taps on the buyImmediate child view reach the listener; other taps on a row are
        // ignored.
        moreGameAdapter.addChildClickViewIds(R.id.buyImmediate)
        // Shown while the recommendation list is empty.
        moreGameAdapter.setEmptyView(R.layout.common_empty_view)
    }

    private val localGameAdapter: GameAdapter by lazy {
        GameAdapter().apply {
            setOnItemChildClickListener { adapter, _, position ->
                lifecycleScope.launch {
                    if (!isAdded) return@launch
                    // Unlike the recommendation list, the item is read inside the coroutine, after
                    // the isAdded check.
                    val item = adapter.getItem(position) as Config
                    mCurrState.currConfig = item
                    mCurrState.currGoodId = item.goodId

                    val goodTimeWraps = mViewModel.goodTimeConvertGoodTimeWrap(item, true, item.configName.toString())
                    activity?.let { fragmentActivity ->
                        XPopup.Builder(fragmentActivity)
                            .autoFocusEditText(false)
                            .enableDrag(false)
                            .maxHeight((ScreenUtils.getScreenHeight() * 0.7f).toInt())
                            .asCustom(
                                CvmCreatePayPopup(
                                    context = fragmentActivity,
                                    goodName = item.configName,
                                    currCvmState = mCurrState,
                                    cvmViewModel = mViewModel,
                                    isCustomCvm = true,
                                    goodTimeWrapList = goodTimeWraps
                                )
                            )
                            .show()
                    }

                }
            }
        }
    }

    private fun setLocalGameAdapter() {
        mBinding.rvLocalGame.layoutManager = LinearLayoutManager(requireActivity())
        mBinding.rvLocalGame.adapter = localGameAdapter
        mBinding.rvLocalGame.addItemDecoration(LinearSpaceItemDecoration(10))
        // No empty view is set here because layGameScan covers the empty and scanning cases.
        localGameAdapter.addChildClickViewIds(R.id.buyImmediate)
    }

    /**
     * 本地游戏扫描模块的状态
     */
    private fun moveLocalGameState(state: LocalGameState) {
        // HAS_GAME shows only the list; the scan button appears only for NO_PERMISSION and both
        // feedback views only for EMPTY_GAME.
        mBinding.layGameScan.visibleOrGone(state != LocalGameState.HAS_GAME)
        mBinding.rvLocalGame.visibleOrGone(state == LocalGameState.HAS_GAME)
        mBinding.tvScan.visibleOrGone(state == LocalGameState.NO_PERMISSION)
        mBinding.tvFeedback.visibleOrGone(state == LocalGameState.EMPTY_GAME)
        mBinding.jumpToImmediateFeedback.visibleOrGone(state == LocalGameState.EMPTY_GAME)

        when (state) {
            LocalGameState.NO_PERMISSION -> {
                mBinding.ivGameScan.setBackgroundResource(R.mipmap.game_scan_wait)
                // Clearing the path drops the scanning animation, so the static background image
                // is what shows.
                mBinding.ivGameScan.setPath(null)
                mBinding.tvGameTip.text = "暂无本地游戏，扫描添加"
            }
            LocalGameState.SCANNING -> {
                // The background is cleared so it does not sit behind the animation, and a repeat
                // count of -1 loops it until another state replaces the path.
                mBinding.ivGameScan.setBackgroundResource(0)
                mBinding.ivGameScan.setPath("assets://game_scanning.pag")
                mBinding.ivGameScan.setRepeatCount(-1)
                mBinding.ivGameScan.play()
                mBinding.tvGameTip.text = "游戏扫描中…"
            }
            LocalGameState.EMPTY_GAME -> {
                mBinding.ivGameScan.setBackgroundResource(R.mipmap.game_scan_empty)
                mBinding.ivGameScan.setPath(null)
                mBinding.tvGameTip.text = "暂未发现本地游戏"
            }
            // Nothing to set because the visibility lines above already hide the scan panel and
            // show the list.
            LocalGameState.HAS_GAME -> {

            }
        }
    }

    /**
     * Required by IEventMessageReceiver; every event is ignored.
     */
    override fun onEventMessageReceive(eventMessage: EventMessage?) {

    }

}
