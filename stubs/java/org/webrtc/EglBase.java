// Stand-in for WebRTC's EglBase: the JVM under Robolectric has no EGL, so this holds a context
// handle only; nothing is drawn through it.
package org.webrtc;

public interface EglBase {
    int[] CONFIG_PLAIN = new int[0];
    int[] CONFIG_RGBA = new int[0];
    int[] CONFIG_PIXEL_BUFFER = new int[0];

    interface Context {
        long NO_CONTEXT = 0L;

        long getNativeEglContext();
    }

    static EglBase create() {
        return new EglBase() {
            private final Context context = () -> Context.NO_CONTEXT;

            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    static EglBase create(Context sharedContext, int[] configAttributes) {
        return create();
    }

    Context getEglBaseContext();

    void release();
}
