/*
 * Shows an attached popup listing seven sort orders, with the row for the order given at
 * construction highlighted. After the layout is bound in onCreate, each row's click reports its
 * SortType through the optional callback and then dismisses the popup. If no callback is set, a
 * click only dismisses. The highlight is drawn once from currentSortType, so a different selection
 * appears only in a popup created with that type.
 */
package cn.elnonia.app.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutSortPopupBinding
import com.lxj.xpopup.core.AttachPopupView

class SortPopup(
    context: Context,
    private val currentSortType: SortType
) : AttachPopupView(
    context
) {

    /**
     * Bound in onCreate from popupImplView. Any access before then throws, which is why
     * updateSelection runs after the bind.
     */
    private lateinit var binding: LayoutSortPopupBinding

    /**
     * Each constant has one row in the layout, one branch in updateSelection and one click handler
     * in onCreate. Adding a constant needs all three.
     */
    enum class SortType {
        DEFAULT,
        CREATE_TIME_DESC,
        CREATE_TIME_ASC,
        REMAINING_TIME_DESC,
        REMAINING_TIME_ASC,
        NAME_ASC,
        NAME_DESC
    }

    interface Callback {
        fun onSort(sortType: SortType)
    }

    /**
     * Read only at click time, so the caller may assign it after construction, as long as this
     * happens before the user taps.
     */
    var callback: Callback? = null

    /**
     * Supplies the layout that onCreate later binds through popupImplView.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.layout_sort_popup
    }

    override fun onCreate() {
        super.onCreate()
        binding = LayoutSortPopupBinding.bind(popupImplView)

        updateSelection(currentSortType)

        // 默认排序
        binding.tvSortDefault.setOnClickListener {
            callback?.onSort(SortType.DEFAULT)
            dismiss()
        }

        // 创建时间降序
        binding.tvSortCreateTimeDesc.setOnClickListener {
            callback?.onSort(SortType.CREATE_TIME_DESC)
            dismiss()
        }

        // 创建时间升序
        binding.tvSortCreateTimeAsc.setOnClickListener {
            callback?.onSort(SortType.CREATE_TIME_ASC)
            dismiss()
        }

        // 剩余时间降序
        binding.tvSortRemainingTimeDesc.setOnClickListener {
            callback?.onSort(SortType.REMAINING_TIME_DESC)
            dismiss()
        }

        // 剩余时间升序
        binding.tvSortRemainingTimeAsc.setOnClickListener {
            callback?.onSort(SortType.REMAINING_TIME_ASC)
            dismiss()
        }

        // 名称A-Z
        binding.tvSortNameAsc.setOnClickListener {
            callback?.onSort(SortType.NAME_ASC)
            dismiss()
        }

        // 名称Z-A
        binding.tvSortNameDesc.setOnClickListener {
            callback?.onSort(SortType.NAME_DESC)
            dismiss()
        }
    }

    /**
     * Resets all seven rows to transparent before coloring the selected one, so exactly one row is
     * highlighted whatever was shown before.
     */
    private fun updateSelection(currentSortType: SortType) {
        // 清除所有选中状态
        binding.tvSortDefault.setBackgroundColor(context.getColor(R.color.transparent_color))
        binding.tvSortCreateTimeDesc.setBackgroundColor(context.getColor(R.color.transparent_color))
        binding.tvSortCreateTimeAsc.setBackgroundColor(context.getColor(R.color.transparent_color))
        binding.tvSortRemainingTimeDesc.setBackgroundColor(context.getColor(R.color.transparent_color))
        binding.tvSortRemainingTimeAsc.setBackgroundColor(context.getColor(R.color.transparent_color))
        binding.tvSortNameAsc.setBackgroundColor(context.getColor(R.color.transparent_color))
        binding.tvSortNameDesc.setBackgroundColor(context.getColor(R.color.transparent_color))

        // 设置选中状态的背景色
        when (currentSortType) {
            SortType.DEFAULT -> binding.tvSortDefault.setBackgroundColor(context.getColor(R.color.b5_color))
            SortType.CREATE_TIME_DESC -> binding.tvSortCreateTimeDesc.setBackgroundColor(context.getColor(R.color.b5_color))
            SortType.CREATE_TIME_ASC -> binding.tvSortCreateTimeAsc.setBackgroundColor(context.getColor(R.color.b5_color))
            SortType.REMAINING_TIME_DESC -> binding.tvSortRemainingTimeDesc.setBackgroundColor(context.getColor(R.color.b5_color))
            SortType.REMAINING_TIME_ASC -> binding.tvSortRemainingTimeAsc.setBackgroundColor(context.getColor(R.color.b5_color))
            SortType.NAME_ASC -> binding.tvSortNameAsc.setBackgroundColor(context.getColor(R.color.b5_color))
            SortType.NAME_DESC -> binding.tvSortNameDesc.setBackgroundColor(context.getColor(R.color.b5_color))
        }
    }

    /**
     * Pairs a text view with an action and installs the click listener at construction, replacing
     * any listener the view already had.
     */
    data class Holder(
        val appCompatTextView: AppCompatTextView,
        val block: () -> Unit
    ) {
        init {
            appCompatTextView.setOnClickListener {
                block()
            }
        }
    }
}
