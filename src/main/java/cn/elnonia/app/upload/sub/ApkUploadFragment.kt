/*
 * Lists the install packages on the device's storage as selectable rows of an upload page. Storage
 * permission is asked first; once it is granted, the scan runs on an IO coroutine and its result
 * is handed back to the main thread. A denied permission skips the scan and goes straight to the
 * empty state through the same updateUi path.
 */
package cn.elnonia.app.upload.sub

import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.helper.AppDataHelper
import cn.elnonia.app.service.vo.GlideSupportSelectableItemInfo
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.galtator.utils.ex.requestManageExternalStoragePermissionAndDo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Install packages (.apk files) found on the device's storage.
 */
class ApkUploadFragment : BaseUploadFragment() {

    /**
     * The spinner is shown and the empty layout hidden before asking for permission, so every load
     * starts from the loading state.
     */
    override fun initData() {
        mBinding.progressbar.visibility = View.VISIBLE
        mBinding.emptyLayout.root.gone()
        context?.requestManageExternalStoragePermissionAndDo(success = {
            lifecycleScope.launch(Dispatchers.IO) {
                val apkList = AppDataHelper.getApkInfoList()
                withContext(Dispatchers.Main) {
                    updateUi(apkList)
                }
            }
        }, failure = {
            updateUi(emptyList())
        })
    }

    /**
     * Both a denied permission and a scan that found nothing end in the empty layout with the
     * no-upload-file text, and the adapter is left as it was.
     */
    private fun updateUi(apkList: List<GlideSupportSelectableItemInfo>) {
        mBinding.progressbar.visibility = View.GONE
        if (apkList.isEmpty()) {
            mBinding.emptyLayout.root.visible()
            mBinding.emptyLayout.emptyContent.text = getString(R.string.no_upload_file)
            return
        }
        mBinding.emptyLayout.root.gone()
        // A copy, since the helper keeps and clears its own list on the next scan.
        mAdapter?.setAppInfoList(apkList.toList())
        mAdapter?.notifyDataSetChanged()
    }
}
