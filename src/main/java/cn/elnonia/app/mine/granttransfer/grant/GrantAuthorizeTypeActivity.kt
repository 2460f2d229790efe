/*
 * Presents a full-screen sheet with a transparent background where the user picks one of two
 * authorization types, and hands the pick back to the caller as an activity result. newIntent
 * carries the preselected type in. setUp reads that type, normalizes it, wires the clicks and
 * highlights the current option. Picking an option sets RESULT_OK with the type under
 * EXTRA_AUTHORIZE_TYPE and finishes. Closing through the mask or the close icon finishes without
 * setting a result. Both opening and closing skip the window transition animation.
 */
package cn.elnonia.app.mine.granttransfer.grant

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityGrantAuthorizeTypeBinding
import com.lxj.androidktx.core.click
import com.britenia.baseview.BaseCompatActivity
import kotlin.jvm.JvmStatic

class GrantAuthorizeTypeActivity : BaseCompatActivity<ActivityGrantAuthorizeTypeBinding>() {
    companion object {
        const val EXTRA_AUTHORIZE_TYPE = "extra_authorize_type"
        const val AUTHORIZE_TYPE_ALL_PERMISSION = 1
        const val AUTHORIZE_TYPE_VIEW_ONLY = 2

        @JvmStatic
        fun newIntent(context: Context, authorizeType: Int): Intent {
            return Intent(context, GrantAuthorizeTypeActivity::class.java)
                .putExtra(EXTRA_AUTHORIZE_TYPE, authorizeType)
        }
    }

    private var authorizeType = AUTHORIZE_TYPE_ALL_PERMISSION

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityGrantAuthorizeTypeBinding {
        return ActivityGrantAuthorizeTypeBinding.inflate(inflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        configureWindow()
        authorizeType = intent.getIntExtra(EXTRA_AUTHORIZE_TYPE, AUTHORIZE_TYPE_ALL_PERMISSION)
        // Any value other than VIEW_ONLY collapses to ALL_PERMISSION, including a missing extra or
        // an unknown code such as 5. As a result, refreshSelectedState always highlights exactly
        // one option.
        if (authorizeType != AUTHORIZE_TYPE_VIEW_ONLY) {
            authorizeType = AUTHORIZE_TYPE_ALL_PERMISSION
        }

        mBinding.vMask.click { finish() }
        mBinding.ivClose.click { finish() }
        // The empty handler makes the sheet consume taps inside it, so they are handled there
        // instead of reaching the views beneath it.
        mBinding.layoutSheet.click { }
        mBinding.clAllPermission.click { selectAuthorizeType(AUTHORIZE_TYPE_ALL_PERMISSION) }
        mBinding.clViewOnly.click { selectAuthorizeType(AUTHORIZE_TYPE_VIEW_ONLY) }

        refreshSelectedState()
    }

    private fun configureWindow() {
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            attributes = params
        }
        // Passing zero for both animations turns off the enter transition. finish applies the same
        // to the exit.
        overridePendingTransition(0, 0)
    }

    private fun selectAuthorizeType(type: Int) {
        authorizeType = type
        setResult(RESULT_OK, Intent().putExtra(EXTRA_AUTHORIZE_TYPE, authorizeType))
        finish()
    }

    private fun refreshSelectedState() {
        mBinding.clAllPermission.setBackgroundResource(
            if (authorizeType == AUTHORIZE_TYPE_ALL_PERMISSION) R.drawable.bg_grant_authorize_type_option_selected
            else R.drawable.bg_grant_authorize_type_option_normal
        )
        mBinding.clViewOnly.setBackgroundResource(
            if (authorizeType == AUTHORIZE_TYPE_VIEW_ONLY) R.drawable.bg_grant_authorize_type_option_selected
            else R.drawable.bg_grant_authorize_type_option_normal
        )
    }

    /**
     * Overriding finish means every close path also skips the exit animation: mask, close icon or
     * selection.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }
}
