/*
 * Shows the devices blocked from logging into the account and lets the user unblock one after
 * confirming. startSelf puts the device list into the intent as a serializable extra. setUp reads
 * it back, adds an empty view and hands the list to the adapter. A tap on a row's remove view
 * calls removeBlack, which sends the update in lifecycleScope and, on success, drops the row on
 * the main thread.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityLoginBlackBinding
import cn.elnonia.app.databinding.CommonEmptyViewBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.OnlineDevice
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.post
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.launch
import java.util.ArrayList

class LoginBlackActivity : BaseCompatActivity<ActivityLoginBlackBinding>() {
    companion object {
        private const val BLACK_LIST = "BLACK_LIST"

        @JvmStatic
        fun startSelf(context: Context, blacklistDevices: List<OnlineDevice>?) {
            val intent = Intent(context, LoginBlackActivity::class.java)
            // Copying into an ArrayList makes the extra serializable so setUp can read it back
            // with getSerializableExtra; a null list stays null.
            intent.putExtra(BLACK_LIST, blacklistDevices?.let { ArrayList(it) })
            context.startActivity(intent)
        }
    }

    private val loginBlackAdapter by lazy {
        LoginBlackAdapter().apply {

            // position is the row whose registered child view, tv_remove, was tapped.
            setOnItemChildClickListener { _, _, position ->
                removeBlack(position)
            }

        }
    }

    private fun removeBlack(position: Int) {
        // The item is read when the dialog opens, so the request later uses this device object.
        val item = loginBlackAdapter.data[position]
        MessageAlertDialog(this)
            .setMessage("移除黑名单后，该设备可正常登录该账号！")
            .setDialogTitle("温馨提示")
            .setCancelClickListener(R.string.commons_cancel) { dialog, _ -> dialog.dismissDialog() }
            .setConfirmClickListener(R.string.commons_confirm) { dialog, _ ->
                lifecycleScope.launch {
                    val v = httpCall2 {
                        // The flag is changed on the list's own item object before it is sent.
                        item.blacklist = "0"
                        blackUserLoginDevice(item)
                    }
                    // The dialog closes on failure too, but only success shows the toast and
                    // removes the row.
                    dialog.dismissDialog()
                    if (v.isOk()) {
                        post {
                            ToastUtils.showShort("移除黑名单成功")
                            // The bounds check skips removal if the list shrank while the request
                            // ran.
                            if (position >= 0 && position < loginBlackAdapter.data.size) {
                                loginBlackAdapter.removeAt(position)
                            }
                        }
                    }
                }
            }
            .showDialog()
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityLoginBlackBinding {
        return ActivityLoginBlackBinding.inflate(LayoutInflater.from(this))
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.appbar.titleText.text = getString(R.string.black_list)
        mBinding.appbar.iconBackIcon.click { finish() }
        // The cast is unchecked, and the result is null when startSelf received null.
        val blackListDevices = intent.getSerializableExtra(BLACK_LIST) as ArrayList<OnlineDevice>?

        val emptyBiinding = CommonEmptyViewBinding.inflate(LayoutInflater.from(this))
        loginBlackAdapter.setEmptyView(emptyBiinding.root)

        mBinding.rv.adapter = loginBlackAdapter
        loginBlackAdapter.setNewInstance(blackListDevices)
    }
}
