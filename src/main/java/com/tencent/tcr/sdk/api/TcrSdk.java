/*
 * Process-wide entry point that initializes the SDK once and then hands out plugin-backed objects.
 * init validates the config and moves mState from INIT through INITING to INITED, or back to INIT
 * on failure. Along the way it sets up logging and a log-writer thread, stores credentials, and
 * captures the plugin instance and class loader. createTcrSession, createTcrRenderView,
 * getAndroidInstance and the EGL methods then forward through ReflectInvoker using those captured
 * fields. The state-checked ones return null until init has succeeded.
 */
package com.tencent.tcr.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.PropertyUtils;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.tencent.tcr.sdk.hide.AppContextHolder;
import com.tencent.tcr.sdk.hide.LogProxy;
import com.tencent.tcr.sdk.hide.LogSinkFactory;
import com.tencent.tcr.sdk.hide.LogWriter;
import com.tencent.tcr.sdk.hide.LogWriterHolder;
import com.tencent.tcr.sdk.hide.SdkPlugin;
import com.tencent.tcr.sdk.hide.utils.DeviceInfo;
import com.tencent.tcr.sdk.hide.utils.ReflectInvoker;
import com.tencent.tcr.sdk.plugin.impl.TcrSdkPlugin;

import java.text.SimpleDateFormat;

/**
 * Tcr SDK入口类
 * <p>
 * 使用流程
 * <ol>
 * <li>{@link TcrSdk#init(Context, String, com.tencent.tcr.sdk.api.AsyncCallback)}</li>
 * <li>{@link TcrSdk#createTcrSession(com.tencent.tcr.sdk.api.TcrSessionConfig)}</li>
 * <li>{@link TcrSession#start(String)}</li>
 * </ol>
 * </p>
 * <p>
 * 流程说明
 * <ul>
 * <li>调用{@link TcrSdk#init(Context, String, com.tencent.tcr.sdk.api.AsyncCallback)}方法初始化SDK，根据回调结果确定是否初始化成功</li>
 * <li>初始化成功后，调用{@link TcrSdk#createTcrSession(com.tencent.tcr.sdk.api.TcrSessionConfig)}获得Tcr会话对象</li>
 * <li>调用{@link TcrSession#start(String)}，然后等待{@link TcrSession.Event#STATE_CONNECTED}事件回调</li>
 * </ul>
 * </p>
 */
public class TcrSdk {
    private static final String TAG = "TcrSdk";
    private static final String CLS_TCR_SDK_PLUGIN = "com.tencent.tcr.sdk.plugin.impl.TcrSdkPlugin";

    /**
     * Read once by init(TcrConfig): ctx and callback are required and checked there, and a null
     * type falls back to CloudRender. Any non-empty pluginPath makes init fail.
     */
    public static class TcrConfig {
        /**
         * SDK类型
         */
        public SdkType type;
        /**
         * 应用上下文，必传，不能为空
         */
        public Context ctx;
        /**
         * 插件路径，可空。
         * 如果pluginPath为空，会加载内置的TCR SDK插件。
         */
        public String pluginPath;
        /**
         * 异步回调对象，不能为空
         */
        public AsyncCallback<Void> callback;
        /**
         * 可选：自定义日志打印对象
         */
        public TcrLogger logger;
        /**
         * 可选：访问凭证，在{@link TcrSdk#init(TcrConfig)}时设置
         */
        public String accessInfo;
        /**
         * 可选：访问凭证，在{@link TcrSdk#init(TcrConfig)}时设置
         */
        public String token;
    }

    /**
     * Stored in AppContextHolder.sdkType during init and written into the startup log line.
     */
    public enum SdkType {
        /**
         * 云游戏应用侧
         */
        CloudGame,
        /**
         * 渲染服务侧
         */
        CloudRender,
        /**
         * 云手机管控侧
         */
        CloudPhone,
        /**
         * 云流化定制
         */
        CloudStream,
    }

    /**
     * SDK自带日志实现
     */
    private final LogProxy mLogProxyImpl = new LogProxy();
    /**
     * SDK状态
     */
    private volatile State mState = State.INIT;
    /**
     * SDK插件
     */
    private volatile SdkPlugin mPlugin;
    /**
     * Captured only on the successful init path and null until then; most forwarding methods hand
     * it to ReflectInvoker as the plugin target.
     */
    private volatile Object mPluginInstance;
    /**
     * Set in init to this class's own class loader; every reflective call passes it.
     */
    private volatile ClassLoader mDexClassLoader;

    /**
     * Lazy-holder idiom: INSTANCE is built when getInstance first touches Holder, and JVM class
     * initialization makes that creation happen once, even across threads.
     */
    public static final class Holder {
        private static final TcrSdk INSTANCE = new TcrSdk();

        private Holder() {
        }
    }

    /**
     * Private so that getInstance is the only way to reach the instance.
     */
    private TcrSdk() {
    }

    public static TcrSdk getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 获取TCR SDK插件下载地址
     *
     * @return TCR SDK插件下载地址
     */
    public static String getPluginUrl() {
        boolean debug = TextUtils.isEmpty("");
        return debug ? null : cn.elnonia.app.BuildConfig.host("https://plugins.example/tcrsdk/plugins/");
    }

    /**
     * 初始化失败
     *
     * @param callback 异步回调
     * @param code     错误码
     * @param errMsg   错误msg
     */
    private void onInitFailed(AsyncCallback<Void> callback, int code, String errMsg) {
        // The callback runs before mState returns to INIT, so a callback that calls init again
        // sees INITING and gets error 103006.
        callback.onFailure(code, errMsg);
        mState = State.INIT;
    }

    /**
     * 初始化成功
     *
     * @param callback 异步回调
     */
    private void onInitSuccess(AsyncCallback<Void> callback) {
        LogUtils.d(TAG, "init success.");
        // State becomes INITED before the callback, so createTcrSession already works from inside
        // onSuccess.
        mState = State.INITED;
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * 用于初始化TcrSdk
     *
     * @param context            context
     * @param pluginPath         插件路径
     * @param handleLoadCallback 初始化回调
     */
    @Deprecated
    public synchronized void init(Context context, String pluginPath, AsyncCallback<Void> handleLoadCallback) {
        // Builds a TcrConfig with no type, logger or credentials, so SdkType falls back to
        // CloudRender and setAccessToken receives null for both values.
        TcrConfig config = new TcrConfig();
        config.ctx = context;
        config.pluginPath = pluginPath;
        config.callback = handleLoadCallback;
        init(config);
    }

    /**
     * 初始化TcrSdk
     */
    public synchronized void init(TcrConfig config) {
        // Both checks throw before mState is touched, so an invalid config leaves the SDK state
        // unchanged.
        if (config.ctx == null) {
            throw new IllegalArgumentException("TcrConfig.ctx cannot be null");
        }

        AsyncCallback<Void> callback = config.callback;
        if (callback == null) {
            throw new IllegalArgumentException("TcrConfig.callback cannot be null");
        }

        String pluginPath = config.pluginPath;

        // A repeat call after success reports success again without redoing any setup, including
        // the log thread.
        if (mState == State.INITED) {
            LogUtils.w(TAG, "TcrSdk already init");
            callback.onSuccess(null);
            return;
        }

        // Reached when init is re-entered from its own failure callback, or when an earlier call
        // threw after mState was set to INITING.
        if (mState == State.INITING) {
            LogUtils.w(TAG, "sdk is initializing");
            callback.onFailure(103006, "sdk is initializing");
            return;
        }

        // Every path below ends in onInitSuccess or onInitFailed. An exception escaping before
        // then would leave INITING, and later calls would fail with 103006.
        mState = State.INITING;
        AppContextHolder.sdkType = config.type != null ? config.type : SdkType.CloudRender;
        // Only the application context is kept, so an Activity passed as ctx is not retained.
        AppContextHolder.appContext = config.ctx.getApplicationContext();

        // Bugly SDK版本信息
        SharedPreferences sharedPreferences = AppContextHolder.appContext
                .getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        String buglyVersion = sharedPreferences.getString("YOUR_BUGLY_APP_ID", null);
        // The preference is rewritten only when the stored value differs, so a normal restart does
        // no write; apply() saves asynchronously.
        if (!"3.34.21".equals(buglyVersion)) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("YOUR_BUGLY_APP_ID", "3.34.21");
            edit.apply();
        }

        // 日志输出配置
        mLogProxyImpl.logEnabled = "true".equals(PropertyUtils.getQuickly("log.tag.tcr.enable-log", null));
        mLogProxyImpl.defaultSink = LogSinkFactory.create();

        // 日志写入线程配置
        String processTag = "3.34.21_" + android.os.Process.myPid();
        SimpleDateFormat dateFormat = LogWriter.DATE_FORMAT;
        // Configures the shared LogWriterHolder instance, so a later init that reaches here
        // overwrites these values.
        LogWriter logWriter = LogWriterHolder.INSTANCE;
        logWriter.context = AppContextHolder.appContext.getApplicationContext();
        logWriter.dirName = "tcrlogs";
        logWriter.processTag = processTag;
        logWriter.levelProperty = "tcr.log-level";
        // Each init that gets this far, including a retry after failure, starts another thread.
        // start() must come before getLooper(), which waits until the thread has prepared its
        // looper.
        HandlerThread thread = new HandlerThread("LogWriter-Thread");
        thread.start();
        logWriter.handler = new Handler(thread.getLooper());

        // Only a non-null logger replaces the proxy's logger, so one set earlier through setLogger
        // survives an init without one.
        if (config.logger != null) {
            mLogProxyImpl.logger = config.logger;
        }

        // The proxy is installed before the first info line below, so that line already goes
        // through the configured sinks and logger.
        LogUtils.setProxy(mLogProxyImpl);

        LogUtils.i(TAG, "init() version=3.34.21, plugin=, time=20260319_1152, git=52a182b10, level=3" +
                ", pkg=" + AppContextHolder.appContext.getApplicationInfo().packageName +
                ", SdkType=" + AppContextHolder.sdkType +
                ", deviceId=" + DeviceInfo.deviceId(AppContextHolder.appContext) +
                ", board=" + PropertyUtils.getQuickly("ro.board.platform", Build.BOARD) +
                ", brand=" + Build.BRAND +
                ", model=" + Build.MODEL +
                ", memInGb=" + DeviceInfo.totalMemoryGb(AppContextHolder.appContext));

        // 设置凭证
        setAccessToken(config.accessInfo, config.token);

        // 加载TCR SDK 插件
        if (TextUtils.isEmpty(pluginPath)) {
            Class<TcrSdkPlugin> sdkPluginClass = null;
            try {
                //noinspection ConstantConditions
                if (false) {
                    sdkPluginClass = (Class<TcrSdkPlugin>) Class.forName(CLS_TCR_SDK_PLUGIN);
                } else {
                    sdkPluginClass = TcrSdkPlugin.class;
                }
            } catch (ClassNotFoundException e) {
                LogUtils.e(TAG, "init() TcrSdkPlugin ClassNotFound");
            }
            if (sdkPluginClass == null) {
                onInitFailed(callback, 103001, null);
                return;
            }
            // The plugin is resolved through the SDK's own class loader rather than one loaded
            // from a path.
            mDexClassLoader = getClass().getClassLoader();
            // The result is stored without a check, and init reports success whatever it returned.
            mPluginInstance = ReflectInvoker.invoke("getInstance", null, null, null, mDexClassLoader);
            onInitSuccess(callback);
        } else {
            // Any non-empty pluginPath ends init with error 103001 and resets the state to INIT.
            LogUtils.e(TAG, "init() loading plugin from pluginPath is not supported, pluginPath=" + pluginPath);
            onInitFailed(callback, 103001, "loading plugin from pluginPath is not supported");
        }
    }

    /**
     * 创建Tcr会话对象
     * {@link TcrSdk#init(Context, String, AsyncCallback)}成功后再调用
     *
     * @param config Tcr会话对象配置
     * @return Tcr会话对象
     */
    public TcrSession createTcrSession(TcrSessionConfig config) {
        // Returns null unless init has succeeded, so callers must null-check; a session cannot be
        // created while init is still running.
        if (mState != State.INITED) {
            LogUtils.w(TAG, "createTcrSession() failed, TcrSdk is not initialized, mState= " + mState);
            return null;
        }
        return (TcrSession) ReflectInvoker.invoke("createTcrSession",
                mPluginInstance, new Object[]{config, ""}, mDexClassLoader);
    }

    /**
     * 创建TcrRenderView
     *
     * @param context             context
     * @param session             TcrSession
     * @param tcrRenderViewType   TcrRenderViewType
     * @return TcrRenderView
     */
    public TcrRenderView createTcrRenderView(Context context, TcrSession session,
            TcrRenderView.TcrRenderViewType tcrRenderViewType) {
        // Same guard as createTcrSession: null is returned until mState is INITED.
        if (mState != State.INITED) {
            LogUtils.w(TAG, "createTcrRenderView() failed, TcrSdk is not initialized,mState=+ " + mState);
            return null;
        }
        return (TcrRenderView) ReflectInvoker.invoke("createTcrRenderView",
                new Class[]{Context.class, TcrSession.class, TcrRenderView.TcrRenderViewType.class},
                null, new Object[]{context, session, tcrRenderViewType}, mDexClassLoader);
    }

    /**
     * INIT becomes INITING when init starts, then INITED on success or INIT again on failure.
     */
    public enum State {
        /**
         * 未初始化
         */
        INIT,
        /**
         * 初始化中
         */
        INITING,
        /**
         * 已初始化
         */
        INITED
    }

    /**
     * 获取EGLContext
     *
     * @return EGLContext
     */
    public EGLContext getEGLContext() {
        // Unlike the creation methods, no state check is made; the captured fields are passed as
        // they stand.
        return (EGLContext) ReflectInvoker.invoke("getEGLContext", null, mPluginInstance, null, mDexClassLoader);
    }

    /**
     * 获取 AndroidInstance
     *
     * @return AndroidInstance
     */
    public AndroidInstance getAndroidInstance() {
        // Returns null unless init has succeeded.
        if (mState != State.INITED) {
            LogUtils.w(TAG, "getAndroidInstance() failed, TcrSdk is not initialized, mState= " + mState);
            return null;
        }
        return (AndroidInstance) ReflectInvoker.invoke("getAndroidInstance", null, mPluginInstance, null, mDexClassLoader);
    }

    /**
     * 将openId和token设置到AppContextHolder中
     */
    public void setAccessToken(String openId, String token) {
        // init itself calls this with TcrConfig.accessInfo and token, even when both are null.
        AppContextHolder.setAccessToken(openId, token);
    }


    /**
     * 手动设置EGLContext
     *
     * @param eglContext EGLContext
     */
    public void setEGLContext(EGLContext eglContext) {
        // A null context is rejected with a warning. There is no state check, so before init the
        // plugin instance passed along is still null.
        if (eglContext == null) {
            LogUtils.w(TAG, "setEGLContext() failed, eglContext should not be null");
            return;
        }
        ReflectInvoker.invoke("setEGLContext", mPluginInstance, new Object[]{eglContext}, mDexClassLoader);
    }

    /**
     * 设置日志打印
     *
     * @param logger 日志打印方法
     */
    @Deprecated
    public void setLogger(TcrLogger logger) {
        // Takes effect immediately on the log proxy; a later init replaces it only when
        // TcrConfig.logger is non-null.
        mLogProxyImpl.logger = logger;
    }
}
