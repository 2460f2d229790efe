// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api;

import java.util.ArrayList;
import java.util.List;

public class TcrSessionConfig {
    public enum VideoCodecType { H264, H265, VP8 }

    /** Picture the cloud should stream (sizes in pixels, bitrates in [unit]). */
    public static class StreamProfile {
        public int video_width;
        public int video_height;
        public int fps;
        public int min_bitrate;
        public int max_bitrate;
        public String unit = "Mbps";
    }

    public final TcrSession.Observer observer;
    public final List<VideoCodecType> preferredCodecList;
    public final String userId;
    public final String sessionMode;
    public final StreamProfile streamProfile;
    public final String remoteDesktopResolution;

    private TcrSessionConfig(Builder builder) {
        observer = builder.observer;
        preferredCodecList = builder.preferredCodecList;
        userId = builder.userId;
        sessionMode = builder.sessionMode;
        streamProfile = builder.streamProfile;
        remoteDesktopResolution = builder.remoteDesktopResolution;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private TcrSession.Observer observer;
        private final List<VideoCodecType> preferredCodecList = new ArrayList<>();
        private String userId;
        private String sessionMode;
        private StreamProfile streamProfile;
        private String remoteDesktopResolution;

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder sessionMode(String sessionMode) {
            this.sessionMode = sessionMode;
            return this;
        }

        public Builder streamProfile(StreamProfile streamProfile) {
            this.streamProfile = streamProfile;
            return this;
        }

        public Builder remoteDesktopResolution(String resolution) {
            this.remoteDesktopResolution = resolution;
            return this;
        }

        public Builder observer(TcrSession.Observer observer) {
            this.observer = observer;
            return this;
        }

        public Builder preferredCodec(VideoCodecType codec) {
            preferredCodecList.add(codec);
            return this;
        }

        public TcrSessionConfig build() {
            return new TcrSessionConfig(this);
        }
    }
}
