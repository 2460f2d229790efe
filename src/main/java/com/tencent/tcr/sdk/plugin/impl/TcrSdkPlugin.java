/*
 * Process-wide entry point of the plugin: a lazily created singleton that owns the Volley request
 * queue, the AndroidInstanceImpl, the shared EglBase and the single active PluginSessionImpl.
 * createTcrSession allows one session at a time until clearTcrSession drops it, and both are
 * guarded by mTcrSessionImplLock. setEGLContext can swap the EGL context. Emulator or x86
 * detection runs once in the background after construction.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.EGLContext;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.component.utils.LogUtils;
import com.tencent.monet.api.MonetSDK;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.TcrSessionConfig;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.tencent.tcr.sdk.hide.SdkGlobals;
import com.tencent.tcr.sdk.hide.ThreadPool;
import com.tencent.tcr.sdk.plugin.manager.PrefsManager;
import com.tencent.tcr.sdk.plugin.utils.DeviceUtils;

import org.sylevan.EglBase;
import org.sylevan.EglBase14;

public class TcrSdkPlugin {
    private static final String TAG = "TcrSdkPlugin";
    /**
     * This field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile TcrSdkPlugin sInstance;
    private final RequestQueue mRequestQueue;
    private final AndroidInstanceImpl mAndroidInstance;
    // 保护mTcrSessionImpl的并发访问
    private final Object mTcrSessionImplLock;
    private EglBase mEglBase;
    private volatile boolean mIsEmulatorOrX86;
    private PluginSessionImpl mTcrSessionImpl;

    /**
     * SdkGlobals.appContext must be set before the first getInstance call, since the queue and
     * preferences are built from it here.
     */
    private TcrSdkPlugin() {
        mTcrSessionImplLock = new Object();
        mRequestQueue = Volley.newRequestQueue(SdkGlobals.appContext);
        mAndroidInstance = new AndroidInstanceImpl();
        mEglBase = EglBase.create(null, EglBase.CONFIG_RGBA);
        // The flag stays false until the worker task finishes, so early isEmulatorOrX86 calls
        // report false even on an emulator.
        mIsEmulatorOrX86 = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SdkGlobals.appContext.getApplicationContext());
        PrefsManager.INSTANCE.preferences = sharedPreferences;

        ThreadPool.worker.execute(() -> {
            mIsEmulatorOrX86 = DeviceUtils.isX86Abi() || DeviceUtils.isEmulator(SdkGlobals.appContext);
        });
    }

    private static void setMonetSOLoader(String monetVersion) {
        LogUtils.d(TAG, "load monet.so");
        MonetSDK.setExternalLibLoader(new MonetSOLoader(monetVersion));
    }

    /**
     * 创建TcrRenderView对象
     *
     * @param context  Context
     * @param session  TcrSession
     * @param viewType 视图类型
     * @return 视频view
     */
    public static TcrRenderView createTcrRenderView(Context context, TcrSession session, TcrRenderView.TcrRenderViewType viewType) {
        // Builds a TcrRenderViewImpl bound to the given session without touching the singleton.
        return new TcrRenderViewImpl(context, viewType, session);
    }

    public static TcrSdkPlugin getInstance() {
        if (sInstance == null) {
            synchronized (TcrSdkPlugin.class) {
                if (sInstance == null) {
                    sInstance = new TcrSdkPlugin();
                }
            }
        }
        return sInstance;
    }

    public void clearTcrSession() {
        synchronized (mTcrSessionImplLock) {
            mTcrSessionImpl = null;
        }
    }

    public TcrSession createTcrSession(TcrSessionConfig cfg, String monetVersion) {
        // An empty or null version leaves the current Monet library loader unchanged.
        if (!TextUtils.isEmpty(monetVersion)) {
            setMonetSOLoader(monetVersion);
        }
        synchronized (mTcrSessionImplLock) {
            // A second create while a session exists returns null instead of replacing it, so
            // clearTcrSession must run first.
            if (mTcrSessionImpl != null) {
                // 已存在会话实例
                LogUtils.e(TAG, "Only one TcrSession instance allowed");
                return null;
            }
            mTcrSessionImpl = new PluginSessionImpl(cfg, monetVersion);
            return mTcrSessionImpl;
        }
    }

    public AndroidInstanceImpl getAndroidInstance() {
        return mAndroidInstance;
    }

    public EGLContext getEGLContext() {
        EglBase.Context context = getEglBaseContext();
        if (context == null) {
            LogUtils.w(TAG, "getEGLContext() context=null");
            return null;
        }
        // The cast assumes the EglBase holds an EGL14 context, which is what setEGLContext creates
        // through createEgl14.
        return ((EglBase14.Context) context).getRawContext();
    }

    public EglBase.Context getEglBaseContext() {
        return mEglBase.getEglBaseContext();
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public PluginSessionImpl getTcrSession() {
        return mTcrSessionImpl;
    }

    public boolean isEmulatorOrX86() {
        return mIsEmulatorOrX86;
    }

    public void setEGLContext(EGLContext eglContext) {
        LogUtils.i(TAG, "setEGLContext");
        EglBase oldEglBase = mEglBase;
        // The field is switched to the new EglBase before the old one is released.
        mEglBase = EglBase.createEgl14(eglContext, EglBase.CONFIG_RGBA);
        if (oldEglBase != null) {
            oldEglBase.release();
        }
    }
}
