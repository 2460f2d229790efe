// Stand-in for WebRTC's EglRenderer: the JVM has no EGL surface to draw on, so it keeps the last
// frame's size and counts the frames that reach it while it is initialised.
package org.webrtc;

public class EglRenderer implements VideoSink {
    private final String name;
    private volatile boolean initialized;
    private volatile long framesRendered;
    private volatile int lastWidth;
    private volatile int lastHeight;

    public EglRenderer(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        initialized = true;
    }

    public void release() {
        initialized = false;
    }

    public void createEglSurface(android.graphics.SurfaceTexture surfaceTexture) {
    }

    public void releaseEglSurface(Runnable completionCallback) {
        completionCallback.run();
    }

    public void setMirror(boolean mirror) {
    }

    public void setFpsReduction(float fps) {
    }

    public void setLayoutAspectRatio(float layoutAspectRatio) {
    }

    public void clearImage() {
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized) return;
        lastWidth = frame.getRotatedWidth();
        lastHeight = frame.getRotatedHeight();
        framesRendered++;
    }

    public long getFramesRendered() {
        return framesRendered;
    }
}
