/*
 * Shows an animated year and month picker with two wheels: years 1998 through the current year,
 * and months starting as 1 to 12. Each wheel's onItemSelected parses its label into
 * mCurrentSelectedYear or mCurrentSelectedMonth. A year selection rebuilds the months, ending them
 * at the current month when the current year is picked. showDialog positions both wheels from the
 * stored pair or from today, and confirm hands that pair to the choose listener.
 */
package cn.elnonia.app.dialog

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import cn.elnonia.app.R
import com.blankj.utilcode.util.ConvertUtils
import com.galtator.pro.view.BaseAnimationDialog
import com.galtator.widget.ItemWheelView
import com.britenia.ability.utils.ResUtil
import java.util.Calendar

/**
 * 月份日期选择弹窗
 */
class MonthDateChooseDialog(context: Context) : BaseAnimationDialog(context) {
    /**
     * Oldest first, so the current year is the last index.
     */
    private val mAllYears = mutableListOf<String>()
    /**
     * Cleared and refilled in place, then passed to the month wheel again.
     */
    private var mCurrentDisplayMonths = mutableListOf<String>()
    private var iwvVbeanHistoryDateFilterYear : ItemWheelView<String>
    private val iwvVbeanHistoryDateFilterMonth : ItemWheelView<String>
    /**
     * Read once at construction, so "current" means when the dialog was built.
     */
    private val mCalendear = Calendar.getInstance()
    /**
     * Returning true keeps the dialog open on cancel.
     */
    private var mDismissListener : (() -> Boolean)? = null

    /**
     * Zero means unset, and showDialog then falls back to today; the month is 1-based.
     */
    private var mCurrentSelectedYear = 0
    private var mCurrentSelectedMonth = 0

    init {
        setDialogContentView(R.layout.dialog_vbean_history_date_filter)
        iwvVbeanHistoryDateFilterYear = findViewById(R.id.iwv_vbean_history_date_filter_year)
        iwvVbeanHistoryDateFilterMonth = findViewById(R.id.iwv_vbean_history_date_filter_month)

        val currentYear = mCalendear.get(Calendar.YEAR)
        for (i in 1998..currentYear) {
            mAllYears.add(ResUtil.getString(R.string.commons_year,i))
        }
        iwvVbeanHistoryDateFilterYear.apply {
            setItemHeight(ConvertUtils.dp2px(42f))
            setItemWheelViewInterface(object : ItemWheelView.ItemWheelViewInterface<String> {
                override fun updateItemViewUi(itemView: TextView, isCurrentSelect: Boolean) {
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConvertUtils.sp2px(14f).toFloat())
                    itemView.typeface = if (isCurrentSelect) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    itemView.setTextColor(ResUtil.getColor(if (isCurrentSelect) R.color.primary else R.color.text_color_secondary))
                }

                override fun onItemSelected(currentItem: String, position: Int) {
                    // Drops the label's last character and parses the rest, relying on
                    // commons_year putting exactly one character after the number.
                    mCurrentSelectedYear = currentItem.substring(0,currentItem.length - 1).toInt()
                    mCurrentDisplayMonths.clear()
                    // If Calendar.MONTH is 2 (zero-based), currentMonth is 3 and months 1 to 3 are
                    // listed; other years get all 12.
                    if (mCurrentSelectedYear == mCalendear.get(Calendar.YEAR)) {
                        val currentMonth = mCalendear.get(Calendar.MONTH) + 1
                        for (i in 1 .. currentMonth) {
                            mCurrentDisplayMonths.add(ResUtil.getString(R.string.commons_month,i))
                        }
                    } else {
                        for (i in 1 until 13) {
                            mCurrentDisplayMonths.add(ResUtil.getString(R.string.commons_month,i))
                        }
                    }

                    iwvVbeanHistoryDateFilterMonth.setItemList(mCurrentDisplayMonths)
                }

            })

            setItemDisplayCount(5)
            setItemList(mAllYears)
        }

        mCurrentDisplayMonths.clear()
        for (i in 1 until 13) {
            mCurrentDisplayMonths.add(ResUtil.getString(R.string.commons_month,i))
        }
        iwvVbeanHistoryDateFilterMonth.apply {
            setItemHeight(ConvertUtils.dp2px(42f))
            setItemWheelViewInterface(object : ItemWheelView.ItemWheelViewInterface<String> {
                override fun updateItemViewUi(itemView: TextView, isCurrentSelect: Boolean) {
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConvertUtils.sp2px(14f).toFloat())
                    itemView.typeface = if (isCurrentSelect) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    itemView.setTextColor(ResUtil.getColor(if (isCurrentSelect) R.color.primary else R.color.text_color_secondary))
                }

                override fun onItemSelected(currentItem: String, position: Int) {
                    mCurrentSelectedMonth = currentItem.substring(0,currentItem.length - 1).toInt()
                }

            })
            setItemDisplayCount(5)
            setItemList(mCurrentDisplayMonths)
        }

    }

    /**
     * The dialog closes only when the listener returns false; returning true keeps it open.
     */
    fun setOnChooseListener(listener : (Int,Int) -> Boolean) : MonthDateChooseDialog {
        findViewById<View>(R.id.tv_vbean_history_date_filter_confirm).setOnClickListener {
            if (!listener.invoke(mCurrentSelectedYear,mCurrentSelectedMonth)) {
                dismissDialog()
            }
        }

        return this
    }

    fun setOnDismissListener(listener: (() -> Boolean)) : MonthDateChooseDialog {
        mDismissListener = listener
        return this
    }

    /**
     * Installed on every show; closes unless the dismiss listener returns true.
     */
    override fun showDialog() {
        findViewById<View>(R.id.tv_vbean_history_date_filter_cancel).setOnClickListener {
            if (mDismissListener?.invoke() == true) {
                return@setOnClickListener
            }
            dismissDialog()
        }

        if (mCurrentSelectedYear > 0 && mCurrentSelectedMonth > 0) {
            // A year outside the wheel's range matches no label, so indexOfFirst yields -1.
            iwvVbeanHistoryDateFilterYear.setCurrentSelectedIndex(mAllYears.indexOfFirst {
                it.startsWith(mCurrentSelectedYear.toString())
            })
            iwvVbeanHistoryDateFilterMonth.setCurrentSelectedIndex(mCurrentDisplayMonths.indexOfFirst {
                // The prefix alone is ambiguous, since 1 also prefixes 10, 11 and 12, so the label
                // must also equal the formatted month.
                it.startsWith(mCurrentSelectedMonth.toString()) &&
                        it == ResUtil.getString(R.string.commons_month,mCurrentSelectedMonth)
            })
        } else {
            mCurrentSelectedYear = mCalendear.get(Calendar.YEAR)
            mCurrentSelectedMonth = mCalendear.get(Calendar.MONTH) + 1
            // Month index is month minus one, which exists in both the full list and the
            // current-year list ending at this month.
            iwvVbeanHistoryDateFilterYear.setCurrentSelectedIndex(mAllYears.size - 1)
            iwvVbeanHistoryDateFilterMonth.setCurrentSelectedIndex(mCurrentSelectedMonth - 1)
        }
        super.showDialog()
    }

    /**
     * Only stores the pair; it takes effect at the next showDialog when both values are positive.
     */
    fun setCurrentDate(year : Int,month : Int) : MonthDateChooseDialog {
        mCurrentSelectedYear = year
        mCurrentSelectedMonth = month

        return this
    }
}
