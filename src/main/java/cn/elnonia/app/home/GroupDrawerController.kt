/*
 * Drives a drawer that lists device groups as expandable tree rows in a RecyclerView, and lets the
 * user select devices and move them between groups. loadData fetches the groups and rebuildNodes
 * wraps each one in a CVMGroupNode for the adapter. Creating, renaming, deleting and moving groups
 * all go to the server through operateUserPadGroup, and on success post "createCvmSuccess". The
 * controller subscribes to that same event and reloads. suppressNextRefreshLoading lets that
 * single reload skip the loading indicator. Drag callbacks note the source group when a drag
 * starts; when it ends they either save the new group order or resolve a device re-sort or
 * cross-group move, and release must be called to drop the event subscription.
 */
package cn.elnonia.app.home

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.elnonia.app.R
import cn.elnonia.app.adapter.GroupManageAdapter
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.OperateGroupRequest
import cn.elnonia.app.service.vo.SaveGroupSortRequest
import cn.elnonia.app.service.vo.SortItem
import cn.elnonia.app.service.vo.UserPadListResponse

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.mars.xlog.Log
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import com.galtator.model.CVMGroupNode
import com.galtator.model.CVMNode
import com.galtator.widget.OnRVItemClickListener
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.foundation.message.eventbus.IEventMessageReceiver
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseConfirmWarringDialog
import com.britenia.baseview.SingleLineInputDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 分组抽屉控制器：封装分组管理面板的加载、展开/收起、拖拽、新建/编辑/删除分组，以及选中后"移动到分组"。
 */
class GroupDrawerController(
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val rv: RecyclerView,
    private val moveButton: View,
    private val onMoveClick: (groupList: ArrayList<CVMGroup>, selected: ArrayList<CloudVM>) -> Unit,
    private val onGroupSelect: (CVMGroup) -> Unit,
    private val onExpandText: (String) -> Unit,
    private val showLoading: () -> Unit = {},
    private val dismissLoading: () -> Unit = {}
) : OnRVItemClickListener<Any, BaseViewHolder>, GroupManageAdapter.OnItemDragListener, IEventMessageReceiver {

    // Built with this controller as its click listener; the drag listener and drag helper are
    // wired later in init.
    private val adapter = GroupManageAdapter(this)
    // Group nodes handed to adapter.setList; group drags reorder it and optimistic moves edit the
    // children of its nodes in place.
    private val nodeList = mutableListOf<CVMGroupNode>()
    // Stays null until the first successful load, and onMoveButtonClicked does nothing while it is
    // null.
    private var groupList: ArrayList<CVMGroup>? = null
    // Applied to every node that rebuildNodes creates, so a reload keeps the current expand-all
    // state.
    private var allExpanded = false
    // Set only when a device row starts dragging, and read and cleared in handleChildDragEnd; null
    // sends a drop down the same-group sort path.
    private var dragChildSourceGroupId: Int? = null
    // 本次刷新是否由操作（如改组名/移动设备）触发。操作本身已用自己的提示，
    // 订阅收到这次 createCvmSuccess 触发的 loadData 不应再显示"正在加载"。
    private var suppressNextRefreshLoading = false

    companion object {
        private const val TAG = "GroupDrawerController"
        /**
         * Filled with the selected count, e.g. 3 gives "移动到分组(3)".
         */
        private const val MOVE_BTN_TEXT = "移动到分组(%d)"
    }

    // Registered on the main thread as soon as the controller is built, and stays active until
    // release.
    private val sub = GlobalEventBus.getInstance().getSubscriberMain(this)
        .addAction("createCvmSuccess")
        .register()

    init {
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = adapter
        adapter.onItemDragListener = this
        // Attached after rv.adapter is set, so the helper works against this adapter.
        adapter.attachDragHelper(rv)
        // Hidden until at least one device is selected; updateMoveButton controls it from then on.
        moveButton.visibility = View.GONE
        updateExpandText()
    }

    fun release() {
        // Wrapped in runCatching so an exception from unregister, such as on a second release, is
        // not thrown to the caller.
        runCatching { sub.unregister() }
    }

    fun loadData(showProgress: Boolean = true) {
        // Runs on Main, so the callbacks and the adapter updates after the request happen on the
        // UI thread.
        scope.launch(Dispatchers.Main) {
            if (showProgress) showLoading()
            val data = vmosHttpRequest<UserPadListResponse> {
                setApiServer { ServiceManager.retrofit.userCVMGroupList("-1", null, null, null) }
                setErrorHandler {
                    Log.e(TAG, "loadData error: ${it.message}")
                    ToastUtils.showShort(it.message)
                }
            }
            // A null result is treated as failure: the error handler has already shown a toast,
            // and groupList and the rows stay as they were.
            if (data == null) {
                if (showProgress) dismissLoading()
                return@launch
            }
            if (showProgress) dismissLoading()
            // A response with no list becomes an empty list, so the drawer is cleared instead of
            // keeping the old groups.
            groupList = data.data ?: arrayListOf()
            rebuildNodes()
        }
    }

    private fun rebuildNodes() {
        nodeList.clear()
        groupList?.forEach { group ->
            group.filterNameOrIds(emptyList())
            nodeList.add(CVMGroupNode(group).apply { this.isExpanded = allExpanded })
        }
        // updateMoveButton right after recounts the selection from the rebuilt adapter data.
        adapter.setList(nodeList)
        updateMoveButton()
    }

    fun showNewGroupDialog() {
        SingleLineInputDialog(activity).apply {
            setDialogTitle(ResUtil.getString(R.string.commons_new_group))
            // The input is capped at 15 characters, and the confirm handler checks the same limit
            // again.
            setMaxLength(15)
            editText.hint = activity.getString(R.string.please_input_group_name)
            setConfirmClickListener(activity.getString(R.string.commons_confirm)) { dialog, _ ->
                val groupName = editText.text.toString()
                if (groupName.isEmpty()) {
                    ToastUtils.showLong(activity.getString(R.string.group_name_can_not_empty))
                } else if (groupName.length > 15) {
                    ToastUtils.showShort(ResUtil.getString(R.string.commons_name_too_long))
                } else {
                    // Shown before the request starts; operateGroup dismisses it on both success
                    // and error.
                    showLoading()
                    // operateGroup only launches the request and shows the success toast once it
                    // succeeds. Dismissal happens without waiting for the result.
                    operateGroup(groupName, 1)
                    // The dialog closes at once without waiting for the result, so only the
                    // loading indicator shows while the request runs.
                    dialog.dismissDialog()
                }
            }.setCancelClickListener(activity.getString(R.string.commons_cancel)) { dialog, _ ->
                dialog.dismissDialog()
            }
        }.showDialog()
    }

    fun toggleExpandAll() {
        // Every node gets the same flag and the list is set again, so groups the user expanded one
        // by one are overridden.
        allExpanded = !allExpanded
        nodeList.forEach { it.isExpanded = allExpanded }
        adapter.setList(nodeList)
        updateExpandText()
    }

    private fun updateExpandText() {
        // The label names the action the next toggle will perform: while collapsed it reads
        // "全部展开".
        onExpandText(if (allExpanded) "全部收起" else "全部展开")
    }

    // operateType values used in this file: 1 create, 2 rename, 0 delete, and 3 move in
    // moveCVMsToGroup; groupId is sent as oldGroupId.
    private fun operateGroup(groupName: String?, operateType: Int, groupId: Int? = null) {
        scope.launch(Dispatchers.Main) {
            val body = OperateGroupRequest()
            body.operateType = operateType
            body.oldGroupId = groupId
            body.groupName = groupName
            vmosHttpRequest<BaseResponse> {
                setApiServer { ServiceManager.retrofit.operateUserPadGroup(body) }
                setErrorHandler {
                    dismissLoading()
                    ToastUtils.showShort(it.message)
                }
            } ?: return@launch
            // Set before posting, so the reload started by this event is quiet and the success
            // toast below is the only feedback.
            suppressNextRefreshLoading = true
            GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
            dismissLoading()
            // Only 1, 2 and 0 reach this point, so no toast is chosen for other values.
            when (operateType) {
                1 -> ToastUtils.showLong(activity.getString(R.string.add_success))
                2 -> ToastUtils.showLong(activity.getString(R.string.modify_success))
                0 -> ToastUtils.showLong(activity.getString(R.string.delete_success))
            }
        }
    }

    private fun renameGroup(node: CVMGroupNode) {
        // Group id 0 is refused for both rename and delete.
        if (node.cvmGroup.groupId == 0) {
            ToastUtils.showLong(activity.getString(R.string.default_can_not_operat))
            return
        }
        SingleLineInputDialog(activity).apply {
            setDialogTitle(activity.getString(R.string.modify_group_name))
            setMaxLength(15)
            editText.hint = activity.getString(R.string.please_input_group_name)
            setConfirmClickListener(activity.getString(R.string.commons_confirm)) { dialog, _ ->
                val groupName = editText.text.toString()
                if (groupName.isEmpty()) {
                    ToastUtils.showLong(activity.getString(R.string.group_name_can_not_empty))
                } else {
                    showLoading()
                    operateGroup(groupName, 2, node.cvmGroup.groupId)
                    dialog.dismissDialog()
                }
            }.setCancelClickListener(activity.getString(R.string.commons_cancel)) { dialog, _ ->
                dialog.dismissDialog()
            }
        }.showDialog()
    }

    private fun deleteGroup(node: CVMGroupNode) {
        if (node.cvmGroup.groupId == 0) {
            ToastUtils.showLong(activity.getString(R.string.default_can_not_operat))
            return
        }
        // A group that still has devices asks for confirmation first; an empty group is deleted
        // straight away.
        if (node.childNode.isNotEmpty()) {
            BaseConfirmWarringDialog(activity).apply {
                setDialogTitle(activity.getString(R.string.delete_alert))
                setMessage(activity.getString(R.string.delete_alert_message))
                setConfirmClickListener(activity.getString(R.string.commons_confirm)) { dialog, _ ->
                    showLoading()
                    operateGroup(null, 0, node.cvmGroup.groupId)
                    dialog.dismissDialog()
                }.setCancelClickListener(activity.getString(R.string.commons_cancel)) { dialog, _ ->
                    dialog.dismissDialog()
                }
            }.showDialog()
        } else {
            showLoading()
            operateGroup(null, 0, node.cvmGroup.groupId)
        }
    }

    override fun onItemClick(data: Any, vh: BaseViewHolder, pos: Int, v: View) {
        when (v.id) {
            // A tap on the group row goes to the caller and returns early, so selection and the
            // move button stay unchanged.
            R.id.cl_item_group_root -> {
                (data as? CVMGroupNode)?.let { onGroupSelect(it.cvmGroup) }
                return
            }
            R.id.iv_item_group_expand_collapse -> {
                // Expands or collapses with animation, then the same row is notified again with
                // payload 110.
                adapter.expandOrCollapse(pos, true, true, 110)
                adapter.notifyItemChanged(pos, 110)
            }
            R.id.iv_item_group_selector -> {
                val groupNode = data as CVMGroupNode
                groupNode.selectState = groupNode.selectState.getNextState()
                // Only usable devices follow the group's new state; unusable ones keep their own
                // flag.
                groupNode.childNode.map { it as CVMNode }.forEach { child ->
                    if (child.cloudVM.isCanUse) {
                        child.isSelected = groupNode.selectState.isSelected
                    }
                }
                // A full refresh, because the affected child rows can be spread over many
                // positions.
                adapter.notifyDataSetChanged()
                updateMoveButton()
            }
            R.id.fl_item_group_cvm_root -> {
                val cvmNode = data as CVMNode
                if (!cvmNode.cloudVM.isCanUse) {
                    // Falls back to a fixed message when the device has no status text.
                    ToastUtils.showLong(cvmNode.cloudVM.statusConfig?.copywriting ?: "设备被封禁，不可选")
                    return
                }
                cvmNode.isSelected = !cvmNode.isSelected
                // The selector view is updated directly for instant feedback, without rebinding
                // the row.
                vh.getView<ImageView>(R.id.iv_item_group_cvm_selector).isSelected = cvmNode.isSelected
                val parentPos = adapter.findParentNode(cvmNode)
                // A negative position means no parent group was found, so no group state is
                // refreshed.
                if (parentPos >= 0) {
                    (adapter.getItem(parentPos) as CVMGroupNode).refreshSelectState()
                    adapter.notifyItemChanged(parentPos)
                }
                updateMoveButton()
            }
            R.id.tv_item_group_delete -> (data as? CVMGroupNode)?.let { deleteGroup(it) }
            R.id.tv_item_group_rename -> (data as? CVMGroupNode)?.let { renameGroup(it) }
        }
    }

    /** 刷新"移动到分组"按钮：显示已选数量，无选中时隐藏。 */
    private fun updateMoveButton() {
        val count = selectedCount()
        (moveButton as? TextView)?.text = String.format(MOVE_BTN_TEXT, count)
        moveButton.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /** 当前已选设备数量（累加各分组下子节点的选中数）。 */
    private fun selectedCount(): Int {
        var count = 0
        // Walks each group's childNode instead of the flat rows, so selected devices inside
        // collapsed groups are counted too.
        adapter.data.forEach { node ->
            (node as? CVMGroupNode)?.childNode?.forEach { child ->
                (child as? CVMNode)?.let { if (it.isSelected) count++ }
            }
        }
        return count
    }

    /** 汇总所有已选中的设备，供移动到分组。 */
    private fun selectedCVMList(): ArrayList<CloudVM> {
        val result = arrayListOf<CloudVM>()
        adapter.data.forEach { node ->
            (node as? CVMGroupNode)?.childNode?.forEach { child ->
                (child as? CVMNode)?.takeIf { it.isSelected }?.let { result.add(it.cloudVM) }
            }
        }
        return result
    }

    /** "移动到分组" 按钮点击：交由外层打开分组选择弹窗、选目标分组并执行移动。 */
    fun onMoveButtonClicked() {
        val groups = groupList ?: return
        val selected = selectedCVMList()
        // An empty selection does nothing, so the callback always gets at least one device.
        if (selected.isNotEmpty()) onMoveClick(groups, selected)
    }

    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        // 拖拽子设备时记录其开始时所在的源分组 id
        dragChildSourceGroupId =
            if (adapter.data.getOrNull(pos) is CVMNode) groupIdAtAdapterPos(pos) else null
        // Stops the parent view from taking touch events during the drag; onItemDragEnd releases
        // it again.
        rv.parent?.requestDisallowInterceptTouchEvent(true)
    }

    override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) = Unit

    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        rv.parent?.requestDisallowInterceptTouchEvent(false)
        // pos is the row's final position, so the dropped row decides which kind of drag finished.
        val dropped = adapter.data.getOrNull(pos)
        if (dropped is CVMNode) {
            handleChildDragEnd(pos, dropped)
        } else {
            updateGroupListOrder()
        }
    }

    /**
     * 分组排序：把适配器中分组节点的顺序回写 groupList，并保存到服务端。
     */
    private fun updateGroupListOrder() {
        val newNodeList = adapter.groupNodes
        // groupList is rewritten in place to the dragged order; if nothing has loaded yet, both
        // calls do nothing.
        groupList?.clear()
        groupList?.addAll(newNodeList.map { it.cvmGroup })
        // Copied first, so clearing nodeList cannot empty the source when both are the same list.
        val orderedNodes = newNodeList.toList()
        nodeList.clear()
        nodeList.addAll(orderedNodes)

        scope.launch(Dispatchers.Main) {
            // Sort values are list positions: groups [A, B, C] become (A,0), (B,1), (C,2).
            val sortList = newNodeList.mapIndexed { index, groupNode ->
                SortItem(groupNode.cvmGroup.groupId, index)
            }
            val request = SaveGroupSortRequest(sortList)

            // The result is not used: on failure only a toast is shown and the local order stays.
            vmosHttpRequest<BaseResponse> {
                setApiServer { ServiceManager.retrofit.saveGroupSort(request) }
                setErrorHandler {
                    ToastUtils.showShort("保存分组排序失败: ${it.message}")
                }
            }
        }
    }

    /** 某 adapter 位置当前所在的分组 id（向上找最近的组节点）。 */
    private fun groupIdAtAdapterPos(pos: Int): Int? {
        // Clamps a start past the end, e.g. pos 7 with 5 rows starts at 4; with no rows the range
        // is empty and the result is null.
        for (i in pos.coerceAtMost(adapter.data.size - 1) downTo 0) {
            (adapter.data.getOrNull(i) as? CVMGroupNode)?.let { return it.cvmGroup.groupId }
        }
        return null
    }

    /**
     * 子设备拖拽松手的统一入口（含单组内排序与跨组移动两种情况）。
     *
     * 目标分组优先取 adapter 记录的 childDropTargetGroupId；为空时退回用当前位置所在的分组。
     */
    private fun handleChildDragEnd(pos: Int, node: CVMNode) {
        val targetGroupId = adapter.childDropTargetGroupId ?: groupIdAtAdapterPos(pos)
        // Cleared right away, so the next drag cannot reuse a stale target.
        adapter.childDropTargetGroupId = null
        val sourceGroupId = dragChildSourceGroupId
        dragChildSourceGroupId = null
        // Without a target nothing is saved; both drag ids have already been cleared.
        targetGroupId ?: return

        // 多选拖动：若被拖拽的是已选中设备之一，操作对象为所有已选设备
        val dragList = if (node.isSelected && selectedCount() > 1) selectedCVMList()
            else arrayListOf(node.cloudVM)

        // Counts as a move only when the source is known and differs from the target; otherwise
        // the drop is a sort within one group.
        if (sourceGroupId != null && targetGroupId != sourceGroupId) {
            moveCVMsToGroup(dragList, targetGroupId)
        } else {
            // 多选拖动在同组内重新排序：把本组其他已选设备收拢到被拖节点之后
            if (node.isSelected && selectedCount() > 1) {
                gatherSelectedNodesAt(node, targetGroupId)
            }
            // Makes each expanded group's childNode match the new rows before the sort is saved.
            syncNodeChildrenFromFlatData()
            updateChildSort()
        }
    }

    /**
     * 跨组移动：本地先把 [cvms] 挪到目标组（即时显示），再把移动结果保存到服务端。
     * 用 operateType=3。失败时重新加载列表。
     */
    private fun moveCVMsToGroup(cvms: List<CloudVM>, newGroupId: Int) {
        if (cvms.isEmpty()) return
        // The local change comes before the request so the devices appear in the new group at
        // once.
        optimisticMoveToGroup(cvms, newGroupId)
        scope.launch(Dispatchers.Main) {
            val body = OperateGroupRequest()
            body.operateType = 3
            body.newGroupId = newGroupId
            body.equipmentList = ArrayList(cvms.map { it.equipmentId })

            vmosHttpRequest<BaseResponse> {
                setApiServer { ServiceManager.retrofit.operateUserPadGroup(body) }
                setErrorHandler { ToastUtils.showShort(it.message) }
            } ?: run {
                loadData(showProgress = false)
                return@launch
            }
            // 成功后广播刷新事件，本次刷新不显示加载提示
            suppressNextRefreshLoading = true
            GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
        }
    }

    /** 即时把 [cvms] 从原分组移除并追加到目标组，刷新各组选中状态后刷新适配器。 */
    private fun optimisticMoveToGroup(cvms: List<CloudVM>, targetGroupId: Int) {
        // If the target group is not in nodeList, nothing changes locally, though moveCVMsToGroup
        // still sends the request.
        val targetNode = nodeList.firstOrNull { it.cvmGroup.groupId == targetGroupId } ?: return
        // Devices are matched by equipmentId across every group, not by node identity.
        val ids = cvms.map { it.equipmentId }.toSet()
        val moving = mutableListOf<CVMNode>()
        for (g in nodeList) {
            val removed = g.childNode.filterIsInstance<CVMNode>().filter { ids.contains(it.cloudVM.equipmentId) }
            if (removed.isNotEmpty()) {
                g.childNode.removeAll(removed.toSet())
                moving.addAll(removed)
            }
        }
        if (moving.isEmpty()) return
        moving.forEach {
            it.cloudVM.groupId = targetGroupId.toString()
            // Moved devices are deselected, so the move button count drops by the number moved.
            it.isSelected = false
        }
        // Moved devices go at the end of the target group.
        targetNode.childNode.addAll(moving)
        // Every group's state is refreshed, because the source groups lost children.
        nodeList.forEach { it.refreshSelectState() }
        adapter.setList(nodeList)
        updateMoveButton()
    }

    /**
     * 排序后更新服务端排序：按 adapter 中设备节点的当前顺序提交全部设备 id。
     */
    private fun updateChildSort() {
        // Takes the ids of every device row now in adapter.data, across all groups, in row order
        // and as strings.
        val newIds = adapter.data.filterIsInstance<CVMNode>().map { it.cloudVM.equipmentId.toString() }
        if (newIds.isEmpty()) return
        scope.launch {
            vmosHttpRequest<BaseResponse> {
                setApiServer { ServiceManager.retrofit.updateSort(newIds) }
                setErrorHandler { Log.e(TAG, "updateChildSort error: ${it.message}") }
            }
        }
    }

    /**
     * 由父节点 BaseNode 统一管理，需要将 item 拖拽移动后的结果添加到父节点的 ChildNode 中。
     *
     * 按 adapter 的扁平数据重建每个展开分组的 childNode。
     */
    private fun syncNodeChildrenFromFlatData() {
        // Walks the flat rows; each device belongs to the nearest group row above it, and devices
        // before the first group are skipped.
        val result = mutableMapOf<CVMGroupNode, MutableList<BaseNode>>()
        var currentGroup: CVMGroupNode? = null
        adapter.data.forEach { node ->
            when (node) {
                is CVMGroupNode -> {
                    currentGroup = node
                    result[node] = arrayListOf()
                }
                is CVMNode -> currentGroup?.let { result[it]!!.add(node) }
            }
        }
        result.forEach {
            // Only expanded groups are rewritten; a collapsed group keeps its childNode, since its
            // entry here comes only from the rows after it.
            if (it.key.isExpanded) {
                it.key.childNode.run {
                    clear()
                    addAll(it.value)
                }
            }
        }
    }

    /**
     * 多选拖动在同组内重新排序后，把本组其他已选设备收拢到被拖节点之后。
     *
     * 搬动的节点先单独攒成列表，再一次性插入到被拖节点之后。
     */
    private fun gatherSelectedNodesAt(dragged: CVMNode, targetGroupId: Int) {
        val moved = mutableListOf<BaseNode>()
        var currentGroupId: Int? = null
        adapter.data.forEach { n ->
            when (n) {
                is CVMGroupNode -> currentGroupId = n.cvmGroup.groupId
                is CVMNode -> if (currentGroupId == targetGroupId && n.isSelected && n !== dragged) {
                    moved.add(n)
                }
            }
        }
        if (moved.isEmpty()) return
        // Removed before the dragged index is read, so the index already reflects the removals:
        // [G, a*, b, d*, e] with d dragged becomes [G, b, d, a, e].
        adapter.data.removeAll(moved.toSet())
        val draggedIdx = adapter.data.indexOf(dragged)
        if (draggedIdx >= 0) {
            adapter.data.addAll(draggedIdx + 1, moved)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onEventMessageReceive(eventMessage: EventMessage?) {
        if (eventMessage?.action == "createCvmSuccess") {
            // 操作触发的刷新不再显示"正在加载"（操作自带提示）；其余刷新保留加载提示
            loadData(showProgress = !suppressNextRefreshLoading)
            suppressNextRefreshLoading = false
        }
    }
}
