/*
 * Supplies a HomeMenuPopup callback whose menu actions do nothing, while onLivePreview defers to
 * the interface's default body.
 */
package cn.elnonia.app.home

import cn.elnonia.app.dialog.HomeMenuPopup

class HomeFragmentShowOnboardingMenu1 internal constructor() :
    HomeMenuPopup.Callback {
    override fun onCreate() {}

    override fun onUpload() {}

    override fun onBatch() {}

    override fun onViewMode() {}

    override fun onSort() {}

    override fun onRenew() {}

    override fun onLivePreview(isLivePreview: Boolean) {
        super.onLivePreview(isLivePreview)
    }
}
