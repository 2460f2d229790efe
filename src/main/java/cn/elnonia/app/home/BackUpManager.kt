/*
 * Builds one dialog on the first added fragment's context and turns the user's answer into a
 * single onRestore call.
 */
package cn.elnonia.app.home

import androidx.fragment.app.FragmentManager
import cn.elnonia.app.R
import com.britenia.baseview.MessageAlertDialog
import com.galtator.bean.cvm.CloudVM

/**
 * 恢复有备份的云机前询问恢复方式：恢复到备份数据（recover = true）或恢复为新机（recover = false）。
 * 没有可见的页面时改为结束宿主（onFinish）。
 */
object BackUpManager {
    fun onBackClick(
        cloudVM: CloudVM,
        fragmentManager: FragmentManager,
        onFinish: () -> Unit,
        onRestore: (recover: Boolean) -> Unit,
    ) {
        // Only an added fragment is asked for a context. With none, onFinish runs and onRestore is
        // never called.
        val context = fragmentManager.fragments.firstOrNull { it.isAdded }?.context
        if (context == null) {
            onFinish()
            return
        }
        // The message is the last backup time, empty when null. Each button dismisses the dialog
        // before calling back.
        MessageAlertDialog(context)
            .setMessage(cloudVM.lastBackupTime ?: "")
            .setDialogTitle(context.getString(R.string.backup_restore_list_title))
            .setCancelClickListener(R.string.commons_cancel) { dialog, _ ->
                dialog.dismissDialog()
                onRestore(false)
            }
            .setConfirmClickListener(R.string.commons_confirm) { dialog, _ ->
                dialog.dismissDialog()
                onRestore(true)
            }
            .showDialog()
    }
}
