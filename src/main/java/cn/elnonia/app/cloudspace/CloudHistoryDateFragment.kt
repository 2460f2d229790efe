/*
 * Shows a paged list of backup and recovery history records, filtered by task type and month, and
 * lets the user delete a record. onViewCreated wires the toolbar, the filter labels, the list
 * adapter, the row menu and load-more, then requests page 1. Each filter change in onSafeClick
 * resets to page 1 and calls fetchData again, which reads taskType and timeFilter into the query
 * and either replaces or appends adapter rows. mPageIndex and mFetchGeneration are shared by these
 * paths, so a page-1 reload causes responses from older requests still in flight to be ignored.
 */
package cn.elnonia.app.cloudspace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentCloudHistoryDataBinding
import cn.elnonia.app.dialog.MonthDateChooseDialog
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BackupRecoverHistoryResponse
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.QueryBackupHistory
import cn.elnonia.app.adapter.CloudBackupRecoveryAdapter
import com.blankj.utilcode.util.ToastUtils
import com.galtator.utils.finish
import com.galtator.utils.function.SafeClickListener
import com.galtator.utils.text.TextUtil
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.BaseConfirmWarringDialog
import kotlinx.coroutines.launch

class CloudHistoryDateFragment : BaseCompatFragment<FragmentCloudHistoryDataBinding>(), SafeClickListener {

    /**
     * Last page requested. Load-more pre-increments it, and a failed load-more rolls it back.
     */
    private var mPageIndex: Int = 1

    /**
     * Bumped on every page-1 fetch. A response is applied only if this still equals the value
     * captured when its request started.
     */
    private var mFetchGeneration: Int = 0

    /**
     * Zero until the user picks a month, and passed back to the month dialog as its preselection.
     */
    private var currentSelectedYear: Int = 0
    private var currentSelectedMonth: Int = 0

    /**
     * Sent in the query, where null means no type filter. It is set only through the choice
     * mapping in onSafeClick.
     */
    var taskType: Int? = null

    /**
     * Null until a month is chosen, and nothing here resets it to null afterwards.
     */
    var timeFilter: String? = null;

    val mCloudBackupRecoveryAdapter = CloudBackupRecoveryAdapter()

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentCloudHistoryDataBinding {
        return FragmentCloudHistoryDataBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mBinding.toolbar.setBackClickListener {
            finish()
        }
        mBinding.tvVbeanHistoryTypeFilter.setOnClickListener(this)
        mBinding.tvVbeanHistoryDateFilter.setOnClickListener(this)

        mBinding.dataList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mBinding.dataList.adapter = mCloudBackupRecoveryAdapter
        mCloudBackupRecoveryAdapter.addChildClickViewIds(R.id.more_option)
        mCloudBackupRecoveryAdapter.setOnItemChildClickListener { _, v, i ->
            if (v.id == R.id.more_option) {
                ListOptionDialog(requireContext()).addItem(TextUtil.getTextOfTextColor(ResUtil.getString(R.string.delete_data), ResUtil.getColor(R.color.t4_color)))
                    .setItemClickListener { _, position ->
                        // The first (and only) item is "delete"
                        if (position == 0) {
                            BaseConfirmWarringDialog(requireContext()).setMessage(R.string.delete_history_record_message)
                                .setDialogTitle(R.string.delete_alert).setConfirmClickListener(R.string.delete) { dialog, _ ->
                                    viewLifecycleOwner.lifecycleScope.launch {
                                        // The adapter index is captured when the option is tapped
                                        // and read only after the user confirms. The same row is
                                        // removed below by identity once the request succeeds.
                                        val history = mCloudBackupRecoveryAdapter.data[i]
                                        // A null result means the request failed and the error
                                        // handler has already shown a toast, so the row stays in
                                        // the list.
                                        val deleteBackupResposne = vmosHttpRequest<BaseResponse> {
                                            setApiServer { ServiceManager.retrofit.deleteBackupRecoverHistory(listOf(history.taskId)) }
                                            setErrorHandler { ToastUtils.showShort(it.toString()) }
                                        } ?: return@launch
                                        // The global event is posted only after a successful
                                        // delete, and before the local row is removed.
                                        GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
                                        ToastUtils.showShort(R.string.delete_success)
                                        mCloudBackupRecoveryAdapter.remove(history)
                                    }
                                    // The confirm dialog closes right away, without waiting for
                                    // the delete request launched above.
                                    dialog.dismissDialog()
                                }.showDialog()
                        }
                        false
                    }.showDialog()
            }
        }
        mCloudBackupRecoveryAdapter.loadMoreModule.setOnLoadMoreListener {
            // Pre-increment: with mPageIndex at 2, this requests page 3 and leaves mPageIndex at
            // 3.
            fetchData(++mPageIndex)
        }
        mCloudBackupRecoveryAdapter.setEmptyView(R.layout.common_empty_view)

        mBinding.tvVbeanHistoryDateFilter.setText(R.string.time_filter)

        mPageIndex = 1
        fetchData(1)
    }

    private fun fetchData(pageIndex: Int) {
        // Only page-1 loads start a new generation, so load-more pages belong to the current one.
        if (pageIndex <= 1) mFetchGeneration++
        val generation = mFetchGeneration
        viewLifecycleOwner.lifecycleScope.launch {
            val response = vmosHttpRequest<BackupRecoverHistoryResponse> {
                setApiServer {
                    ServiceManager.retrofit.backupRecoverHistory(QueryBackupHistory(pageIndex, taskType, timeFilter)
                    )
                }
                setErrorHandler { ToastUtils.showShort(it.toString()) }
            } ?: run {
                // Rolls the page back only for a current load-more. For example, if page 3 fails,
                // mPageIndex returns to 2 and the next load-more asks for page 3 again. Page-1
                // failures and stale failures change nothing.
                if (pageIndex > 1 && generation == mFetchGeneration) {
                    mPageIndex = pageIndex - 1
                    mCloudBackupRecoveryAdapter.loadMoreModule.loadMoreFail()
                }
                return@launch
            }
            // Drops stale results. For example, if a filter change bumps the generation from 1 to
            // 2 while page 3 is loading, that page-3 response is discarded instead of being
            // appended to the new list.
            if (generation != mFetchGeneration) return@launch

            // Page 1 replaces the whole list, so old rows are never mixed with rows for new
            // filters. The size check below then sets the final load-more state.
            if (pageIndex <= 1) {
                mCloudBackupRecoveryAdapter.setList(response.data)
                mCloudBackupRecoveryAdapter.loadMoreModule.loadMoreComplete()
            } else {
                mCloudBackupRecoveryAdapter.addData(response.data)
            }
            // Fewer than 10 rows is treated as the last page. A reply of 7 ends load-more, while a
            // final page of exactly 10 causes one more request, which returns fewer and ends it.
            if (response.data.size < 10) {
                mCloudBackupRecoveryAdapter.loadMoreModule.loadMoreEnd()
            } else {
                mCloudBackupRecoveryAdapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    override fun onSafeClick(v: View) {
        if (v.id == R.id.tv_vbean_history_type_filter) {
            CloudDataTypeChooseDialog(requireContext()).setCurrentType(taskType).setTypeClickListener { taskType ->
                this.taskType = when (taskType) {
                    1 -> {
                        mBinding.tvVbeanHistoryTypeFilter.setText(R.string.backup)
                        4
                    }
                    2 -> {
                        mBinding.tvVbeanHistoryTypeFilter.setText(R.string.recovery)
                        3
                    }
                    else -> {
                        mBinding.tvVbeanHistoryTypeFilter.setText(R.string.vbean_history_type_all)
                        null
                    }
                }
                mPageIndex = 1
                fetchData(1)
            }.showDialog()
        } else if (v.id == R.id.tv_vbean_history_date_filter) {
            MonthDateChooseDialog(requireContext()).setCurrentDate(currentSelectedYear,
                currentSelectedMonth).setOnChooseListener { year, month ->
                currentSelectedYear = year
                currentSelectedMonth = month
                // The month is zero-padded to two digits after the year and a hyphen. For example,
                // month 3 becomes "03". The same string is shown on the filter label.
                timeFilter = String.format("%d-%02d", currentSelectedYear, currentSelectedMonth)
                mBinding.tvVbeanHistoryDateFilter.text = timeFilter
                mPageIndex = 1
                fetchData(1)
                false
            }.showDialog()
        }
    }

}
