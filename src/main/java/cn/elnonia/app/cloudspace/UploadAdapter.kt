/*
 * Shows one list that mixes uploads in progress with files already in the cloud, choosing each
 * row's layout by the entity's item type. Cloud file rows show name, size and icon, with a
 * selection checkbox in select mode and an install or download action outside it. Upload rows draw
 * a progress button fed by the task's progress LiveData, observed with the adapter itself as
 * lifecycle owner. Each upload row remembers how to drop its observer, so rebinding a recycled row
 * does not leave an old task updating it.
 */
package cn.elnonia.app.cloudspace

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import cn.elnonia.app.R
import cn.elnonia.app.service.vo.CloudFileEntity
import cn.elnonia.app.upload.FileUploadTask
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.visibleOrGone
import com.tencent.mars.xlog.Log
import com.galtator.pro.view.ProgressButton
import com.galtator.utils.FileSizeUtils
import com.galtator.utils.GlideUtils
import com.galtator.utils.setVisible
import com.britenia.ability.utils.ResUtil

/**
 * currentType picks the action label, and a true isPreInstallMode overrides that choice.
 */
class UploadAdapter(private val currentType: Int,
                    val isPreInstallMode:Boolean? =false,) :

    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null), LifecycleOwner {

    /**
     * These are the item type values entities must report so the multi-item base picks
     * layout_item_child or layout_complete_view.
     */
    companion object {
        const val TYPE_UPLOADING = 1
        const val TYPE_CLOUD_FILE = 2
    }

    /**
     * Backs this adapter's role as LifecycleOwner for the upload LiveData; a new registry starts
     * INITIALIZED, and observers get updates only while it is at least STARTED.
     */
    val lifecycleRegistry: LifecycleRegistry

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    init {
        // 为Adapter添加支持的布局类型
        addItemType(TYPE_UPLOADING, R.layout.layout_item_child)
        addItemType(TYPE_CLOUD_FILE, R.layout.layout_complete_view)
        lifecycleRegistry = LifecycleRegistry(this)
    }

    /**
     * 是否处于多选模式
     */
    var isSelectMode: Boolean = false


    override fun convert(baseViewHolder: BaseViewHolder, item: MultiItemEntity) {
        if (item is CloudFileEntity) {
            val tvFileName = baseViewHolder.getView<TextView>(R.id.file_name)
            val tvInstall = baseViewHolder.getView<TextView>(R.id.download_to_vm)
            tvFileName.text = item.fileName

            val ivType = baseViewHolder.getView<ImageView>(R.id.file_icon)

            // 控制 多选 框 <<---
            val cbSelect: CheckBox = baseViewHolder.getView(R.id.uploaded_select_check_box)
            // The checkbox and the action label are exclusive: select mode shows the checkbox,
            // otherwise the label shows, and uploading items show neither.
            cbSelect.setVisible(this.isSelectMode && !item.isUploading)
            cbSelect.isChecked = item.isSelected
            // 控制 多选 框 --->>

            // 控制 安装 <<---

            if (currentType in arrayOf(1, 2)) {
                tvInstall.text = ResUtil.getString(R.string.install_to_cvm)
            } else {
                tvInstall.text = ResUtil.getString(R.string.download_to_cvm)
            }
            if (isPreInstallMode==true){
                tvInstall.text = context.getString(R.string.upload_to_file_lib)
            }
            tvInstall.setVisible(!this.isSelectMode && !item.isUploading)
            // 控制 安装 --->>

            // 加载 文件大小
            baseViewHolder.setText(R.id.file_size, FileSizeUtils.format(item.fileSize))
            // 加载 图标
            if (item.iconUrl.orEmpty().isNotBlank()) {
                GlideUtils.load(ivType, item.iconUrl)
            } else {
                ivType.setImageResource(
                    if (currentType in arrayOf(1, 2)) {
                        R.drawable.ic_cloud_space_file
                    } else R.drawable.ic_cloud_space_file
                )
            }

        } else if (item is FileUploadTask) {
            val tvFileName = baseViewHolder.getView<TextView>(R.id.file_name)
            val progressBar = baseViewHolder.getView<ProgressButton>(R.id.progress)
            val ivStop = baseViewHolder.getView<ImageView>(R.id.stop_upload)
            val statusList: HashMap<Int, ProgressButton.ProgressStatusBean> = HashMap()
            // Only status 0 is defined, and the button is put into it just below.
            statusList[0] = ProgressButton.ProgressStatusBean(
                ColorStateList.valueOf(
                    Color.WHITE
                ),
                ColorStateList.valueOf(Color.WHITE),
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.shape_rect_solid_ffb8bdcc_c46,
                    context.theme
                ),
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.download_layer_list_progress,
                    context.theme
                )
            )
            progressBar.setProgressStatusList(statusList)
            progressBar.setButtonStatus(0)
            // Before any progress arrives, the stop icon shows only for these two status values;
            // the observer then shows it whenever progress is above zero.
            ivStop.visibleOrGone(item.status == 30010 || item.status == 20010)
            // Drops the observer this row set for the task it showed before, then clears this
            // task's earlier observers on this owner, so binding the same task again does not
            // stack callbacks.
            (progressBar.getTag(R.id.progress) as? Runnable)?.run()
            item.uiProgress.removeObservers(this)
            val observer = Observer<Int> {
                Log.i("UploadingAdapter", "progress : ${item.uiProgress.value}  it ${item.file?.absolutePath}")
                // A null progress draws as 0 on the bar.
                progressBar.setProgress((item.uiProgress.value ?: 0).toFloat(), true)
                progressBar.setText("${item.uiProgress.value}%")
                ivStop.setVisible((it ?: 0) > 0)
            }
            item.uiProgress.observe(this, observer)
            // The removal is kept on the view rather than on the task, so the next bind of this
            // row can run it.
            progressBar.setTag(R.id.progress, Runnable { item.uiProgress.removeObserver(observer) })
            tvFileName.text = item.taskName
            baseViewHolder.setText(R.id.file_size, FileSizeUtils.format(item.fileSize))
            item.fileType.value.setFileIcon(ivType = baseViewHolder.getView(R.id.file_icon))
        }
    }

    /**
     * 设置文件图标
     */
    private fun Int?.setFileIcon(ivType: ImageView) {
        // The receiver is not read, so every upload row gets the same icon.
        ivType.setImageResource(R.drawable.ic_cloud_space_file)
    }
}
