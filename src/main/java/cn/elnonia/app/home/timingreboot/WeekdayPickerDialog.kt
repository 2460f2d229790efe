package cn.elnonia.app.home.timingreboot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogWeekdayPickerBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.britenia.baseview.InsetAwareBottomSheetDialogFragment

/**
 * Reusable weekday picker dialog.
 *
 * Usage:
 * ```kotlin
 * val dialog = WeekdayPickerDialog()
 * dialog.setInitialDays(listOf(1, 3, 5)) // Monday, Wednesday, Friday
 * dialog.onConfirm = { selectedDays -> /* handle result */ }
 * dialog.show(childFragmentManager, WeekdayPickerDialog.TAG)
 * ```
 *
 * Day values:
 * - 1 = Monday
 * - 2 = Tuesday
 * - 3 = Wednesday
 * - 4 = Thursday
 * - 5 = Friday
 * - 6 = Saturday
 * - 7 = Sunday
 */
class WeekdayPickerDialog : InsetAwareBottomSheetDialogFragment() {

    companion object {
        const val TAG = "WeekdayPickerDialog"
    }

    private lateinit var binding: DialogWeekdayPickerBinding

    /** Called when the user taps the confirm button with the sorted list of selected days. */
    var onConfirm: ((List<Int>) -> Unit)? = null

    /** Currently checked days (1 = Mon … 7 = Sun). Mutated by checkbox listeners. */
    private var selectedDays = mutableSetOf(1, 2, 3, 4, 5, 6, 7)

    /** Seed the dialog with previously-saved days before showing. */
    fun setInitialDays(days: List<Int>) {
        // This is read once in initView, so calling it after the view exists does not update the
        // boxes. Duplicate days collapse, and values outside 1..7 have no checkbox, so they stay
        // in the confirmed result.
        selectedDays = days.toMutableSet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_CloudVMOS_Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogWeekdayPickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    // Expand the sheet fully on show.
    // Guard against a dialog that is not a BottomSheetDialog.
    override fun onStart() {
        super.onStart()
        val sheet = dialog as? BottomSheetDialog ?: return
        val behavior = sheet.behavior
        // Skip the COLLAPSED state entirely so it goes from hidden → expanded.
        behavior.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        val checkboxMap = mapOf(
            1 to binding.cbMonday,
            2 to binding.cbTuesday,
            3 to binding.cbWednesday,
            4 to binding.cbThursday,
            5 to binding.cbFriday,
            6 to binding.cbSaturday,
            7 to binding.cbSunday,
        )

        for ((day, checkBox) in checkboxMap) {
            // The checked state is set before the listener is attached, so seeding the boxes never
            // fires the listener or changes selectedDays.
            checkBox.isChecked = day in selectedDays
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) selectedDays.add(day) else selectedDays.remove(day)
            }
        }

        // Closing keeps no changes because onConfirm is not called.
        binding.ivClose.setOnClickListener { dismiss() }

        binding.btnConfirm.setOnClickListener {
            // This sends a sorted copy, not the live set. For example, {5, 1, 3} becomes [1, 3,
            // 5]. The list is empty when every box is unchecked.
            onConfirm?.invoke(selectedDays.sorted())
            dismiss()
        }
    }

}
