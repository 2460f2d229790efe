package cn.elnonia.app.create.cvm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityImmediateFeedbackBinding
import cn.elnonia.app.helper.AppDataHelper
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import cn.elnonia.app.service.vo.ApkFileSelectorInfo
import cn.elnonia.app.service.vo.GlideSupportSelectableItemInfo
import cn.elnonia.app.upload.GridItemChooseAdapter
import cn.elnonia.app.upload.sub.BaseUploadFragment
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.visibleOrGone
import com.tencent.mars.xlog.Log
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.galtator.widget.OnRVItemClickListener
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activity for sending immediate feedback about apps.
 *
 * Features:
 * - App info list display in grid format
 * - Multiple app selection support
 * - Loading state management
 * - Upload action button
 *
 * UI Components:
 * - Grid RecyclerView with 4 columns
 * - Loading indicator
 * - Empty state view
 * - Upload action button (visible when items selected)
 */
class ImmediateFeedbackActivity : BaseCompatActivity<ActivityImmediateFeedbackBinding>(),
    OnRVItemClickListener<GlideSupportSelectableItemInfo, GridItemChooseAdapter.ViewHolder> {
    /** ViewModel for feedback operations */
    private val mViewModel by viewModels<NewCvmModel>()

    /** Adapter for grid list */
    private val mAdapter: GridItemChooseAdapter by lazy {
        GridItemChooseAdapter(this, 0)
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityImmediateFeedbackBinding {
        return ActivityImmediateFeedbackBinding.inflate(inflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        Log.i(TAG, "setUp: initializing ImmediateFeedbackActivity")
        
        // Four columns here. The decoration on the next line is also given 4, so change both
        // together.
        mBinding.rvCvmUploadApp.layoutManager = GridLayoutManager(this, 4)
        mBinding.rvCvmUploadApp.addItemDecoration(BaseUploadFragment.MyItemDecoration(4))
        mBinding.rvCvmUploadApp.adapter = mAdapter
        reloadFiles()

        // Back button click listener
        mBinding.ivBack.click {
            finish()
        }

        // Upload button click listener
        mBinding.tvCvmFileUploadAction.click {
            Log.d(TAG, "setUp: upload action clicked")
            showCommonLoading()
            val mAppInfoList = mAdapter.mAppInfoList;
            // A new list of only the selected items. Each position in it is later paired with the
            // result at the same position.
            val filterApp = mAppInfoList.filter {
                it.isSelected
            }.toMutableList()
            Log.i(TAG, "setUp: uploading ${filterApp.size} apps for feedback")
            // The screen is closed only when a non-null result list arrives; loading is dismissed either way.
            mViewModel.uploadFeedbackApp(filterApp) { path ->
                if (path != null) {
                    // Each result is matched to an app by index. The result list must not be
                    // longer than filterApp and must be in the same order.
                    path.forEachIndexed { index, result ->
                        val event = REvent.ON_CLICK_FEED_BACK_APP(
                            filterApp[index].fileName.replace(".apk", ""),
                            (filterApp[index] as? ApkFileSelectorInfo)?.pageName,
                            result
                        )
                        Reporter.fire(event)
                    }
                    dismissLoading()
                    ToastUtils.showShort(R.string.thanksfeedback)
                    this.finish()
                } else {
                    Log.e(TAG, "setUp: feedback upload returned no result")
                    dismissLoading()
                }
            }
        }
    }

    /**
     * Reloads the app info list.
     * Shows a progress indicator while loading.
     * Updates the UI based on the result.
     */
    private fun reloadFiles() {
        // The app list is read on the IO dispatcher. Every view change is switched back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            // Show progress indicator
            withContext(Dispatchers.Main) {
                mBinding.progressbar.visibility = View.VISIBLE
                mBinding.emptyLayout.root.gone()
            }
            val appInfoList = AppDataHelper.getAppInfoListInfo()
            // Update UI based on result
            withContext(Dispatchers.Main) {
                // An empty list shows the error message in the empty view instead of an empty
                // grid.
                if (appInfoList.isEmpty()) {
                    mBinding.emptyLayout.root.visible()
                    mBinding.emptyLayout.emptyContent.text = getString(R.string.app_error_message)
                    mBinding.progressbar.visibility = View.GONE
                } else {
                    mBinding.progressbar.visibility = View.GONE
                    mBinding.emptyLayout.root.gone()
                    mAdapter.setAppInfoList(appInfoList)
                    // The whole list is replaced, so all items are refreshed at once.
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Handles item click events in the grid.
     * Updates selection state and UI.
     *
     * @param data The clicked item
     * @param vh The view holder
     * @param pos The item position
     * @param v The clicked view
     */
    override fun onItemClick(
        data: GlideSupportSelectableItemInfo,
        vh: GridItemChooseAdapter.ViewHolder,
        pos: Int,
        v: View
    ) {
        // This flips the flag on the item held by the adapter's list, so the check below sees the
        // new state.
        data.isSelected = !data.isSelected
        // The checkbox icon is made visible on the first click, since it may start hidden.
        vh.mBinding.ivCvmUploadAppSelect.visibility = View.VISIBLE
        vh.mBinding.ivCvmUploadAppSelect.setImageResource(
            if (data.isSelected) {
                R.drawable.ic_group_manage_checkbox_selected_16dp
            } else {
                R.drawable.ic_group_manage_checkbox_unselected_16dp
            }
        )
        
        // Update upload button visibility based on selection
        val anySelected = mAdapter.mAppInfoList?.any { appInfo ->
            appInfo.isSelected
        }
        // With no list in the adapter, nothing can be selected, so the upload button stays hidden.
        if (anySelected != null) {
            mBinding.tvCvmFileUploadAction.visibleOrGone(anySelected)
        } else {
            mBinding.tvCvmFileUploadAction.gone()
        }
    }

    companion object {
        private const val TAG = "ImmediateFeedbackActivity"

        /**
         * Starts the ImmediateFeedbackActivity.
         *
         * @param context The context from which the activity is launched
         */
        fun start(context: Context) {
            Log.d(TAG, "start: opening ImmediateFeedbackActivity")
            val starter = Intent(context, ImmediateFeedbackActivity::class.java)
            context.startActivity(starter)
        }
    }
}
