/*
 * Shows a centered popup that lists the outcome of each activation code, where a result of 1
 * counts as success and any other value as failure. onCreate binds the inflated layout and then
 * initView loads the adapter, wires the close and copy-failed buttons and builds the colored
 * summary line. The adapter renders one row per result; only failed rows show an icon, and tapping
 * it opens a tooltip popup anchored above that icon.
 */
package cn.elnonia.app.dialog

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ItemMultiCodeResultDialogBinding
import cn.elnonia.app.databinding.MultiCodeResultDialogBinding
import cn.elnonia.app.helper.SpannableUtils
import cn.elnonia.app.service.vo.CodeResultBean
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import com.galtator.utils.gone
import com.galtator.utils.visible

/**
 * responseList is the single data source, read by the adapter, by the two counts and by the copy
 * action.
 */
class MultiCodeResultDialog(context: Context, val responseList: List<CodeResultBean>) : CenterPopupView(context) {
    private lateinit var binding: MultiCodeResultDialogBinding
    private lateinit var codeResultAdapter: CodeResultAdapter

    override fun getImplLayoutId(): Int {
        return R.layout.multi_code_result_dialog
    }

    override fun onCreate() {
        super.onCreate()
        // The binding has to exist before initView runs, because initView reaches every view
        // through it.
        binding = MultiCodeResultDialogBinding.bind(popupImplView)
        initView()
    }

    private fun initView() {
        codeResultAdapter = CodeResultAdapter()
        binding.rvCodeResult.adapter = codeResultAdapter
        codeResultAdapter.setList(responseList)
        binding.tvClosePopup.click {
            dismiss()
        }
        binding.tvCopyFailed.click {
            // Collects the activation codes of failed items, one per line, and drops null codes;
            // for results 1, 0 and 2 it copies two codes. The dialog then closes after the toast.
            responseList.filter { it != null && it.result != 1 }.mapNotNull { it.activationCode }.joinToString("\n").let {
                ClipboardUtils.copyText(it)
                ToastUtils.showShort("已复制成功")
                dismiss()
            }
        }
        // The two counts split the list by the same test, so they always add up to its size;
        // results 1, 0, 1 give 2 successes and 1 failure.
        val successCount = responseList.count { it.result == 1 }
        val failureCount = responseList.count { it.result != 1 }
        // The success words and count use b9_color, while the failure words and count use red.
        binding.tvTotalResult.text = SpannableUtils.setColorsForKeywords(
            "激活状态\n(成功 ${successCount}; 失败 ${failureCount})", listOf("激活状态" to Color.BLACK,
                "成功" to ContextCompat.getColor(context, R.color.b9_color),
                "失败" to Color.RED,
                successCount.toString() to ContextCompat.getColor(context, R.color.b9_color),
                failureCount.toString() to Color.RED
            )
        )
    }

    /**
     * For example, a 1080 px wide portrait screen gives 1080 × 0.83 = 896.4, which is truncated to
     * 896 px.
     */
    override fun getPopupWidth(): Int {
        // 竖屏取屏幕宽度的0.83，横屏取0.63
        return (ScreenUtils.getScreenWidth() * (if (ScreenUtils.isPortrait()) .83f else .63f)).toInt()
    }

    /**
     * The holder keeps the item binding so that convert can reach the row views directly.
     */
    class CodeResultVH(val binding: ItemMultiCodeResultDialogBinding) : BaseViewHolder(binding.root)

    class CodeResultAdapter :
        BaseQuickAdapter<CodeResultBean, CodeResultVH>(R.layout.item_multi_code_result_dialog) {
        /**
         * Inflating here, rather than through the layout id given to the base class, is what gives
         * each holder its binding.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): CodeResultVH {
            val binding = ItemMultiCodeResultDialogBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CodeResultVH(binding)
        }

        override fun convert(holder: CodeResultVH, item: CodeResultBean) {
            holder.binding.tvCode.text = item.activationCode
            // This uses the same success rule as the summary counts.
            if (item.result != 1) {
                holder.binding.tvResult.text = "失败"
                holder.binding.ivResult.visible()
            } else {
                holder.binding.tvResult.text = "成功"
                holder.binding.ivResult.gone()
            }
            // The listener is set again on every bind, so a recycled row always opens the tooltip
            // for its current item.
            holder.binding.ivResult.click {
                // 创建 UsedTooltipPopup
                val popup = UsedTooltipPopup(context, item)

                // 获取气泡的宽度
                val popupWidth = popup.width

                // 获取目标 View 的宽度
                val targetWidth = holder.binding.ivResult.width


                // 计算水平偏移量
                val horizontalOffset = (popupWidth - targetWidth) / 2
                // The tooltip sits above the tapped icon and is centered on it. It has no
                // animation and no shadow, lets touches pass through, and is destroyed when
                // dismissed.
                XPopup.Builder(
                    context
                ).atView(it).isTouchThrough(true).isDestroyOnDismiss(true)
                    .popupPosition(PopupPosition.Top).isCenterHorizontal(true)
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .hasShadowBg(false)
                    .asCustom(UsedTooltipPopup(context, item))
                    .show()
            }
        }
    }
}
