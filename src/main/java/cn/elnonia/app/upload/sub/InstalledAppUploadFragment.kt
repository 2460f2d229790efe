/*
 * Shows the installed apps that can be chosen for upload. It first shows the loading state, then
 * requests the manage-external-storage permission. On success it loads the app list from
 * AppDataHelper on the IO dispatcher and switches to Main to display it. On failure it uses an
 * empty list. Both paths end in updateUi, which shows either an error message or a pinyin-sorted
 * list in the adapter inherited from BaseUploadFragment.
 */
package cn.elnonia.app.upload.sub

import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.helper.AppDataHelper
import cn.elnonia.app.service.vo.GlideSupportSelectableItemInfo
import com.lxj.androidktx.util.PinyinUtils
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.galtator.utils.ex.requestManageExternalStoragePermissionAndDo
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InstalledAppUploadFragment : BaseUploadFragment() {
    private val TAG = "InstalledAppUploadFragment"

    override fun initData() {
        // The progress bar stays visible and the empty layout stays hidden until updateUi decides
        // the final state.
        mBinding.progressbar.visibility = View.VISIBLE
        mBinding.emptyLayout.root.gone()
        var appInfoList: List<GlideSupportSelectableItemInfo> = ArrayList()
        context?.requestManageExternalStoragePermissionAndDo(success = {
            lifecycleScope.launch(Dispatchers.IO){
                appInfoList = AppDataHelper.getAppInfoListInfo()
                withContext(Dispatchers.Main){
                    updateUi(appInfoList)
                }
            }
        }, failure = {
            appInfoList = ArrayList()
            updateUi(appInfoList)
        })
    }

    fun updateUi(appInfoList: List<GlideSupportSelectableItemInfo>){
        // An empty list, including the one from a denied permission, shows the app error message
        // and leaves the adapter unchanged.
        if (appInfoList.isEmpty()) {
            mBinding.emptyLayout.root.visible()
            mBinding.emptyLayout.emptyContent.text = getString(R.string.app_error_message)
            mBinding.progressbar.visibility = View.GONE
            return
        }
        mBinding.progressbar.visibility = View.GONE
        mBinding.emptyLayout.root.gone()

        // Each fileName is turned into pinyin and compared with a Chinese-locale Collator, so
        // Chinese names sort by pronunciation among Latin ones; a new Collator is fetched for
        // every comparison.
        val sortedList = appInfoList.sortedWith { o1, o2 ->
            Collator.getInstance(Locale.CHINESE).compare(
                PinyinUtils.ccs2Pinyin(o1.fileName),
                PinyinUtils.ccs2Pinyin(o2.fileName)
            )
        }
        mAdapter?.setAppInfoList(sortedList)
        mAdapter?.notifyDataSetChanged()
    }
}
