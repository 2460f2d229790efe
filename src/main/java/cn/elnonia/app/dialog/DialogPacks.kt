/*
 * Collects one-call helpers that build and show XPopup dialogs from the app's custom popup views.
 * Each helper creates a fresh XPopup.Builder, sets how the popup reacts to outside taps and to
 * dismissal, wraps a single popup instance with asCustom and shows it at once. Nothing is
 * returned, so callers steer the dialog only through the callbacks they pass. Default texts come
 * from string resources, read through StringUtils or the given context. The helpers share no
 * state, so they can be called in any order.
 */
package cn.elnonia.app.dialog

import android.content.Context
import android.text.Spannable

import cn.elnonia.app.R
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.mine.dialog.ConfirmPopupCheckBox
import cn.elnonia.app.mine.dialog.ConfirmPopupSpannable

import com.blankj.utilcode.util.StringUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

object DialogPacks {

    fun bootFailedOrMigrateDialog(context: Context, onConfirm: () -> Unit) {
        // Confirm runs onConfirm before dismissing, so the caller's action starts while the popup
        // is still showing. The popup ignores outside taps and is destroyed on dismiss.
        XPopup.Builder(context)
            .isDestroyOnDismiss(true)
            .dismissOnTouchOutside(false)// 点击弹窗外部不关闭
            .asCustom(
                TitleContentWarningWithClosePopup(
                    context = context,
                    titleText = StringUtils.getString(R.string.home_cvm_boot_failure),
                    contentText = context.getString(R.string.out_of_stock_migrate),
                    warningText = context.getString(R.string.migrate_warning),
                    cancelText = StringUtils.getString(R.string.commons_cancel),
                    confirmText = context.getString(R.string.cross_dc_boot),
                    firstClickConfirmTips = context.getString(R.string.migrate_warning),
                ) { pop ->
                    onConfirm.invoke()
                    pop.dismiss()
                }
            ).show()
    }

    fun changeDeviceFailedOrMigrateDialog(context: Context, onConfirm: () -> Unit) {
        // Same setup and flow as bootFailedOrMigrateDialog, with the device-change strings in
        // place of the boot-failure ones.
        XPopup.Builder(context)
            .isDestroyOnDismiss(true)
            .dismissOnTouchOutside(false)// 点击弹窗外部不关闭
            .asCustom(
                TitleContentWarningWithClosePopup(
                    context = context,
                    titleText = context.getString(R.string.change_device_failed),
                    contentText = context.getString(R.string.change_out_of_stock_migrate),
                    warningText = context.getString(R.string.change_migrate_warning),
                    cancelText = StringUtils.getString(R.string.commons_cancel),
                    confirmText = context.getString(R.string.change_cross_dc_boot),
                    firstClickConfirmTips = context.getString(R.string.change_migrate_warning),
                ) { pop ->
                    onConfirm.invoke()
                    pop.dismiss()
                }
            ).show()
    }

    /**
     * 弹出带复选框的数据备份提醒对话框
     * @param confirmText 确认按钮文字
     */
    fun shutdownConfirmDialog(
        context: Context,
        contentText: String,
        confirmText: String = StringUtils.getString(R.string.keep_cloud_phone),
        onCancel: (TitleContentCheckboxPopup) -> Unit,
        onConfirm: (TitleContentCheckboxPopup) -> Unit,
    ) {
        // The checkbox starts from the value stored in
        // VMOSMMKV.Default.isBackupWhenShutdownNoticeChecked. The cancel slot carries the
        // delete_cloud_phone label and the confirm slot defaults to keep_cloud_phone. Both
        // callbacks receive the popup itself.
        XPopup.Builder(context)
            .isDestroyOnDismiss(true)
            .asCustom(
                TitleContentCheckboxPopup(
                    context = context,
                    titleText = context.getString(R.string.data_backup_reminder),
                    contentText = contentText,
                    warningText = context.getString(R.string.clear_data_after_30_day),
                    warningChecked =VMOSMMKV.Default.isBackupWhenShutdownNoticeChecked,
                    cancelText = StringUtils.getString(R.string.delete_cloud_phone),
                    confirmText = confirmText,
                    onCancel = onCancel,
                    onConfirm = onConfirm)
            ).show()
    }


    /**
     * title, cancel and confirm are nullable with string-resource defaults, and they are passed to
     * ConfirmPopup unchanged.
     */
    fun showConfirm(
        context: Context,
        title: String? = StringUtils.getString(R.string.kind_tips),
        content: String,
        cancel: String? = StringUtils.getString(R.string.commons_cancel),
        confirm: String? = StringUtils.getString(R.string.commons_confirm),
        showStatusBar: Boolean = true,
        options: (ConfirmPopup.() -> Unit)? = null
    ) {
        // options runs inside onCreated, after the popup has built its views, so the caller can
        // adjust the ConfirmPopup through the lambda's receiver. The is-check lets the lambda run
        // only on a ConfirmPopup. Outside taps do not close this dialog, and showStatusBar goes
        // straight to hasStatusBar.
        XPopup.Builder(context)
            .hasStatusBar(showStatusBar)
            .dismissOnTouchOutside(false)
            .setPopupCallback(object : SimpleCallback() {
                override fun onCreated(popupView: BasePopupView) {
                    super.onCreated(popupView)
                    if (popupView is ConfirmPopup) {
                        options?.invoke(popupView)
                    }
                }
            })
            .asCustom(
                ConfirmPopup(
                    context = context,
                    title = title,
                    content = content,
                    cancel = cancel,
                    confirm = confirm
                )
            ).show()
    }

	/**
     * 弹出带复选框的确认对话框
     * @param cancel 左侧按钮文字
     * @param confirm 右侧按钮文字
     * @param onCancel 点击左侧按钮或点击对话框外部的回调
     * @param onConfirm 点击右侧按钮的回调
     */
    fun showConfirmCheckBox(
        context: Context,
		title: String? = StringUtils.getString(R.string.kind_tips),
        content: String,
        cancel: String? = StringUtils.getString(R.string.commons_cancel),
        confirm: String? = StringUtils.getString(R.string.commons_confirm),
        hintText: String? = null,
        onCancel: (ConfirmPopupCheckBox.(isCheck: Boolean) -> Unit)? = null,
        onConfirm: (ConfirmPopupCheckBox.(isCheck: Boolean) -> Unit)? = null
    ) {

        // An outside tap calls onCancel with isCheck fixed at false, whatever the checkbox shows.
        // The button callbacks themselves are handed to the popup.
        XPopup.Builder(context)
            .setPopupCallback(object : SimpleCallback() {
                override fun onClickOutside(popupView: BasePopupView) {
					// The cast holds because the popup passed to asCustom below is a
					// ConfirmPopupCheckBox.
					onCancel?.invoke((popupView as ConfirmPopupCheckBox), false)
                }
            })
            .asCustom(
                ConfirmPopupCheckBox(
                    context = context,
					title = title,
                    content = content,
                    cancel = cancel,
                    confirm = confirm,
                    onCancel =  onCancel,
                    onConfirm = onConfirm,
                    hintText = hintText
                )
            ).show()
    }

	/**
     * 弹出富文本提示弹窗
     * @param confirm 确认按钮文字
     * @param onConfirm 点击确认按钮的回调
     */
    fun showConfirmTipsBox(
        context: Context,
        title: String? = StringUtils.getString(R.string.system_tips),
        spannable: Spannable,
        confirm: String? = StringUtils.getString(R.string.commons_confirm),
        onConfirm: ((ConfirmPopupSpannable) -> Unit)? = null
    ) {
        // Only a confirm button and its callback are set. The onClickOutside override is empty, so
        // an outside tap reaches no caller code.
        XPopup.Builder(context)
            .setPopupCallback(object : SimpleCallback() {
                override fun onClickOutside(popupView: BasePopupView) {
                }
            })
            .asCustom(
                ConfirmPopupSpannable(
                    context = context,
                    title = title,
                    spannable = spannable,
                    confirm = confirm,
                    onConfirm = onConfirm
                )
            ).show()
    }
}
