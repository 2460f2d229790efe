/*
 * Helpers that tie Android components to two flows: opening the group management screen and
 * reading its outcome, and getting the all-files storage permission. generateGroupManageIntent
 * builds the Intent that a launcher from waitGroupResults starts. When that screen returns
 * RESULT_OK, the callback gets lists read from PodsCache, and the result extras only mark which
 * lists to read. The permission path checks for an existing grant first. Otherwise it shows a top
 * notice and a confirmation dialog, whose buttons lead either to the system request or straight to
 * failure.
 */
package com.galtator.utils.ex

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import cn.elnonia.app.R
import cn.elnonia.app.activity.GroupManageActivity
import cn.elnonia.app.activity.GroupManageParams
import cn.elnonia.app.dialog.TopNotificationPopup
import cn.elnonia.app.workshop.common.WsConfirmDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import java.io.Serializable

/**
 * 生成 GroupManageActivity intent
 * @param context Context?
 * @param params GroupManageParams
 * @return Intent? context 为空返回 null
 */
fun generateGroupManageIntent(context: Context?, params: GroupManageParams = GroupManageParams()): Intent? {
    return if (context == null) {
        null
    } else {
        Intent(context, GroupManageActivity::class.java).apply {
            // The params travel as a Serializable under this key, so the receiving activity must
            // read the same key; the cast selects the Serializable overload of putExtra.
            putExtra("EXTRA_PARAM_INFO", params as Serializable)
        }
    }
}

/**
 * 等待群组操作结果
 * @param block 返回分组操作的结果
 * - 第一个是 当前分组列表
 * - 第二个是 当前云机列表（无结果时为空列表）
 * @return 启动器
 */
fun Fragment.waitGroupResults(
    block: (ArrayList<CVMGroup>, ArrayList<CloudVM>) -> Unit,
): ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    Log.d(javaClass.simpleName, "result:$it")
    // Any other result code, such as RESULT_CANCELED after a back press, skips block entirely, so
    // the caller gets no callback at all rather than empty lists.
    if (it.resultCode == Activity.RESULT_OK) {
        // Only whether the string extra is present matters, not its content: when present the
        // group list comes from PodsCache, and a missing extra or a null cache both give a fresh
        // empty list.
        val cvmGroupList = if (it.data?.getStringExtra("EXTRA_RESULT_CVM_GROUP_LIST") != null) {
            PodsCache.cvmGroupList ?: arrayListOf()
        } else {
            arrayListOf()
        }
        // The cloud VM list follows the same rule but keys on a different extra, so block can
        // receive a filled group list with an empty VM list, or the reverse.
        val ids = if (it.data?.getStringExtra("EXTRA_RESULT_GROUP_MANAGE") != null) {
            PodsCache.cloudVMList ?: arrayListOf()
        } else {
            arrayListOf()
        }
        block.invoke(cvmGroupList, ids)
    }
}

/**
 * 等待分组操作结果
 * @param block 返回分组操作的结果
 * - 第一个是 当前分组列表
 * - 第二个是 当前云机列表（无结果时为空列表）
 * @return 启动器
 */
fun ComponentActivity.waitGroupResults(
    block: (ArrayList<CVMGroup>, ArrayList<CloudVM>) -> Unit,
): ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    // Same handling as the Fragment variant; on a ComponentActivity the registration must happen
    // before the activity reaches STARTED, or registerForActivityResult throws
    // IllegalStateException.
    Log.d(javaClass.simpleName, "result:$it")
    if (it.resultCode == Activity.RESULT_OK) {
        val cvmGroupList = if (it.data?.getStringExtra("EXTRA_RESULT_CVM_GROUP_LIST") != null) {
            PodsCache.cvmGroupList  ?: arrayListOf()
        } else {
            arrayListOf()
        }
        val ids = if (it.data?.getStringExtra("EXTRA_RESULT_GROUP_MANAGE") != null) {
            PodsCache.cloudVMList ?: arrayListOf()
        } else {
            arrayListOf()
        }
        block.invoke(cvmGroupList, ids)
    }
}

fun Context.requestManageExternalStoragePermissionAndDo(
    success: (() -> Unit)? = null,
    failure: (() -> Unit)? = null
) {
    val permission = "android.permission.MANAGE_EXTERNAL_STORAGE"
    // If permission is already granted, success runs at once with no UI.
    if (XXPermissions.isGranted(this, permission)) {
        success?.invoke()
    } else {
        // The notice and the dialog are shown back to back, without waiting for one another.
        TopNotificationPopup.show(
            this,
            R.string.permission_storage,
            R.string.permission_storage_tip
        )
        // The system request only starts from the dialog's positive button; the negative button
        // calls failure without asking the system at all.
        showPermissionExplanationDialog(this, permission,
            {
                XXPermissions.with(this)
                    .permission(permission)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            // A partial grant, with allGranted false, calls neither success nor
                            // failure.
                            if (allGranted) {
                                success?.invoke()
                            }
                        }

                        // Runs for every denial, temporary or permanent; the never flag is not
                        // passed on, so failure cannot tell the two apart.
                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            failure?.invoke()
                        }
                    })
            }, {
                failure?.invoke()
            })
    }
}

private fun showPermissionExplanationDialog(
    context: Context,
    permission: String,
    onPositiveButtonClick: () -> Unit,
    onNegativeButton: () -> Unit
) {
    // Each button forwards to exactly one callback: positive starts the request, negative reports
    // failure.
    WsConfirmDialog.Builder(context)
        .title("需要权限")
        .message(context.getString(R.string.permission_desc))
        .cancelable(false)
        .positive("允许") {
            onPositiveButtonClick.invoke()
        }
        .negative("取消") {
            onNegativeButton.invoke()
        }
        .show()
}
