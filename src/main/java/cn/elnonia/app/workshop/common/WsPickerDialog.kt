/*
 * Shows a bottom-anchored list dialog for picking one or several entries, built and shown through
 * the nested Builder, which gathers every option and passes them to the private constructor. The
 * current choice is a set of item ids shared by the list rows, the select-all row and the clear
 * button; each of these changes the set and then refreshes the views it affects. Only enabled
 * items can start selected or be picked. Confirm hands the enabled items whose ids are in the set
 * to the callback and then dismisses. All views are looked up in onCreate, so the dialog layout
 * must supply every id used there.
 */
package cn.elnonia.app.workshop.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import com.britenia.baseview.bindNavigationBarInsets

/**
 * 工坊内统一选制底栏：
 *
 * 1. 顶部标题 + 副标题
 * 2. 全选（多选时可选）
 * 3. 选项列表（单选圆点 / 多选方框 + 主标题 + 副标题 + 徽标）
 * 4. 底部按钮：「取消」「确定」（多选模式可加「清除选制」）
 *
 * 通过 [Builder] 配置并显示。
 */
class WsPickerDialog private constructor(
    context: Context,
    private val title: String,
    private val subtitle: String?,
    items: List<Item>,
    private val multiSelect: Boolean,
    private val showClear: Boolean,
    private val showSelectAll: Boolean,
    private val confirmText: String,
    private val onConfirm: (List<Item>) -> Unit,
    private val onClear: (() -> Unit)?,
    private val headerIcon: Int?,
    private val headerTitle: String?,
    private val headerHint: String?,
    private val sectionTitle: String?,
    private val note: String?,
    private val confirmOnly: Boolean
) : Dialog(context) {

    /**
     * One list entry; id is the selection key, so two items with the same id toggle together.
     * selected is read only once, to seed the set, and the dialog never writes it back, so items
     * passed to onConfirm keep their original flags.
     */
    data class Item(
        val id: String,
        val title: String,
        val subtitle: String? = null,
        val badge: String? = null,
        val badgeWarn: Boolean = false,
        val enabled: Boolean = true,
        var selected: Boolean = false
    )

    private val items = items
    /**
     * Disabled items are still listed, but select-all and confirm only ever consider this filtered
     * list.
     */
    private val enabledItems = items.filter { it.enabled }
    /**
     * Seeds the set from items that are both enabled and flagged; for A(enabled, selected) and
     * B(disabled, selected) the set starts as {A}.
     */
    private val selected = enabledItems.filter { it.selected }.map { it.id }.toMutableSet()

    /**
     * Assigned in onCreate; until then refreshSelectAllState has nothing to update.
     */
    private var selectAllBox: View? = null
    private var selectAllCheck: ImageView? = null

    private fun refreshSelectAllState() {
        // With no enabled items this is false, so an empty list never shows as all selected.
        val all = enabledItems.isNotEmpty() && enabledItems.all { selected.contains(it.id) }
        selectAllBox?.isSelected = all
        selectAllCheck?.visibility = if (all) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_ws_picker)
        findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.bindNavigationBarInsets()
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Full width, height that wraps the content, pinned to the bottom edge.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            // 透明背景 + 底部滑入滑出动效
            setWindowAnimations(R.style.WsBottomSheetAnim)
        }

        findViewById<TextView>(R.id.tvWsPickerTitle).text = title
        val subtitleView = findViewById<TextView>(R.id.tvWsPickerSubtitle)
        if (!subtitle.isNullOrBlank()) {
            subtitleView.text = subtitle
            subtitleView.visibility = View.VISIBLE
        } else {
            subtitleView.visibility = View.GONE
        }

        // 顶部选项卡（标题/提示/图标）
        val headerCard = findViewById<View>(R.id.wsPickerHeaderCard)
        // The header card depends only on headerTitle; without it the icon and hint are ignored,
        // and without an icon the layout's default image stays.
        if (!headerTitle.isNullOrBlank()) {
            headerCard.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvWsPickerHeaderTitle).text = headerTitle
            val hint = findViewById<TextView>(R.id.tvWsPickerHeaderHint)
            if (!headerHint.isNullOrBlank()) {
                hint.text = headerHint
                hint.visibility = View.VISIBLE
            } else {
                hint.visibility = View.GONE
            }
            if (headerIcon != null) {
                findViewById<ImageView>(R.id.ivWsPickerHeaderIcon).setImageResource(headerIcon)
            }
        } else {
            headerCard.visibility = View.GONE
        }

        // 列表小标题 + 多选提示
        val sectionRow = findViewById<View>(R.id.wsPickerSectionRow)
        if (!sectionTitle.isNullOrBlank()) {
            sectionRow.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvWsPickerSectionTitle).text = sectionTitle
            val sectionHint = findViewById<TextView>(R.id.tvWsPickerSectionHint)
            // The multi-select hint only appears inside the section row, so it needs sectionTitle
            // as well.
            if (multiSelect) {
                sectionHint.text = "可多选"
                sectionHint.visibility = View.VISIBLE
            } else {
                sectionHint.visibility = View.GONE
            }
        } else {
            sectionRow.visibility = View.GONE
        }

        // 底部说明
        val noteView = findViewById<TextView>(R.id.tvWsPickerNote)
        if (!note.isNullOrBlank()) {
            noteView.text = note
            noteView.visibility = View.VISIBLE
        } else {
            noteView.visibility = View.GONE
        }

        // 列表：高度上限 340dp
        val recyclerView = findViewById<MaxHeightRecyclerView>(R.id.rvWsPicker)
        // Converts 340dp to pixels with rounding, e.g. density 2.625 gives 892.5 + 0.5 = 893.
        val maxListPxDialog = (340 * context.resources.displayMetrics.density + 0.5f).toInt()
        recyclerView.maxHeightPx = maxListPxDialog
        val emptyView = findViewById<TextView>(R.id.tvWsPickerEmpty)
        // Created even when the list is empty, because the select-all listener below refers to it.
        val adapter = Adapter()

        // With no items the adapter is never attached, so recyclerView.adapter stays null.
        if (items.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
        }

        // 全选行
        val selectAllRow = findViewById<LinearLayout>(R.id.llWsPickerSelectAll)
        selectAllBox = findViewById(R.id.wsPickerSelectAllBox)
        selectAllCheck = findViewById(R.id.wsPickerSelectAllCheck)
        // The row needs multi-select mode, the showSelectAll option and at least one enabled item.
        if (multiSelect && showSelectAll && enabledItems.isNotEmpty()) {
            selectAllRow.visibility = View.VISIBLE
            refreshSelectAllState()
            selectAllRow.setOnClickListener {
                // Toggles as a whole: with 3 enabled and 2 selected it adds the third; with all 3
                // selected it clears the set.
                val allSelected = enabledItems.isNotEmpty() && enabledItems.all { selected.contains(it.id) }
                if (allSelected) {
                    selected.clear()
                } else {
                    selected.addAll(enabledItems.map { it.id })
                }
                refreshSelectAllState()
                // Every row may have changed, so all are rebound.
                adapter.notifyDataSetChanged()
            }
        } else {
            selectAllRow.visibility = View.GONE
        }

        // 按钮：确定 / 取消 / 清除选制
        val btnClear = findViewById<TextView>(R.id.btnWsPickerClear)
        // Clearing keeps the dialog open; it empties the set, redraws any attached list, then
        // calls onClear if one was given.
        btnClear.visibility = if (showClear && multiSelect && !confirmOnly) View.VISIBLE else View.GONE
        btnClear.setOnClickListener {
            selected.clear()
            refreshSelectAllState()
            // Safe call because the adapter is absent when the list is empty.
            recyclerView.adapter?.notifyDataSetChanged()
            onClear?.invoke()
        }

        // confirmOnly 时只保留「确定」一颗按钮（铺满本行）
        val btnCancel = findViewById<TextView>(R.id.btnWsPickerCancel)
        btnCancel.visibility = if (confirmOnly) View.GONE else View.VISIBLE
        btnCancel.setOnClickListener { dismiss() }
        findViewById<View>(R.id.wsPickerBtnSpacer).visibility = if (confirmOnly) View.GONE else View.VISIBLE
        val btnConfirm = findViewById<TextView>(R.id.btnWsPickerConfirm)
        btnConfirm.text = confirmText
        if (confirmOnly) {
            // 把确定按钮铺满本行
            (btnConfirm.layoutParams as? LinearLayout.LayoutParams)?.apply {
                width = 0
                weight = 1f
                marginStart = 0
            }?.also { btnConfirm.layoutParams = it }
            // Truncates rather than rounds, e.g. 48dp at density 2.75 gives 132px.
            btnConfirm.layoutParams.height = (48 * btnConfirm.context.resources.displayMetrics.density).toInt()
        }
        btnConfirm.setOnClickListener {
            // Result follows the order of items, not the order of taps.
            onConfirm(enabledItems.filter { selected.contains(it.id) })
            dismiss()
        }
    }

    /**
     * Inner class so rows can read and change the shared selection set and call
     * refreshSelectAllState.
     */
    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_ws_picker, parent, false)
            return Holder(v)
        }

        /**
         * Counts disabled items too; they are shown dimmed.
         */
        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(h: Holder, pos: Int) {
            val it = items[pos]
            h.title.text = it.title
            if (!it.subtitle.isNullOrBlank()) {
                h.subtitle.text = it.subtitle
                h.subtitle.visibility = View.VISIBLE
            } else {
                h.subtitle.visibility = View.GONE
            }
            if (!it.badge.isNullOrBlank()) {
                h.badge.text = it.badge
                h.badge.visibility = View.VISIBLE
                // 警示徽标用红色，其余用绿色；背景取同色半透明
                val badgeColor = if (it.badgeWarn) 0xFFE75B46.toInt() else 0xFF18A856.toInt()
                h.badge.setTextColor(badgeColor)
                h.badge.background = GradientDrawable().apply {
                    // Keeps the RGB bits and forces alpha to 0x1F, e.g. 0xFFE75B46 becomes
                    // 0x1FE75B46.
                    setColor(badgeColor and 0x00FFFFFF or 0x1F000000)
                    // A radius far larger than the badge's height, so its ends are fully rounded.
                    cornerRadius = 999 * h.itemView.context.resources.displayMetrics.density
                }
            } else {
                h.badge.visibility = View.GONE
            }

            // Runs on every bind because holders are recycled between modes and states;
            // multi-select uses the square drawable, single-select the round one.
            fun applyChecked(checked: Boolean) {
                h.row.isSelected = checked
                h.checkBox.isSelected = checked
                h.checkIcon.visibility = if (checked) View.VISIBLE else View.GONE
                h.checkBox.background = if (multiSelect) {
                    h.itemView.context.getDrawable(R.drawable.bg_ws_picker_check)
                } else {
                    h.itemView.context.getDrawable(R.drawable.bg_ws_picker_check_round)
                }
                h.checkBox.isSelected = checked
            }

            val isSelected = selected.contains(it.id)
            applyChecked(isSelected)

            // Rows for disabled items are drawn at 52% opacity.
            h.row.alpha = if (it.enabled) 1f else 0.52f
            h.row.isEnabled = it.enabled
            if (!it.enabled) {
                // Clears any listener left on a recycled holder by an enabled item.
                h.row.setOnClickListener(null)
            } else {
                h.row.setOnClickListener { _ ->
                    val nowSelected = selected.contains(it.id)
                    // Multi-select updates only this row in place, then the select-all box.
                    if (multiSelect) {
                        if (nowSelected) selected.remove(it.id) else selected.add(it.id)
                        applyChecked(!nowSelected)
                        refreshSelectAllState()
                    } else {
                        // Single-select: tapping a new row replaces the choice, and tapping the
                        // chosen row leaves nothing selected; e.g. {B}, tap A gives {A}, tap A
                        // again gives {}. A full rebind clears the previous row's mark.
                        selected.clear()
                        if (!nowSelected) selected.add(it.id)
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Caches the row's child views once per inflated item; item_ws_picker must contain each of
     * these ids.
     */
    private class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val row: View = v.findViewById(R.id.wsPickerRow)
        val checkBox: View = v.findViewById(R.id.wsPickerCheckBox)
        val checkIcon: ImageView = v.findViewById(R.id.wsPickerCheckIcon)
        val title: TextView = v.findViewById(R.id.wsPickerTitle)
        val subtitle: TextView = v.findViewById(R.id.wsPickerSubtitle)
        val badge: TextView = v.findViewById(R.id.wsPickerBadge)
    }

    /**
     * Defaults: no items, single-select, confirm text "确定", a no-op confirm handler, and no
     * header, section, note or clear callback.
     */
    class Builder(private val context: Context) {
        private var title = ""
        private var subtitle: String? = null
        private var items = emptyList<Item>()
        private var multiSelect = false
        private var showClear = false
        private var showSelectAll = false
        private var confirmText = "确定"
        private var onConfirm: (List<Item>) -> Unit = {}
        private var onClear: (() -> Unit)? = null
        private var headerIcon: Int? = null
        private var headerTitle: String? = null
        private var headerHint: String? = null
        private var sectionTitle: String? = null
        private var note: String? = null
        private var confirmOnly: Boolean = false

        fun title(text: String) = apply { this.title = text }
        fun subtitle(text: String?) = apply { this.subtitle = text }
        fun items(list: List<Item>) = apply { this.items = list }
        fun multiSelect(enable: Boolean) = apply { this.multiSelect = enable }
        fun showClear(enable: Boolean) = apply { this.showClear = enable }
        fun showSelectAll(enable: Boolean) = apply { this.showSelectAll = enable }
        fun confirmText(text: String) = apply { this.confirmText = text }
        fun onConfirm(handler: (List<Item>) -> Unit) = apply { this.onConfirm = handler }
        fun onClear(handler: () -> Unit) = apply { this.onClear = handler }
        /**
         * All three values are stored, but the header is shown only when title is non-blank.
         */
        fun header(icon: Int?, title: String?, hint: String?) = apply {
            this.headerIcon = icon
            this.headerTitle = title
            this.headerHint = hint
        }
        fun sectionTitle(text: String?) = apply { this.sectionTitle = text }
        fun note(text: String?) = apply { this.note = text }
        /** 隐藏取消按钮、确认按钮铺满本行 */
        fun confirmOnly(enable: Boolean) = apply { this.confirmOnly = enable }

        /**
         * Each call creates and shows a new dialog, so calling it twice opens two; onCreate runs
         * during the first show.
         */
        fun show(): WsPickerDialog {
            val dialog = WsPickerDialog(
                context, title, subtitle, items, multiSelect,
                showClear, showSelectAll, confirmText, onConfirm, onClear,
                headerIcon, headerTitle, headerHint, sectionTitle, note, confirmOnly
            )
            dialog.show()
            return dialog
        }
    }
}
