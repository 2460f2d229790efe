// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.view.TcrRenderView;

/** The render view of a session: a TextureView that keeps the requested scale, rotation and cursor. */
public final class TcrRenderViewImpl extends TcrRenderView {
    private final TcrSession session;
    private volatile Observer observer;
    private volatile float frameCallbackFps;
    private volatile ScaleType scaleType = ScaleType.SCALE_ASPECT_FIT;
    private volatile VideoRotation rotation = VideoRotation.ROTATION_0;
    private volatile boolean cursorVisible;

    public TcrRenderViewImpl(Context context, TcrRenderViewType type, TcrSession session) {
        super(context);
        this.session = session;
        addView(new TextureView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override public void setObserver(Observer observer) { this.observer = observer; }
    @Override public void setEnableFrameCallback(float fps) { frameCallbackFps = fps; }
    @Override public void setVideoScaleType(ScaleType scaleType) { this.scaleType = scaleType; }
    @Override public void setVideoRotation(VideoRotation rotation) { this.rotation = rotation; }
    /**
     * Cursor image and position are ignored in this stub, unlike the SDK's render view, which
     * draws the cursor over the video.
     */
    @Override public void setCursorImage(Bitmap bitmap, int width) { }
    @Override public void setCursorPos(int x, int y) { }
    @Override public void setCursorVisibility(boolean visible) { cursorVisible = visible; }
    @Override public void release() { observer = null; removeAllViews(); }
}
