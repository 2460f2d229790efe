/*
 * Wraps a texture-view video renderer as a WebRTC playback view that drives a WebRTCClient through
 * start, resume, pause, stop and release. initilize must run first: it builds the EGL context, the
 * event observer proxy and the parameters that startPlay hands to a new client. Renderer callbacks
 * feed first-frame timing and frame stats back into the current client and forward resolution and
 * freeze events to the observer. Volume and mute settings go to the live client while started, and
 * otherwise into the parameters used by the next start. A single-thread scheduler runs a
 * connection timeout check after each fresh start, and snapshots are taken through one-shot frame
 * listeners.
 */
package com.tencent.xbright.lebwebrtcsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.tencent.xbright.lebwebrtcsdk.internal.EventProxy;
import com.tencent.xbright.lebwebrtcsdk.internal.WebRTCClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.sylevan.EglBase;
import org.sylevan.EglRenderer;
import org.sylevan.RendererCommon;
import org.sylevan.TextureViewRenderer;

public class LEBWebRTCTextureView extends TextureViewRenderer implements LEBWebRTCView {
    public static final String TAG = "LEBWebRTCTextureView";

    public WebRTCClient mLEBWebRTCClient;
    public LEBWebRTCParameters mLEBWebRTCParameters;
    public LEBWebRTCEvents mLEBWebrtcEventObserver;
    public EglBase mEglBase;
    public ScheduledExecutorService mPeriodExecutorService;
    private ScheduledFuture<?> mConnectionTimeoutFuture;
    /**
     * Set in startPlay; onFirstFrameRendered subtracts it from the render time, so a start at 1000
     * ms and a first frame at 1850 ms give a delay of 850 ms.
     */
    public long mStartTimestampInMs = 0;
    public long mFirstFrameRenderDelay = 0;
    public boolean mFirstFrameRendered = false;

    /**
     * Frame listener that delivers at most one bitmap to its snapshot listener and then detaches
     * itself.
     */
    public class FrameListener implements EglRenderer.FrameListener {
        public SnapshotListener mSnapshotListener;
        public boolean enable = true;

        public FrameListener(SnapshotListener mSnapshotListener) {
            this.mSnapshotListener = mSnapshotListener;
        }

        @Override
        public void onFrame(final Bitmap bitmap) {
            if (!enable) {
                return;
            }
            // Cleared before posting so that further frames arriving before the posted task
            // removes this listener are dropped.
            enable = false;
            // The removal and the callback run through the view's post, so the snapshot listener
            // is called on the thread that handles this view's posted work.
            post(new Runnable() {
                @Override
                public void run() {
                    removeFrameListener(FrameListener.this);
                    Log.d(TAG, "takeSnapshot, onSnapshot");
                    mSnapshotListener.onSnapshot(bitmap);
                    mSnapshotListener = null;
                }
            });
        }
    }

    public AtomicBoolean mStarted = new AtomicBoolean(false);

    public LEBWebRTCTextureView(Context context) {
        super(context);
    }

    public LEBWebRTCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after mEglBase is created, because the renderer is initialised with that EGL
     * context.
     */
    private void initVideoRenderView() {
        Log.v(TAG, "initVideoRenderView");
        
        super.init(mEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                Log.d(TAG, "onFirstFrameRendered");

                // With no client, as after stopPlay, the first-frame callback updates no state and
                // raises no event.
                if (mLEBWebRTCClient != null) {
                    mLEBWebRTCClient.connectionState = LEBWebRTCEvents.ConnectionState.STATE_FIRST_FRAME_RENDERED;
                    mFirstFrameRendered = true;
                    mFirstFrameRenderDelay = System.currentTimeMillis() - mStartTimestampInMs;
                    mLEBWebRTCClient.reportFirstFrameDelay(mFirstFrameRenderDelay);
                    if (mLEBWebrtcEventObserver != null) {
                        mLEBWebrtcEventObserver.onEventFirstFrameRendered();
                    }
                }

            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                Log.d(TAG, "onFrameResolutionChanged " + videoWidth + "x" + videoHeight);
                if (mLEBWebrtcEventObserver != null) {
                    mLEBWebrtcEventObserver.onEventResolutionChanged(videoWidth, videoHeight);
                }
            }

            @Override
            public void onFrozenUpdated(boolean isFrozen) {
                if (mLEBWebrtcEventObserver != null) {
                    mLEBWebrtcEventObserver.onEventFrozenUpdated(isFrozen);
                }
            }

            @Override
            public void onStats(int videoFrameCnt, int totalVideoFrameCnt, float fps, long videoBytes, long frozenCount) {
                // Reads the field once into a local so a concurrent stopPlay nulling it cannot
                // cause a null dereference between the check and the call.
                WebRTCClient mainClient = mLEBWebRTCClient;
                if (mainClient != null) {
                    mainClient.onStats(videoFrameCnt, totalVideoFrameCnt, fps, videoBytes, frozenCount);
                }
            }
        });

        super.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    @Override
    public void initilize(LEBWebRTCParameters parameters, LEBWebRTCEvents eventObserver) {
        initilize(parameters, eventObserver, null);
    }

    @Override
    public void initilize(LEBWebRTCParameters lebWebRTCParameters, LEBWebRTCEvents eventObserver, Handler eventHandler) {
        mEglBase = EglBase.create();

        // With no handler given, events are delivered through a handler on the calling thread's
        // looper.
        if (eventHandler == null) {
            eventHandler = new Handler(Looper.myLooper());
        }
        mLEBWebrtcEventObserver = EventProxy.create(LEBWebRTCEvents.class, eventObserver, eventHandler, TAG);

        mLEBWebRTCParameters = lebWebRTCParameters;

        initVideoRenderView();
    }

    @Override
    public void mutePlay(boolean mute) {
        Log.d(TAG, "mutePlay: " + mute);
        if (mStarted.get()) {
            mLEBWebRTCClient.setMuted(mute);
        } else if (mute) {
            mLEBWebRTCParameters.setDefaultVolume(0.0);
        }
    }

    @Override
    public void pausePlay() {
        Log.d(TAG, "pause LEBWebRTCView");
        if (mStarted.get()) {
            mLEBWebRTCClient.pause();
        }
        pauseVideo();
    }

    @Override
    public void release() {
        Log.d(TAG, "releae LEBWebRTCView");
        // Stops the client and cancels the timeout task before the scheduler is shut down and the
        // EGL context is released.
        if (mStarted.get()) {
            stopPlay();
        }

        synchronized (this) {
            if (mPeriodExecutorService != null) {
                mPeriodExecutorService.shutdownNow();
                mPeriodExecutorService = null;
            }
        }
        // The renderer was initialised with this EglBase's context, so it is released before the
        // context itself.
        super.release();
        try {
            if (mEglBase != null) {
                mEglBase.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "egl release exception", e);
        }
    }

    @Override
    public void setRemoteSDP(String sessionDescription) {
        // A remote SDP that arrives while not started is dropped, not kept for later.
        if (mStarted.get()) {
            Log.d(TAG, "setRemoteSdp: " + sessionDescription);
            mLEBWebRTCClient.setRemoteSdp(sessionDescription);
        }
    }

    @Override
    public void setScaleType(int type) {
        // Maps 0, 1 and 2 to fit, fill and crop; any other value is logged and the current scale
        // type stays.
        switch (type) {
            case 0:
                setScaleType(EglRenderer.ScaleType.SCALE_FIT);
                break;
            case 1:
                setScaleType(EglRenderer.ScaleType.SCALE_FILL);
                break;
            case 2:
                setScaleType(EglRenderer.ScaleType.SCALE_CROP);
                break;
            default:
                Log.e(TAG, "invalid scale type " + type + ", ignore");
                break;
        }
    }

    @Override
    public void setStreamUrl(String streamUrl) {
        mLEBWebRTCParameters.setStreamUrl(streamUrl);
    }

    @Override
    public void setVolume(double volume) {
        Log.d(TAG, "setVolume: " + volume);
        if (mStarted.get()) {
            mLEBWebRTCClient.setVolume(volume);
        } else {
            // Stored in the parameters, which startPlay passes to the new client, so a volume set
            // before start becomes its starting volume.
            mLEBWebRTCParameters.setDefaultVolume(volume);
        }
    }

    @Override
    public void startPlay() {
        // Only the call that flips the flag from false to true does a fresh start; a call while
        // already started resumes the existing client instead.
        if (mStarted.compareAndSet(false, true)) {
            Log.d(TAG, "start LEBWebRTCView");
            resetState();
            // stopPlay nulls the client, so each fresh start after a stop builds a new one from
            // the current parameters.
            if (mLEBWebRTCClient == null) {
                mLEBWebRTCClient = new WebRTCClient(mLEBWebRTCParameters, this, mEglBase, mLEBWebrtcEventObserver);
            }

            if (mPeriodExecutorService == null) {
                mPeriodExecutorService = Executors.newScheduledThreadPool(1);
            }

            mStartTimestampInMs = System.currentTimeMillis();
            mLEBWebRTCClient.start();
            // Report a failed connection if no frame was rendered within the timeout.
            final WebRTCClient timeoutClient = mLEBWebRTCClient;
            mConnectionTimeoutFuture = mPeriodExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    // The failure is reported only if, when the task fires, the state is exactly
                    // connected and no frame has been rendered. With a 10000 ms connection timeout
                    // the check runs 15000 ms after start.
                    if (timeoutClient.connectionState == LEBWebRTCEvents.ConnectionState.STATE_WEBRTC_CONNECTED) {
                        if (!mFirstFrameRendered) {
                            timeoutClient.connectionState = LEBWebRTCEvents.ConnectionState.STATE_WEBRTC_CONNECTED;
                            mLEBWebrtcEventObserver.onEventConnectFailed(timeoutClient.connectionState);
                        }
                    }
                }
            }, mLEBWebRTCParameters.getConnectionTimeOutInMs() + 5000, TimeUnit.MILLISECONDS);
        } else if (mStarted.get()) {
            Log.d(TAG, "resume LEBWebRTCView");
            setFpsReduction(Float.POSITIVE_INFINITY);
            mLEBWebRTCClient.resume();
        }

        // Applied on every call, including when a concurrent stop leaves neither branch above to
        // run.
        setFpsReduction(Float.POSITIVE_INFINITY);
    }

    @Override
    public void stopPlay() {
        // Only the caller that flips the flag from true to false does the stop, so concurrent or
        // repeated stops tear down once.
        if (mStarted.compareAndSet(true, false)) {
            Log.d(TAG, "stop LEBWebRTCView");
            clearImage();

            if (mConnectionTimeoutFuture != null) {
                // Passing false lets a timeout check that is already running finish rather than
                // interrupting it.
                mConnectionTimeoutFuture.cancel(false);
                mConnectionTimeoutFuture = null;
            }

            if (mLEBWebRTCClient != null) {
                mLEBWebRTCClient.stop();
                mLEBWebRTCClient = null;
            }
        }
    }

    @Override
    public void takeSnapshot(SnapshotListener listener, float scaleInPercent) {
        Log.d(TAG, "takeSnapshot, scale " + scaleInPercent);
        // The scale argument is passed to the renderer's frame listener registration together with
        // a one-shot listener that removes itself after the first frame.
        addFrameListener(new FrameListener(listener), scaleInPercent);
    }
}
