package cn.elnonia.app.upload.listener

import cn.elnonia.app.service.vo.GlideSupportSelectableItemInfo

/**
 * Host side of an upload picker page: it collects the picked items and runs the upload when the
 * page's bottom button is pressed.
 */
interface SelectOperatorCallback {
    fun onBottomButtonClick(config: SelectConfig, ui: SelectorUi)
    fun onSelected(itemBean: GlideSupportSelectableItemInfo)
    fun onUnselected(itemBean: GlideSupportSelectableItemInfo)

    /**
     * @param autoInstall install the uploaded files on the chosen cloud phones
     * @param pageIndex tab index of the page that asked for the upload
     */
    class SelectConfig(
        val autoInstall: Boolean,
        val pageIndex: Int,
        val selectType: Int = 0,
        val extra: Any? = null
    )

    /**
     * The page's own selection and button state, driven by the host during an upload.
     */
    interface SelectorUi {
        fun cleanSelected()
        fun setButtonLoadingStatus()
        fun clearButtonLoadingStatus()
    }
}
