/*
 * Binds replacement configuration rows for a BRVAH list through the view binding held by
 * ReplaceVH. Each row shows its name, description and selection from its item. The badge compares
 * the row's configId with the one passed to setCurrVersion.
 */
package cn.elnonia.app.home.repalcedevice

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemChooseReplaceBinding
import cn.elnonia.app.service.vo.GetReplacementEquipmentListResp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.visibleOrGone

/**
 * 可更换的云机版本列表；当前所用的版本带“当前版本”标记。itemListener 在每行绑定时调用，由页面挂点击。
 */
class ReplaceAdapter :
    BaseQuickAdapter<GetReplacementEquipmentListResp.ReplacementConfigVo, ReplaceAdapter.ReplaceVH>(R.layout.item_choose_replace) {

    /**
     * Read only in convert, so rows already bound keep their badge until they are rebound.
     */
    private var currVersion: GetReplacementEquipmentListResp? = null
    private var itemListener: ((ReplaceVH, GetReplacementEquipmentListResp.ReplacementConfigVo) -> Unit)? = null

    fun setCurrVersion(currVersion: GetReplacementEquipmentListResp?) {
        this.currVersion = currVersion
    }

    fun setItemListener(listener: (ReplaceVH, GetReplacementEquipmentListResp.ReplacementConfigVo) -> Unit) {
        itemListener = listener
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): ReplaceVH =
        ReplaceVH(ItemChooseReplaceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun convert(holder: ReplaceVH, item: GetReplacementEquipmentListResp.ReplacementConfigVo) {
        // The page's callback runs first on every bind, before the row's own state is set.
        itemListener?.invoke(holder, item)
        val binding = holder.binding_2
        binding.root.isActivated = item.isSelected
        binding.ivCheck.isSelected = item.isSelected
        binding.tvTargetConfig.text = item.configName
        binding.tvTargetDesc.text = item.configBlurb
        binding.tvBlurb.visibleOrGone(false)
        binding.tvBadge.text = "当前版本"
        // The badge shows only when the current configId is non-null and equals the row's, so no
        // row gets it while no current version is set.
        binding.tvBadge.visibleOrGone(currVersion?.configId != null && item.configId == currVersion?.configId)
    }

    class ReplaceVH(val binding_2: ItemChooseReplaceBinding) : BaseViewHolder(binding_2.root)
}
