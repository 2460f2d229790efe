// Stand-in for XPopup (com.lxj.xpopup): an attached popup may be forced to open above its anchor.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Top
}
