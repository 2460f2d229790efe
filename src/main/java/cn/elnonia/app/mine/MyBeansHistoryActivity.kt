/*
 * Shows a paged list of bean bill history that can be filtered by bill type and by month, with a
 * long-press edit mode for deleting several rows at once. setUp wires the views, loads the type
 * options and calls fetchData, which loads page 1 through getHistory; the adapter's load-more
 * callback appends later pages. Closing the type popup or picking a month changes mCurFilterType
 * or mEndTime, which getHistory reads, then reloads page 1 and leaves edit mode. Every selection
 * change goes through updateDeleteUi, which leaves edit mode once nothing is selected; doDelete
 * removes the rows locally and then reloads after 500 ms.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityMyBeansHistoryBinding
import cn.elnonia.app.databinding.CommonEmptyViewBinding
import cn.elnonia.app.dialog.MonthDateChooseDialog
import cn.elnonia.app.mine.adapter.HistoryListAdapter
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.BillHistoryResponse
import cn.elnonia.app.service.vo.BillOrderTypeVo

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.SimpleCallback
import com.galtator.utils.function.SafeClickListener
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.MessageAlertDialog

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pers.pslilysm.sdk_library.util.FormatterUtil
import pers.pslilysm.sdk_library.util.GlobalExecutors

class MyBeansHistoryActivity : BaseCompatActivity<ActivityMyBeansHistoryBinding>(), SafeClickListener,
    OnItemLongClickListener, OnItemClickListener {

    /**
     * month and year stay 0 until a month is picked in the date dialog, so that dialog first opens
     * with 0, 0 and getDayCountByCurMonth falls into its else branch.
     */
    private var month: Int = 0
    private var year: Int = 0
    private var billTypePopup: BasePopupView? = null
    /**
     * Null is the "all" choice, since the first popup entry is built with a null billType.
     */
    private var mCurFilterType: Int? = null
    /**
     * Passed to getBillList as the end time; it stays null until a month has been chosen.
     */
    private var mEndTime: Long? = null
    private val mHistoryAdapter = HistoryListAdapter()
    /**
     * Holds the page number last asked for by load-more and is passed as getHistory's pageNumber;
     * fetchData puts it back to 1.
     */
    private var pageSize = 1


    override fun inflateViewBinding(inflater: LayoutInflater): ActivityMyBeansHistoryBinding {
        // Inflates with an inflater taken from this Activity rather than the one passed in.
        return ActivityMyBeansHistoryBinding.inflate(LayoutInflater.from(this))
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.myBeansHistoryTitle.titleText.text = getString(R.string.beans_history)
        mBinding.myBeansHistoryTitle.iconBackIcon.setOnClickListener {
            finish()
        }

        mHistoryAdapter.loadMoreModule.setOnLoadMoreListener {
            // Raised before the request and rolled back when the request fails, so that page is
            // asked for again.
            pageSize++
            lifecycleScope.launch(Dispatchers.IO) {
                // The request runs on the IO dispatcher; adapter changes are switched back to Main
                // below.
                val history = getHistory(pageSize)
                withContext(Dispatchers.Main) {
                    // A failed request marks the load failed; an empty page is the end of the list.
                    if (history?.isNotEmpty() == true) {
                        mHistoryAdapter.addData(history)
                        mHistoryAdapter.loadMoreModule.loadMoreComplete()
                    } else if (history == null) {
                        pageSize--
                        mHistoryAdapter.loadMoreModule.loadMoreFail()
                    } else {
                        mHistoryAdapter.loadMoreModule.loadMoreEnd()
                    }
                }
            }
        }

        mBinding.historyList.adapter = mHistoryAdapter
        val commonEmptyViewBinding = CommonEmptyViewBinding.inflate(LayoutInflater.from(this))
        // The adapter shows this view whenever its data is empty.
        mHistoryAdapter.setEmptyView(commonEmptyViewBinding.root)

        mHistoryAdapter.setOnItemClickListener(this)
        mHistoryAdapter.setOnItemLongClickListener(this)
        mBinding.tvVbeanHistoryTypeFilter.setOnClickListener(this)
        mBinding.tvVbeanHistoryDateFilter.setOnClickListener(this)
        mBinding.tvVbeanHistoryDelete.setOnClickListener(this)

        // The type options load asynchronously; until they arrive billTypePopup is null and a tap
        // on the type filter does nothing.
        initTypeFilterMenuWindow()

        val sdf: SimpleDateFormat = FormatterUtil.getSimpleDateFormatter()
        sdf.applyPattern(ResUtil.getString(R.string.commons_year_month_pattern))
        // The label starts at the current month, but mEndTime is still null, so the first load is
        // not limited to that month.
        mBinding.tvVbeanHistoryDateFilter.text = sdf.format(Date())

        // Keeps the date label in step with the createTime of the first visible row while
        // scrolling; a row whose time fails to parse leaves the label unchanged.
        mBinding.historyList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                (recyclerView.layoutManager as? LinearLayoutManager)?.let {
                    val firstVisibleItemPosition = it.findFirstVisibleItemPosition()
                    if (mHistoryAdapter.data.isEmpty()) {
                        return
                    }
                    val item = mHistoryAdapter.getItem(firstVisibleItemPosition)
                    val simpleDateFormat = FormatterUtil.getyyyyMMddHHmmssFormatter()
                    try {
                        val date = simpleDateFormat.parse(item.createTime)
                        // The same formatter parses the full timestamp and is then switched to the
                        // year-month pattern to format the label.
                        simpleDateFormat.applyPattern(ResUtil.getString(R.string.commons_year_month_pattern))
                        mBinding.tvVbeanHistoryDateFilter.text = simpleDateFormat.format(date!!)
                    } catch (ignored: ParseException) {

                    }
                }
            }
        })

        fetchData()
    }

    /**
     * Replaces the whole list with page 1 under the current filters; callers pass true after a
     * filter change or a delete, so selections made on the old rows are cleared.
     */
    private fun fetchData(exitDeleteModeIfNeed: Boolean = false) {
        lifecycleScope.launch(Dispatchers.Main) {
            pageSize = 1
            showCommonLoading()
            val history = getHistory()
            mHistoryAdapter.setNewInstance(history)
            dismissLoading()
            if (exitDeleteModeIfNeed) {
                exitDeleteMode()
            }
        }
    }

    /**
     * Sends the page, the size (10 by default), mCurFilterType, a start time of 0 and mEndTime. It
     * returns null when there is no response or no data, and an empty list when the page has no
     * rows; the load-more callback relies on that difference.
     */
    private suspend fun getHistory(pageNumber: Int = 1, pageSize: Int = 10): MutableList<BillHistoryResponse.DataBean>? {
        val billHistoryResponse = vmosHttpRequest<BillHistoryResponse> {
            setApiServer {
                ServiceManager.retrofit.getBillList(pageNumber, pageSize, mCurFilterType, 0L, mEndTime)
            }
        }
        // Null entries in the page are dropped before the list reaches the adapter.
        return billHistoryResponse?.data?.filterNotNull()?.toMutableList()
    }

    /**
     * Builds the popup list with the "all" entry first and then the server's types, if any. The
     * label and filter start at that first entry.
     */
    private fun initTypeFilterMenuWindow() {
        lifecycleScope.launch {
            val result = httpCall2 { getBillOrderTypes() }
            val list: MutableList<BillOrderTypeVo> =
                mutableListOf(BillOrderTypeVo(null, getString(R.string.vbean_history_type_all)))
            mCurFilterType = list.firstOrNull()?.billType
            mBinding.tvVbeanHistoryTypeFilter.text = list.firstOrNull()?.billTypeName
            val just = result.data
            if (!just.isNullOrEmpty()) {
                list.addAll(just)
            }
            billTypePopup = XPopup.Builder(this@MyBeansHistoryActivity).setPopupCallback(object : SimpleCallback() {
                // Every dismissal refetches page 1, even if the choice did not change. The filter
                // becomes the entry whose selected flag is set; if none is set, both the filter
                // and the label become null.
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    val selectedItem = list.firstOrNull { data -> data!!.selected }
                    mCurFilterType = selectedItem?.billType
                    mBinding.tvVbeanHistoryTypeFilter.text = selectedItem?.billTypeName

                    fetchData(true)
                }
            }).atView(mBinding.tvVbeanHistoryTypeFilter)
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop).asCustom(BillTypeDropDown(this@MyBeansHistoryActivity, list))
        }
    }

    override fun onSafeClick(view: View) {
        val id = view.id
        // Select-all toggle: if the title's right text reads "select all", every row is selected,
        // otherwise every row is cleared. updateDeleteUi then rewrites that text, and leaves edit
        // mode if nothing is selected.
        if (id == R.id.right_text) {
            val isUnselectAll =
                TextUtils.equals(mBinding.myBeansHistoryTitle.rightText.text, ResUtil.getString(R.string.commons_select_all))
            mHistoryAdapter.data.forEach {
                it.isSelected = isUnselectAll
            }
            mHistoryAdapter.notifyDataSetChanged()
            updateDeleteUi()
        } else if (id == R.id.tv_vbean_history_type_filter) {
            // Null until initTypeFilterMenuWindow has finished.
            billTypePopup?.show()
        } else if (id == R.id.tv_vbean_history_date_filter) {
            MonthDateChooseDialog(this@MyBeansHistoryActivity).setCurrentDate(year, month).setOnChooseListener { year, month ->
                this@MyBeansHistoryActivity.year = year
                this@MyBeansHistoryActivity.month = month

                // Pads to two digits; for example, month 3 gives "03".
                val monthStr = if (month < 10) "0$month" else month.toString()
                mBinding.tvVbeanHistoryDateFilter.text =
                    ResUtil.getString(
                        R.string.commons_year_month_format,
                        year, monthStr
                    )

                val sdf: SimpleDateFormat = FormatterUtil.getSimpleDateFormatter()
                sdf.applyPattern(ResUtil.getString(R.string.commons_year_month_pattern))
                try {
                    // The label is read back with the year-month pattern to get the first
                    // millisecond of the month. For month 3 that is 31 days, so mEndTime = start +
                    // 2,678,400,000 − 1. If parsing fails, mEndTime keeps its old value and
                    // nothing is fetched.
                    val parse = sdf.parse(mBinding.tvVbeanHistoryDateFilter.text.toString())
                    // last millisecond of the chosen month
                    mEndTime = parse!!.time + getDayCountByCurMonth() * 86400000L - 1

                    fetchData(true)

                } catch (_: ParseException) {
                }
                false
            }.showDialog()
        } else if (id == R.id.tv_vbean_history_delete) {
            val messageAlertDialog = MessageAlertDialog(this)
                .setMessage(R.string.vbean_history_delete_alert_message)
                .setDialogTitle(R.string.delete_alert)
                .setCancelClickListener(R.string.commons_cancel) { _, _ -> }
                .setConfirmClickListener(R.string.delete) { dialog, _ ->
                    dialog.dismissDialog()
                    doDelete()
                }
            messageAlertDialog.confirmTextView.setBackgroundResource(R.drawable.shape_rect_solid_red_primary_c46)
            messageAlertDialog.showDialog()
        }
    }

    /**
     * Uses the month and year fields from the date dialog. Any other month value, including the
     * initial 0, gets February's count, which is 29 when the year is divisible by 4 and 28
     * otherwise.
     */
    private fun getDayCountByCurMonth(): Int {
        return when (month) {
            1, 3, 5, 7, 8, 10, 12 -> {
                31
            }

            4, 6, 9, 11 -> {
                30
            }

            else -> {
                if (year % 4 == 0) 29 else 28
            }
        }
    }

    /**
     * Taps only matter in edit mode. They flip the row's flag and update that row's selector image
     * directly instead of refreshing the whole adapter.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (mHistoryAdapter.isEditMode) {
            val data = mHistoryAdapter.getItem(position)
            data.isSelected = !data.isSelected
            view.requireViewById<ImageView>(R.id.iv_item_vbean_history_selector).isSelected = data.isSelected
            updateDeleteUi()
        }
    }

    /**
     * The first long press turns on edit mode and selects the pressed row; rows are all unselected
     * outside edit mode because exitDeleteMode clears them. It also turns the title's right text
     * into the select-all control. The event is consumed even when already in edit mode.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        if (!mHistoryAdapter.isEditMode) {
            mHistoryAdapter.isEditMode = true
            val data = mHistoryAdapter.getItem(position)
            data.isSelected = !data.isSelected
            mHistoryAdapter.notifyDataSetChanged()

            mBinding.myBeansHistoryTitle.rightText.text = ResUtil.getString(R.string.commons_select_all)
            mBinding.myBeansHistoryTitle.rightText.setOnClickListener(this)
            updateDeleteUi()
        }
        return true
    }

    /**
     * Sends the billIds of the selected rows. On error the handler hides the loading view and
     * shows the message, and a null result ends the coroutine before any row is removed.
     */
    private fun doDelete() {
        showCommonLoading()
        lifecycleScope.launch(Dispatchers.Main) {
            val selectedIds = ArrayList<String>()
            mHistoryAdapter.data.forEach {
                if (it.isSelected) {
                    selectedIds.add(it.billId)
                }
            }

            vmosHttpRequest<BaseResponse> {
                setApiServer {
                    ServiceManager.retrofit.delete(selectedIds)
                }
                setErrorHandler {
                    dismissLoading()
                    ToastUtils.showShort(it.message)
                }
            } ?: return@launch

            // Rows are removed by value, not by index, so earlier removals do not shift the ones
            // still to go.
            val deletePositionList = HashMap<Int, BillHistoryResponse.DataBean>()
            mHistoryAdapter.data.forEachIndexed { index, dataBean ->
                if (selectedIds.contains(dataBean.billId)) {
                    deletePositionList[index] = dataBean
                }
            }
            deletePositionList.forEach { pair ->
                mHistoryAdapter.remove(pair.value)
            }

            // Reloads from the server after 500 ms, and only if the activity is still active.
            // fetchData launches on the Main dispatcher, so its UI work does not run on the IO
            // executor.
            GlobalExecutors.io().schedule({
                if (isActivityActive()) {
                    fetchData(true)
                }
            }, 500, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Back leaves edit mode first; only a second press finishes the activity.
     */
    override fun onBackPressed() {
        if (mHistoryAdapter.isEditMode) {
            exitDeleteMode()
            return
        }
        super.onBackPressed()
    }

    /**
     * Clears every selection and blanks the title's right text. Its click listener is removed so
     * it does nothing outside edit mode. updateDeleteUi then hides the delete button, taking its
     * non-edit branch, so there is no loop back here.
     */
    private fun exitDeleteMode() {
        mHistoryAdapter.isEditMode = false
        mHistoryAdapter.data.forEach {
            it.isSelected = false
        }

        mHistoryAdapter.notifyDataSetChanged()
        mBinding.myBeansHistoryTitle.rightText.text = ""
        mBinding.myBeansHistoryTitle.rightText.setOnClickListener(null)
        updateDeleteUi()
    }

    /**
     * In edit mode the delete button shows the selected count. The right text reads "unselect all"
     * only when every loaded row is selected. A count of 0 leaves edit mode.
     */
    private fun updateDeleteUi() {
        if (mHistoryAdapter.isEditMode) {
            mBinding.tvVbeanHistoryDelete.visibility = View.VISIBLE
            val countSelected = mHistoryAdapter.data.count { dataBean -> dataBean.isSelected }
            mBinding.tvVbeanHistoryDelete.text = ResUtil.getString(R.string.vbean_history_delete_format, countSelected)
            mBinding.myBeansHistoryTitle.rightText.text = ResUtil.getString(
                if (countSelected == mHistoryAdapter.data.size) R.string.commons_unselect_all else R.string.commons_select_all
            )
            if (countSelected == 0) {
                exitDeleteMode()
            }
        } else {
            mBinding.tvVbeanHistoryDelete.visibility = View.GONE
        }
    }

    companion object {
        private const val TAG: String = "VMC-MyBeansHistoryActivity"

        /**
         * Starts this screen from any Context.
         */
        fun startMyBeansHistoryActivity(context: Context) {
            context.startActivity(Intent(context, MyBeansHistoryActivity::class.java))
        }
    }
}
