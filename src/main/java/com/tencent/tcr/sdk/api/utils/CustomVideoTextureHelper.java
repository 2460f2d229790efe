/*
 * Feeds frames drawn into a SurfaceTexture to a caller's VideoSink. The constructor creates a
 * SurfaceTextureHelper on the SDK plugin's EGL base context and starts listening at once. Each
 * frame it reports is wrapped in VideoFrameImpl and handed to the sink. Callers draw into
 * getSurfaceTexture(), may set the size with setTextureSize, and call dispose when done.
 */
package com.tencent.tcr.sdk.api.utils;

import android.graphics.SurfaceTexture;

import com.tencent.tcr.sdk.api.VideoSink;
import com.tencent.tcr.sdk.plugin.impl.TcrSdkPlugin;
import com.tencent.tcr.sdk.plugin.impl.VideoFrameImpl;

import org.sylevan.SurfaceTextureHelper;

/**
 * OES渲染工具类
 *
 * <p>上层调用需要创建一个{@link CustomVideoTextureHelper}实例，
 * 然后通过{@link #getSurfaceTexture()}方法获取该helper所使用的{@link SurfaceTexture}。</p>
 *
 * <p>{@link CustomVideoTextureHelper}中内容的输出则是通过其构建时传入的{@link VideoSink}。</p>
 */
public class CustomVideoTextureHelper {
    private static final String TAG = "CustomVideoTextureHelper";
    private final SurfaceTextureHelper mDrawSurfaceTextureHelper;

    public CustomVideoTextureHelper(VideoSink videoSink) {
        // The EGL base context comes from TcrSdkPlugin.getInstance(), so the plugin must be able
        // to supply it when this helper is built.
        mDrawSurfaceTextureHelper = SurfaceTextureHelper.create("CustomVideoTextureHelper",
                TcrSdkPlugin.getInstance().getEglBaseContext());
        mDrawSurfaceTextureHelper.startListening(frame -> videoSink.onFrame(new VideoFrameImpl(frame)));
    }

    /**
     * 释放helper
     */
    public void dispose() {
        // Frame delivery to the sink is stopped before the helper itself is released.
        mDrawSurfaceTextureHelper.stopListening();
        mDrawSurfaceTextureHelper.dispose();
    }

    /**
     * 获取该工具类使用的{@link SurfaceTexture}
     *
     * @return 该工具类使用的{@link SurfaceTexture}
     */
    public SurfaceTexture getSurfaceTexture() {
        return mDrawSurfaceTextureHelper.getSurfaceTexture();
    }

    /**
     * 设置接收内容的分辨率
     *
     * @param width  接收内容的宽
     * @param height 接收内容的高
     */
    public void setTextureSize(int width, int height) {
        mDrawSurfaceTextureHelper.setTextureSize(width, height);
    }
}
