/*
 * Keeps the current filter in one field. Every click replaces that field with a copy and then
 * calls render, which redraws the selection state and date labels from the field alone. Callers
 * preset the filter with setFilter and register the confirm listener, and both return the dialog
 * for chaining. Confirm hands the filter to the listener and closes. Dates come from the platform
 * date picker as yyyy-MM-dd strings.
 */
package cn.elnonia.app.mine.order

import android.app.DatePickerDialog
import android.content.Context
import android.widget.TextView
import cn.elnonia.app.R
import com.galtator.pro.view.BaseAlertDialogKt
import java.util.Calendar
import java.util.Locale

/**
 * 订单筛选：快捷时间（近 7/30/90 天）或自选起止日期，以及订单状态。
 *
 * Picking a date clears the quick range and picking a quick range clears the dates, so only one
 * kind of time condition is confirmed.
 */
class OrderTimeFilterDialog(context: Context) : BaseAlertDialogKt(context) {

    private var filter = OrderManageFilter()
    /**
     * Null until set; confirm then only closes the dialog.
     */
    private var onConfirm: ((OrderManageFilter) -> Unit)? = null

    private val quickRanges = mapOf(
        R.id.tv_range_7 to RANGE_7_DAYS,
        R.id.tv_range_30 to RANGE_30_DAYS,
        R.id.tv_range_90 to RANGE_90_DAYS,
    )
    /**
     * The all button maps to null, so it is the one marked when there is no status restriction.
     */
    private val statuses = mapOf(
        R.id.tv_status_all to null,
        R.id.tv_status_paid to STATUS_PAID,
        R.id.tv_status_unpaid to STATUS_UNPAID,
        R.id.tv_status_cancelled to STATUS_CANCELLED,
    )

    init {
        setDialogContentView(R.layout.dialog_order_time_filter)
        quickRanges.forEach { (id, range) ->
            setViewClickListener(id) { _, _ ->
                filter = filter.copy(quickRange = range, startDate = null, endDate = null)
                render()
            }
        }
        statuses.forEach { (id, status) ->
            setViewClickListener(id) { _, _ ->
                filter = filter.copy(orderStatus = status)
                render()
            }
        }
        setViewClickListener(R.id.tv_start_date) { _, _ ->
            pickDate(filter.startDate) { filter = filter.copy(quickRange = null, startDate = it); render() }
        }
        setViewClickListener(R.id.tv_end_date) { _, _ ->
            pickDate(filter.endDate) { filter = filter.copy(quickRange = null, endDate = it); render() }
        }
        setViewClickListener(R.id.tv_reset) { _, _ ->
            filter = OrderManageFilter()
            render()
        }
        setViewClickListener(R.id.tv_confirm) { dialog, _ ->
            onConfirm?.invoke(filter)
            dialog.dismissDialog()
        }
    }

    fun setFilter(filter: OrderManageFilter): OrderTimeFilterDialog {
        // Replaces the working copy and redraws; a later reset does not return to this preset.
        this.filter = filter
        render()
        return this
    }

    fun setOnConfirmListener(listener: (OrderManageFilter) -> Unit): OrderTimeFilterDialog {
        onConfirm = listener
        return this
    }

    private fun render() {
        // Each button's selected state is recomputed from the filter, so only the buttons matching
        // it stay marked.
        quickRanges.forEach { (id, range) -> contentView?.findViewById<TextView>(id)?.isSelected = filter.quickRange == range }
        statuses.forEach { (id, status) -> contentView?.findViewById<TextView>(id)?.isSelected = filter.orderStatus == status }
        // Unset dates show their placeholder labels.
        setText(R.id.tv_start_date, filter.startDate ?: "开始日期")
        setText(R.id.tv_end_date, filter.endDate ?: "结束日期")
    }

    private fun pickDate(current: String?, onPicked: (String) -> Unit) {
        val calendar = Calendar.getInstance()
        // A date already chosen opens the picker on that day.
        current?.split("-")?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 3 }?.let { (y, m, d) ->
            calendar.set(y, m - 1, d)
        }
        DatePickerDialog(context, { _, year, month, day ->
            onPicked(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    companion object {
        /**
         * These exact strings are stored as the quick range and compared in render.
         */
        const val RANGE_7_DAYS = "LAST_7_DAYS"
        const val RANGE_30_DAYS = "LAST_30_DAYS"
        const val RANGE_90_DAYS = "LAST_90_DAYS"
        const val STATUS_UNPAID = 0
        const val STATUS_PAID = 1
        const val STATUS_CANCELLED = 2
    }
}
