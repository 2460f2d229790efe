/*
 * Gives fragments a base that inflates a ViewBinding in onCreateView and can pass inset types for
 * the root to bindContentRootSystemBarInsets. It defers setUp to the first onResume of each view,
 * and the mLoaded flag ties that once-per-view rule to the view lifecycle because onDestroyView
 * resets it. Each onResume also registers a back callback that consults shouldHandleBackPressed. A
 * loading dialog, created when first needed, is shown on the host activity.
 */
package com.britenia.baseview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import cn.elnonia.app.R

import com.tencent.mars.xlog.Log
import com.britenia.baseview.api.OnDialogKeyListener

import pers.pslilysm.sdk_library.util.reflection.ReflectionUtil

/**
 *  A Fragment base class that includes some common code.
 *             一个 Fragment 基类，其中包含对 ViewBinding 和 loading 的封装
 *
 * @param Binding 相应界面绑定的 ViewBinding 类型参数
 */
abstract class BaseCompatFragment<Binding : ViewBinding> : Fragment() {

    private var commonLoadingDialog: CommonLoadingDialog? = null

    lateinit var mBinding: Binding
        protected set

    /**
     * 实现 ViewBinding 的 inflate, 子类需要重写
     */
    protected abstract fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): Binding

    /**
     * * 界面开始时调用
     * @see [onResume]
     */
    protected open fun setUp(savedInstanceState: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = inflateViewBinding(inflater, container)
        // This is off by default here, unlike the activity base, so subclasses opt in by
        // overriding the getter.
        if (getApplySystemBarInsetsToContentRoot()) {
            mBinding.root.bindContentRootSystemBarInsets(getContentRootSystemBarInsetTypes())
        }
        return mBinding.root
    }

    /**
     * 是否将状态栏/导航栏 [WindowInsetsCompat] 的 padding/margin 应用到 [mBinding.root]
     */
    protected open fun getApplySystemBarInsetsToContentRoot(): Boolean = false

    /**
     * 代理 [getApplySystemBarInsetsToContentRoot] 绑定时使用的 [WindowInsetsCompat.Type]
     */
    protected open fun getContentRootSystemBarInsetTypes(): Int = WindowInsetsCompat.Type.systemBars()

    /**
     * True once setUp has run for the current view; onDestroyView clears it, so a recreated view
     * gets setUp again on its next resume.
     */
    private var mLoaded = false

    /**
     * 注册返回键回调，由 [shouldHandleBackPressed] 决定是否拦截
     */
    private fun handleOnBackPressed() {
        // The callback is bound to this fragment's lifecycle, so the dispatcher removes it when
        // the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (shouldHandleBackPressed()) {
                    onFragmentBackPressed()
                } else {
                    // Disabling this callback before re-dispatching lets the back press fall
                    // through to the next enabled callback or the activity default; if it stayed
                    // enabled, the dispatcher would route the press back here.
                    this.isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        handleOnBackPressed()
        if (!mLoaded) {
            mLoaded = true
            try {
                // The saved state is read by reflection from the Fragment field named
                // mSavedFragmentState; mLoaded is already true, so if this throws, setUp is
                // skipped for this view and not retried.
                val savedInstanceState = ReflectionUtil.getFieldValue(this, "mSavedFragmentState") as Bundle?
                setUp(savedInstanceState)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 返回 true 时拦截返回键并回调 [onFragmentBackPressed]
     */
    protected open fun shouldHandleBackPressed(): Boolean {
        return false
    }

    protected open fun onFragmentBackPressed() {}

    override fun onDestroyView() {
        mLoaded = false
        super.onDestroyView()
    }

    fun showCommonLoading() {
        showCommonLoading(R.string.loading)
    }

    fun showCommonLoading(
        @StringRes content: Int,
        cancellable: Boolean = true,
        dialogKeyListener: OnDialogKeyListener? = null
    ) {
        if (commonLoadingDialog == null) {
            commonLoadingDialog = CommonLoadingDialog.defaultLoadingView(cancellable)
        }
        commonLoadingDialog?.setLoadingContent(content)
        commonLoadingDialog?.setOnDialogKeyListener(dialogKeyListener)
        Log.i("BaseCompatFragment", "requireActivity() ${requireActivity()}")
        // The dialog is shown on the host activity, so requireActivity throws
        // IllegalStateException when the fragment is not attached.
        commonLoadingDialog?.show(requireActivity())
    }

    open fun showCommonLoading(cancelable: Boolean = true) {
        showCommonLoading(R.string.loading, cancelable, null)
    }

    open fun dismissLoading() {
        commonLoadingDialog?.dismiss()
        commonLoadingDialog = null
    }

}
