/*
 * Bottom popup that shows a label's style image above a spaced list of its sell entries. onCreate
 * binds the layout, attaches the adapter and a 4dp spacing decoration, then fills the image and
 * the list from mLabelInfo, each only when present.
 */
package cn.elnonia.app.create.cvm

import android.annotation.SuppressLint
import android.app.Activity

import cn.elnonia.app.R
import cn.elnonia.app.databinding.PopupGoodLabelStyle2Binding
import cn.elnonia.app.service.vo.Config
import cn.elnonia.app.service.vo.GoodLabelResponse

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SizeUtils
import com.galtator.utils.load
import com.britenia.baseview.InsetAwareBottomPopupView
import com.britenia.baseview.LinearSpaceItemDecoration

@SuppressLint("ViewConstructor")
class CvmGoodLabelStyle2Popup(
    context: Activity,
    val mLabelInfo: GoodLabelResponse,
    val config: Config
) : InsetAwareBottomPopupView(context) {
    private lateinit var binding: PopupGoodLabelStyle2Binding

    private val parameterAdapter by lazy {
        LabelInfoAdapter(R.layout.item_cvm_label_info)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_good_label_style_2
    }

    override fun onCreate() {
        super.onCreate()
        // popupImplView is built from the layout named in getImplLayoutId, which this binding must
        // match.
        binding = PopupGoodLabelStyle2Binding.bind(popupImplView)
        binding.rvParameter.adapter = parameterAdapter
        binding.rvParameter.addItemDecoration(
            LinearSpaceItemDecoration(
                ConvertUtils.dp2px(4f)
            )
        )
        // The image is loaded only when tagStyleUrl is non-null, with 8dp converted to pixels as
        // the second argument.
        mLabelInfo.tagStyleUrl?.apply {
            binding.ivImage.load(
                this, SizeUtils.dp2px(8.0f)
            )
        }
        // Entries are passed unfiltered, so ones with null fields reach the adapter; a null
        // tagSells leaves the list empty.
        mLabelInfo.tagSells?.apply {
            parameterAdapter.setNewInstance(toMutableList())
        }
    }
}
