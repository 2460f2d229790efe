// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api.view;

import android.view.MotionEvent;
import android.view.View;

/** Two-finger zoom of the PC touch mode: scales the render view between 1x and 3x. */
public class PcZoomHandler {
    private final PcTouchListener owner;
    private float startDistance;
    private float startScale = 1f;

    public PcZoomHandler(PcTouchListener owner) {
        this.owner = owner;
    }

    /** True while a two-finger gesture is handled here. */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() < 2) return false;
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float distance = (float) Math.hypot(dx, dy);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance;
                startScale = v.getScaleX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDistance <= 0) return true;
                float scale = Math.max(1f, Math.min(3f, startScale * distance / startDistance));
                v.setScaleX(scale);
                v.setScaleY(scale);
                return true;
            default:
                return true;
        }
    }
}
