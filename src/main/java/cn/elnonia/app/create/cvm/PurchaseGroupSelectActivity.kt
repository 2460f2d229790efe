/*
 * Lets the user pick a group from the server's list, or create a new one, and hands the chosen
 * group back through a callback held in the companion object. A caller uses start, which stores
 * the callback and opens the screen with the current group id. setUp then loads the groups, and
 * confirming passes the selected entry to the callback and clears it. selectedGroupId is shared by
 * the adapter, the list loader and the confirm handler. resolveSelectedGroup applies the same
 * fallback order without any screen.
 */
package cn.elnonia.app.create.cvm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityPurchaseGroupSelectBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.OperateGroupRequest
import cn.elnonia.app.service.vo.ValidEquipmentStat
import com.blankj.utilcode.util.ToastUtils
import com.britenia.ability.utils.ResUtil
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.SingleLineInputDialog
import kotlinx.coroutines.launch

class PurchaseGroupSelectActivity : BaseCompatActivity<ActivityPurchaseGroupSelectBinding>() {

    /**
     * Set from the intent extra, from adapter clicks and by requestGroupList, so it can name an id
     * missing from groupList until a reload reconciles it.
     */
    private var selectedGroupId: Long = 0

    private val groupList = mutableListOf<ValidEquipmentStat>()

    /**
     * The adapter gets a setter and a getter for the selection, so it reads this activity's field
     * instead of keeping its own copy.
     */
    private val groupAdapter: GroupSelectAdapter by lazy {
        GroupSelectAdapter({
            selectedGroupId = it.groupId
        }, { selectedGroupId })
    }

    companion object {

        private const val EXTRA_CURRENT_GROUP_ID = "extra_current_group_id"

        /**
         * Held statically between start and the new activity instance; a second start before
         * confirm replaces the earlier caller's callback.
         */
        private var onSelectedCallback: ((ValidEquipmentStat) -> Unit)? = null

        fun start(activity: Activity, currentGroupId: Long?, onSelected: (ValidEquipmentStat) -> Unit) {
            onSelectedCallback = onSelected
            Intent(activity, PurchaseGroupSelectActivity::class.java).apply {
                // A null id is sent as 0, the id the fallback rules treat as the default group.
                putExtra(EXTRA_CURRENT_GROUP_ID, currentGroupId ?: 0L)
            }.let { activity.startActivity(it) }
        }

        /**
         * With filtered ids 0, 5, 7 and currentGroupId 9, nothing matches 9 and id 0 is returned;
         * with ids 5, 7 it returns 5. An empty list yields a placeholder with the given id (or 0),
         * the default name and a third value of 0.
         */
        suspend fun resolveSelectedGroup(currentGroupId: Long?): ValidEquipmentStat {
            // Entries with negative ids are dropped, as in requestGroupList.
            val groups = httpCall2(false) { getValidEquipmentStats() }.data.orEmpty()
                .filter { it.groupId >= 0 }
            if (groups.isEmpty()) {
                return ValidEquipmentStat(currentGroupId ?: 0L, ResUtil.getString(R.string.default_group_name), 0)
            }
            val targetGroupId = currentGroupId ?: 0L
            return groups.firstOrNull { it.groupId == targetGroupId }
                ?: groups.firstOrNull { it.groupId == 0L }
                ?: groups.first()
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityPurchaseGroupSelectBinding {
        return ActivityPurchaseGroupSelectBinding.inflate(inflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        selectedGroupId = intent.getLongExtra(EXTRA_CURRENT_GROUP_ID, 0L)

        mBinding.titleLayout.titleText.text = ResUtil.getString(R.string.purchase_select_group)
        mBinding.titleLayout.rightText.text = ResUtil.getString(R.string.commons_new_group)
        mBinding.titleLayout.iconBackIcon.setOnClickListener {
            finish()
        }
        mBinding.titleLayout.rightText.setOnClickListener {
            showCreateGroupDialog()
        }

        mBinding.rvGroup.adapter = groupAdapter
        mBinding.srlGroup.setEnableLoadMore(false)
        mBinding.srlGroup.setOnRefreshListener { requestGroupList() }
        mBinding.btnConfirm.setOnClickListener {
            // With no group to return the screen stays open; the button is also disabled when the
            // list is empty.
            val selectedGroup = getCurrentSelectedGroup() ?: return@setOnClickListener
            onSelectedCallback?.invoke(selectedGroup)
            // Cleared so the static reference does not outlive this selection.
            onSelectedCallback = null
            finish()
        }

        requestGroupList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a real finish clears the callback, so a recreated instance after a configuration
        // change can still deliver it.
        if (isFinishing) {
            onSelectedCallback = null
        }
    }

    private fun showCreateGroupDialog() {
        SingleLineInputDialog(this).apply {
            setDialogTitle(ResUtil.getString(R.string.commons_new_group))
            setMaxLength(15)
            editText.hint = ResUtil.getString(R.string.please_input_group_name)
            setCancelClickListener(ResUtil.getString(R.string.commons_cancel)) { popup, _ ->
                popup.dismissDialog()
            }
            setConfirmClickListener(ResUtil.getString(R.string.commons_confirm)) { popup, _ ->
                val groupName = editText.text.toString().trim()
                // A blank name only shows a toast and leaves the dialog open.
                if (groupName.isBlank()) {
                    ToastUtils.showShort(R.string.group_name_can_not_empty)
                    return@setConfirmClickListener
                }
                lifecycleScope.launch {
                    val response = vmosHttpRequest {
                        setApiServer {
                            ServiceManager.retrofit.operateUserPadGroup(
                                OperateGroupRequest().apply {
                                    operateType = 1
                                    this.groupName = groupName
                                }
                            )
                        }
                        setErrorHandler { error ->
                            ToastUtils.showShort(error.message)
                        }
                    }
                    // Errors are toasted by the handler and keep the dialog open; only success
                    // closes it and reloads.
                    if (response?.isOk() == true) {
                        ToastUtils.showShort(R.string.add_success)
                        popup.dismissDialog()
                        // The new name lets the reload select the created group by name; with
                        // duplicate names the first match wins.
                        requestGroupList(groupName)
                    }
                }
            }
        }.showDialog()
    }

    private fun requestGroupList(targetGroupName: String? = null) {
        lifecycleScope.launch {
            val listResp = httpCall2(true) { getValidEquipmentStats() }
            // On failure the old list and selection stay; only the refresh indicator stops, marked
            // as failed.
            if (listResp.isBad()) {
                mBinding.srlGroup.finishRefresh(false)
                return@launch
            }

            val groups = listResp.data.orEmpty().filter { it.groupId >= 0 }
            groupList.clear()
            groupList.addAll(groups)

            // With selectedGroupId 9 and ids 0, 5 the selection becomes 0; with ids 5, 7 it
            // becomes 5. An empty list leaves the id unchanged.
            if (groupList.isNotEmpty()) {
                if (targetGroupName != null) {
                    selectedGroupId = groupList.firstOrNull { it.groupName == targetGroupName }?.groupId
                        ?: selectedGroupId
                }
                if (groupList.none { it.groupId == selectedGroupId }) {
                    selectedGroupId = groupList.firstOrNull { it.groupId == 0L }?.groupId ?: groupList.first().groupId
                }
            }

            // A copy is submitted, so the later clear and addAll on groupList do not alter the
            // list the adapter received.
            groupAdapter.submit(groupList.toList())
            mBinding.tvEmpty.visibility = if (groupList.isNotEmpty()) View.GONE else View.VISIBLE
            mBinding.btnConfirm.isEnabled = groupList.isNotEmpty()
            mBinding.srlGroup.finishRefresh()
        }
    }

    /**
     * Follows the same fallback order as the reload and returns null only when the list is empty.
     */
    private fun getCurrentSelectedGroup(): ValidEquipmentStat? {
        return groupList.firstOrNull { it.groupId == selectedGroupId }
            ?: groupList.firstOrNull { it.groupId == 0L }
            ?: groupList.firstOrNull()
    }
}
