/*
 * Drives the on-screen UI around a cloud VM connection. While connecting, it shows a full-screen
 * loading popup. After a connection, a failure or a configuration change, it replaces the popup
 * with a draggable EasyFloat ball. Each show, touch, click or drag restarts a ten-second coroutine
 * timer that ends in hideFloatBall, which either swaps the ball for a small text tab or dims the
 * ball. The connection state, the hidden flag and the x/y position are shared across these calls,
 * and the position is persisted to VMOSMMKV whenever a drag ends or the position is reset.
 */
package cn.elnonia.app.activity

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PointF
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import cn.elnonia.app.R
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.widget.FullScreenLoadingDialog

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.lxj.androidktx.core.runOnUIThread
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CloudVM

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * mActivity is used only by setFloatBallHidden, hideFloatBall and the countdown's finish check;
 * the connection callbacks use the context they are passed.
 */
class RenderState(val mActivity: Activity) {

    companion object {
        private const val TAG = "DefaultRenderMediateImpl"

        /**
         * Tags that identify the two floating windows in EasyFloat; every dismiss, update and
         * lookup in this class goes through one of them.
         */
        const val FLAG_FLOAT_TEXT: String = "byte_dance_float_text"
        const val FLAG_FLOAT_BALL: String = "byte_dance_float_ball"
        /**
         * Idle time in milliseconds before the ball is hidden or dimmed: 10000 ms, which is ten
         * seconds.
         */
        const val HIDE_DELAY_TIME: Long = 10000L

        /**
         * Returns null until the ball is attached and laid out, because a zero-sized view has no
         * meaningful centre. For example, a location of (0, 500) with a 100×100 view gives (50,
         * 550).
         */
        fun getFloatBallScreenPoint(): PointF? {
            val floatView = EasyFloat.getFloatView(FLAG_FLOAT_BALL)
            if (floatView == null || floatView.width == 0 || floatView.height == 0) {
                return null
            }
            val location = IntArray(2)
            floatView.getLocationOnScreen(location)

            return PointF(
                location[0] + floatView.width / 2f,
                location[1] + floatView.height / 2f
            )
        }
    }

    /**
     * setFloatBallHidden(false) re-shows the ball only while this is CONNECTED.
     */
    private var connection: Connection = Connection.INVALID
    /**
     * Together with fullLoadingDialog, this keeps repeated onConnecting calls from stacking
     * popups; dismissFullLoadingPopup resets both.
     */
    private var loadingDialogShowing: Boolean = false
    private var currPod: CloudVM? = null
    private var floatBallHidden: Boolean = false
    private var fullLoadingDialog: BasePopupView? = null
    private var onFloatBallClickListener: View.OnClickListener? = null

    /**
     * The saved ball position is loaded once here and written back on drag end and on reset.
     */
    var x = VMOSMMKV.Default.floatBallX
    var y = VMOSMMKV.Default.floatBallY
    /**
     * Both values are read once at construction, so later changes in storage do not reach this
     * instance.
     */
    private var hideFloat = VMOSMMKV.Default.floatBallHide
    private var alphaFloatLevel = VMOSMMKV.Default.floatBallAlphaLevel
    var screenWidth: Int? = ScreenUtils.getScreenWidth()
    var screenHeight: Int? = ScreenUtils.getScreenHeight()

    init {
        //初始化浮球位置
        if (x == 1 || x == 0) {
            x = 0
        }

        // A stored 0 or 1 counts as unset and places the ball at mid-height. For example, a screen
        // height of 2400 gives y = 1200; a null height gives 0.
        if (y == 1 || y == 0) {
            y = screenHeight?.div(2) ?: 0
        }
    }

    /**
     * The state fields change at once on the caller's thread, while all popup work is posted to
     * the UI thread. If the context is not a live Activity, no popup appears, but connection still
     * becomes CONNECTING.
     */
    fun onConnecting(context: Context, cloudVM: CloudVM?) {
        Log.d(TAG, "onConnecting connection $connection")
        connection = Connection.CONNECTING
        currPod = cloudVM
        runOnUIThread {
            if (loadingDialogShowing && fullLoadingDialog != null) {
                return@runOnUIThread
            }

            this.fullLoadingDialog?.run {
                dismiss()
            }
            (context as? Activity)?.run {
                if (isDestroyed || isFinishing) {
                    return@runOnUIThread
                }
            } ?: return@runOnUIThread
            // The popup has no animations and ignores the back key, so only
            // dismissFullLoadingPopup can remove it.
            val dialog =
                XPopup.Builder(context).hasStatusBar(false).animationDuration(0)
                    .customAnimator(null)
                    .popupAnimation(null).hasNavigationBar(false).dismissOnBackPressed(false)
                    .asCustom(
                        FullScreenLoadingDialog(context, cloudVM)
                    )

            fullLoadingDialog = dialog
            // The flag is set before show() so that a second onConnecting returns early instead of
            // replacing the popup.
            loadingDialogShowing = true
            dialog.show()
        }
    }

    //连接成功的回调
    fun onConnected(context: Context, vm: CloudVM?) {
        // The context is cast with as, so a non-Activity context throws ClassCastException here.
        Log.d(TAG, "onConnected connection $connection")
        connection = Connection.CONNECTED
        dismissFullLoadingPopup()
        showFloatBall(context as Activity)
    }

    fun onConnectFailed(context: Context) {
        Log.d(TAG, "onConnectFailed connection $connection")
        // A failed connection still shows the ball, so its click action stays reachable.
        connection = Connection.CONNECT_FAILED
        dismissFullLoadingPopup()
        showFloatBall(context as Activity)
    }

    fun onConfigurationsChanged(context: Context, newConfig: Configuration) {
        Log.d(TAG, "onConfigurationsChanged, newConfig: $newConfig")
        // The ball is rebuilt for the new configuration, and 700 ms later its position is reset to
        // the left edge at mid-height.
        dismissFullLoadingPopup()
        showFloatBall(context as Activity)
        resetFloatBallPosition()
    }

    //设置float[浮球]是否隐藏
    @Synchronized
    fun setFloatBallHidden(enabled: Boolean) {
        // The flag is stored before any UI work, so a showFloatBall that runs afterwards honours
        // it.
        floatBallHidden = enabled
        if (enabled) {
            runOnUIThread {
                EasyFloat.dismiss(FLAG_FLOAT_TEXT, true)
                EasyFloat.dismiss(FLAG_FLOAT_BALL, true)
            }
        } else {
            if (connection == Connection.CONNECTED) {
                showFloatBall(mActivity)
            }
        }
    }

    @Synchronized
    fun showFloatBall(activity: Activity) {

        // The hidden flag is checked first, then the global enabled setting. Each early exit still
        // dismisses both windows so that neither one lingers.
        if (floatBallHidden) {
            runOnUIThread {
                EasyFloat.dismiss(FLAG_FLOAT_TEXT, true)
                EasyFloat.dismiss(FLAG_FLOAT_BALL, true)

            }
            return
        } else {
            if (!VMOSMMKV.Default.floatBallEnabled) {
                runOnUIThread {
                    EasyFloat.dismiss(FLAG_FLOAT_TEXT, true)
                    EasyFloat.dismiss(FLAG_FLOAT_BALL, true)
                }
                return
            }
        }

        // Both windows are dismissed before a new ball is built, so repeated calls never leave
        // duplicates.
        runOnUIThread {
            EasyFloat.dismiss(FLAG_FLOAT_TEXT, true)
            EasyFloat.dismiss(FLAG_FLOAT_BALL, true)

            // Left-middle gravity is only the starting point; the saved x/y are applied afterwards
            // by updateFloat.
            EasyFloat.with(activity)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setGravity(Gravity.START or Gravity.CENTER_VERTICAL, 0, 0)
                .setLayout(R.layout.layout_float_ball_view) {
                    val button = it.findViewById<View>(R.id.cl_float_ball)
                    // The listener is looked up at click time and may be null; the click also
                    // restarts the idle timer.
                    button.setOnClickListener { v ->
                        onFloatBallClickListener?.onClick(v)
                        startHideCountdown()
                    }
                }
                .setTag(FLAG_FLOAT_BALL)
                .registerCallback {
                    touchEvent { _, _ ->
                        EasyFloat.getFloatView(FLAG_FLOAT_BALL)?.apply {
                                alpha = 1.0f // 触摸时恢复不透明
                            }
                        startHideCountdown() // 重启计时器
                    }
                    // Reads the window's layout params after any side snapping and persists them;
                    // any exception is only logged, so a failed save leaves x/y unchanged.
                    dragEnd {
                        try {
                            val params =
                                EasyFloat.getFloatView(FLAG_FLOAT_BALL)?.layoutParams as? WindowManager.LayoutParams
                            if (params != null) {
                                x = params.x
                                y = params.y
                                VMOSMMKV.Default.floatBallX = params.x
                                VMOSMMKV.Default.floatBallY = params.y
                                Log.i(TAG, "hideFloatBall: $x")
                            }
                            startHideCountdown() // 重启计时器
                        } catch (e: Throwable) {
                            Log.i(TAG, "dragEnd error msg:${e.message}")
                        }
                    }
                }
                .show()
            // 显示后恢复不透明
            EasyFloat.getFloatView(FLAG_FLOAT_BALL)?.alpha = 1.0f

            // Because launch queues on the main dispatcher, the update runs after this UI block
            // has issued show().
            MainScope().launch {
                EasyFloat.updateFloat(FLAG_FLOAT_BALL, x = x, y = y)
                EasyFloat.updateFloat(FLAG_FLOAT_TEXT, x = x, y = y)
            }

            // Every fresh show starts a new idle countdown.
            startHideCountdown()
        }
    }

    @Synchronized
    fun hideFloatBall() {
        // 当隐藏float类型时
        if (hideFloat) {
            runOnUIThread {
                EasyFloat.dismiss(FLAG_FLOAT_BALL, true)
                EasyFloat.dismiss(FLAG_FLOAT_TEXT, true)
                // The tab docks at the left edge when x is 0 and at the right edge otherwise;
                // tapping it calls showFloatBall, which removes the tab and restores the ball.
                EasyFloat.with(mActivity)
                    .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                    .setGravity(
                        if (x == 0) Gravity.START or Gravity.CENTER_VERTICAL else Gravity.END or Gravity.CENTER_VERTICAL,
                        0,
                        0
                    )
                    .setLayout(R.layout.layout_float_text_view) {
                        val button = it.findViewById<TextView>(R.id.tv_float)
                        button.setOnClickListener {
                            showFloatBall(mActivity)
                        }
                    }
                    .registerCallback {
                        dragEnd {
                            val layoutParams =
                                EasyFloat.getFloatView(FLAG_FLOAT_TEXT)?.layoutParams
                            val params = layoutParams as WindowManager.LayoutParams
                            // Saves the tab's dragged position, so the restored ball appears where
                            // the tab was left.
                            x = params.x
                            y = params.y
                            VMOSMMKV.Default.floatBallX = params.x
                            VMOSMMKV.Default.floatBallY = params.y
                            android.util.Log.e(TAG, "hideFloatBall: $x")
                        }
                    }
                    .setTag(FLAG_FLOAT_TEXT)
                    .show()

                MainScope().launch {
                    EasyFloat.updateFloat(FLAG_FLOAT_BALL, x = x, y = y)
                    EasyFloat.updateFloat(FLAG_FLOAT_TEXT, x = x, y = y)
                }
            }

        } else {
            //未隐藏则改变透明度
            when (alphaFloatLevel) {
                1 -> {
                    // 0.8 透明度
                    EasyFloat.getFloatView(FLAG_FLOAT_BALL)?.apply {
                        alpha = 0.8f
                    }
                }
                2 -> {
                    // 0.6透明度
                    EasyFloat.getFloatView(FLAG_FLOAT_BALL)?.apply {
                        alpha = 0.6f
                    }
                }
                3 -> {
                    // 0.4 透明度
                    EasyFloat.getFloatView(FLAG_FLOAT_BALL)?.apply {
                        alpha = 0.4f
                    }
                }
                4 -> {
                    // 0.2 透明度
                    EasyFloat.getFloatView(FLAG_FLOAT_BALL)?.apply {
                        alpha = 0.2f
                    }
                }
                0 -> {
                    // 不透明
                    EasyFloat.getFloatView(FLAG_FLOAT_BALL)?.apply {
                        alpha = 1.0f
                    }
                }
            }
        }
    }

    // 定时器协程任务
    private var hideJob: Job? = null
    private fun startHideCountdown() {
        // Does nothing when neither hiding nor dimming is configured.
        if (!hideFloat && alphaFloatLevel <= 0) {
            return
        }

        // Only the latest timer survives. For example, a touch at 3 s moves the hide from 10 s to
        // 13 s.
        hideJob?.cancel() // 取消之前的定时任务
        hideJob = MainScope().launch {
            delay(HIDE_DELAY_TIME)
            // Avoids touching floating windows after the activity has ended.
            if (mActivity.isFinishing || mActivity.isDestroyed) {
                return@launch
            }
            hideFloatBall()
        }
    }

    //浮球点击回调
    fun setFloatBallClickListener(listener: View.OnClickListener) {
        Log.d(TAG, "setFloatBallClickListener")
        // Because the listener is read on each click, setting it after the ball is shown still
        // takes effect.
        onFloatBallClickListener = listener
    }

    private fun dismissFullLoadingPopup() {
        Log.d(TAG, "dismissFullLoadingPopup")
        runOnUIThread {
            fullLoadingDialog?.dismiss()
            // The reference and the flag are cleared together, so the next onConnecting builds a
            // fresh popup.
            fullLoadingDialog = null
            loadingDialogShowing = false
        }
    }

    fun resetFloatBallPosition() {
        // The 700 ms delay lets the screen size settle after a rotation. For example, a height of
        // 1080 gives y = 540. The stored values are always updated, but only a ball that is
        // currently showing is moved; the text tab is not moved.
        ThreadUtils.runOnUiThreadDelayed({
            val screenWidth = ScreenUtils.getScreenWidth()
            val screenHeight = ScreenUtils.getScreenHeight()
            x = 0
            y = screenHeight / 2

            VMOSMMKV.Default.floatBallX = x
            VMOSMMKV.Default.floatBallY = y

            if (EasyFloat.isShow(FLAG_FLOAT_BALL)) {
                EasyFloat.updateFloat(tag = FLAG_FLOAT_BALL, x = x, y = y)
            }
        }, 700)
    }

    fun updateRttColor(rtt: Int) {

        runOnUIThread {
            // pb is null when the ball is not showing, which makes the tint update a no-op.
            val pb = EasyFloat.getFloatView(FLAG_FLOAT_BALL)?.findViewById<ProgressBar>(R.id.pb_rtt)

            // From 0 to 90 the tint is green, from 91 to 150 it is yellow, and anything else,
            // including negative values, is red. For example, an rtt of 120 gives yellow.
            pb?.progressTintList = when (rtt) {
                in 0..90 -> {
                    ColorStateList.valueOf(
                        ColorUtils.getColor(R.color.green_primary_40)
                    )
                }

                in 91..150 -> {
                    ColorStateList.valueOf(
                        ColorUtils.getColor(R.color.yellow_primary_40)
                    )
                }

                else ->
                    ColorStateList.valueOf(
                        ColorUtils.getColor(R.color.red_primary_40)
                    )
            }


        }
    }


}
