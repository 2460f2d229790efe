/*
 * Decides whether a monthly-paid cloud device is close to or past expiry, and shows a matching
 * alert dialog that cannot be cancelled. isOverdue looks up the device's expiry in
 * Overduer.userPadListResponse, picks a TipsType and records it in mTipsType. onOverdue then reads
 * mTipsType to build the dialog, so it must follow a true isOverdue call. Warning tips are marked
 * as shown through VMOSMMKV, so each one appears once per device and type, while the expired state
 * reports true every time. Dialog buttons close the dialog and may open RenewDeviceActivity or
 * notify the stored callback.
 */
package cn.elnonia.app.helper.overdue

import android.content.Context

import cn.elnonia.app.R
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.home.RenewDeviceActivity
import cn.elnonia.app.home.RenewParameters

import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.runOnUIThread
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.isPayMonthly

class MonthlyOverdueVm(
    context: Context,
    cloudVM: CloudVM
) : OverdueVm(context, cloudVM) {

    /**
     * Holds the dialog currently shown, if any. Each new dialog dismisses the previous one first,
     * and closeDialog sets this back to null.
     */
    private var mDialog: OverdueDialog? = null
    /**
     * Holds the last type chosen by isOverdue. A false result leaves it unchanged, and null makes
     * onOverdue do nothing.
     */
    private var mTipsType: TipsType? = null
    /**
     * Only ever set to true in this class, so after the first expired dialog this instance shows
     * no further expired dialog.
     */
    private var isShowingExpiredDialog: Boolean = false

    override fun isOverdue(): Boolean {
        if (!cloudVM.isPayMonthly()) {
            return false
        } else {
            val userPadListResponse = Overduer.userPadListResponse
            return if (userPadListResponse != null) {
                // Flattens the current pads of every data entry and takes the first pad whose
                // equipmentId matches this device. No match means not overdue.
                val currUserPads =
                    userPadListResponse.data?.mapNotNull { it.currUserPads }?.flatten()
                val padList = currUserPads?.find { it.equipmentId == cloudVM.equipmentId }
                if (padList == null) {
                    false
                } else {
                    val currentTimeMillis = System.currentTimeMillis()
                    // Milliseconds left until expiry, negative once past it. Example: 3 hours left
                    // is 10,800,000, which lies between FIVE_HOUR (18,000,000) and ONE_HOUR
                    // (3,600,000), so FIVE_HOUR is chosen.
                    val expirationTime = padList.authorizedExpirationTimeTamp - currentTimeMillis
                    // Bounds are strict, so exactly 24, 5 or 1 hours left, or more than 24 hours,
                    // match no window and return false.
                    if (expirationTime < TipsType.ONE_DAY.time && expirationTime > TipsType.FIVE_HOUR.time) {
                        if (!isOverdueTips(key(TipsType.ONE_DAY))) {
                            mTipsType = TipsType.ONE_DAY
                            // The flag is saved before any dialog is shown, so the tip counts as
                            // given even if onOverdue is never called.
                            saveOverdueTips(key(TipsType.ONE_DAY), true)
                            true
                        } else {
                            false
                        }
                    } else if (expirationTime < TipsType.FIVE_HOUR.time && expirationTime > TipsType.ONE_HOUR.time) {
                        if (!isOverdueTips(key(TipsType.FIVE_HOUR))) {
                            mTipsType = TipsType.FIVE_HOUR
                            saveOverdueTips(key(TipsType.FIVE_HOUR), true)
                            true
                        } else {
                            false
                        }
                    } else if (expirationTime < TipsType.ONE_HOUR.time && expirationTime > TipsType.EXPIRED.time) {
                        if (!isOverdueTips(key(TipsType.ONE_HOUR))) {
                            mTipsType = TipsType.ONE_HOUR
                            saveOverdueTips(key(TipsType.ONE_HOUR), true)
                            true
                        } else {
                            false
                        }
                    } else if (expirationTime <= TipsType.EXPIRED.time) {
                        mTipsType = TipsType.EXPIRED
                        true
                    } else {
                        false
                    }
                }
            } else {
                false
            }
        }
    }

    private fun isOverdueTips(key: String): Boolean {
        // Reads a shown flag, defaulting to false when the key is absent.
        return VMOSMMKV.default_().getBoolean(key, false)
    }

    private fun saveOverdueTips(key: String, isTips: Boolean) {
        VMOSMMKV.default_().putBoolean(key, isTips)
    }

    /**
     * Posts the dialog work to the UI thread, so it may run after this call returns.
     */
    override fun onOverdue() = runOnUIThread {
        when(mTipsType) {
            TipsType.ONE_DAY -> {
                mDialog?.dismissDialog()
                mDialog = OverdueDialog(context)
                    .setDialogTitle(StringUtils.getString(R.string.device_expiring_alert))
                    .setDialogMessage(StringUtils.getString(R.string.device_expiring_alert_24_message))
                    .setDialogCancel(StringUtils.getString(R.string.renew)){
                        closeDialog()
                        goRenew()
                    }
                    .setDialogConfirm(StringUtils.getString(R.string.commons_confirm)){
                        closeDialog()
                    }
                // The dialog cannot be cancelled, so the user must close it through one of the two
                // buttons.
                mDialog?.setDialogCancelable(false)
                mDialog?.show()
            }

            TipsType.FIVE_HOUR -> {
                mDialog?.dismissDialog()
                mDialog = OverdueDialog(context)
                    .setDialogTitle(StringUtils.getString(R.string.device_expiring_alert))
                    .setDialogMessage(StringUtils.getString(R.string.device_expiring_alert_5_message))
                    .setDialogCancel(StringUtils.getString(R.string.renew)){
                        closeDialog()
                        goRenew()
                    }
                    .setDialogConfirm(StringUtils.getString(R.string.commons_confirm)){
                        closeDialog()
                    }
                mDialog?.setDialogCancelable(false)
                mDialog?.show()
            }

            TipsType.ONE_HOUR -> {
                mDialog?.dismissDialog()
                mDialog = OverdueDialog(context)
                    .setDialogTitle(StringUtils.getString(R.string.device_expiring_alert))
                    .setDialogMessage(StringUtils.getString(R.string.device_expiring_alert_1_message))
                    .setDialogCancel(StringUtils.getString(R.string.renew)){
                        closeDialog()
                        goRenew()

                    }
                    .setDialogConfirm(StringUtils.getString(R.string.commons_confirm)){
                        closeDialog()
                    }
                mDialog?.setDialogCancelable(false)
                mDialog?.show()
            }

            TipsType.EXPIRED -> {
                // Guards against stacking expired dialogs, since isOverdue keeps returning true
                // for EXPIRED.
                if (isShowingExpiredDialog) return@runOnUIThread
                isShowingExpiredDialog = true


                mDialog?.dismissDialog()
                mDialog = OverdueDialog(context)
                    .setDialogTitle(StringUtils.getString(R.string.device_expiration_reminder))
                    .setDialogMessage(StringUtils.getString(R.string.device_expiration_reminder_message))
                    .setDialogCancel(StringUtils.getString(R.string.exit_ecm)){
                        closeDialog()

                        // Both buttons notify the callback, which stays null unless
                        // setOverdueCallback was called.
                        callback?.onOverdue()
                    }
                    .setDialogConfirm(StringUtils.getString(R.string.renew)){
                        closeDialog()
                        callback?.onOverdue()
                        goRenew()
                    }
                mDialog?.setDialogCancelable(false)
                mDialog?.show()
            }
            null -> {

            }
        }
    }

    private fun closeDialog() {
        // Clearing the reference makes later dismissDialog calls through mDialog do nothing.
        mDialog?.dismissDialog()
        mDialog = null
    }

    // Storage key for the "tip already shown" flag of a device and tip type
    private fun key(tipsType: TipsType): String {
        // The key depends on the enum constant name, so renaming a TipsType loses the flags
        // already stored. The stored key is the hex form of this string's hashCode.
        val key = "monthly_tips_${cloudVM.equipmentId}_${tipsType.name}"
        return Integer.toHexString(key.hashCode())
    }

    private fun goRenew() {
        // Renews with the fields cached on cloudVM, not the pad found in isOverdue, and passes
        // equipmentId as text.
        val renewParameters = RenewParameters(
            cloudVM.goodId,
            cloudVM.configId,
            cloudVM.equipmentId.toString(),
            cloudVM.padName,
            cloudVM.subCode,
            cloudVM.authorizedExpirationTimeTamp,
            cloudVM
        )
        RenewDeviceActivity.start(context,renewParameters)
    }


    /**
     * Thresholds in milliseconds are 86,400,000, 18,000,000, 3,600,000 and 0. isOverdue compares
     * the remaining time against them from largest to smallest.
     */
    private enum class TipsType(val time: Long) {
        ONE_DAY(24 * 3600 * 1000L), // 一天
        FIVE_HOUR(5 * 3600 * 1000L), // 五小时
        ONE_HOUR(3600 * 1000L),     // 一小时
        EXPIRED(0)                        // 已过期
    }

}
