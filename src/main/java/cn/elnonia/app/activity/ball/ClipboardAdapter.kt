/*
 * Shows clipboard strings as list rows, each with a text view and a send icon. Tapping the icon
 * sends that row's string to GalnoLixEngine as input text. If CvmGalnoLixActivity is the top
 * activity, the string is also given to its recording overlay. A caller can set itemListener to
 * adjust each holder while it is bound.
 */
package cn.elnonia.app.activity.ball

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.activity.CvmGalnoLixActivity
import cn.elnonia.app.databinding.ItemClipboardBinding
import com.belbelio.armcloudsdk.GalnoLixEngine
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.androidktx.core.click
import com.tencent.mars.xlog.Log

class ClipboardAdapter() : BaseQuickAdapter<String, ClipVH>(R.layout.item_clipboard) {
    private val TAG = "ClipboardAdapter"
    var itemListener: ((ClipVH, String) -> Unit)? = null

    /**
     * Each holder is built from the view binding, so ClipVH gets typed access to tv1 and iv1.
     * Passing false means the RecyclerView, not the inflater, attaches the row to the parent.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): ClipVH {
        Log.d(TAG, "onCreateDefViewHolder: parent=$parent, viewType=$viewType")
        val itemClipboardBinding = ItemClipboardBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return ClipVH(itemClipboardBinding)
    }

    override fun convert(holder: ClipVH, item: String) {
        Log.d(TAG, "convert: holder=$holder, item=$item")
        // The listener runs before tv1 gets the new text, so any text it writes to tv1 is replaced
        // on the next line.
        itemListener?.invoke(holder, item)
        holder.binding.tv1.text = item

        // The click handler is set again on every bind, so a recycled holder always sends its
        // current item. If CvmGalnoLixActivity is on top, its recording overlay also gets the
        // text.
        holder.binding.iv1.click {
            val topActivity = ActivityUtils.getTopActivity()
            val activity =
                // 如果录音中，添加命令到列表
                if(topActivity is CvmGalnoLixActivity)
                    topActivity else null
            activity?.recordingOverlay?.onTextInput(item)
            GalnoLixEngine.sendInputText(item)
        }
    }
}

/**
 * Keeps the binding so the adapter can reach the row views without calling findViewById.
 */
class ClipVH(val binding: ItemClipboardBinding) : BaseViewHolder(binding.root)
