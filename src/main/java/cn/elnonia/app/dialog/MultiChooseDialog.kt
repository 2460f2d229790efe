/*
 * Centered popup that shows a title, optional message text and a list of choices, reporting the
 * tapped position to a callback. Setters store their values in the pending fields and apply them
 * at once only if the views are already bound. onCreate replays whatever was stored, so setters
 * may be called before or after the popup is created.
 */
package cn.elnonia.app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemMultiChooseDialogBinding
import cn.elnonia.app.databinding.MultiLineChooseDialogBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.visible
import com.lxj.xpopup.core.CenterPopupView

// 多选一弹窗
@SuppressLint("ViewConstructor")
class MultiChooseDialog(context: Context) : CenterPopupView(context) {
    private lateinit var binding: MultiLineChooseDialogBinding
    private lateinit var chooseAdapter: ChooseAdapter
    /**
     * Hold setter values until onCreate binds the views; each stays null when its setter was never
     * called, and onCreate then skips it.
     */
    private var pendingTitle: String? = null
    private var pendingContent: String? = null
    private var pendingChoose: List<String>? = null
    private var pendingChooseListener: ((Int) -> Unit)? = null
    override fun getImplLayoutId(): Int {
        return R.layout.multi_line_choose_dialog
    }

    override fun onCreate() {
        super.onCreate()
        binding = MultiLineChooseDialogBinding.bind(popupImplView)
        chooseAdapter = ChooseAdapter()
        pendingTitle?.also { binding.tvTitle.text = it }
        // Content view is only made visible when content was supplied.
        pendingContent?.also { binding.tvContent.apply { text = it;visible() } }
        pendingChoose?.also { choose ->
            binding.rvChoose.apply { adapter = chooseAdapter }
            // Tapping an item reports its index in the choose list; the popup does not close
            // itself here.
            chooseAdapter.setOnItemClickListener { _, _, position -> pendingChooseListener?.invoke(position) }
            chooseAdapter.setList(choose)
        }
    }

    fun setTitle(title: String) {
        pendingTitle = title
        if (this::binding.isInitialized) binding.tvTitle.text = title
    }

    fun setContent(content: String) {
        pendingContent = content
        if (this::binding.isInitialized) binding.tvContent.apply { text = content;visible() }
    }

    fun setChoose(choose: List<String>, clickListener: (Int) -> Unit) {
        pendingChoose = choose
        pendingChooseListener = clickListener
        // Both are set in onCreate; before that the stored values wait for it.
        if (this::binding.isInitialized && this::chooseAdapter.isInitialized) {
            chooseAdapter.apply {
                setOnItemClickListener { _, _, position -> clickListener.invoke(position) }
                binding.rvChoose.apply { adapter = chooseAdapter }
                setList(choose)
            }
        }
    }

    class ChooseAdapter : BaseQuickAdapter<String, ChooseVH>(R.layout.item_multi_choose_dialog) {
        /**
         * Inflates through view binding so convert can reach tv1 via the holder's binding.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): ChooseVH {
            val from = LayoutInflater.from(parent.context)
            return ChooseVH(ItemMultiChooseDialogBinding.inflate(from, parent, false))
        }

        override fun convert(holder: ChooseVH, item: String) {
            holder.binding.tv1.text = item
        }

    }

    class ChooseVH(val binding: ItemMultiChooseDialogBinding) : BaseViewHolder(binding.root)

}
