/*
 * Login screen that logs the invite code it was started with and hosts LoginBySmsFragment in the
 * flLogin container. startSelf puts the invite code, which may be null, into the intent under
 * INVITE_CODE, and setUp reads it back with the same key.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater

import androidx.activity.viewModels

import cn.elnonia.app.databinding.ActivityLoginBinding

import com.blankj.utilcode.util.FragmentUtils
import com.tencent.mars.xlog.Log
import com.britenia.baseview.BaseCompatActivity

class LoginActivity : BaseCompatActivity<ActivityLoginBinding>() {

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityLoginBinding {
        return ActivityLoginBinding.inflate(layoutInflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        Log.i(TAG, "setUp: inviteCode=${intent.getStringExtra(INVITE_CODE)}")
        // The fragment is added without hiding it and without a back-stack entry, so Back closes
        // the activity rather than removing the fragment.
        FragmentUtils.add(supportFragmentManager,
            LoginBySmsFragment(),
            mBinding.flLogin.id,
            false,
            false)
    }

    companion object {
        private const val TAG = "LoginActivity"
        const val REQ_CODE_READ_PHONE_STATE = 890
        const val INVITE_CODE = "inviteCode"

        @JvmStatic
        fun startSelf(context: Context, inviteCode: String? = null) {
            context.startActivity(Intent(context, LoginActivity::class.java).apply {
                putExtra(INVITE_CODE, inviteCode)
            })
        }
    }

    /**
     * Created lazily by viewModels() on first access and scoped to this activity.
     */
    private val viewModel: LoginViewModel by viewModels()
}
