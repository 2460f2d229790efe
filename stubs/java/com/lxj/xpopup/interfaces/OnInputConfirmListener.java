// Stand-in for XPopup (com.lxj.xpopup): the confirm listener of the built-in input popup.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
