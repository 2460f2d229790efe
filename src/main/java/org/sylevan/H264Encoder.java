/*
 * Creates a native H.264 encoder handle and reports to an optional observer whether creation
 * worked; the encoder always reports itself as software.
 */
package org.sylevan;

public class H264Encoder extends WrappedNativeVideoEncoder{

    public H264Encoder() {

    }

    @Override
    public long createNativeVideoEncoder() {
        long encoder = nativeCreateEncoder();
        // A zero handle means creation failed and is reported as ERROR.
        if (this.encoderObserver != null)
            this.encoderObserver.onInitResult(false, encoder != 0 ? VideoCodecStatus.OK :
                VideoCodecStatus.ERROR);
        return encoder;
    }

    @Override
    public boolean isHardwareEncoder() {
        return false;
    }

    public static native long nativeCreateEncoder();
    public static native boolean nativeIsSupported();
}
