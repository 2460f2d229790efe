/*
 * A fragment that browses device storage as a folder tree rooted at "/sdcard" and lets the user
 * pick entries to upload. It lists the current folder's non-hidden entries, sorted by locale
 * collation. mPaths is the navigation stack, and the breadcrumb row in llCvmUploadFile shows one
 * TextView per stack entry. reloadFiles lists the last stack entry. Selection is kept as list
 * positions in mSelectedPosSet, a set shared with the adapter, and every navigation step clears
 * it. The upload button expands selected folders into their files, enforces a 50-file limit and
 * hands control to the host activity's SelectOperatorCallback.
 */
package cn.elnonia.app.upload.sub

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentFileUploadBinding
import cn.elnonia.app.service.vo.FileItemInfo
import cn.elnonia.app.upload.FileListAdapter
import cn.elnonia.app.upload.listener.SelectOperatorCallback
import cn.elnonia.app.upload.listener.SelectOperatorCallbackOwner
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.galtator.utils.FileUtil
import com.galtator.utils.ex.requestManageExternalStoragePermissionAndDo
import com.galtator.widget.OnRVItemClickListener
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment
import java.text.Collator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pers.pslilysm.sdk_library.util.DataStructureUtil

class FileUploadFragment : BaseCompatFragment<FragmentFileUploadBinding>(),
    View.OnClickListener, OnRVItemClickListener<FileItemInfo, FileListAdapter.VH>,
    SelectOperatorCallbackOwner,
    SelectOperatorCallback.SelectorUi {

    /**
     * Every breadcrumb TextView gets this same id, so onClick can recognise them; the folder a
     * breadcrumb stands for travels in its tag.
     */
    private val mPathTabViewId = R.id.cloud_space_progress
    /**
     * Entries of the folder on top of mPaths, replaced on the IO dispatcher by reloadFiles;
     * positions in mSelectedPosSet index into this list.
     */
    var mFileList: List<FileItemInfo>? = mutableListOf()
    val mAdapter: FileListAdapter
    /**
     * Navigation stack: index 0 is the root, and the last element is the folder being shown.
     */
    private val mPaths = mutableListOf<FileItemInfo>()
    /**
     * The same set instance is handed to the adapter, so selection changes made here are what the
     * adapter reads when rebinding.
     */
    private val mSelectedPosSet = mutableSetOf<Int>()

    init {
        mAdapter = FileListAdapter(mSelectedPosSet, this)
    }

    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentFileUploadBinding {
        return FragmentFileUploadBinding.inflate(inflater, container, false)
    }

    override fun setUp(savedInstanceState: Bundle?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.tvCvmFileUploadAction.setOnClickListener(this)
        mBinding.llCvmUploadFile.isFocusable = true
        mBinding.llCvmUploadFile.isFocusableInTouchMode = true
        mBinding.llCvmUploadFile.requestFocus()
        // On back key-up: if anything is selected, upToParent with the top path trims nothing and
        // just clears the selection and reloads. Otherwise, above the root, it pops one level and
        // its breadcrumb. At the root with nothing selected it returns false, so back handling
        // falls through.
        mBinding.llCvmUploadFile.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (mSelectedPosSet.isNotEmpty()) {
                    // 取消选中
                    mSelectedPosSet.clear()
                    mPaths.lastOrNull()?.let {
                        upToParent(it)
                        return@setOnKeyListener true
                    }
                } else if (mPaths.size > 1) {
                    val index = mPaths.size - 1
                    mPaths.removeAt(index)
                    mBinding.llCvmUploadFile.removeViewAt(index)
                    reloadFiles()
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
        mBinding.rvCvmUploadFile.adapter = mAdapter
        // The root is seeded only when the stack is empty, so a stack kept by this fragment
        // instance survives the view being created again.
        if (mPaths.isEmpty()) {
            mPaths.add(FileItemInfo("/sdcard"))
        }
        updateTabPathView()
        // The first listing runs only through the callback of the storage-permission helper.
        context?.requestManageExternalStoragePermissionAndDo({
            reloadFiles()
        })
    }

    /**
     * Appends one breadcrumb per stack entry, labelling index 0 with the sdcard string instead of
     * a file name. It does not remove existing views, so callers must empty the row first, as
     * upToParent does. The scroll is posted so it runs after layout has measured the new views.
     */
    private fun updateTabPathView() {
        val size = mPaths.size
        val outValue = TypedValue()
        requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        for (i in 0 until size) {
            val path = mPaths[i]
            val text =
                if (i == 0) " ${ResUtil.getString(R.string.commons_sdcard)} > "
                else " ${path.fileName} > "
            val tvPath = TextView(requireContext())
            tvPath.id = mPathTabViewId
            tvPath.tag = path
            tvPath.text = text
            tvPath.textSize = 12f
            tvPath.setPaddingRelative(0, ConvertUtils.dp2px(10f), 0, ConvertUtils.dp2px(10f))
            tvPath.setTextColor(Color.parseColor("#FF8D9199"))
            tvPath.setOnClickListener(this)
            tvPath.setBackgroundResource(outValue.resourceId);
            mBinding.llCvmUploadFile.addView(tvPath)
        }
        mBinding.hsvCvmUploadFile.post {
            mBinding.hsvCvmUploadFile.fullScroll(View.FOCUS_RIGHT)
        }
    }

    /**
     * Appends a single breadcrumb for a folder just pushed onto mPaths, keeping the row in step
     * with the stack without rebuilding it.
     */
    private fun addTabPathView(path: FileItemInfo) {
        val text = " ${path.fileName} > "
        val tvPath = TextView(requireContext())
        tvPath.id = mPathTabViewId
        tvPath.tag = path
        tvPath.text = text
        tvPath.textSize = 12f
        tvPath.setPaddingRelative(0, ConvertUtils.dp2px(10f), 0, ConvertUtils.dp2px(10f))
        tvPath.setTextColor(Color.parseColor("#FF8D9199"))
        val outValue = TypedValue()
        requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        tvPath.setBackgroundResource(outValue.resourceId);
        tvPath.setOnClickListener(this)
        mBinding.llCvmUploadFile.addView(tvPath)
        mBinding.hsvCvmUploadFile.post {
            mBinding.hsvCvmUploadFile.fullScroll(View.FOCUS_RIGHT)
        }
    }

    /**
     * Lists and sorts off the main thread with a Collator comparison on file names, then swaps the
     * adapter's data on the main dispatcher. Requires mPaths to be non-empty.
     */
    private fun reloadFiles() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            mFileList = mPaths[mPaths.size - 1].subFileList().filter {
                !it.isHidden
            }.sortedWith { o1, o2 ->
                Collator.getInstance().compare(o1.fileName, o2.fileName)
            }
            withContext(Dispatchers.Main) {
                mAdapter.setFileList(mFileList)
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * A breadcrumb click truncates navigation back to that folder. The action button starts
     * collecting files for upload.
     */
    override fun onClick(v: View) {
        if (v.id == mPathTabViewId) {
            upToParent(v.tag as FileItemInfo)
        } else if (v.id == R.id.tv_cvm_file_upload_action) {
            if (mSelectedPosSet.isNotEmpty()) {
                // Positions are copied before switching threads, so the IO work uses a fixed
                // snapshot.
                val selectedPos = mSelectedPosSet.toList()
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    val fileListToUpload = ArrayList<String>()
                    selectedPos.forEach { pos ->
                        val fileInfo = mFileList!![pos]
                        if (fileInfo.isDirectory) {
                            // A selected folder contributes whatever FileUtil.getSubFiles returns
                            // for it. Selecting only a folder with no files leaves the list empty
                            // and leads to the "no file" toast.
                            FileUtil.getSubFiles(fileInfo.file).forEach {
                                fileListToUpload.add(it.absolutePath)
                            }
                        } else {
                            fileListToUpload.add(fileInfo.filePath)
                        }
                    }
                    withContext(Dispatchers.Main) {
                        if (isActive) {
                            if (DataStructureUtil.haveElement(fileListToUpload)) {
                                // The count is taken after folders are expanded: one folder
                                // holding 40 files plus 11 single files gives 51, which shows the
                                // limit toast and skips the callback.
                                if (fileListToUpload.size > 50) {
                                    ToastUtils.showShort(
                                        ResUtil.getString(
                                            R.string.cvm_upload_file_count_exceed_limit,
                                            50
                                        )
                                    )
                                } else {
                                    // The collected paths are not passed here; the callback
                                    // receives a config and this fragment as its SelectorUi,
                                    // through which it can drive the loading and cleanup methods.
                                    operatorCallback?.onBottomButtonClick(SelectOperatorCallback.SelectConfig(false, 3, 1, null), this@FileUploadFragment)
                                }
                            } else {
                                ToastUtils.showShort(
                                    ResUtil.getString(
                                        R.string.cvm_upload_file_dir_no_file,
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the stack up to and including path, then rebuilds the whole breadcrumb row. Example:
     * with stack [root, A, B, C], clicking A gives index 1 and count 2, so B and C are removed.
     */
    private fun upToParent(path: FileItemInfo) {
        val index = mPaths.indexOf(path)
        val count = mPaths.size - (index + 1)
        if (count > 0) {
            mPaths.subList(index + 1, mPaths.size).clear()
        }
        mBinding.llCvmUploadFile.removeAllViewsInLayout()
        updateTabPathView()
        cleanSelectedUi()
        reloadFiles()
    }

    /**
     * A click on the row container of a folder navigates into it. Any other click toggles
     * selection by position and keeps the item's isSelected flag in step with mSelectedPosSet.
     */
    override fun onItemClick(data: FileItemInfo, vh: FileListAdapter.VH, pos: Int, v: View) {
        if (data.isDirectory && v.id == R.id.cl_cvm_upload_file) {
            mPaths.add(data)
            addTabPathView(data)
            cleanSelectedUi()
            reloadFiles()
            return
        }
        if (mSelectedPosSet.contains(pos)) {
            data.isSelected = false
            mSelectedPosSet.remove(pos)
        } else {
            data.isSelected = true
            mSelectedPosSet.add(pos)
        }
        // Only this row's checkbox icon is refreshed, which avoids rebinding the whole list.
        vh.mBinding.ivCvmUploadFileSelect.setImageResource(
            if (data.isSelected) R.drawable.ic_group_manage_checkbox_selected_16dp
            else R.drawable.ic_group_manage_checkbox_unselected_16dp
        )
        // The action button is shown only while at least one entry is selected.
        mBinding.tvCvmFileUploadAction.visibility = if (mSelectedPosSet.isEmpty()) View.GONE else View.VISIBLE
        // Each toggle is also reported to the host activity, if it implements the callback.
        operatorCallback?.let { callback ->
            if (data.isSelected) {
                callback.onSelected(data)
            } else {
                callback.onUnselected(data)
            }
        }
    }

    /**
     * Empties the shared position set and rebinds every row so the checkboxes redraw from it, then
     * hides the action button.
     */
    private fun cleanSelectedUi() {
        mSelectedPosSet.clear()
        mAdapter.notifyDataSetChanged()
        mBinding.tvCvmFileUploadAction.visibility = View.GONE
    }

    override fun setOperatorCallback(operatorCallback: SelectOperatorCallback?) {

    }

    /**
     * The callback is resolved from the host activity on every call, giving null when the fragment
     * is detached or the activity does not implement SelectOperatorCallback.
     */
    override fun getOperatorCallback(): SelectOperatorCallback? {
        return activity?.let {
            if (it is SelectOperatorCallback) {
                return it
            } else {
                return null
            }
        }
    }

    override fun cleanSelected() {
        cleanSelectedUi()
    }

    /**
     * The button shows a preparing label and is disabled until clearButtonLoadingStatus restores
     * the upload label and re-enables it.
     */
    override fun setButtonLoadingStatus() {
        mBinding.tvCvmFileUploadAction.setText(getString(R.string.file_upload_preparing))
        mBinding.tvCvmFileUploadAction.isEnabled = false
    }

    override fun clearButtonLoadingStatus() {
        mBinding.tvCvmFileUploadAction.setText(ResUtil.getString(R.string.commons_upload))
        mBinding.tvCvmFileUploadAction.isEnabled = true
    }
}
