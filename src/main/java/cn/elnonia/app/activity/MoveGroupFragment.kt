/*
 * Lists the cached cloud VM groups and, when a child view in a row is clicked, asks the server to
 * move every cached VM into that row's group. onViewCreated reads both the group list and the VM
 * ids from PodsCache once. The move therefore uses whatever was cached when the view was built.
 * operateGroup sends the request in a coroutine; on success it shows a toast, posts an event and
 * calls finish().
 */
package cn.elnonia.app.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.activity.adapter.MoveGroupListAdapter
import cn.elnonia.app.databinding.FragmentMoveGroupBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.OperateGroupRequest
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.galtator.bean.cvm.CVMGroup
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.ex.PodsCache
import com.galtator.utils.finish
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.LinearSpaceItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoveGroupFragment : BaseCompatFragment<FragmentMoveGroupBinding>() {

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentMoveGroupBinding.inflate(inflater)


    private var mGroupList: ArrayList<CVMGroup>? = null

    /**
     * Holds the equipmentId of every VM in PodsCache's cloud VM list; null when that list is null.
     */
    private var toBeMovedList: ArrayList<Int>? = null

    private var moveGroupListAdapter: MoveGroupListAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.moveGroup.iconBackIcon.setOnClickListener {
            requireActivity().finish()
        }
        mBinding.moveGroup.titleText.text = ResUtil.getString(R.string.move_device_to_group)
        mGroupList = PodsCache.getCvmGroupList()
        // When no VMs are cached, the null-safe chain yields null and the nullable cast passes it
        // through.
        toBeMovedList = PodsCache.getCloudVMList()?.map { it.equipmentId }?.toMutableList() as ArrayList<Int>?
        moveGroupListAdapter = MoveGroupListAdapter(R.layout.item_move_group_layout)
        mBinding.groupList.adapter = moveGroupListAdapter
        mBinding.groupList.addItemDecoration(LinearSpaceItemDecoration(ConvertUtils.dp2px(8f)))
        moveGroupListAdapter?.setNewInstance(mGroupList)
        // Only clicks on child views registered with the adapter reach this listener, not clicks
        // on the whole row.
        moveGroupListAdapter?.setOnItemChildClickListener { _, _, position ->
            val cvmGroup = moveGroupListAdapter?.getItem(position)
            // With no group at the clicked position, the user is asked to retry and no request is
            // sent.
            if (cvmGroup == null) {
                ToastUtils.showLong(R.string.please_retry)
                return@setOnItemChildClickListener
            }
            operateGroup(cvmGroup.groupId, cvmGroup.groupName, toBeMovedList)
        }
    }

    private fun operateGroup(newGroupId: Int? = null, groupName: String? = null, toBeMovedList: ArrayList<Int>? = null) {
        // The view lifecycle scope cancels the request if the fragment's view is destroyed before
        // it completes.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {

            // Carries the chosen group's id and name together with the full id list captured in
            // onViewCreated.
            val operateGroupRequest = OperateGroupRequest().apply {
                operateType = 3
                equipmentList = toBeMovedList
                this.newGroupId = newGroupId
                this.groupName = groupName
            }
            val commonMsg = vmosHttpRequest {
                apiServer = {
                    ServiceManager.retrofit.operateUserPadGroup(operateGroupRequest)
                }
                errorHandler = {
                    dismissLoading()
                    ToastUtils.showShort(it.message)
                }
            }
            // A null result ends the coroutine here, so the success toast, the event and finish()
            // are all skipped.
            if (commonMsg == null) return@launch
            ToastUtils.showLong(getString(R.string.operate_success))
            GlobalEventBus.getInstance().publisher.post(EventMessage("createCvmSuccess"))
            dismissLoading()
            finish()
        }
    }
}
