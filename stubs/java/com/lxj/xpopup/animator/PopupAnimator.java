// Stand-in for XPopup (com.lxj.xpopup): a custom animation for a popup's content.
package com.lxj.xpopup.animator;

import android.view.View;

public abstract class PopupAnimator {
    public abstract void animateShow(View target, long duration);

    public abstract void animateDismiss(View target, long duration);
}
