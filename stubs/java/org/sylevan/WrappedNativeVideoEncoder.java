// Stand-in for org.sylevan, the package-renamed WebRTC inside the Tencent Cloud Render SDK (not served, native).
package org.sylevan;

/** A video encoder implemented in the native library. */
public abstract class WrappedNativeVideoEncoder {
    public interface EncoderObserver {
        void onInitResult(boolean hardware, VideoCodecStatus status);
    }

    public EncoderObserver encoderObserver;

    public abstract long createNativeVideoEncoder();

    public abstract boolean isHardwareEncoder();
}
