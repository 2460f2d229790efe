// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api.view;

import com.tencent.tcr.sdk.api.Mouse;
import com.tencent.tcr.sdk.api.TcrSession;

/** Turns a tap of the PC touch mode into a left mouse button press and release. */
public class PcClickListener implements PcTouchListener.OnClickListener {
    private final TcrSession session;

    public PcClickListener(TcrSession session) {
        this.session = session;
    }

    @Override
    public void onClickDown() {
        Mouse mouse = session.getMouse();
        if (mouse != null) mouse.onMouseKey(Mouse.KeyType.LEFT, true);
    }

    @Override
    public void onClickUp() {
        Mouse mouse = session.getMouse();
        if (mouse != null) mouse.onMouseKey(Mouse.KeyType.LEFT, false);
    }
}
