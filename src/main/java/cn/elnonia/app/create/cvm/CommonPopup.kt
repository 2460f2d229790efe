/*
 * Builds the two alert dialogs shown after buying. One appears when the new cloud phone landed in
 * a different group from the one picked. The other appears when payment failed, and offers bean
 * recharge. Each dialog closes itself before running the chosen action.
 */
package cn.elnonia.app.create.cvm

import android.app.Activity
import cn.elnonia.app.R
import cn.elnonia.app.mine.MyBeansActivity
import com.britenia.baseview.MessageAlertDialog

/**
 * 购买流程结束后的公共提示。
 */
class CommonPopup {
    companion object {

        /**
         * 新云机所在分组与购买时选择的分组不同：提示用户，确认后 [onGoNow]，取消后 [onCancel]。
         */
        fun showMoveGroup(
            activity: Activity,
            sourceGroupName: String,
            targetGroupName: String,
            isHourlyPayment: Boolean,
            onGoNow: () -> Unit,
            onCancel: () -> Unit
        ) {
            // Only the wording changes with the charge kind, e.g. an hourly buy reads
            // 按时计费云机已放入「…」分组.
            val kind = if (isHourlyPayment) "按时计费云机" else "新购云机"
            MessageAlertDialog(activity)
                .setMessage("${kind}已放入「$targetGroupName」分组，未放入所选的「$sourceGroupName」分组，可在首页分组中移动。")
                .setDialogTitle(R.string.kind_tips)
                .setCancelClickListener(R.string.commons_cancel) { dialog, _ ->
                    dialog.dismissDialog()
                    // The dialog is dismissed first, then the caller's action runs.
                    onCancel()
                }
                .setConfirmClickListener("立即前往") { dialog, _ ->
                    dialog.dismissDialog()
                    onGoNow()
                }
                .showDialog()
        }

        /**
         * 支付失败后的提示。failCount 为该订单已失败的次数，num 为购买台数；确认后去云豆充值页，
         * 充值后可改用云豆支付。
         */
        fun showPayFailToRecharge(
            activity: Activity,
            failCount: Int,
            num: Int,
            currentCvmState: CvmStateHolder
        ) {
            // Without a current config the name is left out, e.g. 购买2台未完成（已失败1次）, with no config
            // name between the count and 未完成.
            val configName = currentCvmState.currConfig?.configName.orEmpty()
            MessageAlertDialog(activity)
                .setMessage("购买${num}台${configName}未完成（已失败${failCount}次），可充值云豆后再试。")
                .setDialogTitle(R.string.purchase_prompt)
                .setCancelClickListener(R.string.commons_cancel) { dialog, _ ->
                    dialog.dismissDialog()
                }
                .setConfirmClickListener(R.string.go_recharge) { dialog, _ ->
                    dialog.dismissDialog()
                    // Cancel only closes; confirm also opens the bean recharge page from this
                    // activity.
                    MyBeansActivity.startMyBeansActivity(activity)
                }
                .showDialog()
        }
    }
}
