// Stand-in for XPopup (com.lxj.xpopup): a popup attached below (or above) the Builder's atView.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.enums.PopupPosition;

public class AttachPopupView extends BasePopupView {
    /** True when the last layout put the popup above its anchor. */
    protected boolean isShowUp;
    /** The anchor's horizontal centre in the container's coordinates after the last layout. */
    protected int anchorCenterX;

    public AttachPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams createContainerParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
    }

    /**
     * Below the anchor, left-aligned with it (or centred on it), shifted by offsetX/offsetY. It
     * opens above when PopupPosition.Top is set, or when it only fits above. Without an anchor it
     * is centred.
     */
    @Override
    protected void positionContainer() {
        View c = popupContainer;
        int w = c.getMeasuredWidth();
        int h = c.getMeasuredHeight();
        View anchor = popupInfo.atView;
        int x;
        int y;
        if (anchor == null || !anchor.isAttachedToWindow()) {
            x = (getWidth() - w) / 2;
            y = (getHeight() - h) / 2;
            isShowUp = false;
            anchorCenterX = w / 2;
        } else {
            int[] at = new int[2];
            int[] me = new int[2];
            anchor.getLocationInWindow(at);
            getLocationInWindow(me);
            int left = at[0] - me[0];
            int top = at[1] - me[1];
            int bottom = top + anchor.getHeight();
            isShowUp = popupInfo.popupPosition == PopupPosition.Top
                    || (popupInfo.popupPosition == null && bottom + h > getHeight() && top - h >= 0);
            x = (popupInfo.isCenterHorizontal ? left + (anchor.getWidth() - w) / 2 : left) + popupInfo.offsetX;
            x = Math.max(0, Math.min(x, getWidth() - w));
            y = isShowUp ? top - h - popupInfo.offsetY : bottom + popupInfo.offsetY;
            anchorCenterX = left + anchor.getWidth() / 2 - x;
        }
        c.layout(x, y, x + w, y + h);
    }
}
