// Stand-in for XPopup (com.lxj.xpopup): the pick listener of the built-in list popups.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
