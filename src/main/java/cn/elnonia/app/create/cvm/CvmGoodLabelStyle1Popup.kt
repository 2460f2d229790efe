/*
 * Bottom popup that shows a label's sell entries as a five-column grid of images with titles.
 * onCreate binds the inflated layout, sets up the grid and its spacing, then turns tagSells into
 * ImageData items and hands them to the adapter in one call. mLabelInfo is read only there; config
 * is stored but not read in this class.
 */
package cn.elnonia.app.create.cvm

import android.annotation.SuppressLint
import android.app.Activity
import androidx.recyclerview.widget.GridLayoutManager

import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.ImageData
import cn.elnonia.app.databinding.PopupGoodLabelStyle1Binding
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.GoodLabelResponse

import com.blankj.utilcode.util.ConvertUtils
import com.britenia.baseview.GridSpaceItemDecoration
import com.britenia.baseview.InsetAwareBottomPopupView

@SuppressLint("ViewConstructor")
class CvmGoodLabelStyle1Popup(
    context: Activity,
    val mLabelInfo: GoodLabelResponse,
    val config: Config
) : InsetAwareBottomPopupView(context) {
    /**
     * Assigned in onCreate, so any access before onCreate runs throws.
     */
    private lateinit var binding: PopupGoodLabelStyle1Binding

    private val parameterAdapter by lazy {
        IconAdapter(R.layout.item_cvm_small_image).apply {
            setDiffCallback(IconAdapter.IconDiffCallback())
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_good_label_style_1
    }

    override fun onCreate() {
        super.onCreate()
        // popupImplView is inflated from the layout returned by getImplLayoutId, so the binding
        // type must match that layout.
        binding = PopupGoodLabelStyle1Binding.bind(popupImplView)

        // The span count here and the one given to the decoration are both 5 and need to change
        // together, or the gaps will not line up with the columns.
        binding.rvParameter.layoutManager = GridLayoutManager(context, 5)
        binding.rvParameter.addItemDecoration(
            GridSpaceItemDecoration(
                5,
                ConvertUtils.dp2px(8f),
                ConvertUtils.dp2px(8f)
            )
        )
        binding.rvParameter.adapter = parameterAdapter
        // A null tagSells leaves the grid empty, because setNewInstance is never called.
        mLabelInfo.tagSells?.map { some ->
            val imageUrl = some.sellUrl ?: return@map null
            val text = some.sellTitle ?: return@map null
            ImageData(imageUrl, text)
        }
            ?.filterNotNull()
            ?.toMutableList()
            ?.apply {
                parameterAdapter.setNewInstance(this)
            }
    }
}
