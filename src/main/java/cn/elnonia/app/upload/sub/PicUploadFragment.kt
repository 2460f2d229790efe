/*
 * Shows the device's images that can be chosen for upload, newest modified first. After the
 * storage permission is granted, getImageList queries MediaStore on the IO dispatcher for each
 * image's file path and wraps each path in an ImageFileSelectorInfo. The result returns to Main,
 * where updateUI shows either the list in the inherited adapter or a no-file message. A denied
 * permission takes the same empty-list path.
 */
package cn.elnonia.app.upload.sub

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.GlideSupportSelectableItemInfo
import cn.elnonia.app.service.vo.ImageFileSelectorInfo
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.galtator.utils.ex.requestManageExternalStoragePermissionAndDo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PicUploadFragment : BaseUploadFragment() {
    override fun initData() {
        super.initData()
        mBinding.progressbar.visibility = View.VISIBLE
        mBinding.emptyLayout.root.gone()
        var imageList: List<GlideSupportSelectableItemInfo> = ArrayList()
        context?.requestManageExternalStoragePermissionAndDo(success = {
            lifecycleScope.launch(Dispatchers.IO){
                imageList = getImageList()
                withContext(Dispatchers.Main){
                    updateUI(imageList)
                }
            }
        }, failure = {
            imageList = ArrayList()
            updateUI(imageList)
        })
    }

    private suspend fun getImageList(): List<GlideSupportSelectableItemInfo>{
        val imageUris = ArrayList<GlideSupportSelectableItemInfo>()
        // The resolver is null when the fragment has no context; the query is then skipped and an
        // empty list comes back, which shows the no-file message.
        val resolver: ContentResolver? = context?.contentResolver
        val uri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA
        )
        try {
            // Only _ID and DATA are requested, and rows are sorted by DATE_MODIFIED descending.
            // use closes the cursor even if reading a row throws.
            resolver?.query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    // A null DATA value makes !! throw, which the catch below absorbs; the scan
                    // stops there and keeps the images already added.
                    val data =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))!!
                    imageUris.add(ImageFileSelectorInfo(data))
                }
            }
        } catch (e: Exception) {
            // Query or read failures are only logged, so the caller gets whatever was collected,
            // possibly an empty list.
            e.printStackTrace()
        }
        return imageUris
    }

    private fun updateUI(imageList: List<GlideSupportSelectableItemInfo>){
        if (imageList.isEmpty()) {
            mBinding.emptyLayout.root.visible()
            mBinding.emptyLayout.emptyContent.text = getString(R.string.no_upload_file)
            mBinding.progressbar.visibility = View.GONE
        } else {
            mBinding.progressbar.visibility = View.GONE
            mBinding.emptyLayout.root.gone()
            mAdapter?.setAppInfoList(imageList)
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns false, so the base class gets a negative answer to its install-checkbox question for
     * image items.
     */
    override fun showInstallCheckBox(): Boolean = false
}
