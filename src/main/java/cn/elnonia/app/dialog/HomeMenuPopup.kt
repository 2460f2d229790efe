/*
 * Shows an attached menu in which each row dismisses the popup and then calls its matching
 * Callback method. When interactive is false, the live-preview row only gets its label and a
 * disabled state, and no row gets a click listener. The live-preview row instead opens
 * ScreenshotSettingsDialog after dismissal. The Boolean that dialog delivers is forwarded to
 * onLivePreview, whose default body does nothing.
 */
package cn.elnonia.app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.elnonia.app.R

import com.lxj.xpopup.core.AttachPopupView

class HomeMenuPopup(
    context: Context,
    private val callback: Callback,
    private val interactive: Boolean = true,
) : AttachPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.layout_home_menu_popup

    interface Callback {
        fun onCreate()
        fun onRenew()
        fun onUpload()
        fun onBatch()
        fun onViewMode()
        fun onSort()
        /** 实时预览开关 */
        fun onLivePreview(enabled: Boolean) {}
    }

    override fun onCreate() {
        super.onCreate()
        val livePreviewView = findViewById<TextView>(R.id.menu_live_preview)
        livePreviewView.text = "实时预览"
        // The enabled state is set before the early return so a non-interactive menu still shows
        // the live-preview row as disabled.
        livePreviewView.isEnabled = interactive
        // Returning here leaves every row, including create, renew and sort, without a click
        // handler.
        if (!interactive) {
            return
        }
        findViewById<View>(R.id.menu_create).setOnClickListener {
            dismissWith { callback.onCreate() }
        }
        findViewById<View>(R.id.menu_renew).setOnClickListener {
            dismissWith { callback.onRenew() }
        }
        findViewById<View>(R.id.menu_upload).setOnClickListener {
            dismissWith { callback.onUpload() }
        }
        findViewById<View>(R.id.menu_batch).setOnClickListener {
            dismissWith { callback.onBatch() }
        }
        findViewById<View>(R.id.menu_viewmode).setOnClickListener {
            dismissWith { callback.onViewMode() }
        }

        findViewById<View>(R.id.menu_sort).setOnClickListener {
            dismissWith { callback.onSort() }
        }

        livePreviewView.setOnClickListener {
            // The settings dialog opens only after this menu has dismissed, and the value its
            // lambda receives is passed on as enabled.
            dismissWith { ScreenshotSettingsDialog(context) { callback.onLivePreview(it) }.show() }
        }
    }

}
