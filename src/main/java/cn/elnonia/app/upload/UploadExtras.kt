package cn.elnonia.app.upload

import android.os.Parcelable
import com.galtator.bean.cvm.CloudVM
import kotlinx.parcelize.Parcelize

/**
 * Extras of [UploadActivity], passed under "_extra_".
 *
 * @param tabIndex the upload tab shown first
 * @param extraUploadVmList cloud phones the uploaded files go to; empty or null for cloud space only
 * @param fromWebView picked for a WebView file chooser: one file is returned, nothing is uploaded
 */
@Parcelize
data class UploadExtras(
    val tabIndex: Int = 0,
    val extraUploadVmList: ArrayList<CloudVM>? = null,
    val fromWebView: Boolean = false
) : Parcelable {
    val cvmList: ArrayList<CloudVM>?
        get() = extraUploadVmList

    val isWebMode: Boolean
        get() = fromWebView
}
