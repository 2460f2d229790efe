/*
 * Shows a popup attached to an anchor view that lists versions, one row per distinct romSdkName;
 * tapping a row reports its item through onItemClick and then dismisses the popup.
 */
package cn.elnonia.app.home.rom

import android.content.Context

import cn.elnonia.app.R
import cn.elnonia.app.databinding.VersionDropViewBinding
import cn.elnonia.app.service.vo.ImageVersionListResp

import com.lxj.androidktx.core.click
import com.lxj.xpopup.core.AttachPopupView

class VersionDropView(
    context: Context,
    private val versions: List<ImageVersionListResp.ImageInfo>,
    val onItemClick: (ImageVersionListResp.ImageInfo) -> Unit
) : AttachPopupView(context) {

    private lateinit var binding: VersionDropViewBinding

    override fun getImplLayoutId(): Int = R.layout.version_drop_view

    override fun onCreate() {
        super.onCreate()
        // binding is set here from the popup's inflated content, so nothing may read it before
        // onCreate.
        binding = VersionDropViewBinding.bind(popupImplView)
        val adapter = VersionAAdapter()
        binding.rv.adapter = adapter
        // one entry per ROM SDK name
        adapter.setNewInstance(
            versions.distinctBy { it.romSdkName }.toMutableList()
        )
        // distinctBy above keeps the first version for each name, so a click reports that first
        // entry; the lambda's binding is the row's, shadowing the popup's.
        adapter.itemListener = { binding, item ->
            binding.root.click {
                onItemClick(item)
                dismiss()
            }
        }
    }
}
