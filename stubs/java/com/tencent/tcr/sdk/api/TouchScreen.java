// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api;

/** Touch input of a session. */
public interface TouchScreen {
    /** One pointer event: [eventType] is the MotionEvent action, x/y in a [width] x [height] view. */
    void touch(float x, float y, int eventType, int width, int height, long timestamp);
}
