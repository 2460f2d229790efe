/*
 * Bottom popup that lets the user pick a duration as a day count and an hour count on two linked
 * wheels, capped by a maximum total number of hours. currDay, currHour, maxHour and the two ranges
 * are the shared state. setMaxHour and setCurrentDate may run before or after onCreate: they
 * always update the fields, but touch the wheels only once the binding exists, and onCreate builds
 * the wheels from whatever the fields hold. Picking a day rebuilds the hour wheel, because only
 * the last day is cut short by maxHour. Confirm hands the chosen pair to the listener.
 */
package cn.elnonia.app.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView

import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogDayHourChooseBinding

import com.blankj.utilcode.util.ConvertUtils
import com.lxj.androidktx.core.click
import com.galtator.widget.ItemWheelView
import com.britenia.baseview.InsetAwareBottomPopupView

class DayHourChooseDialog(context: Context) : InsetAwareBottomPopupView(context) {
    /**
     * Both ranges start at 0, so an item's index equals its value; the code relies on this
     * whenever it passes currDay or currHour to setCurrentSelectedIndex.
     */
    private var dayRange = 0..365
    private var hourRange = 0..23
    private var currDay = 0
    private var currHour =0
    private var maxHour =23

    /**
     * 设置最大小时数
     */
    fun setMaxHour(maxHour : Int){
        this.maxHour = maxHour
        // Example: maxHour 50 gives days 0..2, and on day 2 hours 0..(50 % 24) = 0..2, so the
        // largest pick is 2 days 2 hours.
        dayRange = 0..(maxHour)/24
        // The day is clamped before the hour range is derived, because that range depends on
        // whether the day is the last one; the hour is clamped last, against the new range.
        currDay = currDay.coerceIn(dayRange.first, dayRange.last)
        hourRange = if(currDay >= dayRange.last) 0..(maxHour % 24) else 0..23
        currHour = currHour.coerceIn(hourRange.first, hourRange.last)
        // Before onCreate the binding does not exist yet; onCreate later builds the wheels from
        // the fields updated above.
        if(::binding.isInitialized) {
            binding.wheel1.setItemList(dayRange.map { "${it}天" })
            binding.wheel2.setItemList(hourRange.map { "${it}小时" })
            binding.wheel1.setCurrentSelectedIndex(currDay)
            binding.wheel2.setCurrentSelectedIndex(currHour)
        }
    }

    lateinit var binding: DialogDayHourChooseBinding
    override fun getImplLayoutId() = R.layout.dialog_day_hour_choose

    override fun onCreate() {
        super.onCreate()
        // Binds to popupImplView, the view inflated from getImplLayoutId.
        binding = DialogDayHourChooseBinding.bind(popupImplView)
        binding.ivClose.click { dismiss() }
        binding.tvCancel.click { dismiss() }
        binding.wheel1.setItemHeight(ConvertUtils.dp2px(34f))
        binding.wheel1.setItemDisplayCount(5)
        binding.wheel1.setItemList(dayRange.map { "${it}天" })
        binding.wheel1.setItemWheelViewInterface(object : ItemWheelView.ItemWheelViewInterface<String> {

            override fun updateItemViewUi(itemView: TextView, isSelected: Boolean) {
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConvertUtils.sp2px(14f).toFloat())
                itemView.typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                itemView.setTextColor(
                    Color.parseColor(
                        if (isSelected) "#BD4328"
                        else "#8F736B"
                    )
                )
            }

            override fun onItemSelected(data: String, index: Int) {
                super.onItemSelected(data, index)
                // Reads the value back by stripping the suffix, so this must match the "${it}天"
                // labels the list is built from.
                currDay = data.replace("天","").toInt()
                // Same rule as setMaxHour: only the last day narrows the hours. Here currHour is
                // only lowered, since the hour wheel's values never go below 0.
                hourRange = if(currDay >= dayRange.last) 0..(maxHour % 24) else 0..23
                if(currHour > hourRange.last) currHour = hourRange.last
                binding.wheel2.setItemList(hourRange.map { "${it}小时" })
                // The hour list is replaced on every day change, so the selection has to be
                // applied again afterwards.
                binding.wheel2.setCurrentSelectedIndex(currHour)
            }

            override fun onDrawSelectedArea(canvas: Canvas, paint: Paint, selectedMaxY: Int, selectedMinY: Int) {
                super.onDrawSelectedArea(canvas, paint, selectedMaxY, selectedMinY)
            }
        })
        binding.wheel2.setItemHeight(ConvertUtils.dp2px(34f))
        binding.wheel2.setItemDisplayCount(5)
        binding.wheel2.setItemList(hourRange.map { "${it}小时" })
        binding.wheel2.setItemWheelViewInterface(object : ItemWheelView.ItemWheelViewInterface<String> {

            override fun updateItemViewUi(itemView: TextView, isSelected: Boolean) {
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConvertUtils.sp2px(14f).toFloat())
                itemView.typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                itemView.setTextColor(
                    Color.parseColor(
                        if (isSelected) "#BD4328"
                        else "#8F736B"
                    )
                )
            }

            override fun onItemSelected(data: String, index: Int) {
                super.onItemSelected(data, index)
                // Parses the hour back from its label, so the suffix here must match the "小时" used
                // when the hourRange labels are built.
                currHour = data.replace("小时","").toInt()
            }

            override fun onDrawSelectedArea(canvas: Canvas, paint: Paint, selectedMaxY: Int, selectedMinY: Int) {
                super.onDrawSelectedArea(canvas, paint, selectedMaxY, selectedMinY)
            }
        })
        // Applied after both lists are set, so that values given earlier through setMaxHour or
        // setCurrentDate are shown when the popup opens.
        binding.wheel1.setCurrentSelectedIndex(currDay)
        binding.wheel2.setCurrentSelectedIndex(currHour)
    }

    /**
     * Uses binding directly, so call it only after onCreate has run.
     */
    fun setTitle(title: String): DayHourChooseDialog {
        binding.tvTitle.text = title
        return this
    }

    fun setCurrentDate(day: Int,hour: Int): DayHourChooseDialog {
        // Example with maxHour 50: setCurrentDate(3, 10) clamps the day to 2, narrows the hours to
        // 0..2, and the hour becomes 2.
        currDay = day.coerceIn(dayRange.first, dayRange.last)
        hourRange = if(currDay >= dayRange.last) 0..(maxHour % 24) else 0..23
        currHour = hour.coerceIn(hourRange.first, hourRange.last)
        if(::binding.isInitialized) {
            binding.wheel1.setItemList(dayRange.map { "${it}天" })
            binding.wheel2.setItemList(hourRange.map { "${it}小时" })
            binding.wheel1.setCurrentSelectedIndex(currDay)
            binding.wheel2.setCurrentSelectedIndex(currHour)
        }
        return this
    }

    /**
     * Needs the binding, so call it only after onCreate. When the listener returns true, the
     * dialog stays open; when it returns false, the dialog is dismissed.
     */
    fun setOnChooseListener(listener: (Int, Int) -> Boolean): DayHourChooseDialog {
        binding.tvConfirm.click {
            if (!listener(currDay, currHour)) {
                dismiss()
            }
        }
        return this
    }
}
