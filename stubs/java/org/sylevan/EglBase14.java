// Stand-in for org.sylevan, the package-renamed WebRTC inside the Tencent Cloud Render SDK (not served, native).
package org.sylevan;

public interface EglBase14 extends EglBase {
    interface Context extends EglBase.Context {
        android.opengl.EGLContext getRawContext();

        @Override
        default long getNativeEglContext() {
            return 0L;
        }
    }
}
