// Stand-in for XPopup (com.lxj.xpopup): lifecycle callbacks of a popup.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    /** Once, after the content is inflated and the popup's onCreate ran. */
    void onCreated(BasePopupView popupView);

    /** After each dismissal. */
    void onDismiss(BasePopupView popupView);

    /** When the area outside the content is tapped. */
    void onClickOutside(BasePopupView popupView);
}
