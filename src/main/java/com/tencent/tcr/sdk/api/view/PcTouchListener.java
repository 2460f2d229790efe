package com.tencent.tcr.sdk.api.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.ThreadUtils;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.data.CursorImageInfo;
import com.tencent.tcr.sdk.api.data.CursorState;
import com.tencent.tcr.sdk.api.data.RemoteDesktopInfo;
import com.tencent.tcr.sdk.hide.AppContextHolder;
import com.tencent.tcr.sdk.hide.SessionBase;
import com.tencent.tcr.sdk.hide.ViewportObservableHub;
import com.tencent.tcr.sdk.hide.ViewportObservable;
import com.tencent.tcr.sdk.plugin.impl.PluginSessionImpl;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * <p>
 * It handles the gestures on remote view, and maps the screen to remote desktop.
 * Please use {@link #setRenderView(TcrRenderView)} to bind the rendering view
 * and handler.
 */
public class PcTouchListener implements View.OnTouchListener, Observer {
    protected static final int SINGLE_CLICK = 2;
    protected static final int LONG_PRESS = 1;
    private static final String TAG = "PcTouchListener";
    private static final int MAXVALUE = 8192;
    private OnClickListener mShortClickListener;
    private OnClickListener mLongClickListener;
    private OnDoubleClickListener mDoubleClickListener;
    private boolean mIsClicking = false;
    private boolean mIsLongPressed = false;
    private boolean mIsMoving = false;
    /**
     * This Handler binds to the Looper of the thread that builds the listener, so construction
     * needs a thread with a Looper. The delayed click and long-press messages run on that thread.
     */
    protected final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    // Once the long press fires, the pending single click is dropped. mIsClicking
                    // is cleared so the next ACTION_DOWN does not count as a double click.
                    mIsLongPressed = true;
                    longClickDown();
                    mHandler.removeMessages(SINGLE_CLICK);
                    mIsClicking = false;
                    break;
                case SINGLE_CLICK:
                    // The user has performed a short  click on the touch screen.
                    // this is delayed because we are trying to detect a double click.
                    clickDown();
                    clickUp();
                    // Down and up are sent together here, after the double-click window has
                    // passed.
                    mIsClicking = false;
                    break;
                default:
                    final Locale locale = Locale.ENGLISH;
                    LogUtils.d(TAG, "do not handle Message for what:" + msg.what + ".");
                    break;
            }
            return true;
        }
    });

    private TouchEvent mLastTouch;
    private int mInitMovementX = -1;
    private int mInitMovementY = -1;

    private boolean mIsCursorShown = false;

    // Touchdown information
    private float mTouchDownX;
    private float mTouchDownY;

    // clicking information for double click detection
    private float mClickingPosX;
    private float mClickingPosY;
    private boolean mDoubleClickFinished;
    private int mViewPortWidth;
    private int mViewPortHeight;

    private PcZoomHandler mPcZoomHandler;

    private boolean mIsRelativeMove = false;
    private float mMoveSensitivity = 1.0f;
    private boolean mCursorVisibility = true;
    private TcrRenderView mRenderView;
    private Bitmap mCursorBitmap;
    private int mHotSpotX;
    private int mHotSpotY;
    private SessionBase mSession;
    private boolean mIsCursorLocked = false;
    private float mAccumulatedX;
    private float mAccumulatedY;

    private final TcrSession.Observer mSessionObserver = new TcrSession.Observer() {
        @Override
        public void onEvent(TcrSession.Event event, Object eventData) {
            switch (event) {
                case CURSOR_IMAGE_INFO:
                    final CursorImageInfo imageInfo = (CursorImageInfo) eventData;
                    if (imageInfo == null) {
                        LogUtils.w(TAG, "onEvent() EVENT_CURSOR_IMAGE_INFO, eventData=null");
                        return;
                    }
                    final Bitmap bitmap = imageInfo.cursorBitmap;
                    if (bitmap == null) {
                        LogUtils.w(TAG, "onEvent() EVENT_CURSOR_IMAGE_INFO cursorBitmap=null");
                        return;
                    }
                    // Remember for later use
                    mHotSpotX = imageInfo.hotSpotX;
                    mHotSpotY = imageInfo.hotSpotY;
                    // The hot spot and bitmap are stored before updateCursor is posted. Null data
                    // or a null bitmap keeps the previous cursor.
                    mCursorBitmap = bitmap;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCursor();
                        }
                    });
                    break;
                case CURSOR_STATE_CHANGE:
                    final CursorState state = (CursorState) eventData;
                    if (state == null) {
                        break;
                    }
                    Log.i(TAG, "onEvent() CURSOR_STATE_CHANGE cursorShowState="
                            + state.cursorShowState + " mIsRelativeMove=" + mIsRelativeMove
                            + " mMoveSensitivity=" + mMoveSensitivity);
                    // Only the visibility comes from the event. The current move mode and
                    // sensitivity are passed back unchanged.
                    setMouseConfig(mIsRelativeMove, mMoveSensitivity, state.cursorShowState);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Create PcTouch Instance
     *
     * @param session TCR session
     */
    public PcTouchListener(TcrSession session) {
        // create and associate clicking detection listener
        mShortClickListener = new PcClickListener(session);
        mLongClickListener = new PcClickListener(session);

        // Create the scrolling detector, create the scaling detector
        mPcZoomHandler = new PcZoomHandler(this);
        // The session must be a PluginSessionImpl, or this cast fails. The global viewport hub
        // keeps this listener until release() is called.
        mSession = (SessionBase) session;
        ((PluginSessionImpl) mSession).registerObserver(mSessionObserver);
        // Get viewport size changed info
        ViewportObservableHub.instance.addObserver(this);
    }

    /**
     * This is called by Android when the screen is pressed or moved
     *
     * @param v the view
     * @param event the motion events
     * @return true -- indicating handled, false -- indicating not handled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (processMultipleFinger(v, event)) {
            return true;
        }

        processSingleFinger(event);
        // Returning true keeps Android delivering the rest of the gesture to this listener.
        return true;
    }

    /**
     * Set the listener which is executed when a long click happens.
     *
     * @param listener long click listener
     */
    public void setLongClickListener(OnClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Set the listener which is executed when a short click happens.
     *
     * @param listener short click listener
     */
    public void setShortClickListener(OnClickListener listener) {
        mShortClickListener = listener;
    }

    /**
     * Set double click listener
     * returns a callback which is executed when a double click happens
     *
     * @param listener double click listener
     */
    public void setDoubleClickListener(OnDoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    /**
     * Returns the {@link PcZoomHandler} that handles the zoom gestures.
     *
     * @return zoomHandler {@link PcZoomHandler}
     */
    public PcZoomHandler getZoomHandler() {
        return mPcZoomHandler;
    }

    /**
     * Set zoomHandler {@link PcZoomHandler}
     *
     * @param pcZoomHandler Zoom handler for zooming view
     */
    public void setZoomHandler(PcZoomHandler pcZoomHandler) {
        mPcZoomHandler = pcZoomHandler;
    }

    /**
     * Configures how touches move the mouse.
     *
     * @param isAsRelative true: the cursor moves by the touch movement, scaled by the sensitivity.
     *         false: the cursor moves to the touched point.
     * @param sensitivity mouse move sensitivity, need to be [0.01,10.0]
     * @param isVisibility true: mouse icon show,false: mouse icon hidden.
     */
    public void setMouseConfig(boolean isAsRelative, float sensitivity, boolean isVisibility) {
        mIsRelativeMove = isAsRelative;

        mCursorVisibility = isVisibility;

        // When the sensitivity is out of range, the previous value is kept, but the move mode and
        // visibility are still applied.
        if (sensitivity >= 0.01 && sensitivity <= 10.0) {
            mMoveSensitivity = sensitivity;
        } else {
            LogUtils.w(TAG, "setMouseConfig moveSensitivity failed,"
                    + "moveSensitivity needs to be in the range [0.01,10.0]. Now moveSensitivity="
                    + mMoveSensitivity);
        }
        if (null != mRenderView) {
            // Posted so the view is changed on its UI thread. A locked cursor stays hidden.
            mRenderView.post(() -> mRenderView.setCursorVisibility(!mIsCursorLocked && mCursorVisibility));
        }
    }

    public static final class TouchEvent {
        int actionType;
        float x;
        float y;
        float movementX;
        float movementY;
        long eventTime;

        /**
         * touch event
         * @param action 点击action
         * @param touchX x轴
         * @param touchY y轴
         * @param moveX 移动中的x距离
         * @param moveY 移动中的y距离
         * @param time 事件时间
         */
        public TouchEvent(int action, float touchX, float touchY, float moveX, float moveY,
                long time) {
            this.actionType = action;
            this.x = touchX;
            this.y = touchY;
            this.movementX = moveX;
            this.movementY = moveY;
            this.eventTime = time;
        }
    }
    /**
     * This is called by Android when the screen is pressed or moved
     *
     * @param event the motion events
     */
    public void processMoveEvent(MotionEvent event) {
        if (mSession == null) {
            LogUtils.d(TAG, "processMoveEvent(event) failed, mSession=null");
            return;
        }
        final TouchEvent touchEvent = obtainTouchEvent(event);

        final PluginSessionImpl pluginSession = (PluginSessionImpl) mSession;
        final RemoteDesktopInfo remoteDesktopInfo = pluginSession.remoteDesktopInfo;
        if (remoteDesktopInfo == null) {
            LogUtils.d(TAG, "processMoveEvent(event) failed, remoteDesktopInfo=null");
            return;
        }
        // While the cursor is locked, or the remote desktop hides its cursor, events go down the
        // delta path.
        if (!mIsCursorLocked && remoteDesktopInfo.mCursorShowing) {
            // In relative mode mAccumulatedX/Y keep the cursor position across gestures, so each
            // drag continues from where the last one ended. Absolute mode overwrites them so that
            // a later switch to relative mode starts from the last touched point.
            if (mIsRelativeMove) {
                // Relative move: accumulate the scaled movement.
                onMoveTo(mAccumulatedX += touchEvent.movementX * mMoveSensitivity,
                        mAccumulatedY += touchEvent.movementY * mMoveSensitivity);
            } else {
                // Absolute move.Move to the point you are clicking on the screen.
                onMoveTo(mAccumulatedX = touchEvent.x, mAccumulatedY = touchEvent.y);
            }
        } else {
            // Cursor hidden or locked: the movement is sent to the remote system as deltas.
            // Always initial position in the first ACTION_DOWN.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Each gesture first places the remote pointer at the touch point. Later events in
                // that gesture send only deltas.
                onMoveTo(mAccumulatedX = touchEvent.x, mAccumulatedY = touchEvent.y);
            } else {
                moveDeltaToRemoteSystem(touchEvent.movementX, touchEvent.movementY);
            }
        }
    }

    /**
     * Called when the viewport changes.
     *
     * @param arg viewport's Rect
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof ViewportObservable) {
            final Rect viewport = (Rect) arg;
            // The viewport's right and bottom are used as its width and height.
            mViewPortWidth = viewport.right;
            mViewPortHeight = viewport.bottom;
            updateCursor();
        }
    }

    public void setRenderView(TcrRenderView renderView) {
        mRenderView = renderView;
    }

    /**
     * Stops observing the session events and the viewport changes.
     */
    public void release() {
        final PluginSessionImpl pluginSession = (PluginSessionImpl) mSession;
        // Removal is done under the observers' own lock, which is shared with whoever iterates or
        // adds to that list.
        synchronized (pluginSession.observers) {
            pluginSession.observers.removeElement(mSessionObserver);
        }
        // With a null session, processMoveEvent and updateCursor return early.
        mSession = null;
        ViewportObservableHub.instance.deleteObserver(this);
    }

    /**
     * reset touch event
     */
    public void resetTouch() {
        LogUtils.d(TAG, "reset Touch");
        mTouchDownX = 0;
        mTouchDownY = 0;

        // Stop long click and short click handler
        mHandler.removeMessages(LONG_PRESS);
        // mIsClicking and mIsLongPressed are left as they are.
        mHandler.removeMessages(SINGLE_CLICK);
    }

    public void lockMouse(boolean enable) {
        mIsCursorLocked = enable;

        if (null != mRenderView) {
            if (enable) {
                mRenderView.post(() -> mRenderView.setCursorVisibility(false));
            } else {
                // Unlocking runs the full visibility rules again. If updateCursor returns early,
                // the cursor stays hidden.
                mRenderView.post(this::updateCursor);
            }
        }
    }

    private void updateCursor() {
        if (mSession == null) {
            LogUtils.d(TAG, "updateCursor() mSession=null");
            return;
        }
        if (mViewPortWidth == 0) {
            LogUtils.d(TAG, "updateCursor() mViewPortWidth=0");
            return;
        }
        final PluginSessionImpl pluginSession = (PluginSessionImpl) mSession;
        final RemoteDesktopInfo remoteDesktopInfo = pluginSession.remoteDesktopInfo;
        if (remoteDesktopInfo == null) {
            LogUtils.d(TAG, "updateCursor() remoteDesktopInfo=null");
            return;
        }
        if (remoteDesktopInfo.mScreenHeight == 0) {
            LogUtils.d(TAG, "updateCursor() mRemoteHeight=0");
            return;
        }
        if (mCursorBitmap == null) {
            LogUtils.d(TAG, "updateCursor() mCursorBitmap=null");
            return;
        }
        if (mRenderView == null) {
            LogUtils.d(TAG, "updateCursor() renderView=null");
            return;
        }
        // The 1.0 factor forces floating-point division. The cursor image width is the bitmap
        // width scaled by the viewport-to-remote height ratio. For example, a 32 px bitmap on a
        // 1080-high screen in a 2160-high viewport gives 64.
        final int width = (int) (1.0 * mCursorBitmap.getWidth() / remoteDesktopInfo.mScreenHeight
                * mViewPortHeight);
        mRenderView.setCursorImage(mCursorBitmap, width);
        if (mCursorVisibility) {
            mRenderView.setCursorVisibility(remoteDesktopInfo.mCursorShowing);
        } else {
            mRenderView.setCursorVisibility(false);
        }

        // A locked cursor stays hidden whatever the two visibility rules above decided.
        if (mIsCursorLocked) {
            mRenderView.setCursorVisibility(false);
        }

        // Only the first successful update centers the cursor. Later updates keep its position.
        if (!mIsCursorShown) {
            updateCursorPos(getRenderViewWidth() / 2.0f, getRenderViewHeight() / 2.0f);
        }
        mIsCursorShown = true;
    }

    private TouchEvent obtainTouchEvent(MotionEvent event) {
        // Only the first event after construction gets half the view size as its movement. With
        // sensitivity 1, a relative move then starts from the view center, the same place
        // updateCursor draws the cursor first. If the view is not laid out yet, this movement is
        // 0.
        if (mInitMovementX == -1 || mInitMovementY == -1) {
            mInitMovementX = getRenderViewWidth() / 2;
            mInitMovementY = getRenderViewHeight() / 2;
        }

        final TouchEvent currTouch = new TouchEvent(actionType(event), event.getX(0),
                event.getY(0), mInitMovementX, mInitMovementY, System.currentTimeMillis());

        // After the first event, a new gesture starts with zero movement, because ACTION_UP clears
        // mLastTouch.
        mInitMovementX = 0;
        mInitMovementY = 0;
        // Movement is the change from the previous event in the same gesture, in view pixels.
        if (mLastTouch != null) {
            currTouch.movementX = currTouch.x - mLastTouch.x;
            currTouch.movementY = currTouch.y - mLastTouch.y;
        }
        mLastTouch = currTouch;
        return currTouch;
    }

    private void processSingleFinger(MotionEvent event) {
        markTouchDown(event);
        processTouchEvent(event);
        determineClickEvents(event);
    }

    private int getRenderViewHeight() {
        return mRenderView == null ? 0 : mRenderView.getHeight();
    }

    private int getRenderViewWidth() {
        return mRenderView == null ? 0 : mRenderView.getWidth();
    }

    private void onMoveTo(float pixelInViewX, float pixelInViewY) {
        updateCursorPos(pixelInViewX, pixelInViewY);
        moveRemotePosTo(pixelInViewX, pixelInViewY);
    }

    private void updateCursorPos(float pixelInViewX, float pixelInViewY) {
        if (mRenderView == null) {
            LogUtils.d(TAG, "updateCursorPos() renderView=null");
            return;
        }
        // Offsets by the hot spot so the image's hot spot, not its top-left corner, sits at the
        // point. For example, hot spot (4,2) at (100,50) draws at (96,48).
        mRenderView.setCursorPos((int) (pixelInViewX - mHotSpotX),
                (int) (pixelInViewY - mHotSpotY));
    }

    private void moveRemotePosTo(float pixelInViewX, float pixelInViewY) {
        int calculatedX;
        int calculatedY;
        if (mViewPortWidth == 0 || mViewPortHeight == 0) {
            final Locale locale = Locale.ENGLISH;
            LogUtils.e(TAG, "Cannot calculate remote pos, viewport:[" + mViewPortWidth + ","
                    + mViewPortHeight + "]");
            return;
        }
        // Centers the render view inside the viewport. For example, viewport 1920 and view 1600
        // give an offset of 160, so a touch at view X 800 becomes viewport X 960.
        final int offsetX = (mViewPortWidth - getRenderViewWidth()) / 2;
        final int offsetY = (mViewPortHeight - getRenderViewHeight()) / 2;
        // The clamp keeps the sent value within [0, MAXVALUE] even when the accumulated relative
        // position has left the view.
        final float fixedX = Math.min(Math.max(0, offsetX + pixelInViewX), mViewPortWidth);
        final float fixedY = Math.min(Math.max(0, offsetY + pixelInViewY), mViewPortHeight);
        // Scales the clamped viewport position into 0..MAXVALUE on each axis. For example, on a
        // 1920-wide viewport a fixed X of 960 gives 960 * 8192 / 1920 = 4096.
        calculatedX = (int) (fixedX * MAXVALUE / mViewPortWidth);
        calculatedY = (int) (fixedY * MAXVALUE / mViewPortHeight);

        LogUtils.v(TAG, "move to calculated (" + calculatedX + "," + calculatedY + ")" + ","
                + "origin:[" + pixelInViewX + "," + pixelInViewY + "]" + "offset:["
                + offsetX + "," + offsetY + "]");
        // Move the remote cursor to calculated (calculatedX, calculatedY)
        ((PluginSessionImpl)((PluginSessionImpl)mSession).getMouse()).onMouseMoveTo(calculatedX, calculatedY);
    }

    private void moveDeltaToRemoteSystem(float deltaX, float deltaY) {
        if (mViewPortWidth == 0 || mViewPortHeight == 0) {
            final Locale locale = Locale.ENGLISH;
            LogUtils.e(TAG, "Cannot calculate remote pos, viewport:[" + mViewPortWidth + ","
                    + mViewPortHeight + "]");
            return;
        }
        final float finalDeltaX = deltaX * mMoveSensitivity;
        final float finalDeltaY = deltaY * mMoveSensitivity;
        // Deltas use the same MAXVALUE scale, are not clamped, and are truncated toward zero. For
        // example, a 0.1 px move on a 1920 viewport gives 0.1 * 8192 / 1920 ≈ 0.43, which sends 0,
        // so very slow drags send no movement.
        final int calculatedX = (int) (finalDeltaX * MAXVALUE / mViewPortWidth);
        final int calculatedY = (int) (finalDeltaY * MAXVALUE / mViewPortHeight);
        // Move the remote cursor by the calculated delta (calculatedX, calculatedY)
        ((PluginSessionImpl)((PluginSessionImpl) mSession) .getMouse()).onMouseDeltaMove(calculatedX, calculatedY);
    }

    private boolean processMultipleFinger(View v, MotionEvent event) {
        boolean isHandled = false;
        // Check whether the scrolling detector can consume the scrolling event
        if (mPcZoomHandler != null) {
            // The zoom handler sees every event first. If it reports the event handled,
            // single-finger processing is skipped.
            isHandled = mPcZoomHandler.onTouch(v, event);
        }
        // Secondary pointer down/up events are always consumed here
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // Pointer down and up events are consumed even if the zoom handler ignores them, so a
            // second finger never reaches click detection.
            return true;
        }
        return isHandled;
    }

    /**
     * Remember the touch down position
     *
     * @param event the motion events
     */
    private void markTouchDown(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchDownX = event.getX(0);
            mTouchDownY = event.getY(0);
        }
    }

    private void processTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            processMoveEvent(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Clearing mLastTouch makes the next gesture's first event report zero movement.
            mLastTouch = null;
        }
    }

    private void determineClickEvents(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsMoving = false;
                // Immediate down/up happens only when both listeners have been set to null. The
                // constructor installs a long-click listener by default.
                if (mLongClickListener ==  null && mDoubleClickListener == null) {
                    // mouse just go down...no click event
                    clickDown();
                } else if (mIsClicking) {
                    // the previous click check is stll in progress so this is a DblClick...
                    mHandler.removeMessages(SINGLE_CLICK);
                    // A second ACTION_DOWN while the first tap's check is still pending counts as
                    // a double click. mDoubleClickFinished makes the matching ACTION_UP post no
                    // single click.
                    doubleClick();
                    mIsClicking = false;
                    mDoubleClickFinished = true;
                } else {
                    mClickingPosX = event.getX(0);
                    mClickingPosY = event.getY(0);
                    // we have currently no click action so post the long click detect msg
                    pendingLongClickDown();
                    // set the long click mode on...
                    mIsClicking = true;
                }
                break;
            // Long click.... and drag handling
            case MotionEvent.ACTION_MOVE:
                // Movement is measured from the ACTION_DOWN position. Passing the touch slop
                // cancels the long press and ends the click, so a drag is never taken as a double
                // click.
                if (isMoved(mTouchDownX, mTouchDownY, event)) {
                    // user is scrolling or going over a long click...
                    mHandler.removeMessages(LONG_PRESS);
                    LogUtils.v(TAG, "determineClickEvents() move");
                    if (!mIsMoving) {
                        mIsMoving = true;
                        mIsClicking = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mHandler.removeMessages(LONG_PRESS);
                LogUtils.v(TAG, "determineClickEvents() up");
                if (mLongClickListener != null && mIsLongPressed) {
                    longClickUp();
                } else if (mDoubleClickListener != null) {
                    // The ACTION_UP that ends a double click is swallowed. Any other ACTION_UP
                    // without a drag waits one double-tap timeout so that a second tap can become
                    // a double click.
                    if (mDoubleClickFinished) {
                        mDoubleClickFinished = false;
                    } else if (!mIsMoving) {
                        mHandler.sendEmptyMessageDelayed(
                                SINGLE_CLICK, ViewConfiguration.getDoubleTapTimeout());
                    }
                } else if (mLongClickListener == null) {
                    // up means up...no special feature or click and all enabled.
                    clickUp();
                } else if (!mIsMoving) {
                    // With no double-click listener there is nothing to wait for, so the single
                    // click is sent at once, but only if the finger did not drag.
                    mHandler.sendEmptyMessage(SINGLE_CLICK);
                }
                break;
            default:
                break;
        }
    }

    private void clickDown() {
        LogUtils.d(TAG, "click down.");
        if (mShortClickListener != null) {
            mShortClickListener.onClickDown();
        }
    }

    private void clickUp() {
        LogUtils.d(TAG, "click up.");
        if (mShortClickListener != null) {
            mShortClickListener.onClickUp();
        }
    }

    private void longClickDown() {
        LogUtils.d(TAG, "long click down.");
        if (mLongClickListener != null) {
            mLongClickListener.onClickDown();
        }
    }

    private void longClickUp() {
        LogUtils.d(TAG, "long click up.");
        if (mLongClickListener != null) {
            mLongClickListener.onClickUp();
        }
        // Cleared so the next ACTION_UP without a long press takes the click paths.
        mIsLongPressed = false;
    }

    private void doubleClick() {
        LogUtils.d(TAG, "double click.");
        if (mDoubleClickListener != null) {

            moveRemotePosTo(mClickingPosX, mClickingPosY);
            mDoubleClickListener.onDoubleClick();
        }
    }

    // 0: down, 1: up or other, 2: move
    private int actionType(MotionEvent event) {
        int action = 1;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            action = 0;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            action = 2;
        }
        return action;
    }

    private void pendingLongClickDown() {
        // Cleared before scheduling, so the coming ACTION_UP sends longClickUp only if this press
        // fires.
        mIsLongPressed = false;
        mHandler.sendEmptyMessageDelayed(LONG_PRESS, ViewConfiguration.getLongPressTimeout());
        LogUtils.v(TAG, "pendingLongClickDown()");
    }

    private static boolean isMoved(float clickingPosX, float clickingPosY, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }

        int touchSlop = ViewConfiguration.get(AppContextHolder.appContext).getScaledTouchSlop();
        int distance = touchSlop * touchSlop;

        try {
            int deltaX = (int) (clickingPosX - event.getX(0));
            int deltaY = (int) (clickingPosY - event.getY(0));
            // Compares squared distances to avoid a square root. For example, slop 8 gives 64, and
            // deltas (6, 6) give 72, which counts as moved.
            if (deltaY * deltaY + deltaX * deltaX > distance) {
                return true;
            }
        } catch (Exception ex) {
            // in the case of problems with the input data we assume
            // no move...
        }
        return false;
    }

    /** This callback is invoked when a user makes a click event. */
    public interface OnClickListener {
        /** Click down. */
        void onClickDown();

        /** Click Up. */
        void onClickUp();
    }

    /**
     * This callback is invoked when a user makes a double click event.
     */
    public interface OnDoubleClickListener {
        /** Double click. */
        void onDoubleClick();
    }
}
