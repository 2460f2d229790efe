/*
 * Binds a mixed list of CvmItemData into a multi-type list with load-more support. Each item type
 * code is mapped to its own layout, and convert switches on the CvmItemData subclass to push that
 * item's data into the matching custom view. It also hands the adapter's current callbacks to
 * those views. selectedPosition tracks one chosen row, starting at defaultIndex.
 */
package cn.elnonia.app.create.adapter

import cn.elnonia.app.R
import cn.elnonia.app.create.ui.CvmItemCloudPhoneView
import cn.elnonia.app.create.ui.CvmItemRenewView
import cn.elnonia.app.create.ui.SecKillItemView
import cn.elnonia.app.helper.adapter.SelectionPositionImpl
import cn.elnonia.app.helper.adapter.SimpleOnCheckListener

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CvmAdapter(data: MutableList<CvmItemData>? = null, val defaultIndex:Int = -1) :
    BaseMultiItemQuickAdapter<CvmItemData, BaseViewHolder>(data), LoadMoreModule {

    init {
        // Codes 127 and 128 share the item_cvm_of_image layout.
        addItemType(134, R.layout.item_cvm_of_sec_kill)
        addItemType(127, R.layout.item_cvm_of_image)
        addItemType(128, R.layout.item_cvm_of_image)
        addItemType(131, R.layout.item_cvm_of_cloud_phone)
        addItemType(132, R.layout.item_cvm_of_renew)
    }

    var onCheckRenewCallback: SimpleOnCheckListener<String>? = null

    var onClickCloudPhoneCallback: CvmItemCloudPhoneView.Callback? = null

    val selectedPosition by lazy {
        SelectionPositionImpl(defaultIndex, this)
    }

    override fun convert(holder: BaseViewHolder, item: CvmItemData) {
        when (item) {
            is CvmItemData.SecKillItem -> {
                holder.getView<SecKillItemView>(R.id.root_view)
                    .setData(item.response)
            }


            is CvmItemData.MarCloudPhone -> {
                // Views are recycled, so the callback is assigned on every bind. A reused view
                // then carries the adapter's current listener, not an earlier one.
                holder.getView<CvmItemCloudPhoneView>(R.id.m_cloud_phone_view).apply {
                    callback = onClickCloudPhoneCallback
                    setData(item.cloudGood)
                }
            }

            is CvmItemData.Renew -> {
                holder.getView<CvmItemRenewView>(R.id.m_renew_view).run {
                    mSimpleOnCheckListener = onCheckRenewCallback
                    // The renew view receives its own layout position along with the item and its
                    // mode.
                    setViewSelected(
                        holder.layoutPosition,
                        item,
                        item.mode
                    )
                }
            }

        }
    }

}
