/*
 * Asks in a plain AlertDialog whether to shut down. Pressing the positive button hands 0 to the
 * listener from setOnConfirm, and cancel just closes the dialog.
 */
package cn.elnonia.app.home

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.elnonia.app.R

/**
 * 关机确认。确认后以关机进度 0（立即关机）回调 onConfirm。
 */
class StopConfirmDialog : DialogFragment() {
    /**
     * The listener is kept only in this field, so a dialog the system recreates has none, and its
     * positive button then only closes it.
     */
    private var onConfirm: ((progress: Int) -> Unit)? = null

    fun setOnConfirm(listener: (progress: Int) -> Unit) {
        onConfirm = listener
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.home_cvm_shutdown_title)
            .setNegativeButton(R.string.commons_cancel, null)
            .setPositiveButton(R.string.commons_shutdown) { _, _ -> onConfirm?.invoke(0) }
            .create()

    companion object {
        const val TAG = "StopConfirmDialog"
    }
}
