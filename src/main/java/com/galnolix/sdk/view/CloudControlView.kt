/*
 * Shows a remote RTC video stream inside a RelativeLayout and turns the user's touches, key
 * presses, typed text, keyboard hiding and clipboard text into JSON messages for a caller-supplied
 * listener. The host first supplies the activity, the RTCVideo, the room and user ids and the
 * listener, then calls disposeScreenRefresh or refreshView; a size message is replayed whenever
 * the render mode, rotation mode or configuration changes. Drawing happens on the main thread
 * after the next layout pass, which rebuilds the child views: a 1x1 hidden edit box for keyboard
 * input and a TextureView for the video. Key, text, keyboard-hidden and clipboard messages go
 * straight to the listener. Touch messages instead go into a queue shared by all instances, which
 * a single background loop drains with a short pause between messages.
 */
package com.galnolix.sdk.view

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
import android.view.Gravity
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import com.belbelio.armcloudsdk.config.SdkConfig
import com.belbelio.armcloudsdk.dto.RefreshUiMessageDto
import com.belbelio.armcloudsdk.dto.SimulationDto
import com.belbelio.armcloudsdk.innerapi.IInputObserver
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.ss.bytertc.engine.RTCVideo
import com.ss.bytertc.engine.VideoCanvas
import com.ss.bytertc.engine.data.RemoteStreamKey
import com.ss.bytertc.engine.data.StreamIndex
import com.ss.bytertc.engine.data.VideoRotation
import java.lang.ref.WeakReference
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

/**
 * Sizes the video to fit the stream's aspect ratio inside its own measured bounds, according to
 * the render mode, and re-adds its children on every redraw.
 */
class CloudControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {
    /**
     * Last soft-keyboard height reported by registerKeyboardListener; createEditView uses it to
     * give the new edit box focus only while the keyboard is open.
     */
    private var keyboardHeight = 0
    /**
     * Last size message kept so that a change of mode or configuration can redraw with the same
     * width, height and orientation.
     */
    private var refreshUiMessage: RefreshUiMessageDto? = null
    private var messageListener: ((message: String) -> Unit)? = null

    // 1 竖屏模式
    private var rotationMode: Int = 0
    /**
     * Held weakly; every use goes through get(), and code that needs the activity skips its work
     * once the activity has been collected.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var rtcVideo: RTCVideo? = null
    private var editText: AppCompatEditText? = null

    @Volatile
    private var inputObserver: IInputObserver? = null
    private lateinit var inputMethodManager: InputMethodManager
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Value 2 fits the stream's aspect ratio to the screen, 3 fills the view and may rotate the
     * picture, and any other value fills the view.
     */
    private var renderMode: Int = 2
    private var roomId = ""
    private var cloudUserId = ""
    private var imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
    fun getEt() = this.editText
    /**
     * Sends the text of the first clip item as a "clipboard" message; it runs only when the
     * clipboard feature flag is on and returns without sending when that text is null or blank.
     */
    private fun getClipBoard() {
        if (SdkConfig.Features.enableClipboard) {
            val clipboard =
                activityRef?.get()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 有无数据获取
            Logger.e(clipboard.hasPrimaryClip())
            // 获取数据
            if (clipboard.hasPrimaryClip()) {
                // 判断当前的数据是否为文本数据
                val item = clipboard.primaryClip?.getItemAt(0)
                if (item != null) {
                    if (item.text.isNullOrBlank()) {
                        return
                    }
                    val message = item.text.toString()
                    Logger.e("发送剪贴板")
                    val simulationDto =
                        SimulationDto(
                            touchType = "clipboard",
                            content = message
                        )
                    messageListener?.invoke(
                        GsonUtils.toJson(
                            simulationDto
                        )
                    )
                }
            }
        }

    }

    init {
        gravity = Gravity.CENTER
        // Set once here, because setInputFocus needs it to restart input after the edit box's
        // options change.
        inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Each construction replaces the shared executor and its processing loop.
        startMessageProcessingThread();
    }

    /**
     * Needs setActivity to have been called first, and does nothing if the box already exists, so
     * a redraw re-adds the same box. The 1x1 size keeps it out of sight while it can still take
     * focus and receive the keyboard's input.
     */
    fun createEditView() {
        Logger.e("createEditView $editText")
        if (editText != null) return
        val activity = activityRef?.get() ?: return
        editText = AppCompatEditText(activity)
        val layoutParams = LayoutParams(
            1,
            1
        )
        editText?.imeOptions = imeOptions
        editText?.layoutParams = layoutParams
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Each non-empty change is sent whole as an "input" message and the box is then
            // cleared. The clearing fires this callback again with empty text, which the isEmpty
            // check skips, so typing "ab" quickly still arrives as separate messages.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(editText!!.text.toString())) {
                    val content = editText!!.text.toString()
                    val dto =
                        SimulationDto(
                            action = 1,
                            keyCode = 1,
                            touchType = "input",
                            content = content
                        )
                    messageListener?.invoke(GsonUtils.toJson(dto))
                    editText!!.setText("")
                }

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Every key event is forwarded with its action and key code, and returning true consumes
        // it, so the box never handles keys itself.
        editText?.setOnKeyListener { view, i, event ->
            with(event) {
                val simulationDto = SimulationDto(
                    action = action,
                    keyCode = keyCode,
                    touchType = "input"
                )
                messageListener?.invoke(GsonUtils.toJson(simulationDto))
            }
            return@setOnKeyListener true
        }
        setInputFocus(keyboardHeight > 0, imeOptions)
    }

    /**
     * Needs setActivity first. Each height report also updates focus: a positive height focuses
     * the edit box, and 0 clears its focus and sends an "input" message with action 0 and key code
     * 9999.
     */
    fun registerKeyboardListener() {
        activityRef?.get()?.let {
            KeyboardUtils.registerSoftInputChangedListener(it.window) { height ->
                Logger.v("${TAG}", "KeyboardUtils  $height ")
                keyboardHeight = height
                setInputFocus(height > 0, imeOptions)
                Logger.v("${TAG}", "height   $height ")
                if (height == 0) {
                    val simulationDto = SimulationDto(
                        action = 0,
                        keyCode = 9999,
                        touchType = "input"
                    )
                    Logger.v(
                        "${TAG}",
                        "KeyboardUtils   ${GsonUtils.toJson(simulationDto)} "
                    )
                    messageListener?.invoke(GsonUtils.toJson(simulationDto))
                }

            }
        }


    }

    /**
     * Shuts down whatever executor is current, which interrupts the old loop's take() or sleep,
     * and starts a loop that forwards through this instance's messageListener. Touch messages from
     * any instance therefore reach the listener of the instance that started the loop most
     * recently.
     */
    fun startMessageProcessingThread() {
        Logger.v("${TAG}", "startMessageProcessingThread")
        try {
            executor?.shutdownNow()
            executor = Executors.newSingleThreadScheduledExecutor()
            val loopExecutor = executor
            // The loop below never returns on its own, so a later instance shuts the previous
            // executor down and starts its own loop; only one consumer drains the queue at a time.
            loopExecutor?.execute {
                try {
                    while (true) {
                        // shutdownNow marks the executor before interrupting its thread, so these
                        // checks stop a loop that is between take() calls.
                        if (loopExecutor.isTerminated) break
                        if (loopExecutor.isShutdown) break
                        // Blocks until a gesture is queued; the queue is unbounded, so the touch
                        // listener's offer never waits.
                        val simulationDto = clipData.take()
                        // Spaces out forwarded gestures by CLOUD_COPY_SLEEP_DURATION, 8 ms, so a
                        // burst of 10 queued moves takes at least 80 ms to drain.
                        Thread.sleep(CLOUD_COPY_SLEEP_DURATION)
                        Logger.v("${TAG}", "take simulationDto :$simulationDto")
                        messageListener?.invoke(GsonUtils.toJson(simulationDto!!))
                    }
                } catch (e: InterruptedException) {
                    // shutdownNow() 中断了等待，结束处理
                }
            }
        } catch (e: Exception) {
            Logger.wtf("${TAG}", "Error processing queued message: ${e.message}")
        }
    }


    /**
     * Gestures still in the shared queue stay there and are sent only after a later
     * startMessageProcessingThread call starts a new loop.
     */
    fun shutdownExecutor() {
        executor?.shutdownNow()
        executor = null
    }


    /**
     * Mode 1 requests portrait and mode 0 requests landscape. When the screen is already in the
     * requested orientation the method returns before resetting rotationMode; any other mode only
     * resets it.
     */
    fun setScreenOrientation(mode: Int) {
        when (mode) {
            1 -> {
                //强制竖屏
                //  如果已经是竖屏就不用再切换
                if (ScreenUtils.isPortrait()) return
                activityRef?.get()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            0 -> {
                //强制横屏
                //  如果已经是横屏就不用再切换
                if (ScreenUtils.isLandscape()) return
                activityRef?.get()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        rotationMode = 0
    }

    fun setActivity(mActivity: Activity) {
        activityRef = WeakReference(mActivity)
    }

    fun setRtcVideo(rtcVideo: RTCVideo?) {
        this.rtcVideo = rtcVideo
    }


    /**
     * Stores the message before dispatching on its type, so later mode and configuration changes
     * can replay it. Only "rotate" and "updateH5" trigger a redraw; the other listed types only
     * store it.
     */
    fun disposeScreenRefresh(refreshUiMessageDto: RefreshUiMessageDto) {
        refreshUiMessage = refreshUiMessageDto
        Logger.i(
            "${TAG}",
            "disposeScreenRefresh: $refreshUiMessageDto"
        )
        when (refreshUiMessageDto.refreshUiType) {
            "definition" -> {}
            "rotate",
            "updateH5",
            -> {
                refreshView(
                    refreshUiMessageDto.width.toDouble(),
                    refreshUiMessageDto.height.toDouble(),
                    refreshUiMessageDto.isVertical
                )
            }

            "firstJoinUi" -> {
            }
        }
    }

    /**
     * Posts to the main handler so it can be called from any thread. It uses the room and user ids
     * last set by setCloudUserAndRoom and the main stream index.
     */
    fun refreshView(width: Double, height: Double, isVertical: Boolean) {
        Logger.i(
            "${TAG}",
            "reDrawView width: $width height:$height" + " vertical:" + isVertical
        )
        mainHandler.post {
            setRemoteView(
                RemoteStreamKey(
                    roomId,
                    cloudUserId,
                    StreamIndex.STREAM_INDEX_MAIN,
                ),
                width.toInt(),
                height.toInt(),
                isVertical
            )

        }
    }

    /**
     * Registers a one-shot layout listener and then calls removeAllViews, which requests a layout.
     * The listener then runs with this view's measured size and builds the canvas, children and
     * touch handling.
     */
    fun setRemoteView(
        remoteStreamKey: RemoteStreamKey,
        width: Int,
        height: Int,
        isVertical: Boolean,
    ) {
        Logger.v("${TAG}", "setRemoteView")
        // The listener removes itself only at the end of a pass that found the activity, so a pass
        // without one leaves it registered for the next layout.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                activityRef?.get()?.let { activity ->
                    val parentWidth = measuredWidth
                    val parentHeight = measuredHeight
                    // 处理视频显示
                    val videoCanvas = VideoCanvas()
                    videoCanvas.renderView = TextureView(activity)
                    videoCanvas.renderMode = 3
                    videoCanvas.renderRotation = VideoRotation.VIDEO_ROTATION_0
                    val layoutParams: LayoutParams
                    when (renderMode) {
                        2 -> {
                            // Fills the parent's height and derives the width from the stream's
                            // ratio. For a 1080x1920 stream in a view 1080 high, the width is 1080
                            // * 1080 / 1920 = 607. When the stream is not vertical and
                            // rotationMode is 1, the ratio is inverted.
                            if (ScreenUtils.isLandscape()) {
                                //横屏
                                val temW = if (!isVertical && rotationMode == 1) {
                                    height.toDouble() * parentHeight / width
                                } else {
                                    width.toDouble() * parentHeight / height
                                }

                                layoutParams = LayoutParams(
                                    temW.toInt(),
                                    LayoutParams.MATCH_PARENT
                                )
                            } else {
                                //竖屏
                                val temW = if (!isVertical && rotationMode == 1) {
                                    videoCanvas.renderRotation = VideoRotation.VIDEO_ROTATION_90
                                    parentWidth.toDouble() / height * width
                                } else {
                                    parentWidth.toDouble() / width * height
                                }
                                layoutParams = LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    temW.toInt()
                                )
                            }
                        }

                        // Fills the view and rotates the picture 90 degrees only for a
                        // non-vertical stream on a portrait screen with rotationMode 1.
                        3 -> {
                            //设置渲染方向 竖屏游戏旋转90
                            if (ScreenUtils.isPortrait()
                                && !isVertical
                                && rotationMode == 1
                            ) {
                                videoCanvas.renderRotation = VideoRotation.VIDEO_ROTATION_90
                            }
                            layoutParams = LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT
                            )
                        }

                        else -> {
                            //铺满屏幕
                            layoutParams = LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT
                            )
                        }

                    }
                    // Clears the old TextureView before the new one is added. The edit box is
                    // added first, so the video view sits on top of it.
                    removeAllViews()
                    createEditView()
                    addView(editText)
                    addView(videoCanvas.renderView, layoutParams)
                    val remoteStreamKey2 = RemoteStreamKey(
                        remoteStreamKey.roomId,
                        remoteStreamKey.userId,
                        remoteStreamKey.streamIndex
                    )
                    Logger.v(
                        "${TAG}",
                        "remoteStreamKey.getUserId()  ${remoteStreamKey.userId}"
                    )
                    // 设置远端视频画布
                    val result =
                        rtcVideo?.setRemoteVideoCanvas(remoteStreamKey2, videoCanvas)
                    // Logs the attach result and the new view's size only after the view has been
                    // laid out, because measured sizes are still 0 before then.
                    videoCanvas.renderView.post {
                        Logger.v(
                            "${TAG}",
                            "setRemoteVideoCanvas: $result" +
                                    "    ----   ${videoCanvas.renderView.measuredHeight}" +
                                    "   ----- ${videoCanvas.renderView.measuredWidth}"
                        )
                    }

                    var pressure = 0.0f
                    var size = 0.0f
                    var toolMajor = 0.0f
                    var toolMinor = 0.0f
                    var orientation = 0.0f
                    var touchMajor = 0.0f
                    var touchMinor = 0.0f

                    val weakReferenceView = WeakReference<CloudControlView>(this@CloudControlView)

                    // Rebuilds each pointer with its index as id and a finger tool type, and
                    // copies its coordinates and shape. Pressure is read from event.pressure, the
                    // first pointer's value, so every pointer gets the same pressure. The view's
                    // measured size goes with the message so the receiver can scale the
                    // coordinates.
                    val touchedListener = fun(view: View, event: MotionEvent): Boolean {
                        inputObserver?.onUserMotionEvent(
                            event,
                            videoCanvas.renderView.measuredWidth,
                            videoCanvas.renderView.measuredHeight
                        )
                        //获取触点数量
                        val count = event.pointerCount
                        val simulationPropertyArray = arrayOfNulls<MotionEvent.PointerProperties>(
                            count
                        )
                        val simulationCoordsArray = arrayOfNulls<MotionEvent.PointerCoords>(
                            count
                        )
                        var i = 0
                        while (i < count) {
                            val x = event.getX(i)
                            val y = event.getY(i)
                            val simulationProperty =
                                MotionEvent.PointerProperties()
                            simulationProperty.id = i
                            //手指
                            simulationProperty.toolType =
                                MotionEvent.TOOL_TYPE_FINGER
                            simulationPropertyArray[i] =
                                simulationProperty
                            val simulationCoords =
                                MotionEvent.PointerCoords()
                            pressure = event.pressure
                            val pointerCoords =
                                MotionEvent.PointerCoords()
                            event.getPointerCoords(i, pointerCoords)
                            size = pointerCoords.size
                            touchMajor = pointerCoords.touchMajor
                            touchMinor = pointerCoords.touchMinor
                            toolMajor = pointerCoords.toolMajor
                            toolMinor = pointerCoords.toolMinor
                            orientation = pointerCoords.orientation
                            val simulationOrientation = orientation
                            //压力大小
                            simulationCoords.pressure = pressure
                            //设置接触点的大小，或当前点击区域的大小
                            simulationCoords.size = size
                            //设置大小
                            simulationCoords.touchMajor = touchMajor
                            //设置大小
                            simulationCoords.touchMinor = touchMinor
                            //设置大小
                            simulationCoords.toolMajor = toolMajor
                            //设置大小
                            simulationCoords.toolMinor = toolMinor
                            //设置方向。
                            simulationCoords.orientation = simulationOrientation
                            //坐标点
                            simulationCoords.x = x
                            simulationCoords.y = y
                            simulationCoordsArray[i] =
                                simulationCoords
                            i++
                        }

                        // Stops the gesture from being queued once this view has been collected,
                        // but the touch is still consumed.
                        val activity = weakReferenceView.get() ?: return true
                        val simulationDto = SimulationDto(
                            count,
                            simulationPropertyArray,
                            simulationCoordsArray,
                            videoCanvas.renderView.measuredWidth,
                            videoCanvas.renderView.measuredHeight,
                            event.action,
                            touchType = "gesture",
                            isOpenScreenFollowRotation = activity.rotationMode == 1
                        )
                        // Queued instead of sent straight to the listener, so the background loop
                        // delivers gestures in order and spaced by the sleep.
                        clipData.offer(simulationDto)

                        return true


                    }
                    videoCanvas.renderView.setOnTouchListener(touchedListener)
                    // Offers the clipboard once per redraw, after the new video surface is ready.
                    getClipBoard()
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        }
        )
        removeAllViews()
    }

    fun setCloudUserAndRoom(cloudUserId: String, roomId: String) {
        this.cloudUserId = cloudUserId
        this.roomId = roomId
    }

    /**
     * Turns on single-line mode only when imeOptions is exactly IME_FLAG_NO_FULLSCREEN together
     * with IME_ACTION_SEARCH. Does nothing before createEditView has made the box.
     */
    fun setInputFocus(isFocus: Boolean, imeOptions: Int) {
        Logger.v(
            "${TAG}",
            "input isFocus ==> $isFocus  imeOptions ==> $imeOptions"
        )
        editText?.let {
            Logger.v("${TAG}", "input  $isFocus")
            if (!isFocus) {
                it.setSingleLine(imeOptions == (EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_SEARCH))
                it.isFocusable = false
                it.isFocusableInTouchMode = false
                it.clearFocus()
            } else {
                it.setSingleLine(imeOptions == (EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_SEARCH))
                // Always adds no-fullscreen on focus, and restartInput makes the keyboard pick up
                // the new options and single-line state.
                it.imeOptions = (imeOptions
                        or EditorInfo.IME_FLAG_NO_FULLSCREEN)
                it.isFocusable = true
                it.isFocusableInTouchMode = true
                it.requestFocus()
                inputMethodManager.restartInput(it)
            }
        }
    }

    fun setInputObserver(inputObserver: IInputObserver?) {
        this.inputObserver = inputObserver
    }


    fun setMessageListener(callBack: (message: String) -> Unit) {
        this.messageListener = callBack
    }

    /**
     * Takes effect for a box created later or on the next setInputFocus call; it does not change
     * the existing box's options right away.
     */
    fun setImeOptions(imeOptions: Int) {
        this.imeOptions = imeOptions
    }

    /**
     * A repeated value returns early, so the same mode never redraws twice. A change redraws only
     * when a size message has already arrived.
     */
    fun setVideoRenderMode(renderMode: Int) {
        if (this.renderMode == renderMode) {
            return
        }
        this.renderMode = renderMode
        refreshUiMessage?.let { refresh ->
            refreshView(
                refresh.width.toDouble(), refresh.height.toDouble(), refresh.isVertical
            )
        }
    }

    /**
     * Rotation mode 1 changes the aspect math and the 90-degree rendering in setRemoteView, and
     * tells the receiver that the screen follows rotation.
     */
    fun setVideoRotationMode(rotationMode: Int) {
        if (this.rotationMode == rotationMode) return
        this.rotationMode = rotationMode
        refreshUiMessage?.let { refresh ->
            refreshView(
                refresh.width.toDouble(), refresh.height.toDouble(), refresh.isVertical
            )
        }
    }

    /**
     * Redraws with the stored size because the parent's dimensions and screen orientation, which
     * the layout math reads, may have changed.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        Logger.v("${TAG}", "onConfigurationChanged : ${newConfig?.orientation}")
        refreshUiMessage?.let { refresh ->
            refreshView(
                refresh.width.toDouble(),
                refresh.height.toDouble(),
                refresh.isVertical
            )
        }
    }

    companion object {
        /**
         * Shared by every instance, so touches from several views end up in one ordered stream.
         */
        private val clipData: BlockingQueue<SimulationDto> = LinkedBlockingQueue()
        /**
         * Shared by every instance: one queue and one single-thread executor serve all views. Each
         * startMessageProcessingThread() replaces the executor, and shutdownExecutor() nulls it.
         */
        private var executor: ExecutorService? = Executors.newSingleThreadScheduledExecutor()
        private const val CLOUD_COPY_SLEEP_DURATION: Long = 8
        const val TAG = "VMosCloudControlView"
    }
}
