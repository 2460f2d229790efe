/*
 * Shows a bottom sheet that names a timing reboot task and offers edit and delete actions, passing
 * each choice back through the constructor lambdas. onCreate applies the dialog theme, onStart
 * opens the sheet fully, and onViewCreated fills in the name and wires both actions. Each action
 * closes the sheet before it calls its lambda.
 */
package cn.elnonia.app.home.timingreboot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.elnonia.app.R
import cn.elnonia.app.databinding.DialogTimingRebootEditDeleteBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.britenia.baseview.InsetAwareBottomSheetDialogFragment

/**
 * The callbacks can't be kept in a Bundle, so a sheet that the system rebuilds (rotation, process
 * restore) through the no-argument constructor closes instead of offering actions that do nothing.
 */
class TimingRebootEditDeleteDialog(
    private val taskName: String = "",
    private val onEdit: () -> Unit = {},
    private val onDelete: () -> Unit = {}
) : InsetAwareBottomSheetDialogFragment() {

    // Set in onCreateView, so it can only be used from onViewCreated onward.
    private lateinit var binding: DialogTimingRebootEditDeleteBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_CloudVMOS_Dialog)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as? BottomSheetDialog ?: return
        dialog.behavior.apply {
            // With collapse skipped and the state set to expanded, the sheet opens at full height
            // rather than at a peek height.
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogTimingRebootEditDeleteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvTaskName.text = taskName

        binding.tvEdit.setOnClickListener {
            // The sheet is dismissed before the callback runs, so it is already closing when the
            // caller reacts.
            dismiss()
            onEdit()
        }

        binding.tvDelete.setOnClickListener {
            dismiss()
            onDelete()
        }
    }

    companion object {
        /**
         * Fixed tag string for this dialog.
         */
        const val TAG = "TimingRebootEditDeleteDialog"
    }
}
