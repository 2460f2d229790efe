/*
 * Shows a titled grid of images, four columns wide. setSmallImages shows the whole list with no
 * toggle. setMiddleImages shows at most two rows and adds a see-more button that switches the same
 * adapter between the short list and the full list. Each call builds a new adapter, so no image
 * data carries over from an earlier bind.
 */
package cn.elnonia.app.create.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.ImageData
import cn.elnonia.app.databinding.ItemCvmImageBinding
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.britenia.baseview.GridSpaceItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CvmItemImageView : BaseCvmView {

    private val mBinding: ItemCvmImageBinding

    constructor(context: Context) : super(context) {
        mBinding = ItemCvmImageBinding.inflate(LayoutInflater.from(context), this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mBinding = ItemCvmImageBinding.inflate(LayoutInflater.from(context), this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mBinding = ItemCvmImageBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setSmallImages(title: String, list: List<ImageData>) = mBinding.run {
        tvTextTitle.text = title
        tvSeeMore.gone()
        rvImage.adapter = ImageAdapter(R.layout.item_cvm_small_image, list.toMutableList()).apply {
            setDiffCallback(ImageDiffCallback())
            // Int.MAX_VALUE is the largest radius that can be passed, unlike the 8dp used for
            // middle images.
            radius = Int.MAX_VALUE
        }
        // This path adds no item decoration and does not remove one left by setMiddleImages.
        rvImage.layoutManager = GridLayoutManager(context, MAX_SPAN_COUNT, RecyclerView.VERTICAL, false)
    }

    fun setMiddleImages(title: String, list: List<ImageData>) = mBinding.run {
        tvTextTitle.text = title

        // Two full rows is the limit. With 4 columns, 9 or more images trigger see-more, and 8 or
        // fewer are all shown.
        val needSeeMore = list.size > MAX_SPAN_COUNT * 2

        val show = if (needSeeMore) {
            list.subList(0, MAX_SPAN_COUNT * 2)
        } else {
            list
        }

        val adapter = ImageAdapter(R.layout.item_cvm_middle_image, show.toMutableList()).apply {
            setDiffCallback(ImageDiffCallback())
            radius = SizeUtils.dp2px(8f)
        }

        rvImage.adapter = adapter
        rvImage.layoutManager = GridLayoutManager(context, MAX_SPAN_COUNT, RecyclerView.VERTICAL, false)
        // Walks backwards so that removing an entry does not shift the indices still to visit.
        // Without this, every rebind would stack another spacing decoration.
        for (i in rvImage.itemDecorationCount - 1 downTo 0) {
            if (rvImage.getItemDecorationAt(i) is GridSpaceItemDecoration) rvImage.removeItemDecorationAt(i)
        }
        rvImage.addItemDecoration(
            GridSpaceItemDecoration(
                MAX_SPAN_COUNT,
                ConvertUtils.dp2px(12f),
                ConvertUtils.dp2px(12f)
            )
        )

        if (needSeeMore) {
            tvSeeMore.visible()
            tvSeeMore.text = StringUtils.getString(R.string.see_more)
            // Local to this call, so each setMiddleImages starts with the short list. While it is
            // true the full list is shown, for example 11 images instead of 8, and the button
            // reads collapse.
            var isCollapse = false
            tvSeeMore.setOnClickListener {
                isCollapse = !isCollapse
                if (isCollapse) {
                    adapter.setDiffNewData(list.toMutableList())
                    tvSeeMore.text = StringUtils.getString(R.string.collapse)
                } else {
                    adapter.setDiffNewData(show.toMutableList())
                    tvSeeMore.text = StringUtils.getString(R.string.see_more)
                }
            }
        } else {
            tvSeeMore.gone()
        }

    }

    companion object {
        const val MAX_SPAN_COUNT = 4
    }
}
