/*
 * Base fragment for one page of a four-column grid of selectable upload items, which subclasses
 * fill through initData. onViewCreated reads the page index and type from the arguments, then
 * builds the grid, its spacing and the GridItemChooseAdapter. Each item tap toggles that item,
 * updates the action button and the auto-install checkbox, and reports the change to the operator
 * callback. The action button sends a SelectConfig to that callback, passing this fragment so the
 * callback can set or clear the loading state. A global event bus message, or cleanSelected,
 * clears every selection.
 */
package cn.elnonia.app.upload.sub

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentAppUploadBinding
import cn.elnonia.app.service.vo.GlideSupportSelectableItemInfo
import cn.elnonia.app.upload.GridItemChooseAdapter
import cn.elnonia.app.upload.listener.SelectOperatorCallback

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mars.xlog.Log
import com.galtator.utils.function.SafeClickListener
import com.galtator.widget.OnRVItemClickListener
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment

abstract class BaseUploadFragment: BaseCompatFragment<FragmentAppUploadBinding>(),
    OnRVItemClickListener<GlideSupportSelectableItemInfo, GridItemChooseAdapter.ViewHolder>,
    SafeClickListener, IEventMessageReceiver, SelectOperatorCallback.SelectorUi {

    private val TAG = "BaseUploadFragment"

    /**
     * Registered when the fragment is constructed and unregistered in onDestroy, so the clear
     * message is received even while the view is not shown.
     */
    private val sub: Subscriber = GlobalEventBus.getInstance().getSubscriberMain(this)
        .addAction("cvm_upload_clean_selected_item")
        .register()

    private var pageIndex = 0
    /**
     * Defaults to 4 and is replaced in onViewCreated; the adapter is built with it, so it must be
     * set before the adapter exists.
     */
    protected var mPageType = 4

    /**
     * An assigned callback wins; otherwise each read looks up the parent fragment, then the
     * activity, and returns null if neither implements SelectOperatorCallback.
     */
    var operatorCallback: SelectOperatorCallback? = null
        get() {
            if (field == null) {
                // Fall back to the parent fragment or the activity without remembering it
                val fragment: Any? = if (parentFragment is SelectOperatorCallback) {
                    parentFragment
                } else if (activity is SelectOperatorCallback) {
                    activity
                } else {
                    null
                }
                return if (fragment is SelectOperatorCallback) fragment else null
            }
            return field
        }

    companion object {
        const val PAGE_INDEX = "index"
        const val PAGE_TYPE = "type"
    }

    protected var mAdapter: GridItemChooseAdapter? = null

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAppUploadBinding {
        return FragmentAppUploadBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle gives index 0 and type 4, the same defaults as the fields.
        pageIndex = arguments?.getInt(PAGE_INDEX)?:0
        mPageType = arguments?.getInt(PAGE_TYPE)?:4
        Log.i(TAG, "onViewCreated: pageIndex=$pageIndex, pageType=$mPageType")
        val organize = GridLayoutManager(requireContext(), 4)
        mBinding.rvCvmUploadApp.layoutManager = organize
        // The span count passed here must match the grid's 4 columns, because the decoration uses
        // it to find the first row, the last row and each item's column.
        mBinding.rvCvmUploadApp.addItemDecoration(MyItemDecoration(4))
        mAdapter = GridItemChooseAdapter(this, mPageType)
        mBinding.rvCvmUploadApp.adapter = mAdapter
        mBinding.tvCvmAppUploadAction.setOnClickListener(this)
        initData()
    }

    override fun onClick(v: View) {
        // Uses SafeClickListener's own onClick rather than any other inherited one.
        super<SafeClickListener>.onClick(v)
    }

    override fun onSafeClick(v: View) {
        var selectedCount = 0
        // Nothing happens with no adapter, no items or nothing selected.
        val list = mAdapter?.mAppInfoList ?: return
        if (list.isEmpty()) return
        val callback: SelectOperatorCallback? = operatorCallback
        val selectList: List<GlideSupportSelectableItemInfo>? = mAdapter?.mAppInfoList?.filter { it.isSelected }
        if (selectList.isNullOrEmpty()) return
        selectedCount = selectList.size
        // More than 50 selected items only shows a toast with that limit, and the callback is not
        // called.
        if (selectedCount > 50) {
            ToastUtils.showShort(ResUtil.getString(R.string.cvm_upload_file_count_exceed_limit, 50))
            return
        }
        callback?.onBottomButtonClick(
            SelectOperatorCallback.SelectConfig(
                mBinding.autoInstallApp.isChecked && mBinding.autoInstallApp.visibility == View.VISIBLE,
                pageIndex
            )
            , this
        )
    }

    override fun onItemClick(
        data: GlideSupportSelectableItemInfo,
        vh: GridItemChooseAdapter.ViewHolder,
        pos: Int,
        v: View
    ) {
        // Unsupported items stay unselected and only show the size-limit toast.
        if (data.isUnsupported) {
            ToastUtils.showShort(ResUtil.getString(R.string.cvm_upload_file_size_exceed_limit))
            return
        }
        data.isSelected = !data.isSelected
        vh.mBinding.ivCvmUploadAppSelect.visibility = View.VISIBLE
        vh.mBinding.ivCvmUploadAppSelect.setImageResource(
            if (data.isSelected) R.drawable.ic_group_manage_checkbox_selected_16dp
            else R.drawable.ic_group_manage_checkbox_unselected_16dp
        )
        // Scans the whole list, so the button hides only after the last selected item is cleared.
        val isAnySelected = mAdapter?.mAppInfoList?.any { it.isSelected } == true
        if (isAnySelected) {
            mBinding.tvCvmAppUploadAction.visibility = View.VISIBLE
            val cloudVmList = arguments?.getParcelableArrayList<Parcelable>("EXTRA_CLOUD_VM_LIST")
            // The checkbox appears only when the arguments carry a non-empty cloud VM list and
            // showInstallCheckBox() is true.
            if (!cloudVmList.isNullOrEmpty() && showInstallCheckBox()) {
                mBinding.autoInstallApp.visibility = View.VISIBLE
            } else {
                mBinding.autoInstallApp.visibility = View.GONE
            }
        } else {
            mBinding.tvCvmAppUploadAction.visibility = View.GONE
            mBinding.autoInstallApp.visibility = View.GONE
        }
        val callback = operatorCallback
        // The callback hears about each toggle after the UI has already changed.
        if (data.isSelected) callback?.onSelected(data) else callback?.onUnselected(data)
    }

    override fun onEventMessageReceive(eventMessage: EventMessage) {
        if (TextUtils.equals(eventMessage.action, "cvm_upload_clean_selected_item")) {
            cleanSelectedUi()
        }
    }

    private fun cleanSelectedUi() {
        try {
            // Clears the selection flags and redraws the rows, but leaves the auto-install box's
            // visibility as it was; any exception is printed, not thrown.
            mAdapter?.mAppInfoList?.forEach { it.isSelected = false }
            mAdapter?.notifyDataSetChanged()
            mBinding.tvCvmAppUploadAction.visibility = View.GONE
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Called through SelectorUi by the callback; it disables both controls until
     * clearButtonLoadingStatus runs.
     */
    override fun setButtonLoadingStatus() {
        mBinding.tvCvmAppUploadAction.text = ResUtil.getString(R.string.file_upload_preparing)
        mBinding.tvCvmAppUploadAction.isEnabled = false

        mBinding.autoInstallApp.isEnabled = false
    }

    override fun clearButtonLoadingStatus() {
        mBinding.tvCvmAppUploadAction.text = ResUtil.getString(R.string.commons_upload)
        mBinding.tvCvmAppUploadAction.isEnabled = true

        mBinding.autoInstallApp.isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        sub.unregister()
    }

    override fun cleanSelected() {
        cleanSelectedUi()
    }

    protected open fun initData() {
    }

    // Whether the auto-install option may be shown; shown by default, override to hide it.
    open fun showInstallCheckBox(): Boolean {
        return true
    }

    /**
     * Gives first-row items 8dp on top and last-row items 8dp below, with uneven left and right
     * gaps for each column.
     */
    class MyItemDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(0, 0, 0, 0)
            val adapter = parent.adapter
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            if (adapter == null) return
            val itemCount = adapter.itemCount
            // top
            if (childAdapterPosition < spanCount) {
                outRect.top = ConvertUtils.dp2px(8.0f)
            }

            // bottom
            val count = 1 + spanCount + childAdapterPosition
            // The item count is rounded up to full rows; with 10 items and 4 spans that is 12, so
            // 1+4+pos > 12 holds only for positions 8 and 9, the last row. With 8 items only
            // positions 4 to 7 pass.
            if (count > if (itemCount % spanCount != 0) (itemCount / spanCount + 1) * spanCount else itemCount ) {
                outRect.bottom = ConvertUtils.dp2px(8.0f)
            }

            // left | right
            val position = (childAdapterPosition + 1) % spanCount
            if (position == 0) {
                outRect.left = ConvertUtils.dp2px(6.0f)
                outRect.right = ConvertUtils.dp2px(12.0f)
            } else if (position == 1) {
                outRect.left = ConvertUtils.dp2px(12.0f)
                outRect.right = ConvertUtils.dp2px(6.0f)
            } else if (position == 2) {
                outRect.left = ConvertUtils.dp2px(10.0f)
                outRect.right = ConvertUtils.dp2px(8.0f)
            } else if (position == 3) {
                outRect.left = ConvertUtils.dp2px(8.0f)
                outRect.right = ConvertUtils.dp2px(10.0f)
            }
        }
    }

}
