/*
 * A top-level helper that builds an XPopup around MultiCodeResultDialog with the given results and
 * shows it. Its callback's onCreated only delegates to the parent implementation.
 */
@file:JvmName("MultiCodeResultDialogKt")

package cn.elnonia.app.dialog

import android.content.Context
import cn.elnonia.app.service.vo.CodeResultBean
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

fun showMultiCodeResultDialog(context: Context, responseList: List<CodeResultBean>) {
    XPopup.Builder(context).setPopupCallback(object : SimpleCallback() {
        override fun onCreated(popupView: BasePopupView) {
            super.onCreated(popupView)
        }
    }).asCustom(MultiCodeResultDialog(context, responseList)).show()
}
