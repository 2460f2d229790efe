// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api.view;

import android.view.MotionEvent;
import android.view.View;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.TouchScreen;

/** Hands the touches on the render view to the session's touch screen, as phone touches. */
public class MobileTouchListener implements View.OnTouchListener {
    private final TcrSession session;

    public MobileTouchListener(TcrSession session) {
        this.session = session;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TouchScreen touchScreen = session != null ? session.getTouchScreen() : null;
        if (touchScreen == null) return false;
        for (int i = 0; i < event.getPointerCount(); i++) {
            touchScreen.touch(event.getX(i), event.getY(i), event.getActionMasked(), v.getWidth(), v.getHeight(), event.getEventTime());
        }
        return true;
    }
}
