// Stand-in for org.sylevan, the package-renamed WebRTC inside the Tencent Cloud Render SDK (not served, native).
// The JVM under Robolectric has no EGL: contexts are handles only.
package org.sylevan;

public interface EglBase {
    int[] CONFIG_PLAIN = new int[0];
    int[] CONFIG_RGBA = new int[0];

    interface Context {
        long getNativeEglContext();
    }

    static EglBase create() {
        return create(null, CONFIG_PLAIN);
    }

    static EglBase create(Context sharedContext, int[] configAttributes) {
        return createEgl14(null, configAttributes);
    }

    static EglBase createEgl14(android.opengl.EGLContext sharedContext, int[] configAttributes) {
        EglBase14.Context context = () -> sharedContext;
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
