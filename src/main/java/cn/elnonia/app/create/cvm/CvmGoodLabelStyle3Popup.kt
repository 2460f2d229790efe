/*
 * Bottom popup for label style 3: a five-column grid of selling-point icons under the label's
 * title, plus a buy button. Buying closes this popup and opens CvmCreatePayPopup for the same
 * config. The packages are built by the view model, and the state is fresh, holding only the
 * config and its good id.
 */
package cn.elnonia.app.create.cvm

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.ImageData
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.GoodLabelResponse
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.britenia.baseview.GridSpaceItemDecoration
import com.britenia.baseview.InsetAwareBottomPopupView

/**
 * 标签样式 3：卖点图标网格加「立即购买」，购买直接打开该游戏配置的下单弹窗。
 */
@SuppressLint("ViewConstructor")
class CvmGoodLabelStyle3Popup(
    private val activity: Activity,
    val mLabelInfo: GoodLabelResponse,
    val config: Config,
    private val viewModel: NewCvmModel
) : InsetAwareBottomPopupView(activity) {

    /**
     * Diffs by image address, so a title change at the same address updates that cell instead of
     * replacing it.
     */
    private val parameterAdapter by lazy {
        IconAdapter(R.layout.item_cvm_small_image).apply {
            setDiffCallback(IconAdapter.IconDiffCallback())
        }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_good_label_style_3

    override fun onCreate() {
        super.onCreate()
        requireViewById<TextView>(R.id.tv_title).text = mLabelInfo.tagName ?: config.configName
        requireViewById<RecyclerView>(R.id.rv_parameter).apply {
            layoutManager = GridLayoutManager(context, 5)
            addItemDecoration(GridSpaceItemDecoration(5, ConvertUtils.dp2px(8f), ConvertUtils.dp2px(8f)))
            adapter = parameterAdapter
        }
        // Same filtering as the style-1 popup: entries without an image or a title are dropped.
        parameterAdapter.setNewInstance(
            mLabelInfo.tagSells.orEmpty().mapNotNull { sell ->
                ImageData(sell.sellUrl ?: return@mapNotNull null, sell.sellTitle ?: return@mapNotNull null)
            }.toMutableList()
        )
        requireViewById<View>(R.id.tv_close).click { dismiss() }
        requireViewById<View>(R.id.cl_buy_now).click {
            // With isMicroGame true, a package without a charge type becomes monthly; chargeType 3
            // is still hourly.
            val wraps = viewModel.goodTimeConvertGoodTimeWrap(config, true, config.configName.toString())
            // A new holder, so no package, remembered group or preselected package id carries over
            // from elsewhere.
            val state = CvmStateHolder().apply {
                currConfig = config
                currGoodId = config.goodId
            }
            // This popup is dismissed first; the pay popup is then built on the same activity.
            dismiss()
            // The pay popup is capped at 70% of screen height, e.g. 1680 px on a 2400 px screen.
            XPopup.Builder(activity)
                .autoFocusEditText(false)
                .enableDrag(false)
                .maxHeight((ScreenUtils.getScreenHeight() * 0.7f).toInt())
                .asCustom(CvmCreatePayPopup(activity, config.configName, state, viewModel, true, wraps))
                .show()
        }
    }
}
