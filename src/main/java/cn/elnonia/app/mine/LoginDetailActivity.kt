/*
 * Shows the details of one logged-in device passed in by intent, and lets the user delete it or
 * blacklist it. startSelf puts the device into the intent, and setUp reads it back into
 * loginDevice. initView displays that object, and both click handlers send it to the server. Each
 * action first asks for confirmation in a dialog, then runs the request in lifecycleScope and
 * reports the result with a toast.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityLoginDetailBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.OnlineDevice
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.post
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.MessageAlertDialog
import kotlinx.coroutines.launch

class LoginDetailActivity : BaseCompatActivity<ActivityLoginDetailBinding>(){

    companion object{
        const val LOGIN_DEVICE = "LOGIN_DEVICE"

        @JvmStatic
        fun startSelf(context: Context ,loginDevice: OnlineDevice){
            val intent= Intent(context, LoginDetailActivity::class.java)
            // The device is stored under LOGIN_DEVICE and read back with getSerializableExtra in
            // setUp, so both sides must use this key.
            intent.putExtra(LOGIN_DEVICE , loginDevice)
            context.startActivity(intent)
        }


    }

    var loginDevice: OnlineDevice? = null


    override fun inflateViewBinding(inflater: LayoutInflater): ActivityLoginDetailBinding {
        return ActivityLoginDetailBinding.inflate(LayoutInflater.from(this))
    }

    override fun setUp(savedInstanceState: Bundle?) {

        // The non-null cast throws if the extra is absent, so this activity expects to be opened
        // through startSelf.
        loginDevice = intent?.getSerializableExtra(LOGIN_DEVICE) as OnlineDevice

        mBinding.appbar.titleText.text = getString(R.string.login_device_detail)
        mBinding.appbar.iconBackIcon.click {
            finish()
        }

        initView()
        initOnClick()
    }


    private fun initView(){

        loginDevice?.let {
            mBinding.tvBrand.text = it.brand
            mBinding.tvModel.text = it.deviceModel
            mBinding.tvLoginTime.text = it.lastLoginTime
            // Null parts become empty strings. A device with no brand and no model gives " ",
            // which is blank, so the unknown label is shown instead; brand "X" with no model shows
            // "X ".
            mBinding.tvName.text = "${it.brand ?: ""} ${it.deviceModel ?: ""}".ifBlank { StringUtils.getString(R.string.commons_unknown) }
        }

    }

    private fun initOnClick(){
        mBinding.tvDeleteDevice.setOnClickListener {

            MessageAlertDialog(this)
                .setMessage("删除后，会将该设备提出登录，下次登录设备时，需要重新进行安全验证！")
                .setDialogTitle("温馨提示")
                .setCancelClickListener(R.string.commons_cancel) { v, _ ->
                    v.dismissDialog()
                }

                .setConfirmClickListener(R.string.commons_confirm) { v, _ ->
                    lifecycleScope.launch {
                        val res = httpCall2<Unit>(false) {
                            deleteUserLoginDevice(loginDevice)
                        }

                        // The dialog stays open until the request returns, and is closed on
                        // success and failure alike.
                        v.dismissDialog()
                        if (res.isOk()){
                            post {
                                ToastUtils.showShort("删除成功")
                            }
                            // Only a successful delete closes the screen. On failure the server
                            // message is shown and the user can try again.
                            finish()
                        }else{
                            ToastUtils.showShort(res.msg)
                        }
                    }

                }
                .showDialog()

        }

        mBinding.tvAddToBlack.setOnClickListener {

            MessageAlertDialog(this)
                .setMessage("加入黑名单后，会将该设备踢出登录，同时该设备将无法登录该账号！")
                .setDialogTitle("温馨提示")
                .setCancelClickListener(R.string.commons_cancel) { v, _ ->
                    v.dismissDialog()
                }

                .setConfirmClickListener(R.string.commons_confirm) { v, _ ->

                    lifecycleScope.launch {
                        val res = httpCall2<Unit>(false) {
                            // The blacklist flag is set on the held device object just before it
                            // is sent, so blackUserLoginDevice receives it with blacklist "1".
                            loginDevice?.blacklist = "1"
                            blackUserLoginDevice(loginDevice)
                        }

                        v.dismissDialog()
                        // Unlike the delete action, a successful blacklist keeps the screen open.
                        if (res.isOk()){
                            post {
                                ToastUtils.showShort("加入黑名单成功")
                            }
                        }else{
                            ToastUtils.showShort(res.msg)
                        }
                    }

                }
                .showDialog()
        }

    }
}
