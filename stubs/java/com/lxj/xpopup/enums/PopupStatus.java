// Stand-in for XPopup (com.lxj.xpopup): the state a popup is in.
package com.lxj.xpopup.enums;

public enum PopupStatus {
    Showing,
    Show,
    Dismissing,
    Dismiss
}
