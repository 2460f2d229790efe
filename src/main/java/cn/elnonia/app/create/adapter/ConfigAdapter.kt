/*
 * Shows a list of Config rows as selectable chips and keeps one chosen row in a
 * SelectionPositionImpl that every binding reads. When a new list arrives, setNewInstance picks a
 * starting row before the base adapter takes the list. Callers can then move the choice by
 * configId, by id or by position, and read it back with getSelectedPositionData. convert styles
 * each row by whether it is chosen, using either fixed renew chip resources or the current
 * CvmTypeThemeFactory theme, and decides whether the preorder label and the subscript badge show.
 */
package cn.elnonia.app.create.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import cn.elnonia.app.R
import cn.elnonia.app.create.cvm.CvmTypeThemeFactory
import cn.elnonia.app.databinding.ItemConfigBinding
import cn.elnonia.app.helper.adapter.SelectionPositionImpl
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.isSellOut

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.visibleOrGone
import com.tencent.mars.xlog.Log

/**
 * renewStyle is fixed for the adapter's lifetime and picks the renew chip colours and drawables
 * instead of the theme.
 */
class ConfigAdapter(
    layoutResId: Int,
    data: MutableList<Config>,
    private val renewStyle: Boolean = false,
) :
    BaseQuickAdapter<Config, ConfigVH>(layoutResId, data) {

    companion object {
        val TAG = "ConfigAdapter"
    }


    //当前选中的位置
    private val mSelectedPosition by lazy {
        // Starts at -1, so no row counts as chosen until setNewInstance or one of the setters
        // moves it.
        SelectionPositionImpl(-1, this)
    }


    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): ConfigVH {
        return ConfigVH(
            ItemConfigBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }


    override fun convert(holder: ConfigVH, item: Config) {
        holder.setText(R.id.tv_text, item.configName)

        // Read once, so the chip style and the badge rule below test the same position.
        val layoutPosition = holder.layoutPosition

        if (mSelectedPosition.isSelected(layoutPosition)) {
            if (renewStyle) {
                holder.setTextColor(R.id.tv_text, ColorUtils.getColor(R.color.home_main_tab_selected_color))
                holder.setBackgroundResource(R.id.tv_text, R.drawable.bg_renew_version_chip_selected)
            } else {
                CvmTypeThemeFactory.getCurrentTheme().skuAdapterTheme.let { theme ->
                    holder.setTextColor(R.id.tv_text, theme.textColor)
                    holder.getView<TextView>(R.id.tv_text).background = theme.bgDrawable
                }
            }
        } else {
            if (renewStyle) {
                holder.setTextColor(R.id.tv_text, ColorUtils.getColor(R.color.t2_color))
                holder.setBackgroundResource(R.id.tv_text, R.drawable.bg_renew_version_chip)
            } else {
                holder.setTextColor(R.id.tv_text, ColorUtils.getColor(R.color.t2_color))
                holder.setBackgroundResource(
                    R.id.tv_text,
                    R.drawable.sku_un_selected_bg,
                )
            }
        }

        // The preorder label is visible only on rows where isSellOut is true.
        holder.setGone(R.id.tv_preorder, !item.isSellOut)


        //优惠券
        var subscript: String? = item.configLogo

        // With a blank configLogo, the badge is just cashierSubscript and shows whenever that text
        // is non-blank, even on a chosen or sold-out row.
        if (subscript.isNullOrBlank()) {
            holder.binding.tvCoupon.visibleOrGone(!item.cashierSubscript.isNullOrBlank())
            holder.binding.tvCoupon.text = item.cashierSubscript
        } else {
            // A non-blank cashierSubscript still wins over the logo. For example, logo "A" with
            // subscript " " gives "A".
            subscript = item.cashierSubscript?.takeIf {
                it.isNotBlank()
            } ?: item.configLogo.orEmpty()
            // In this branch the badge also hides on sold-out or chosen rows.
            holder.binding.tvCoupon.visibleOrGone(
                !(
                    item.isSellOut || mSelectedPosition.isSelected(layoutPosition) || subscript
                        .isNullOrBlank()
                    )
            )
            holder.binding.tvCoupon.text = subscript
        }
    }

    /**
     * The block receives the position and its item, and is handed to the helper, which decides
     * when it runs.
     */
    fun updateSelectedPosition(position: Int, block: (Int, Config) -> Unit) {
        mSelectedPosition.setSelectionPosition(position) {
            block(position, getItem(position))
        }
    }


    fun setDefaultConfig(configId: Int) {
        val index = data.indexOfFirst {
            (configId) == it.configId
        }

        // An unknown configId leaves the current choice unchanged.
        if (index < 0) {
            return
        }
        mSelectedPosition.setSelectionPosition(index) {}
    }

    fun setDefaultRenewConfigId(renewConfigId: Int) {
        val index = data.indexOfFirst {
            // This matches on id, not on configId as setDefaultConfig does.
            it.id == renewConfigId
        }

        if (index < 0)
            return
        mSelectedPosition.setSelectionPosition(index) {}
    }

    override fun setNewInstance(list: MutableList<Config>?) {
        val configPosition = list.getDefaultPosition()
        Log.d(TAG, "post:${configPosition}")

        // The new choice is set before super.setNewInstance, so rows bound from the new list
        // already see it.
        if (mSelectedPosition.getSelectionPosition() != configPosition) {
            mSelectedPosition.setSelectionPositionOnly(configPosition)
        }
        super.setNewInstance(list)
    }

    fun getSelectedPositionData(): Config? {
        return getItemOrNull(mSelectedPosition.getSelectionPosition())
    }

    /**
     * The first non-sold-out row with defaultSelection wins, then the first non-sold-out row, then
     * 0. For example, [sold out, default but sold out, plain] returns 2. A null or all-sold-out
     * list returns 0.
     */
    private fun List<Config>?.getDefaultPosition(): Int {
        val nonSellOut = this?.indexOfFirst {
            it.defaultSelection == true && it.sellOutFlag != true
        } ?: -1
        val firstData = this?.indexOfFirst {
            it.sellOutFlag != true
        } ?: 0
        return nonSellOut.takeIf {
            it >= 0
        } ?: firstData.takeIf {
            it >= 0
        } ?: 0
    }


}

/**
 * Keeps the view binding so convert can reach tvCoupon directly.
 */
class ConfigVH(val binding: ItemConfigBinding) : BaseViewHolder(binding.root)
