/*
 * Runs the account settings screen: the rows are wired in setUp to one shared click listener,
 * which dispatches on the view id to open other screens, start a logout or open the phone-change
 * flow. The phone row's label and the guard on the phone-change flow both use
 * getChangePhoneRemainingDays, which counts a 30-day wait from the last recorded number change.
 * Logout runs in the activity's lifecycleScope: a push-id cancel, then the server call, then the
 * local session is cleared.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivitySettingsBinding
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.LogoutRequest
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.user.UserManager
import com.galtator.utils.text.TextUtil
import com.britenia.ability.base.SafeClickListener
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.FragmentContainerActivity
import kotlinx.coroutines.launch

class SettingsActivity : BaseCompatActivity<ActivitySettingsBinding>() {

    /**
     * A single listener instance serves every row bound in setUp, so a new row needs both a
     * binding call there and a branch here keyed by its view id.
     */
    private val safeOnclick = object : SafeClickListener() {
        override fun onSafeClick(v: View?) {
            when (v?.id) {
                R.id.personal_information -> {
                    FragmentContainerActivity.startContainer(
                        this@SettingsActivity, ResetPasswordFragment::class.java
                    )
                }

                R.id.phone_number_row -> {
                    // Goes through openChangePhone so that the cooldown is checked before the
                    // change screen opens.
                    openChangePhone()
                }

                R.id.disable_account -> {
                    FragmentContainerActivity.startContainer(
                        this@SettingsActivity, DisableAccountFragment::class.java
                    )
                }

                R.id.about_us -> {
                    Log.d(TAG, "onSafeClick: navigate to AboutUsActivity")
                    AboutUsActivity.startAboutUsActivity(this@SettingsActivity)
                }

                R.id.cl_float_ball_setting -> {
                    Log.d(TAG, "onSafeClick: navigate to FloatBallSettingActivity")
                    FloatBallSettingActivity.startSelf(this@SettingsActivity)
                }

                R.id.change_account -> {
                    SwitchAccountActivity.startSwitchAccountActivity(this@SettingsActivity)
                }

                R.id.logout -> {
                    Log.i(TAG, "onSafeClick: logout requested")
                    lifecycleScope.launch {
                        // Runs before the server call, inside the same coroutine, so each step
                        // finishes in order.
                        VmosHelper.cancelJPushRid()
                        vmosHttpRequest {
                            setApiServer {
                                ServiceManager.retrofit.logoutAccount(LogoutRequest())
                            }
                            // The handler only logs and does not return early, so the local logout
                            // below still runs after a failed request.
                            setErrorHandler { error ->
                                Log.e(TAG, "logout: failed: ${error.message}")
                            }
                        }
                        Log.i(TAG, "logout: success, clearing user session")
                        // Safe-call: when no user action is available, nothing is cleared and no
                        // error is raised.
                        UserManager.getUserAction()?.logout()
                    }
                }
            }
        }
    }


    override fun inflateViewBinding(inflater: LayoutInflater): ActivitySettingsBinding {
        return ActivitySettingsBinding.inflate(LayoutInflater.from(this))
    }

    override fun setUp(savedInstanceState: Bundle?) {
        Log.i(TAG, "setUp: initializing SettingsActivity")

        mBinding.personalInformation.setOnClickListener(safeOnclick)
        mBinding.phoneNumberRow.setOnClickListener(safeOnclick)
        mBinding.disableAccount.setOnClickListener(safeOnclick)
        mBinding.aboutUs.setOnClickListener(safeOnclick)
        mBinding.clFloatBallSetting.setOnClickListener(safeOnclick)
        mBinding.changeAccount.setOnClickListener(safeOnclick)
        mBinding.logout.setOnClickListener(safeOnclick)
        mBinding.iconBackIcon.setOnClickListener {
            finish()
        }
        // The phone row text is worked out here from the cached user info.
        updatePhoneNumberInfo()
    }

    private fun updatePhoneNumberInfo() {
        // A missing mobile number makes the text blank, so only the change hint is shown.
        // Otherwise the result is "<masked phone> · 12天后可修改" when 12 days remain.
        val phone = TextUtil.phoneHide(UserManager.getCurrentUserInfo()?.mobilePhone).orEmpty()
        val remainingDays = getChangePhoneRemainingDays()
        val changeHint = if (remainingDays > 0) {
            "${remainingDays}天后可修改"
        } else {
            "修改号码"
        }
        mBinding.tvPhoneNumberInfo.text = if (phone.isBlank()) changeHint else "$phone · $changeHint"
    }

    private fun openChangePhone() {
        val remainingDays = getChangePhoneRemainingDays()
        if (remainingDays > 0) {
            // Shows the toast and stays on this screen while the cooldown is still running.
            ToastUtils.showShort("每${MIN_CHANGE_PHONE_DAYS}天内仅可修改一次，请${remainingDays}天后再修改")
            return
        }
        ChangePhoneActivity.startSelf(this)
    }

    /**
     * Returns 0 when no change has been recorded (null or non-positive timestamp). It prefers the
     * user info's ts and falls back to the device clock. TimeUtils.getTimeSpan gives the absolute
     * span in whole days. For example, 10.5 days since the change rounds down to 10, so 30 - 10 =
     * 20 days remain. Past 30 days the result is clamped to 0.
     */
    private fun getChangePhoneRemainingDays(): Long {
        val lastUserMobileChangeLogTs = UserManager.getUserInfo()?.userMobileChangeLogTime ?: 0L
        if (lastUserMobileChangeLogTs <= 0L) {
            return 0L
        }
        val currentTs = UserManager.getUserInfo()?.ts ?: System.currentTimeMillis()
        val passedDays = TimeUtils.getTimeSpan(
            currentTs,
            lastUserMobileChangeLogTs,
            TimeConstants.DAY
        )
        return (MIN_CHANGE_PHONE_DAYS - passedDays).coerceAtLeast(0L)
    }

    companion object {
        private const val TAG = "SettingsActivity"
        /**
         * The Int minus the Long day span promotes to Long, which matches the function's return
         * type.
         */
        private const val MIN_CHANGE_PHONE_DAYS = 30

        /** Open settings page */
        fun startSettingsActivity(context: Context) {
            Log.d(TAG, "startSettingsActivity")
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
