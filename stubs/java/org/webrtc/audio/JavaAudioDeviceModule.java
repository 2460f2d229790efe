// Stand-in for WebRTC's JavaAudioDeviceModule, whose module lives in the native library; the JVM
// has no audio device, so it only keeps the mute flags.
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioAttributes;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    private volatile boolean speakerMute;
    private volatile boolean microphoneMute;

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setAudioAttributes(AudioAttributes audioAttributes) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        return 0L;
    }

    @Override
    public void release() {
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }
}
