// Stand-in for XPopup (com.lxj.xpopup): a popup placed at the Builder's offsets from the top left (or top centre).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class PositionPopupView extends BasePopupView {
    public PositionPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams createContainerParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
    }

    /**
     * Only the offsets and isCenterHorizontal place the content; enableDrag is ignored here,
     * unlike XPopup, whose PositionPopupView can be dragged.
     */
    @Override
    protected void positionContainer() {
        View c = popupContainer;
        int w = c.getMeasuredWidth();
        int x = popupInfo.isCenterHorizontal ? (getWidth() - w) / 2 + popupInfo.offsetX : popupInfo.offsetX;
        int y = popupInfo.offsetY;
        c.layout(x, y, x + w, y + c.getMeasuredHeight());
    }
}
