// Stand-in for XPopup (com.lxj.xpopup): the show/dismiss animations a popup can use.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScrollAlphaFromTop,
    TranslateFromBottom,
    NoAnimation
}
