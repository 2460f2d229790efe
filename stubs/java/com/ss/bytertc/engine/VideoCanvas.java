// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine;

import android.view.View;
import com.ss.bytertc.engine.data.VideoRotation;

public class VideoCanvas {
    public View renderView;
    public int renderMode = 1;
    public VideoRotation renderRotation = VideoRotation.VIDEO_ROTATION_0;
}
