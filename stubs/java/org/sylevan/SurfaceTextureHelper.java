// Stand-in for org.sylevan, the package-renamed WebRTC inside the Tencent Cloud Render SDK (not served, native).
// GL textures need EGL, which the JVM lacks: frames drawn into its texture never arrive.
package org.sylevan;

import android.graphics.SurfaceTexture;

public class SurfaceTextureHelper {
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private volatile VideoSink listener;

    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void startListening(VideoSink listener) {
        this.listener = listener;
    }

    public void stopListening() {
        listener = null;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setTextureSize(int width, int height) {
        surfaceTexture.setDefaultBufferSize(width, height);
    }

    public void dispose() {
        stopListening();
        surfaceTexture.release();
    }
}
