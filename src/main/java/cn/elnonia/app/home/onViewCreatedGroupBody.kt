/*
 * Reacts to a selected cloud VM group by entering penetrate mode or refreshing the group UI, then
 * schedules a data fetch. When the fetch count is 1, an onboarding tour is started from a message
 * posted to the root view, so it runs later on the main thread. Tour anchors are passed as
 * lambdas, so views such as the first list card are looked up only when the tour asks for them.
 */
package cn.elnonia.app.home

import android.graphics.PointF
import android.graphics.RectF
import android.view.Gravity
import cn.elnonia.app.R
import cn.elnonia.app.adapter.HomeCVMAdapter
import cn.elnonia.app.aiassistant.AiFloatService
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.onboarding.OnboardingManager
import com.blankj.utilcode.util.SizeUtils
import com.galtator.bean.cvm.CVMGroup

fun HomeFragment.onViewCreatedGroupBody(cvmGroup: CVMGroup) {
    if (homeViewModel.mCurrViewSlotType.value == HomeCVMAdapter.ViewSlotType.PENETRATE) {
        togglePenetrateMode(true, cvmGroup)
    } else {
        refreshGroupUI(cvmGroup)
    }
    // The fetch is scheduled on every call, whichever branch ran above.
    fetchCVMGroupDataWithCalculatedDelay()

    // The tour is attempted only when the counter is exactly 1, and any other count skips it.
    if (homeViewModel.fetchCVMGroupDataCount == 1) {
        mBinding.root.post {
            // By the time the post runs the fragment may be detached, and requireActivity would
            // then throw.
            if (!isAdded || activity == null) return@post
            // A pending first-pad guide is shown instead of the basic management tour
            if (OnboardingManager.hasFirstPadPending()) {
                // Either card anchor yields null when no view is laid out at list position 0.
                OnboardingManager.tryShowFirstPadIfPending(
                    requireActivity(),
                    vmCard = anchor@{
                        (mBinding.rvHome.layoutManager?.findViewByPosition(0))?.findViewById(R.id.cl_item_home_cvm_root)
                    },
                    createEntry = {
                        mBinding.clBatchOperate
                    },
                )
                // Returning here keeps the basic management tour from being attempted in the same
                // post.
                return@post
            }

            OnboardingManager.tryShowBasicPadMgmt(
                requireActivity(),
                menuEntry = {
                    mBinding.clBatchOperate
                },
                firstVmCard = anchor@{
                    (mBinding.rvHome.layoutManager?.findViewByPosition(0))?.findViewById(R.id.cl_item_home_cvm_root)
                },
                aiBall = {
                    if (VMOSMMKV.Default.aiFloatBallEnabled &&
                        VMOSMMKV.Default.aiFloatBallPositionInitialized
                    ) {
                        // The stored coordinates are offset by 28dp in pixels; at density 2, x 100
                        // gives 100 + 56 = 156.
                        val ballDp = 28f
                        val ballPx = SizeUtils.dp2px(ballDp)
                        val cx = VMOSMMKV.Default.aiFloatBallX + ballPx
                        val cy = VMOSMMKV.Default.aiFloatBallY + ballPx
                        PointF(cx.toFloat(), cy.toFloat())
                    } else null
                },
                openMenu = { showOnboardingMenu() },
                closeMenu = { dismissOnboardingMenu() },
                openDrawer = { mBinding.drawerLayout.openDrawer(Gravity.START) },
                closeDrawer = {
                    if (mBinding.drawerLayout.isDrawerOpen(Gravity.START)) {
                        mBinding.drawerLayout.closeDrawer(Gravity.START)
                    }
                },
                drawerRegion = {
                    RectF(
                        0f,
                        0f,
                        resources.displayMetrics.widthPixels * 5f / 6f,
                        resources.displayMetrics.heightPixels * 0.72f
                    )
                },
                onFinished = { AiFloatService.expandInAppPanel() },
            )
        }
    }
}
