// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

/** The view a session's video is shown in. */
public abstract class TcrRenderView extends FrameLayout {
    public enum TcrRenderViewType { SURFACE, TEXTURE }

    public enum ScaleType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_CROP }

    public enum VideoRotation { ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270 }

    public interface Observer {
        void onFirstFrameRendered();

        void onFrame(Bitmap bitmap);
    }

    protected TcrRenderView(Context context) {
        super(context);
    }

    public abstract void setObserver(Observer observer);

    /** Frames are handed to the observer as bitmaps, at most [fps] per second. */
    public abstract void setEnableFrameCallback(float fps);

    public abstract void setVideoScaleType(ScaleType scaleType);

    public abstract void setVideoRotation(VideoRotation rotation);

    /** The cursor picture, drawn [width] pixels wide. */
    public abstract void setCursorImage(Bitmap bitmap, int width);

    public abstract void setCursorPos(int x, int y);

    public abstract void setCursorVisibility(boolean visible);

    public abstract void release();
}
