/*
 * Gives activities a common start-up: onCreate applies edge-to-edge window settings, inflates the
 * subclass's ViewBinding into mBinding, sets it as content, passes the chosen inset types to
 * bindContentRootSystemBarInsets on the root, and finally calls setUp. Subclasses can turn either
 * window step off through the two open flags. A single loading dialog is created when first
 * needed, then shown and dismissed through showCommonLoading and dismissLoading. The soft keyboard
 * is hidden on every pause.
 */
package com.britenia.baseview

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewbinding.ViewBinding

import cn.elnonia.app.R

import com.blankj.utilcode.util.KeyboardUtils
import com.britenia.baseview.api.OnDialogKeyListener

import pers.pslilysm.sdk_library.util.ScreenUtil

/**
 *  An Activity base class that includes some common code.
 *             一个 Activity 基类，其中包含对 ViewBinding 和 loading 的封装
 *
 * @param Binding 相应界面绑定的 ViewBinding 类型参数
 */
abstract class BaseCompatActivity <Binding : ViewBinding> : AppCompatActivity() {

    /**
     * Created on the first showCommonLoading and cleared by dismissLoading, so it only exists
     * between those two calls.
     */
    private var commonLoadingDialog: CommonLoadingDialog? = null

    lateinit var mBinding: Binding
        protected set

    /**
     * 实现 ViewBinding 的 inflate, 子类需要重写
     */
    protected abstract fun inflateViewBinding(inflater: LayoutInflater): Binding

    /**
     * 界面开始时调用
     * 可在该方法处理 {@link BaseCompatActivity#onCreate(Bundle)} 之外的其他初始化逻辑
     */
    protected abstract fun setUp(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the window decor and status bar flags
        // are set before any content is attached.
        onBeforeCreate()
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(this)
        mBinding = inflateViewBinding(inflater)
        setContentView(mBinding.root)
        if (applySystemBarInsetsToContentRoot) {
            // Needs mBinding from the line above, and is skipped when a subclass overrides
            // applySystemBarInsetsToContentRoot to false.
            mBinding.root.bindContentRootSystemBarInsets(getContentRootSystemBarInsetTypes())
        }
        // setUp runs last, so subclasses can use mBinding and the content view inside it.
        setUp(savedInstanceState)
    }

    fun showCommonLoading() {
        showCommonLoading(R.string.loading)
    }

    open fun showCommonLoading(
        @StringRes content: Int,
        cancellable: Boolean = true,
        dialogKeyListener: OnDialogKeyListener? = null
    ) {
        // The cancellable flag only takes effect when the dialog is created here; while a dialog
        // is still held, later calls reuse it and only update its text and key listener.
        if (commonLoadingDialog == null) {
            commonLoadingDialog = CommonLoadingDialog.defaultLoadingView(cancellable)
        }
        commonLoadingDialog?.setLoadingContent(content)
        commonLoadingDialog?.setOnDialogKeyListener(dialogKeyListener)
        commonLoadingDialog?.show(this)
    }

    open fun dismissLoading() {
        commonLoadingDialog?.dismiss()
        // Dropping the reference means the next showCommonLoading builds a new dialog with its own
        // cancellable value.
        commonLoadingDialog = null
    }

    protected open fun onBeforeCreate() {
        if (applyDefaultEdgeToEdgeSystemUi) {
            applyDefaultEdgeToEdgeWindowDecor()
        }
    }

    /**
     * 关闭 fitsSystemWindows，状态栏透明，根布局接收 [WindowInsetsCompat] 
     */
    protected fun applyDefaultEdgeToEdgeWindowDecor() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        ScreenUtil.setSystemUiFlag(
            window,
            true,
            false,
            true,
            false
        )
    }

    /**
     * 是否应用默认的边到边系统界面（透明状态栏、根布局相对安全区布局等）。
     * 若需自行控制，在子类中覆写为 false，并在自己的 [onBeforeCreate] 中调用 [applyDefaultEdgeToEdgeWindowDecor] 等。
     */
    protected open val applyDefaultEdgeToEdgeSystemUi: Boolean get() = true

    /**
     * 是否将状态栏/导航栏 [WindowInsetsCompat] 的 padding/margin 应用到 [mBinding.root]。
     * 覆写为 false 后，可在子类中通过 [ViewCompat.setOnApplyWindowInsetsListener] 自行处理。
     */
    protected open val applySystemBarInsetsToContentRoot: Boolean get() = true

    /**
     * 代理 [BaseCompatActivity.applySystemBarInsetsToContentRoot] 绑定时使用的 [WindowInsetsCompat.Type]，
     * 默认 [WindowInsetsCompat.Type.systemBars]，键盘场景可改为包含 [WindowInsetsCompat.Type.ime()]。
     *
     * @see [bindContentRootSystemBarInsets]
     */
    protected open fun getContentRootSystemBarInsetTypes(): Int = WindowInsetsCompat.Type.systemBars()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mIsAttachedToWindow = true
    }

    override fun onDetachedFromWindow() {
        mIsAttachedToWindow = false
        super.onDetachedFromWindow()
    }

    protected fun isActivityActive(): Boolean {
        return !isFinishing && !isDestroyed
    }

    protected fun isAttachedToWindow(): Boolean {
        return mIsAttachedToWindow
    }

    /**
     * 界面暂停时隐藏输入法
     */
    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideSoftInput(this)
    }

    /**
     * Holds the window attachment state that onAttachedToWindow sets and onDetachedFromWindow
     * clears; it is false before the first attach.
     */
    private var mIsAttachedToWindow = false

}
