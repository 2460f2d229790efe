/*
 * Shows the user's cloud VM groups as an expandable tree of group headers and device rows. The
 * user can filter it by keywords, select devices, create, rename or delete groups, and drag groups
 * or devices to reorder them or move devices between groups. `mGroupList` holds the full group
 * data. `applySearch` builds `mNodeList` of `CVMGroupNode`s from it and hands them to the adapter,
 * which flattens headers and children into `mAdapter.data`. Selection lives on the nodes and is
 * read back by scanning each group's `childNode`. Every selection change must be followed by
 * `updateButtonStyle`, which keeps the confirm button's count and visibility in step. A
 * "createCvmSuccess" event triggers a refresh, and the confirm button returns the groups and
 * selected devices through `PodsCache` with `RESULT_OK`.
 */
package cn.elnonia.app.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.adapter.GroupManageAdapter
import cn.elnonia.app.databinding.ActivityGroupManageBinding
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.OperateGroupRequest
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.androidktx.core.click
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import com.galtator.func.CVMStatusTester
import com.galtator.model.CVMGroupNode
import com.galtator.model.CVMNode
import com.galtator.utils.ex.PodsCache
import com.galtator.utils.function.SafeClickListener
import com.galtator.widget.OnRVItemClickListener
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.foundation.message.eventbus.Subscriber
import com.britenia.ability.utils.ResUtil
import com.britenia.ability.utils.ViewUtils
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.BaseConfirmWarringDialog
import com.britenia.baseview.SingleLineInputDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pers.pslilysm.sdk_library.util.ScreenUtil

class GroupManageActivity : BaseCompatActivity<ActivityGroupManageBinding>(), SafeClickListener,
    OnRVItemClickListener<Any, BaseViewHolder>, IEventMessageReceiver,
    GroupManageAdapter.OnItemDragListener {


    companion object {

        private const val TAG = "GroupManageActivity"

        /**
         * 传值
         */
        const val EXTRA_PARAM_INFO = "EXTRA_PARAM_INFO"

        /**
         * 返回值
         */
        const val EXTRA_RESULT_CVM_GROUP_LIST = "EXTRA_RESULT_CVM_GROUP_LIST"
        const val EXTRA_RESULT_SELECTED_CVM_LIST = "EXTRA_RESULT_GROUP_MANAGE"

        const val GROUP_MANAGE_INTERFACE_EXTRA = "GROUP_MANAGE_INTERFACE_EXTRA"
        const val SELECTED_CVM_LIST = "SELECTED_CVM_LIST"
        const val GROUP_INFO = "GROUP_INFO"
        const val TO_BE_MOVED_GROUP_LIST = "TO_BE_MOVED_GROUP_LIST"
        const val DOWNLOAD_TO_CVM = 8
        const val INSTALL_TO_CVM = 7
    }

    /**
     * Registered while the activity is being constructed, so events can arrive before `setUp`.
     * Only the "createCvmSuccess" action is subscribed, and `onDestroy` must unregister it.
     */
    private val mSub: Subscriber =
        GlobalEventBus.getInstance().getSubscriberMain(this).addAction("createCvmSuccess")
            .register()

    /**
     * No method shown here assigns this list. While it is null, `applySearch` builds an empty
     * tree, the confirm button does nothing, and `updateGroupListOrder` falls back to the
     * adapter's group nodes.
     */
    var mGroupList: ArrayList<CVMGroup>? = null

    /**
     * Set after a successful cross-group move so that the refresh triggered by the posted event
     * skips the loading indicator. `onEventMessageReceive` resets it after one event.
     */
    var suppressNextRefreshLoading = false

    /**
     * The launching intent must carry `EXTRA_PARAM_INFO`. The non-null cast fails on first access,
     * which happens in `setUp`.
     */
    val mGroupManageParams: GroupManageParams by lazy {
        intent?.getSerializableExtra(EXTRA_PARAM_INFO) as GroupManageParams
    }

    private val mAdapter = GroupManageAdapter(this)
    /**
     * Holds the group nodes currently shown after filtering. `applySearch` rebuilds it, while
     * `toggleExpandAll` and `optimisticMoveToGroup` change it in place and then re-submit it to
     * the adapter.
     */
    private val mNodeList = arrayListOf<CVMGroupNode>()
    /**
     * A format pattern that receives the selected-device count in `updateButtonStyle`, for example
     * "Install %d" with 3 selected gives "Install 3".
     */
    private var mButtonText: String = ""
    var mCurrentKeyword: String = ""
    /**
     * Copied onto each node that `applySearch` creates, so the expand-all choice survives
     * re-filtering and refreshes.
     */
    private var mAllExpanded = true

    override fun inflateViewBinding(inflater: LayoutInflater) =
        ActivityGroupManageBinding.inflate(inflater)

    override fun setUp(savedInstanceState: Bundle?) {
        Log.i(TAG, "setUp: params=$mGroupManageParams")
        ScreenUtil.setSystemUiFlag(window, true, false, true, false)
        // A null `needShowBackupTips` is treated as false, which hides the tips.
        ViewUtils.setVisible(mBinding.recoveryTips, mGroupManageParams.needShowBackupTips ?: false)
        mBinding.ivBack.click {
            finish()
        }
        mBinding.tvTitle.text = ResUtil.getString(R.string.commons_group_manager)
        mBinding.tvRight.text = ResUtil.getString(R.string.commons_new_group)
        mBinding.tvRight.setOnClickListener(this)
        mBinding.button.setOnClickListener(this)
        mBinding.rvGroupManage.adapter = mAdapter
        mAdapter.onItemDragListener = this
        mAdapter.attachDragHelper(mBinding.rvGroupManage)
        mBinding.tvExpandToggle.setOnClickListener { toggleExpandAll() }
        updateExpandToggleText()
        initSearchBar()
        getGroupList()
        ViewUtils.setVisible(mBinding.tvRight, mGroupManageParams.isNewGroupFuncEnabled)
        mButtonText =
            mGroupManageParams.botFuncText ?: StringUtils.getString(R.string.group_manage_install)
    }

    /**
     * When `showDeviceSearch` is false, the bar is hidden and no listeners are attached, so typing
     * can never change `mCurrentKeyword`.
     */
    private fun initSearchBar() {
        val show = mGroupManageParams.showDeviceSearch
        mBinding.clSearchBar.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) return

        mBinding.ivSearchClear.setOnClickListener {
            mBinding.etSearch.text?.clear()
        }

        mBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Filtering runs on every edit, with no delay. Clearing the text passes "" and
            // restores every group.
            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString() ?: ""
                mBinding.ivSearchClear.visibility =
                    if (keyword.isNotEmpty()) View.VISIBLE else View.GONE
                applySearch(keyword)
            }
        })

        // Filtering has already happened through the watcher, so the search or Enter key only
        // hides the keyboard. Returning true consumes the key so the field does not take its
        // default action.
        mBinding.etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                ContextCompat.getSystemService(this, InputMethodManager::class.java)
                    ?.hideSoftInputFromWindow(mBinding.etSearch.windowToken, 0)
                true
            } else {
                false
            }
        }
    }

    /**
     * Splits on single spaces and drops the empty pieces. For example, "  ab  12 " trims to "ab
     * 12", splits to ["ab", "", "12"] and filters to ["ab", "12"]. Each group is asked to filter
     * itself by these keywords. A group is then kept if there are no keywords or if its
     * `currUserPads` is still non-empty, so with no keywords even empty groups appear.
     */
    fun applySearch(keyword: String) {
        mCurrentKeyword = keyword
        val keywords = keyword.trim().split(" ").filter { it.isNotEmpty() }
        mGroupList?.forEach { it.filterNameOrIds(keywords) }

        mNodeList.clear()
        mGroupList?.forEach { group ->
            if (keywords.isEmpty() || !group.currUserPads.isNullOrEmpty()) {
                val node = CVMGroupNode(group)
                node.isExpanded = mAllExpanded
                mNodeList.add(node)
            }
        }

        // 恢复已选选中状态
        if (!mGroupManageParams.selectedCVMIdList.isNullOrEmpty()) {
            // The nodes built above are new objects, so selection is re-derived by matching
            // `equipmentId` against the launch parameters' id list. `refreshSelectState` then
            // recomputes each header's state from its children.
            val allCVMs = mNodeList.flatMap { it.childNode }.filterIsInstance<CVMNode>()
            mGroupManageParams.selectedCVMIdList!!.forEach { selectedId ->
                allCVMs.find { it.cloudVM.equipmentId == selectedId.toInt() }
                    ?.isSelected = true
            }
            mNodeList.forEach { it.refreshSelectState() }
        }

        mAdapter.setList(mNodeList)
        // The empty view appears only for a keyword search with no match. An unfiltered empty list
        // shows no empty view.
        if (keywords.isNotEmpty() && mNodeList.isEmpty()) {
            mAdapter.setEmptyView(R.layout.common_empty_view)
        } else {
            mAdapter.removeEmptyView()
        }
        updateButtonStyle()
    }

    override fun onSafeClick(v: View) {
        when (v.id) {
            R.id.tv_right -> {
                val dialog = SingleLineInputDialog(this)
                dialog.setDialogTitle(ResUtil.getString(R.string.commons_new_group))
                // The 15-character limit is set on the dialog and checked again on confirm.
                // Returning from the listener without dismissing keeps the dialog open so the name
                // can be corrected.
                dialog.setMaxLength(15)
                dialog.editText.hint = getString(R.string.please_input_group_name)
                dialog
                    .setConfirmClickListener(getString(R.string.commons_confirm)) { dialogViewBinding, _ ->
                        val editText = dialog.editText.text.toString()
                        if (editText.isEmpty()) {
                            ToastUtils.showLong(getString(R.string.group_name_can_not_empty))
                            return@setConfirmClickListener
                        }
                        if (editText.length > 15) {
                            ToastUtils.showShort(ResUtil.getString(R.string.commons_name_too_long))
                            return@setConfirmClickListener
                        }

                        showCommonLoading()
                        // Type 1 is what the new-group dialog passes, with no group id. Type 0
                        // comes from delete and type 2 from rename.
                        operateGroup(dialog.editText.text.toString(), 1, null)
                        dialogViewBinding.dismissDialog()
                    }.setCancelClickListener(getString(R.string.commons_cancel)) { dialogViewBinding, _ ->
                        dialogViewBinding.dismissDialog()
                    }
                dialog.showDialog()
            }

            R.id.button -> {
                // Does nothing until `mGroupList` has been filled.
                mGroupList?.let { onBackResult(it, getSelectedCVMList()) }
            }
        }
    }

    /**
     * The data itself goes through the static `PodsCache` fields. The intent extras only carry the
     * key strings as their values, so the caller has to read `PodsCache` after `RESULT_OK`.
     */
    private fun onBackResult(
        cvmGroupArrayList: java.util.ArrayList<CVMGroup>,
        selectedCVMList: java.util.ArrayList<CloudVM>
    ) {
        Log.i(
            TAG,
            "onBackResult: cvmGroupSize=${cvmGroupArrayList.size}, selectedCVMSize=${selectedCVMList.size}"
        )
        val dataIntent = Intent()
        dataIntent.putExtra(EXTRA_RESULT_CVM_GROUP_LIST, EXTRA_RESULT_CVM_GROUP_LIST)
        dataIntent.putExtra(EXTRA_RESULT_SELECTED_CVM_LIST, EXTRA_RESULT_SELECTED_CVM_LIST)
        PodsCache.cvmGroupList = cvmGroupArrayList
        PodsCache.cloudVMList = selectedCVMList
        setResult(Activity.RESULT_OK, dataIntent)
        finish()
    }

    override fun onItemClick(data: Any, vh: BaseViewHolder, pos: Int, v: View) {
        when (v.id) {
            R.id.cl_item_group_root, R.id.iv_item_group_expand_collapse -> {
                // The same payload, 110, is passed to the expand call and to `notifyItemChanged`
                // so the header row is rebound with that payload.
                mAdapter.expandOrCollapse(
                    pos,
                    animate = true,
                    notify = true,
                    110
                )
                mAdapter.notifyItemChanged(pos, 110)
            }

            R.id.iv_item_group_selector -> {
                // Each child takes the group's new state only if it passes every check below. A
                // child that fails a check keeps its previous selection.
                val group = data as CVMGroupNode
                // 计算下次状态
                group.selectState = group.selectState.getNextState()

                val selectSuccessList = group.childNode

                for (childNode in selectSuccessList.map { it as CVMNode }) {
                    // 判断设备状态
                    var devicesState =
                        if (mGroupManageParams.isNeedBootStatus && group.selectState.isSelected) {
                            CVMStatusTester.testWhetherDeviceIsNormal(childNode.cloudVM, false)
                        } else {
                            true
                        }

                    // 如果配置了禁用已授予给他人的CVM，并且该CVM已授予给他人，则不可选
                    if (mGroupManageParams.disableGrantedDevice == true
                        && childNode.cloudVM.isGrantedToOther
                    ) {
                        devicesState = false
                    }

                    // A toast is shown for every unusable child in the group, with a fixed
                    // fallback text when there is no `statusConfig` copy.
                    if (!childNode.cloudVM.isCanUse) {
                        // CVM不可用，无法选中
                        val copywriting = childNode.cloudVM.statusConfig?.copywriting
                            ?: "设备被封禁，不可选"
                        devicesState = false
                        ToastUtils.showLong(copywriting)
                    }

                    if (devicesState) {
                        childNode.isSelected = group.selectState.isSelected
                    }
                }
                // Refreshes the whole list because any visible child row of this group may have
                // changed.
                mAdapter.notifyDataSetChanged()
                updateButtonStyle()
            }

            R.id.fl_item_group_cvm_root -> {
                // Tapping a single device toggles it. The boot-status test runs only when turning
                // the device on, and the selector view is updated directly on the tapped holder.
                val node = data as CVMNode
                // 判断设备状态
                var devicesState =
                    if (mGroupManageParams.isNeedBootStatus && !node.isSelected) {
                        CVMStatusTester.testWhetherDeviceIsNormal(node.cloudVM, true)
                    } else {
                        true
                    }

                // 如果配置了禁用已授予给他人的CVM，并且该CVM已授予给他人，则不可选
                if (mGroupManageParams.disableGrantedDevice == true && node.cloudVM.isGrantedToOther) {
                    mGroupManageParams.onClickGrantedDeviceToast?.takeIf { it.isNotBlank() }
                        ?.apply {
                            ToastUtils.showShort(mGroupManageParams.onClickGrantedDeviceToast)
                        }
                    devicesState = false
                }

                if (!node.cloudVM.isCanUse) {
                    // CVM不可用，无法选中
                    val copywriting = node.cloudVM.statusConfig?.copywriting ?: "设备被封禁，不可选"
                    ToastUtils.showLong(copywriting)
                    devicesState = false
                }
                if (devicesState) {
                    node.isSelected = !node.isSelected
                    vh.getView<ImageView>(R.id.iv_item_group_cvm_selector).isSelected =
                        node.isSelected

                    // 重新计算当前 cloudVM 对应的 group 的选中状态
                    val indexGroupNode = mAdapter.findParentNode(node as BaseNode)
                    if (indexGroupNode >= 0) {
                        val groupNode = mAdapter.getItem(indexGroupNode) as CVMGroupNode
                        groupNode.refreshSelectState()
                        mAdapter.notifyItemChanged(indexGroupNode)
                    }
                    updateButtonStyle()
                }

            }

            R.id.tv_item_group_delete -> {
                // 默认分组不能删除和修改
                if (data is CVMGroupNode) {

                    if (data.cvmGroup.groupId == 0) {
                        ToastUtils.showLong(getString(R.string.default_can_not_operat))
                        return
                    }
                    // 判断当前组下是否含有设备
                    if (data.childNode.isNotEmpty()) {
                        val dialog = BaseConfirmWarringDialog(this)
                        dialog.setDialogTitle(getString(R.string.delete_alert))
                        dialog.setMessage(getString(R.string.delete_alert_message))
                        dialog
                            .setConfirmClickListener(getString(R.string.commons_confirm)) { dialogViewBinding, _ ->
                                showCommonLoading()
                                operateGroup(null, 0, data.cvmGroup.groupId)
                                dialogViewBinding.dismissDialog()
                            }.setCancelClickListener(getString(R.string.commons_cancel))
                            { dialogViewBinding, _ ->
                                dialogViewBinding.dismissDialog()
                            }
                        dialog.showDialog()
                    } else {
                        showCommonLoading()
                        operateGroup(null, 0, data.cvmGroup.groupId)
                    }
                }
            }

            R.id.tv_item_group_rename -> {
                // 默认分组不能删除和修改
                if ((data as? CVMGroupNode)?.cvmGroup?.groupId == 0) {
                    ToastUtils.showLong(getString(R.string.default_can_not_operat))
                    return
                }

                var dialog = SingleLineInputDialog(this)
                dialog.setDialogTitle(getString(R.string.modify_group_name))
                dialog.setMaxLength(15)
                dialog.editText.hint = getString(R.string.please_input_group_name)
                dialog
                    .setConfirmClickListener(getString(R.string.commons_confirm)) { dialogViewBinding, _ ->

                        if (dialog.editText.text.toString().isEmpty()) {
                            ToastUtils.showLong(getString(R.string.group_name_can_not_empty))
                            return@setConfirmClickListener
                        }
                        showCommonLoading()
                        operateGroup(
                            dialog.editText.text.toString(),
                            2,
                            (data as? CVMGroupNode)?.cvmGroup?.groupId
                        )
                        dialogViewBinding.dismissDialog()
                    }.setCancelClickListener(getString(R.string.commons_cancel))
                    { dialogViewBinding, _ ->
                        dialogViewBinding.dismissDialog()
                    }
                dialog.showDialog()
            }


        }
    }

    /**
     * Runs on the main dispatcher within `lifecycleScope`, so the request coroutine is cancelled
     * when the activity is destroyed.
     */
    private fun operateGroup(groupName: String?, type: Int, groupId: Int?) {
        Log.i("GroupManageActivity", "operateGroup: type=$type, groupId=$groupId, groupName=$groupName")
        lifecycleScope.launch(Dispatchers.Main) {
            operateGroupTask(type, groupId, groupName, this@GroupManageActivity)
        }
    }

    /**
     * Shows loading by default. It is called with false after a failed move and when
     * `suppressNextRefreshLoading` is set.
     */
    private fun getGroupList(needShowLoading: Boolean = true) {
        Log.i("GroupManageActivity", "getGroupList: start")
        lifecycleScope.launch(Dispatchers.Main) {
                getGroupListRequest(this@GroupManageActivity, needShowLoading)
        }
    }

    /**
     * The button is shown only when something is selected. Both helpers scan `mAdapter.data`.
     */
    fun updateButtonStyle() {
        val selectCount = getSelectCount()
        mBinding.button.text = String.format(mButtonText, selectCount)
        ViewUtils.setVisible(mBinding.button, setButtonVisible() && selectCount > 0)
    }

    private fun setButtonVisible(): Boolean {
        return mAdapter.data.any {
            (it as? CVMGroupNode)?.selectState?.isSelected == true
                    || (it as? CVMGroupNode)?.childNode?.any { (it as? CVMNode)?.isSelected == true } == true
        }
    }

    /**
     * `mAdapter.data` holds both headers and flattened child rows. Counting only through each
     * header's `childNode` avoids counting expanded children twice and still includes children of
     * collapsed groups.
     */
    private fun getSelectCount(): Int {
        var count = 0
        mAdapter.data.forEach {
            (it as? CVMGroupNode)?.childNode?.forEach {
                if ((it as? CVMNode)?.isSelected == true) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Uses the same traversal as `getSelectCount`, so the list follows group order and then child
     * order, and its size equals the count.
     */
    private fun getSelectedCVMList(): java.util.ArrayList<CloudVM> {
        val list = arrayListOf<CloudVM>()
        mAdapter.data.forEach {
            (it as? CVMGroupNode)?.childNode?.forEach {
                if ((it as? CVMNode)?.isSelected == true) {
                    list.add(it.cloudVM)
                }
            }
        }
        return list
    }

    /**
     * Re-applies the same system UI flags as `setUp` each time the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            ScreenUtil.setSystemUiFlag(window, true, false, true, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        Log.i("GroupManageActivity", "onDestroy")

        mSub.unregister()
    }

    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        if (eventMessage == null) {
            Log.w("GroupManageActivity", "onEventMessageReceive: eventMessage is null")
            return
        }
        Log.i("GroupManageActivity", "onEventMessageReceive: action=${eventMessage.action}")
        if (eventMessage.action == "createCvmSuccess") {
            Log.d("GroupManageActivity", "onEventMessageReceive: refresh CVM data")
            // The suppress flag is read and then cleared, so only the refresh right after a move
            // skips loading.
            getGroupList(!suppressNextRefreshLoading)
            suppressNextRefreshLoading = false
        }
    }

    /**
     * The group a dragged device started in. It is null when a header is dragged.
     */
    private var dragChildSourceGroupId: Int? = null

    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        Log.i(TAG, "onItemDragStart: pos=$pos")
        // For example, with data [G0, c1, c2, G5, c3], a drag starting at position 4 walks back to
        // G5 and stores 5.
        dragChildSourceGroupId =
            if (mAdapter.data.getOrNull(pos) is CVMNode) groupIdAtAdapterPos(pos) else null
    }

    override fun onItemDragMoving(
        source: RecyclerView.ViewHolder,
        from: Int,
        target: RecyclerView.ViewHolder,
        to: Int
    ) {
    }

    /**
     * Dispatches on the item now at the drop position: a device row is handled as a child drop,
     * and anything else is treated as a group reorder.
     */
    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        Log.i(TAG, "onItemDragEnd: pos=$pos")
        val draggedItem = mAdapter.data.getOrNull(pos)
        if (draggedItem is CVMNode) {
            handleChildDragEnd(pos, draggedItem)
        } else {
            updateGroupListOrder()
        }
    }

    /**
     * Merges the adapter's new header order into the full list. The slots that visible groups held
     * are refilled in the new visible order, while filtered-out groups keep their slots. For
     * example, [A, B, C, D] with C hidden and the visible order dragged to [D, A, B] gives [D, A,
     * C, B]. Matching uses identity, not equality.
     */
    private fun updateGroupListOrder() {
        val sortedGroupNodes = mAdapter.groupNodes
        Log.d(TAG, "updateGroupListOrder: sortedGroupNodesSize=${sortedGroupNodes.size}")

        val visibleGroups = sortedGroupNodes.map { it.cvmGroup }
        val visibleIter = visibleGroups.iterator()
        val newGroupList = arrayListOf<CVMGroup>()
        mGroupList?.forEach {
            newGroupList.add(if (visibleGroups.any { g -> g === it } && visibleIter.hasNext()) visibleIter.next() else it)
        }
        // Reuses the adapter's nodes and wraps hidden groups in fresh nodes, so the server
        // receives the order of every group.
        val fullGroupNodes = if (mGroupList == null) sortedGroupNodes else newGroupList.map { g ->
            sortedGroupNodes.firstOrNull { it.cvmGroup === g } ?: CVMGroupNode(g)
        }
        // The list is changed in place, so other holders of the same reference see the new order.
        mGroupList?.clear()
        mGroupList?.addAll(newGroupList)

        saveGroupSortToServer(fullGroupNodes)
    }



    private fun saveGroupSortToServer(sortedGroupNodes: List<CVMGroupNode>) {
        Log.i(TAG, "saveGroupSortToServer: sortedGroupNodesSize=${sortedGroupNodes.size}")
        lifecycleScope.launch(Dispatchers.Main) {
            saveGroupSortRequest(sortedGroupNodes)
        }
    }

    /**
     * Re-submits `mNodeList` so the adapter re-flattens it with the new expand state.
     */
    private fun toggleExpandAll() {
        mAllExpanded = !mAllExpanded
        for (node in mNodeList) {
            node.isExpanded = mAllExpanded
        }
        mAdapter.setList(mNodeList)
        updateExpandToggleText()
    }

    private fun updateExpandToggleText() {
        mBinding.tvExpandToggle.text = if (mAllExpanded) "全部收起" else "全部展开"
    }

    /**
     * Walks backward from `pos` to the nearest header. `pos` is clamped to the last index. An
     * empty list gives the range -1 downTo 0, which has no steps, so the result is null.
     */
    private fun groupIdAtAdapterPos(pos: Int): Int? {
        val list = mAdapter.data
        for (i in pos.coerceAtMost(list.size - 1) downTo 0) {
            val item = list.getOrNull(i)
            if (item is CVMGroupNode) {
                return item.cvmGroup.groupId
            }
        }
        return null
    }

    /**
     * Prefers the target the adapter recorded during the drag and otherwise uses the header above
     * the drop position. Both drag fields are cleared before any early return so the next drag
     * starts clean.
     */
    private fun handleChildDragEnd(pos: Int, draggedItem: CVMNode) {
        val targetGroupId = mAdapter.childDropTargetGroupId ?: groupIdAtAdapterPos(pos)
        mAdapter.childDropTargetGroupId = null
        val sourceGroupId = dragChildSourceGroupId
        dragChildSourceGroupId = null
        if (targetGroupId == null) return

        // 确定被移动的设备列表（选中多个时为全部选中的设备，否则只有自己）
        val cvmsToMove = if (draggedItem.isSelected && getSelectCount() > 1) {
            getSelectedCVMList()
        } else {
            arrayListOf(draggedItem.cloudVM)
        }
        // 跨组：调用移动 API
        if (sourceGroupId != null && targetGroupId != sourceGroupId) {
            moveCVMsToGroup(cvmsToMove, targetGroupId)
            return
        }
        // 同组内：重排（selected nodes 收集到 dragged 位置，同步数据到 nodeList）
        if (draggedItem.isSelected && getSelectCount() > 1) {
            gatherSelectedNodesAt(draggedItem, targetGroupId)
        }
        // The flat order is copied back into the nodes first, and then the child order is sent.
        syncNodeChildrenFromFlatData()
        updateChildSort()

    }

    /**
     * Updates the UI first. On success it posts "createCvmSuccess", which this activity receives
     * itself, giving a refresh without loading. A null response leads to a refresh that restores
     * the server's state. `operateType` 3 is what the move request uses.
     */
    private fun moveCVMsToGroup(cvms: List<CloudVM>, newGroupId: Int) {
        if (cvms.isEmpty()) return
        // 乐观更新：立即从源组移除，添加到目标组
        optimisticMoveToGroup(cvms, newGroupId)
        // 发送 API
        lifecycleScope.launch(Dispatchers.Main) {
            val response = vmosHttpRequest<BaseResponse> {
                apiServer = OperateGroupRequest().apply {
                    operateType = 3
                    this.newGroupId = newGroupId
                    equipmentList = ArrayList(cvms.map { it.equipmentId })
                }.moveCvmsApiServer()
                errorHandler = ::moveCvmsErrorHandler
            }
            if (response != null) {
                Log.i(TAG, "moveCVMsToGroup success: ${cvms.size} -> group $newGroupId")
                // 下次刷新不显示加载，并触发一次刷新
                suppressNextRefreshLoading = true
                GlobalEventBus.getInstance().getPublisher().post(EventMessage("createCvmSuccess"))
            } else {
                getGroupList(false)
            }
        }
    }

    private fun optimisticMoveToGroup(cvms: List<CloudVM>, targetGroupId: Int) {
        // If the target group is not among the displayed nodes, for example because it is filtered
        // out, nothing changes until a refresh.
        val targetGroupNode = mNodeList.firstOrNull { it.cvmGroup.groupId == targetGroupId } ?: return
        val cvmIds = cvms.map { it.equipmentId }.toSet()
        // 从源组移除
        val removed = mutableListOf<BaseNode>()
        mNodeList.forEach { groupNode ->
            val children = groupNode.childNode.filterIsInstance<CVMNode>().filter { cvmIds.contains(it.cloudVM.equipmentId) }
            if (children.isNotEmpty()) {
                groupNode.childNode.removeAll(children.toSet())
                removed.addAll(children)
            }
        }
        if (removed.isNotEmpty()) {
            // 更新 groupId 引用，加入目标组末尾
            removed.filterIsInstance<CVMNode>().forEach {
                it.cloudVM.groupId = targetGroupId.toString()
                it.isSelected = false
            }
            targetGroupNode.childNode.addAll(removed)
            mNodeList.forEach { it.refreshSelectState() }
            mAdapter.setList(mNodeList)
            updateButtonStyle()
        }
    }

    /**
     * Sends the ids of the device rows present in the flat adapter data, in display order across
     * all groups. With no rows, no request is sent.
     */
    private fun updateChildSort() {
        val allCVMNodes = mAdapter.data.filterIsInstance<CVMNode>()
        val idList = allCVMNodes.map { it.cloudVM.equipmentId.toString() }
        if (idList.isEmpty()) return
        lifecycleScope.launch {
            updateChildSortRequest(idList)
        }
    }


    /**
     * Rebuilds each header's `childNode` from the flat order after a drag. Rows before the first
     * header are ignored. Collapsed groups are skipped, so their children stay as they were.
     */
    private fun syncNodeChildrenFromFlatData() {
        val map = mutableMapOf<CVMGroupNode, MutableList<BaseNode>>()
        var lastGroup: CVMGroupNode? = null
        for (item in mAdapter.data) {
            if (item is CVMGroupNode) {
                lastGroup = item
                map[item] = mutableListOf()
            } else if (item is CVMNode && lastGroup != null) {
                map[lastGroup]?.add(item)
            }
        }
        for ((groupNode, childList) in map) {
            if (groupNode.isExpanded) {
                groupNode.childNode.clear()
                groupNode.childNode.addAll(childList)
            }
        }
    }

    /**
     * Moves the other selected rows of the target group to just after the dragged row. For
     * example, [s1, x, dragged, s2] becomes [x, dragged, s1, s2]. The list is redrawn only if the
     * dragged row is still found.
     */
    private fun gatherSelectedNodesAt(dragged: CVMNode, targetGroupId: Int) {
        val selected = mutableListOf<BaseNode>()
        var groupId: Int? = null
        for (item in mAdapter.data) {
            if (item is CVMGroupNode) { groupId = item.cvmGroup.groupId; continue }
            if (item is CVMNode && groupId == targetGroupId && item.isSelected && item !== dragged) {
                selected.add(item)
            }
        }
        if (selected.isEmpty()) return
        mAdapter.data.removeAll(selected.toSet())
        val idx = mAdapter.data.indexOf(dragged)
        if (idx >= 0) {
            mAdapter.data.addAll(idx + 1, selected)
            mAdapter.notifyDataSetChanged()
        }
    }

}
