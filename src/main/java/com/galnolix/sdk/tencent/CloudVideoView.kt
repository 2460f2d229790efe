/*
 * Shows a remote cloud video stream inside a centred container and forwards the user's touch, key,
 * soft-keyboard and clipboard input to the remote side. Callers wire it up with setActivity,
 * bindSession, setMessageListener and setInputObserver, then send RefreshUiMessageDto updates to
 * applyRefreshUi. Each layout request hops to the main thread and waits for the next global
 * layout. It then sizes and rotates the render view from the latest DTO, renderMode and
 * rotationMode, and rebuilds the children: the render view plus a hidden 1x1 edit text. Outgoing
 * input is serialized to JSON SimulationDto strings and handed to messageListener.
 */
package com.galnolix.sdk.tencent

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import com.belbelio.armcloudsdk.config.BuildConfig
import com.belbelio.armcloudsdk.control.MessageControl
import com.belbelio.armcloudsdk.dto.RefreshUiMessageDto
import com.belbelio.armcloudsdk.dto.SimulationDto
import com.belbelio.armcloudsdk.innerapi.IInputObserver
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.tencent.tcr.sdk.api.TcrSession
import com.tencent.tcr.sdk.api.view.MobileTouchListener
import com.tencent.tcr.sdk.api.view.TcrRenderView
import java.lang.ref.WeakReference

/**
 * 负责：
 * 1. TcrRenderView 的尺寸/旋转设置与布局挂载
 * 2. 触摸/键盘/软输入事件转发（InputObserver、消息回调）
 */
class CloudVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    companion object {
        const val TAG = "TencentCloudControlView"
    }

    /**
     * Created once by createEditView and kept across relayouts. It is removed and re-added as a
     * child on each layout pass, so its listeners are attached only once.
     */
    private var editText: AppCompatEditText? = null
    private var activityRef: WeakReference<Activity>? = null
    /**
     * The latest DTO from applyRefreshUi. The mode setters and onConfigurationChanged replay its
     * size and degree to redo the layout.
     */
    private var refreshDto: RefreshUiMessageDto? = null
    private var renderView: TcrRenderView? = null
    private var session: TcrSession? = null

    private var cloudUserId = ""
    private var roomId = ""

    /**
     * Every layout change goes through this main-looper handler, so views are only touched on the
     * UI thread even when applyRefreshUi or the setters are called from elsewhere.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var touchListener: OnTouchListener? = null

    /**
     * Read by the render view's touch listener on every event, and it may be replaced at any time.
     * Volatile makes a write from another thread visible to that listener.
     */
    @Volatile
    private var inputObserver: IInputObserver? = null

    /** 2: FIT（按视频比例调整布局），3: FILL，其它: FIT 并铺满容器 */
    private var renderMode = 2

    /** 2: FIT（按视频比例调整布局），3: FILL，其它: FIT 并铺满容器 */
    fun setVideoRenderMode(mode: Int) {
        // Relayout only happens when the mode actually changes and a DTO has already arrived;
        // otherwise the new mode is stored and used by the next layout.
        if (renderMode != mode) {
            renderMode = mode
            refreshDto?.let {
                postRemoteView(
                    it.width.toDouble(),
                    it.height.toDouble(),
                    it.isVertical,
                    it.degree,
                )
            }
        }
    }

    /** 0: 横屏，1: 竖屏 */
    private var rotationMode = 0

    fun setVideoRotationMode(mode: Int) {
        Log.w("snow", "TencentCloudControlView setVideoRotationMode mode:$mode")
        // Same rule as setVideoRenderMode: the stored value matters only when rendering the next
        // or replayed DTO, where it chooses between the landscape and portrait degree mappings.
        if (rotationMode != mode) {
            rotationMode = mode
            refreshDto?.let {
                postRemoteView(
                    it.width.toDouble(),
                    it.height.toDouble(),
                    it.isVertical,
                    it.degree,
                )
            }
        }
    }

    fun getEt(): AppCompatEditText? = editText

    /**
     * Passed to setInputFocus whenever focus changes. Set it before the edit text is created so
     * the initial state uses it.
     */
    private var imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN

    fun setImeOptions(i: Int) {
        imeOptions = i
    }

    fun setInputObserver(observer: IInputObserver?) {
        inputObserver = observer
    }

    private var inputMethodManager: InputMethodManager? = null

    fun setRoomInfo(cloudUserId: String, roomId: String) {
        this.cloudUserId = cloudUserId
        this.roomId = roomId
    }

    /**
     * Runs after every layout pass. It sends only the first clip item, and only when that text is
     * non-blank, as a "clipboard" SimulationDto through messageListener. With localClip off
     * nothing happens.
     */
    private fun getClipBoard() {
        if (BuildConfig.Flags.localClip) {
            val manager = activityRef?.get()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            LogTool.log(manager.hasPrimaryClip())
            if (manager.hasPrimaryClip()) {
                val clip = manager.primaryClip
                val item = clip?.getItemAt(0)
                if (item?.text != null && item.text.isNotBlank()) {
                    val text = item.text.toString()
                    LogTool.log("发送剪贴板 text: $text")
                    val dto = SimulationDto(touchType = "clipboard", text = text)
                    messageListener?.invoke(GsonUtils.toJson(dto))
                }
            }
        }
    }

    fun setActivity(mActivity: Activity) {
        activityRef = WeakReference(mActivity)
    }

    /**
     * setRemoteView and bindTouchListener read these, so bind them before the first rotate DTO is
     * rendered. A null render view makes bindTouchListener return early.
     */
    fun bindSession(renderView: TcrRenderView?, session: TcrSession?) {
        this.renderView = renderView
        this.session = session
    }

    fun applyRefreshUi(refreshUiMessageDto: RefreshUiMessageDto) {
        // The DTO is stored whatever its type, so later mode or configuration changes replay the
        // most recent size and degree, even after a "definition" update.
        refreshDto = refreshUiMessageDto
        when (refreshUiMessageDto.refreshUiType) {
            "rotate" -> {
                postRemoteView(
                    refreshUiMessageDto.width.toDouble(),
                    refreshUiMessageDto.height.toDouble(),
                    refreshUiMessageDto.isVertical,
                    refreshUiMessageDto.degree,
                )
            }

            "definition" -> {
                // 清晰度等 UI 刷新（若需）
            }
        }
    }

    private var messageListener: ((String) -> Unit)? = null

    fun setMessageListener(callBack: (String) -> Unit) {
        messageListener = callBack
    }

    /** 通过反射获取系统属性，失败时返回 null */
    fun getSystemProperty(key: String): String? {
        // Uses the cast as? String, so a non-string result also ends up as null.
        return try {
            val cls = Class.forName("android.os.SystemProperties")
            cls.getMethod("get", String::class.java)
                .invoke(null, key) as? String
        } catch (e: Exception) { null }
    }

    /**
     * Sizes are truncated to Int: 1279.9 becomes 1279.
     */
    fun postRemoteView(width: Double, height: Double, isVertical: Boolean, degree: String) {
        mainHandler.post {
            setRemoteView(width.toInt(), height.toInt(), isVertical, degree)
        }
    }

    fun setRemoteView(width: Int, height: Int, isVertical: Boolean, degree: String) {
        LogTool.e(TAG, "setRemoteView width:$width height:$height isVertical:$isVertical degree:$degree")
        // 测试用：通过 SystemProperties 强制覆盖旋转方向，attribute 为空时 forceDegree 为空，不生效。
        // 仅在非标准值时打印警告，正常空属性不打印。
        val forceDegree = getSystemProperty("debug.force_video_degree")?.let { d ->
            when (d) {
                "", "0_degree", "90_degree", "180_degree", "270_degree" -> d
                else -> { Log.w("snow", "ignore invalid force_video_degree: $d"); null }
            }
        }
        val effectiveDegree = if (forceDegree.isNullOrEmpty()) degree else forceDegree
        if (!forceDegree.isNullOrEmpty()) {
            Log.w("snow", "force_video_degree override: $effectiveDegree (original: $degree)")
        }
        Log.w("snow", "TencentCloudControlView setRemoteView effectiveDegree:$effectiveDegree width:$width height:$height")
        // Shadows the parameter so the layout listener below uses the forced degree when one is
        // set.
        val degree = effectiveDegree
        // The listener is added first and then removeAllViews requests a new layout. The sizing
        // therefore runs once, after that pass, with the container's measured size, and the
        // listener removes itself at the end.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val w = measuredWidth
                val h = measuredHeight
                LogTool.e(TAG, "onGlobalLayout container:${w} x $h video:${width} x $height")

                val p: LayoutParams = when (renderMode) {
                    2 -> {
                        // FIT 模式：保持比例适应容器（默认）
                        renderView?.setVideoScaleType(TcrRenderView.ScaleType.SCALE_ASPECT_FIT)
                        // Example for a 1080x1920 container: a 1280x720 video has videoRatio 1.778
                        // > 0.5625, so it gets width 1080 and height 1080/1.778 = 607. A 720x1280
                        // video has equal ratios, so it gets (1920*0.5625)=1080 x 1920.
                        val containerRatio = w / h.toFloat()
                        val videoRatio = width / height.toFloat()
                        if (videoRatio > containerRatio) {
                            LayoutParams(w, (w / videoRatio).toInt())
                        } else {
                            LayoutParams((h * videoRatio).toInt(), h)
                        }
                    }
                    3 -> {
                        // FILL 模式：保持比例填满容器，多余裁剪
                        renderView?.setVideoScaleType(TcrRenderView.ScaleType.SCALE_ASPECT_FILL)
                        LayoutParams(w, h)
                    }
                    else -> {
                        // 其它模式：保持比例，布局铺满容器
                        renderView?.setVideoScaleType(TcrRenderView.ScaleType.SCALE_ASPECT_FIT)
                        LayoutParams(w, h)
                    }
                }

                // 横屏
                if (rotationMode == 0) {
                    // In landscape mode the 90 and 270 degree values map to swapped rotations
                    // (ROTATION_270 and ROTATION_90). Any other degree string leaves the current
                    // rotation unchanged.
                    when (degree) {
                        "0_degree" -> renderView?.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_0)
                        "180_degree" -> renderView?.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_180)
                        "90_degree" -> renderView?.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_270)
                        "270_degree" -> renderView?.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_90)
                    }
                }

                // 竖屏
                if (rotationMode == 1) {
                    // In portrait mode 90 degrees maps to ROTATION_0 and 270 to ROTATION_180, so
                    // the picture is never rotated sideways.
                    when (degree) {
                        "0_degree" -> renderView?.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_0)
                        "180_degree" -> renderView?.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_180)
                        "90_degree" -> renderView?.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_0)
                        "270_degree" -> renderView?.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_180)
                    }
                }

                // The children are rebuilt in a fixed order. The render view goes first with its
                // new params, then its touch listener, then the edit text (created if needed)
                // above it.
                removeAllViews()
                renderView?.layoutParams = p
                addView(renderView)
                bindTouchListener()
                createEditView()
                addView(editText)
                //发送剪贴板
                getClipBoard()
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        removeAllViews()
    }

    /**
     * Clears the callbacks and releases the render view. The session, observer and activity
     * reference are left as they are.
     */
    fun release() {
        messageListener = null
        touchListener = null
        renderView?.release()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        LogTool.e(TAG, "onConfigurationChanged : ${newConfig?.orientation}")
        // A configuration change alters the container size, so the last DTO is replayed to
        // recompute the layout. Nothing happens before the first DTO arrives.
        refreshDto?.let {
            postRemoteView(it.width.toDouble(), it.height.toDouble(), it.isVertical, it.degree)
        }
    }

    /**
     * Updated by the soft-keyboard listener. createEditView reads it so a newly created edit text
     * starts focused only while the keyboard is showing.
     */
    private var keyboardHeight = 0

    init {
        setGravity(Gravity.CENTER)
        // Centers the render view when the FIT layout leaves it smaller than the container.
        inputMethodManager = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * A new MobileTouchListener over the current session is made on each layout pass. Each event
     * first goes to inputObserver with the view's measured size, and the SDK listener's return
     * value decides whether it is consumed.
     */
    fun bindTouchListener() {
        val videoView = renderView ?: return
        val svaeTouchListener = MobileTouchListener(session)
        videoView.setOnTouchListener { v, event ->
            inputObserver?.onUserMotionEvent(event, videoView.measuredWidth, videoView.measuredHeight)
            svaeTouchListener.onTouch(v, event)
        }
    }

    fun createEditView() {
        LogTool.log("createEditView $editText")
        if (editText == null) {
            val mActivity = activityRef?.get() ?: return
            editText = AppCompatEditText(mActivity)
            // A 1x1 view can hold focus and receive IME input without visibly covering the video.
            val relativeLayoutParams = LayoutParams(1, 1)
            editText?.imeOptions = imeOptions
            editText?.layoutParams = relativeLayoutParams
            addTextChangeListener()
            val isFocus = keyboardHeight > 0
            setInputFocus(isFocus, imeOptions)
        }
    }

    fun addTextChangeListener() {
        editText?.run {
            LogTool.log("addTextChangeListener $editText")
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    LogTool.e(TAG, "onTextChanged $s")
                    // Each non-empty text is sent as an "input" DTO and then cleared. The
                    // setText("") call fires onTextChanged again with empty text, which this check
                    // skips, so text is never sent twice.
                    if (!TextUtils.isEmpty(text.toString())) {
                        val dto = SimulationDto(action = 1, keyCode = 1, touchType = "input", text = text.toString())
                        messageListener?.invoke(GsonUtils.toJson(dto))
                        setText("")
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            })
            // Every hardware or IME key event, both down and up, is sent with its raw key code and
            // action. Returning true consumes it, so the edit text itself never handles keys.
            setOnKeyListener { _, _, event ->
                val keyCode = event.keyCode
                val action = event.action
                val dto = SimulationDto(touchType = "input", keyCode = keyCode, action = action)
                messageListener?.invoke(GsonUtils.toJson(dto))
                true
            }
        }

    }

    fun registerKeyboardListener() {
        // Needs setActivity first, since the listener is registered on that activity's window.
        val activity = activityRef?.get() ?: return
        KeyboardUtils.registerSoftInputChangedListener(activity.window) { height ->
            LogTool.e(TAG, "KeyboardUtils  $height ")
            keyboardHeight = height
            val isFocus = height > 0
            setInputFocus(isFocus, imeOptions)

            LogTool.e(TAG, "height   $height ")
            // When the keyboard closes (height 0), an extra input DTO with action 0 and keyCode
            // 9999 is sent.
            if (height == 0) {
                val dto = SimulationDto(action = 0, keyCode = 9999, touchType = "input")
                LogTool.e(TAG, "KeyboardUtils   ${GsonUtils.toJson(dto)} ")
                messageListener?.invoke(GsonUtils.toJson(dto))
            }
        }
    }

    fun setInputFocus(isFocus: Boolean, imeOptions: Int) {
        LogTool.e("TencentCloudControlView", "input isFocus ==> $isFocus  imeOptions ==> $imeOptions")
        editText?.run {
            LogTool.e(TAG, "input  $isFocus")
            if (!isFocus) {
                // Single-line is turned on only when imeOptions equals exactly
                // IME_FLAG_NO_FULLSCREEN | IME_ACTION_SEARCH. Any extra or missing flag gives
                // multi-line.
                this.setSingleLine(imeOptions == (EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_SEARCH))
                this.isFocusable = false
                this.isFocusableInTouchMode = false
                clearFocus()
            } else {
                this.setSingleLine(imeOptions == (EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_SEARCH))
                // The no-fullscreen flag is always added, so the keyboard never covers the video
                // with a fullscreen editor.
                this.imeOptions = imeOptions or EditorInfo.IME_FLAG_NO_FULLSCREEN
                this.isFocusable = true
                this.isFocusableInTouchMode = true
                requestFocus()

                // Restarting input makes the IME pick up the updated single-line setting and
                // imeOptions for the focused field.
                inputMethodManager?.restartInput(this)
            }
        }
    }

    fun lockOrientation(mode: Int) {
        when (mode) {
            0 -> {
                //横屏
                if (ScreenUtils.isLandscape()) return
                activityRef?.get()?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }

            1 -> {
                //竖屏
                if (ScreenUtils.isPortrait()) return
                activityRef?.get()?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }
        }
        // Reached only after an orientation request, or for a mode other than 0 or 1 (which sets
        // 0). The early returns skip this update.
        rotationMode = if (mode == 1) 1 else 0
    }

    /**
     * MessageControl.updateTotalTime runs for every touch that reaches this container, before
     * children handle it, whether or not they consume it.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        MessageControl.updateTotalTime()
        return super.dispatchTouchEvent(event)
    }
}
