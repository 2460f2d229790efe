/*
 * Offers the same two-option authorization choice as a bottom popup instead of an activity. It
 * reports the pick through the onSelect callback and then dismisses. The preselected type is
 * normalized at construction. The binding is attached only in onCreate, so initView and
 * refreshSelectedState must not run before that.
 */
package cn.elnonia.app.mine.granttransfer.grant

import android.content.Context
import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupGrantAuthorizeTypeBinding
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.androidktx.core.click
import com.britenia.baseview.InsetAwareBottomPopupView

class GrantAuthorizeTypePopup(
    context: Context,
    selectedType: Int,
    private val onSelect: (Int) -> Unit
) : InsetAwareBottomPopupView(context) {
    private lateinit var binding: PopupGrantAuthorizeTypeBinding

    /**
     * Like the activity, anything but VIEW_ONLY falls back to ALL_PERMISSION.
     */
    private val currentType = if (selectedType == GrantAuthorizeTypeActivity.AUTHORIZE_TYPE_VIEW_ONLY) {
        GrantAuthorizeTypeActivity.AUTHORIZE_TYPE_VIEW_ONLY
    } else {
        GrantAuthorizeTypeActivity.AUTHORIZE_TYPE_ALL_PERMISSION
    }

    override fun getImplLayoutId(): Int = R.layout.popup_grant_authorize_type

    override fun getMaxHeight(): Int {
        // Caps the popup at 32% of screen height. On a screen 2000 pixels tall that gives 640, and
        // toInt truncates any fraction.
        return (ScreenUtils.getScreenHeight() * 0.32f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        binding = PopupGrantAuthorizeTypeBinding.bind(popupImplView)
        initView()
    }

    private fun initView() {
        binding.ivClose.click {
            dismiss()
        }

        binding.clAllPermission.click {
            // onSelect runs before dismiss, so the caller receives the chosen type while the popup
            // is still attached.
            onSelect(GrantAuthorizeTypeActivity.AUTHORIZE_TYPE_ALL_PERMISSION)
            dismiss()
        }

        binding.clViewOnly.click {
            onSelect(GrantAuthorizeTypeActivity.AUTHORIZE_TYPE_VIEW_ONLY)
            dismiss()
        }

        refreshSelectedState()
    }

    private fun refreshSelectedState() {
        binding.clAllPermission.setBackgroundResource(
            if (currentType == GrantAuthorizeTypeActivity.AUTHORIZE_TYPE_ALL_PERMISSION) R.drawable.bg_grant_authorize_type_option_selected
            else R.drawable.bg_grant_authorize_type_option_normal
        )
        binding.clViewOnly.setBackgroundResource(
            if (currentType == GrantAuthorizeTypeActivity.AUTHORIZE_TYPE_VIEW_ONLY) R.drawable.bg_grant_authorize_type_option_selected
            else R.drawable.bg_grant_authorize_type_option_normal
        )
    }
}
