/*
 * Lists the accounts saved on this device and lets the user switch to one, delete one, or start
 * adding another. The saved accounts are read from VMOSMMKV.Default.accountList as a JSON list and
 * handed to AccountAdapter. Deleting an account goes through a confirm dialog and
 * VMOSMMKV.removeAccount before the row is dropped. Switching posts a "userLogin" event and adding
 * posts a "userLogout" event on GlobalEventBus. Both paths then close MainActivity and every other
 * activity except the screen that was just started.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.adapter.AccountAdapter
import cn.elnonia.app.aiassistant.AiAccountState
import cn.elnonia.app.databinding.ActivitySwitchAccountBinding
import cn.elnonia.app.dialog.DialogPacks
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.service.vo.UserInfoResponse
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.click
import com.galtator.user.UserManager
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatActivity
import com.baidu.mobads.action.BaiduAction
import kotlinx.coroutines.launch

class SwitchAccountActivity : BaseCompatActivity<ActivitySwitchAccountBinding>() {

    companion object {
        private const val TAG = "SwitchAccountActivity"

        /**
         * Starts the screen with a plain intent and no extras, so setUp always rebuilds the list
         * from storage.
         */
        fun startSwitchAccountActivity(context: Context) {
            context.startActivity(Intent(context, SwitchAccountActivity::class.java))
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivitySwitchAccountBinding {
        return ActivitySwitchAccountBinding.inflate(inflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        val adapter = AccountAdapter()
        mBinding.appbar.backTouch.click { finish() }
        mBinding.appbar.titleText.text = getString(R.string.switch_account)
        mBinding.rvAccount.adapter = adapter
        // Row delete callback: the row leaves the adapter only when removeAccount returns true, so
        // the list never drops an account that is still stored.
        adapter.itemListener = { _, item ->
            DialogPacks.showConfirm(this@SwitchAccountActivity, content = "确定删除该账号的登录信息吗？\n删除后，该账户的登录信息将从当前设备内清除掉！") {
                binding.dialogConfirm.click {
                    dismiss()
                    val removeResult = VMOSMMKV.removeAccount(item)
                    if (removeResult) {
                        adapter.remove(item)
                    }
                }
            }
        }
        Log.e(TAG, "setUp: ${VMOSMMKV.Default.accountList}")
        // A blank stored string or a null parse both fall back to an empty mutable list, so the
        // adapter never receives null.
        val list: MutableList<UserInfoResponse.DataBean> =
            if (VMOSMMKV.Default.accountList.isNotEmpty()) {
                GsonUtils.fromJson<MutableList<UserInfoResponse.DataBean>>(
                    VMOSMMKV.Default.accountList,
                    object : TypeToken<List<UserInfoResponse.DataBean>>() {}.type
                ) ?: arrayListOf()
            } else arrayListOf()
        Log.e(TAG, "setUp: $list")
        adapter.setOnItemClickListener { _, _, position ->
            lifecycleScope.launch {
                val item = adapter.getItem(position)
                // Only switch when a different account than the current one is picked
                if (item.userId != UserManager.getUserInfo()?.userId) {
                    // The picked account is stored and set as current before "userLogin" is
                    // posted.
                    VMOSMMKV.addAccount(item)
                    UserManager.setCurrentUserInfo(item)
                    GlobalEventBus.getInstance().publisher.post(EventMessage("userLogin"))
                    // Order matters: the old MainActivity is finished, a fresh one is started, and
                    // finishAllActivitiesExceptNewest then closes the rest, this screen included.
                    ActivityUtils.finishActivity(MainActivity::class.java, false)
                    MainActivity.startMainActivityActivity(this@SwitchAccountActivity, 0)
                    ActivityUtils.finishAllActivitiesExceptNewest()
                    // A null userType counts as 0. Only a userType of 1 logs the "REGISTER" action
                    // and sets isClipboardToCVM.
                    val userType = item.userType ?: 0
                    if (userType == 1L) {
                        BaiduAction.logAction("REGISTER")
                        VMOSMMKV.Default.isClipboardToCVM = true
                    }
                    finish()
                }
            }

        }
        mBinding.clAddAccount.click {
            // Adding an account clears account-scoped AI state and the stored "userProfile" entry,
            // then posts "userLogout" before LoginActivity becomes the only open activity.
            AiAccountState.clearAccountScopedState()
            VMOSMMKV.default_().remove("userProfile")
            GlobalEventBus.getInstance().publisher.post(EventMessage("userLogout"))
            ActivityUtils.finishActivity(MainActivity::class.java, false)
            ActivityUtils.startActivity(Intent(Utils.getApp(), LoginActivity::class.java))
            ActivityUtils.finishAllActivitiesExceptNewest()
        }
        // The list is set only after all listeners are attached.
        adapter.setNewInstance(list)
    }
}
