// Stand-in for org.sylevan, the package-renamed WebRTC inside the Tencent Cloud Render SDK (not served, native).
// The JVM has no EGL: frames are counted and their size reported, nothing is drawn, and frame
// listeners (snapshots) get no bitmap.
package org.sylevan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextureViewRenderer extends TextureView implements VideoSink {
    private volatile RendererCommon.RendererEvents events;
    private final CopyOnWriteArrayList<EglRenderer.FrameListener> frameListeners = new CopyOnWriteArrayList<>();
    private volatile boolean paused;
    private volatile boolean firstFrame = true;
    private volatile int width;
    private volatile int height;
    private volatile int totalFrames;

    public TextureViewRenderer(Context context) {
        super(context);
    }

    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setScaleType(EglRenderer.ScaleType scaleType) {
    }

    /**
     * Only an exact 0 pauses here, and any other value lets every frame through; WebRTC's renderer
     * also pauses on negative values and otherwise drops frames to keep under the given rate.
     */
    public void setFpsReduction(float fps) {
        paused = fps == 0f;
    }

    public void pauseVideo() {
        paused = true;
    }

    public void clearImage() {
    }

    public void resetState() {
        firstFrame = true;
        width = 0;
        height = 0;
        totalFrames = 0;
        paused = false;
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        frameListeners.add(listener);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        frameListeners.remove(listener);
    }

    public void release() {
        events = null;
        frameListeners.clear();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents e = events;
        if (paused || e == null) return;
        totalFrames++;
        if (firstFrame) {
            firstFrame = false;
            e.onFirstFrameRendered();
        }
        if (frame.getRotatedWidth() != width || frame.getRotatedHeight() != height) {
            width = frame.getRotatedWidth();
            height = frame.getRotatedHeight();
            e.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
        }
    }
}
