// Stand-in for WebRTC's DefaultVideoDecoderFactory, whose software decoders are native: the
// stand-in peer hands decoded frames to its tracks, so no decoder is made.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        return null;
    }
}
