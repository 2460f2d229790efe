/*
 * Redeems one activation code: the user queries the code, reviews the goods it grants and, for
 * monthly goods, picks which existing devices to renew and which account group receives the new
 * devices, then submits the exchange. A successful query stores its response in activationResponse
 * and its device list in allEquipmentList, and every later step reads these two fields. Selection
 * lives in each CloudVM's isSelected flag and is capped by the response's equipmentNumber. Counts
 * are always recomputed from allEquipmentList, while renewAdapter shows only the subset for the
 * current group tab. The submit button does nothing until a query for the same code has succeeded.
 */
package cn.elnonia.app.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentSingleCodeBinding
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.mine.dialog.SelectExceedLimitConfirmPopup
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.ExchangeActiveCodeRequest
import cn.elnonia.app.service.vo.GetGoodInfoByActiveCodeResponse
import cn.elnonia.app.service.vo.ValidEquipmentStat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.galtator.MainApplication
import com.galtator.bean.cvm.CloudVM
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.BasePromptDialog
import kotlinx.coroutines.launch

/**
 * 单个激活码兑换
 */
class SingleCodeFragment : BaseCompatFragment<FragmentSingleCodeBinding>() {

    companion object {
        /**
         * Stores the optional code under ACTIVATION_CODE so that setUp can prefill the query field
         * with it.
         */
        fun newInstance(activeCode: String? = null): SingleCodeFragment {
            return SingleCodeFragment().apply {
                arguments = Bundle().apply {
                    putString(ACTIVATION_CODE, activeCode)
                }
            }
        }

        const val ACTIVATION_CODE = "activation_code"
    }

    /**
     * Result of the last query; it is overwritten on every query, and a failed one stores
     * res.data, which leaves toggleViews with no goods type.
     */
    private var activationResponse: GetGoodInfoByActiveCodeResponse? = null
    /**
     * Every renewable device returned by the query; the limit checks and the renew id list are
     * computed from this list, not from the adapter's filtered list.
     */
    private var allEquipmentList: List<CloudVM>? = null
    /**
     * Distinct, non-blank group names in tab order; tab i (for i ≥ 1) maps to groupNames[i - 1].
     */
    private var groupNames: List<String> = emptyList()
    /**
     * Null means the "全部" tab is active; refreshGroupTitle skips its work in that case.
     */
    private var currentGroupName: String? = null
    /**
     * Target group for new devices; 0 is used when the server returns no usable group.
     */
    private var selectedActivationGroupId: Long = 0
    private var activationGroupList: List<ValidEquipmentStat> = emptyList()
    private var selectedActivationGroupName: String = ""
    /**
     * A single request object that each submit fills in again before sending.
     */
    private var exchangeRequest = ExchangeActiveCodeRequest()
    private val renewAdapter by lazy { SelectExchangeDeviceAdapter() }
    override fun inflateViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentSingleCodeBinding {
        return FragmentSingleCodeBinding.inflate(inflater, container, false)
    }


    override fun setUp(objBundle: Bundle?) {
        super.setUp(objBundle)

        // The watcher is added before the prefill below, so text placed in the field by setKeyword
        // also passes through it.
        mBinding.queryCode.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                mBinding.query.isEnabled = !s.isNullOrBlank()
            }
        })

        mBinding.queryCode.setKeyword(arguments?.getString(ACTIVATION_CODE))

        selectedActivationGroupName = getString(R.string.default_group_name)
        mBinding.tvGroupName.text = selectedActivationGroupName
        mBinding.clGroupSelect.click {
            showActivationGroupDialog()
        }

        mBinding.rvRenew.adapter = renewAdapter
        // Keeps this checkbox equal to "free slots remain": manual changes that disagree with the
        // count are reverted. Example: limit 3 with 1 selected, so unchecking is reverted. Setting
        // isChecked inside the listener fires it again, and that second call passes both checks
        // without change.
        mBinding.cbExchangeNew.setOnCheckedChangeListener { buttonView, isChecked ->
            val count = allEquipmentList?.count { it.isSelected } ?: 0
            if (!isChecked) {
                if (count < (activationResponse?.equipmentNumber ?: 0)) {
                    ToastUtils.showShort("无法取消")
                    mBinding.cbExchangeNew.isChecked = true
                    return@setOnCheckedChangeListener
                }

            }
            if (isChecked) {
                if (count >= (activationResponse?.equipmentNumber ?: 0)) {
                    ToastUtils.showShort("无法再选择")
                    mBinding.cbExchangeNew.isChecked = false
                    return@setOnCheckedChangeListener
                }
            }

        }

        // Clears every device in all groups, not only those in the visible tab.
        mBinding.tvUnselect.click {
            allEquipmentList?.forEach { it.isSelected = false }
            renewAdapter.notifyDataSetChanged()
            refreshTextView()
            refreshGroupTitle()
        }

        mBinding.tvSelectAll.click {
            // With no response the limit is 0, so select-all clears every device.
            val maxCanSelect = activationResponse?.equipmentNumber ?: 0
            val total = allEquipmentList?.size ?: 0
            // 只有当总数大于兑换额度时，才弹出选择弹框
            if (total > maxCanSelect) {
                // 如果用户已勾选"不再提醒"，直接执行选中逻辑，不弹出弹框
                if (VMOSMMKV.Default.selectExceedLimitNoRemind) {
                    performSelectMaxCount(maxCanSelect)
                } else {
                    // 用户未勾选"不再提醒"，弹出选择弹框
                    toCheck(maxCanSelect)
                }
            } else {
                // 总数不超过兑换额度，直接执行选中逻辑
                performSelectMaxCount(maxCanSelect)
            }
        }

        // 分组全不选
        mBinding.tvGroupUnselect.click {
            // Clears only the devices in the current tab; devices selected in other groups stay
            // selected.
            renewAdapter.data.forEach { it.isSelected = false }
            renewAdapter.notifyDataSetChanged()
            refreshTextView()
            refreshGroupTitle()
        }

        // 分组全选
        mBinding.tvGroupSelectAll.click {
            val maxCanSelect = activationResponse?.equipmentNumber ?: 0
            val selectedCount = allEquipmentList?.count { it.isSelected } ?: 0
            // Slots left after selections in every group. Example: limit 5 with 2 selected gives
            // 3; a group with 4 unselected devices then goes to the confirm path, and only its
            // first 3 get selected.
            val remainingSlots = maxCanSelect - selectedCount
            val unselectedInGroup = renewAdapter.data.count { !it.isSelected }
            // 只有当分组内未选数量超过剩余额度时，才弹出选择弹框
            if (unselectedInGroup > remainingSlots) {
                if (VMOSMMKV.Default.selectExceedLimitNoRemind) {
                    performGroupSelectMaxCount(remainingSlots)
                } else {
                    toCheckGroupSelect(remainingSlots)
                }
            } else {
                performGroupSelectMaxCount(remainingSlots)
            }
        }

        // Rebinds each row's checkbox listener. The limit check only runs for presses, so a
        // programmatic check is not blocked, but every change is still written to item.isSelected.
        renewAdapter.itemListener = { holder, item ->
            holder.binding.cbExchangeNew.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked && buttonView.isPressed) {
                    val selectedCount = allEquipmentList?.count { it.isSelected } ?: 0
                    val maxCanSelect = activationResponse?.equipmentNumber ?: 0

                    // When the limit is hit, unchecking the box fires this listener again with
                    // isChecked false, which clears item.isSelected and refreshes the labels.
                    if (selectedCount >= maxCanSelect) {
                        ToastUtils.showShort("选择的设备数量已超出限制")
                        holder.binding.cbExchangeNew.isChecked = false
                        return@setOnCheckedChangeListener
                    }
                }
                item.isSelected = isChecked
                refreshTextView()
                refreshGroupTitle()
            }
        }

        mBinding.query.click {
            KeyboardUtils.hideSoftInput(requireActivity())
            // 查询
            val activeCode = mBinding.queryCode.editText.text.trim().toString()
            if (activeCode.isBlank()) return@click
            lifecycleScope.launch {
                // activationResponse is assigned before isBad is checked, so a failed query passes
                // null to toggleViews and hides the goods section.
                val res = httpCall2(false) { getGoodInfoByActiveCode(activeCode) }
                activationResponse = res.data
                this@SingleCodeFragment.toggleViews(activationResponse?.activeGoodType)
                if (res.isBad) {
                    BasePromptDialog(requireContext(), false).setPromptIcon(R.drawable.img_prompt_error)
                        .setMessage(res.msg).showDialog()
                } else {
                    res.data?.let {
                        // Only monthly goods load the device list, tabs and group choices; the
                        // list is shown unfiltered first, and the groups load in a separate
                        // coroutine.
                        if (it.isMonthly) {
                            mBinding.tvShoppingName.text = "${it.configName} ${it.goodName}"
                            mBinding.tvShoppingContent.text =
                                "时长: ${it.goodShowName}"
                            mBinding.tvShoppingCount.text = "数量: ${it.equipmentNumber}台"

                            mBinding.tvExchangeNew.text = "兑换新设备(${it.equipmentNumber})"
                            mBinding.tvRenewTitle.text = "续费设备(0/${activationResponse?.equipmentNumber})"
                            allEquipmentList = activationResponse?.equipmentList
                            setupGroupTabs()
                            filterByGroup(null)
                            fetchActivationGroups()
                        } else if (it.activeVBeans()) {
                            mBinding.tvShoppingContent.text = it.goodShowName
                        }
                    }
                }
            }
        }

        mBinding.activeNow.click {
            val activeCode = mBinding.queryCode.editText.text.trim().toString()
            if (activeCode.isBlank()) return@click

            // Submission needs a prior successful query for exactly the code now in the field; if
            // the field was edited after the query, the tap is ignored.
            activationResponse?.let { response ->
                if (response.activeCode != activeCode) return@let
                val selectedRenewIds =
                    allEquipmentList.orEmpty().filter { it.isSelected }.map { it.equipmentId }

                exchangeRequest.apply {
                    // Selected device ids joined by commas; with no selection this is an empty
                    // string.
                    renewEquipmentIds = selectedRenewIds.joinToString(",")
                    activeCodeId = response.activeCodeId
                    this.activeCode = activationResponse?.activeCode
                    activeGoodType = activationResponse?.activeGoodType
                    goodId = activationResponse?.goodId
                    // Resolved from the displayed group name, so the label shown is the one that
                    // gets sent; the same id goes to both userGroupId and groupId.
                    val selectedGroupId = getSelectedActivationGroupId()
                    userGroupId = selectedGroupId
                    groupId = selectedGroupId
                    // An empty or null channel from the response falls back to the application's
                    // channel name.
                    appChannel = activationResponse?.appChannel?.takeIf { it.isNotEmpty() }
                        ?: MainApplication.channelName
                    goodTimeId = activationResponse?.goodTimeId
                }

                lifecycleScope.launch {
                    val res = httpCall2(false) { exchangeActiveCode(exchangeRequest) }
                    if (res.isOk) {
                        ToastUtils.showShort(R.string.redemption_successful)
                        goBack()
                    } else {
                        BasePromptDialog(requireContext(), false).setPromptIcon(R.drawable.img_prompt_error)
                            .setMessage(res.msg).showDialog()
                    }
                }
            }
        }
    }

    /**
     * 弹出选择弹框，确认后选中最大数量设备
     */
    private fun toCheck(maxCanSelect: Int) {
        val ctx = requireContext()
        // The cancel action does nothing. Confirm selects devices up to the limit and, if "no
        // remind" was ticked, saves the flag so later select-all taps skip this popup.
        val popup = SelectExceedLimitConfirmPopup(
            ctx,
            getString(R.string.select_exceed_limit_confirm),
            getString(R.string.commons_cancel),
            getString(R.string.commons_confirm),
            {},
            { noRemind ->
                if (noRemind) {
                    // The flag is only ever set to true in this class, and it also skips the group
                    // select-all popup.
                    VMOSMMKV.Default.selectExceedLimitNoRemind = true
                }
                performSelectMaxCount(maxCanSelect)
            }
        )
        XPopup.Builder(ctx).asCustom(popup).show()
    }

    /**
     * 分组全选
     */
    private fun toCheckGroupSelect(maxCanSelect: Int) {
        val ctx = requireContext()
        // Same confirm flow as toCheck, but confirm runs the group-only selection with the
        // remaining slot count.
        val popup = SelectExceedLimitConfirmPopup(
            ctx,
            getString(R.string.select_exceed_limit_confirm),
            getString(R.string.commons_cancel),
            getString(R.string.commons_confirm),
            {},
            { noRemind ->
                if (noRemind) {
                    VMOSMMKV.Default.selectExceedLimitNoRemind = true
                }
                performGroupSelectMaxCount(maxCanSelect)
            }
        )
        XPopup.Builder(ctx).asCustom(popup).show()
    }

    /**
     * 分组全选
     */
    private fun performGroupSelectMaxCount(maxCanSelect: Int) {
        // Adds up to maxCanSelect selections among the visible group's unselected devices, in list
        // order, and keeps existing selections. A zero or negative maxCanSelect selects nothing.
        var selected = 0
        renewAdapter.data.forEach { item ->
            if (!item.isSelected && selected < maxCanSelect) {
                item.isSelected = true
                selected++
            }
        }
        renewAdapter.notifyDataSetChanged()
        refreshTextView()
        refreshGroupTitle()
    }

    /**
     * 选中最大可选数量的设备（无弹框，直接执行）
     */
    private fun performSelectMaxCount(maxCanSelect: Int) {
        // Overwrites all earlier choices: the first maxCanSelect devices in list order are
        // selected and the rest cleared. Example: 5 devices with a limit of 3 gives devices 1 to 3
        // selected and 4 to 5 cleared.
        var selected = 0
        allEquipmentList?.forEach { item ->
            item.isSelected = selected < maxCanSelect
            if (item.isSelected) selected++
        }
        renewAdapter.notifyDataSetChanged()
        refreshTextView()
        refreshGroupTitle()
    }

    /**
     * 刷新文本
     */
    private fun refreshTextView() {
        val selectedCount = allEquipmentList?.count { it.isSelected } ?: 0
        val equipmentNumber = activationResponse?.equipmentNumber
        // Free slots left for new devices; null when no query response exists. Example: limit 2
        // with 2 selected gives 0, so the checkbox is unchecked.
        val surplus = equipmentNumber?.minus(selectedCount)
        mBinding.tvExchangeNew.text = "兑换新设备($surplus)"
        if (surplus != null) {
            // This fires the cbExchangeNew listener, but the value already matches the count, so
            // it is not reverted.
            mBinding.cbExchangeNew.isChecked = surplus > 0
        }
        mBinding.tvRenewTitle.text =
            "续费设备($selectedCount/${activationResponse?.equipmentNumber})"
    }

    private fun updateRenewVisibility() {
        val list = activationResponse?.equipmentList ?: emptyList()
        // The renew section needs both monthly goods and at least one device.
        val shouldShow = activationResponse?.isMonthly == true && list.isNotEmpty()
        if (shouldShow) mBinding.clRenew.visible() else mBinding.clRenew.gone()
    }

    private fun toggleViews(activeGoodType: Int? = null) {
        mBinding.apply {
            // Null hides every goods view, type 1 shows the full device and group UI, and type 2
            // shows only the spec, code and activate button. Any other value leaves the views as
            // they were.
            when (activeGoodType) {
                null -> {
                    tvSpec.gone()
                    activeCodeContainer.gone()
                    tvShoppingName.gone()
                    tvChoose.gone()
                    clExchangeNew.gone()
                    clGroupSelect.gone()
                    clRenew.gone()
                    activeNow.gone()
                }

                1 -> {
                    tvSpec.visible()
                    activeCodeContainer.visible()
                    tvShoppingName.visible()
                    tvChoose.visible()
                    clExchangeNew.visible()
                    clGroupSelect.visible()
                    // 续费设备仅在包月且有设备时显示
                    updateRenewVisibility()
                    activeNow.visible()
                }

                2 -> {
                    tvSpec.visible()
                    activeCodeContainer.visible()
                    tvShoppingName.gone()
                    tvChoose.gone()
                    clExchangeNew.gone()
                    clGroupSelect.gone()
                    clRenew.gone()
                    activeNow.visible()
                }
            }
        }
    }

    private fun fetchActivationGroups() {
        lifecycleScope.launch {
            val res = httpCall2(false) {
                getValidEquipmentStats()
            }
            // Only groups with a non-negative id are kept; if none remain, the selection resets to
            // id 0 with the default name.
            val list = (res.data ?: emptyList()).filter { it.groupId >= 0 }
            if (list.isEmpty()) {
                activationGroupList = emptyList()
                selectedActivationGroupId = 0
                selectedActivationGroupName = getString(R.string.default_group_name)
                mBinding.tvGroupName.text = selectedActivationGroupName
                return@launch
            }
            activationGroupList = list
            // Keeps the earlier choice if it is still listed, otherwise takes group 0, otherwise
            // the first group. Example: a stored id of 7 that is missing and a list without 0
            // falls to list.first().
            val selected =
                list.firstOrNull { it.groupId == selectedActivationGroupId } ?: list.firstOrNull {
                    it.groupId == 0L
                } ?: list.first()
            selectedActivationGroupId = selected.groupId
            selectedActivationGroupName = selected.groupName ?: getString(R.string.default_group_name)
            mBinding.tvGroupName.text = selectedActivationGroupName
        }
    }

    private fun showActivationGroupDialog() {
        // With no groups loaded, the popup is not opened; a reload starts and the user must tap
        // again.
        if (activationGroupList.isEmpty()) {
            ToastUtils.showShort(R.string.please_retry)
            fetchActivationGroups()
            return
        }
        val items = activationGroupList.map {
            it.groupName ?: getString(R.string.default_group_name)
        }.toTypedArray()
        // Returns -1 when the stored id is not in the list, and the highlight is then skipped.
        val selectedIndex = activationGroupList.indexOfFirst { it.groupId == selectedActivationGroupId }
        val popupView = XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .atView(mBinding.clGroupSelect)
            .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
            .asAttachList(items, null) { position, _ ->
                activationGroupList.getOrNull(position)?.let {
                    selectedActivationGroupId = it.groupId
                    selectedActivationGroupName = it.groupName ?: getString(R.string.default_group_name)
                    mBinding.tvGroupName.text = selectedActivationGroupName
                }
            }
        popupView.show()
        applyAttachListSelectionBackground(popupView, selectedIndex)
    }

    private fun getSelectedActivationGroupId(): Long {
        // Matches by label, so when two groups show the same name the first one wins. With no
        // match, the stored id is returned unchanged.
        val currentName = mBinding.tvGroupName.text?.toString()?.trim().orEmpty()
        val found = activationGroupList.firstOrNull {
            val name = it.groupName ?: getString(R.string.default_group_name)
            name == currentName
        }
        if (found != null) {
            selectedActivationGroupId = found.groupId
            selectedActivationGroupName = found.groupName ?: getString(R.string.default_group_name)
        }
        return selectedActivationGroupId
    }

    // 为 AttachList 设置选中项高亮
    private fun applyAttachListSelectionBackground(popupView: BasePopupView, selectedIndex: Int) {
        if (selectedIndex < 0) return
        val recyclerView = popupView.findViewById<RecyclerView>(com.lxj.xpopup.R.id.recyclerView)
            ?: return
        // Posted so the popup's rows exist before styling. Only rows attached at that moment are
        // styled, matched by adapter position.
        recyclerView.post {
            val childCount = recyclerView.childCount
            for (i in 0 until childCount) {
                val child = recyclerView.getChildAt(i)
                val pos = recyclerView.getChildAdapterPosition(child)
                if (pos == selectedIndex) {
                    child.setBackgroundResource(R.drawable.bg_group_attach_item_selected)
                } else {
                    child.setBackgroundResource(android.R.color.transparent)
                }
            }
        }
    }

    internal fun goBack() {
        lifecycleScope.launch {
            // 非 V 豆兑换且为包月云机时，跳转主页并发送购买成功事件
            if (activationResponse?.activeVBeans() != true && activationResponse?.isMonthly == true) {
                MainActivity.startMainActivityActivity(ActivityUtils.getTopActivity(), 0)
                GlobalEventBus.getInstance().publisher.post(EventMessage("BUY_CLOUD_VM_SUCCESS"))
            }
            requireActivity().finish()
        }
    }

    private fun setupGroupTabs() {
        val all = allEquipmentList ?: return
        // Devices with a null or blank group appear only under the "全部" tab. With one group or
        // none, the tab bar is hidden and the list stays unfiltered.
        groupNames = all.mapNotNull { it.groupName?.takeIf { name -> name.isNotBlank() } }.distinct()
        if (groupNames.size <= 1) {
            mBinding.tabGroup.gone()
            return
        }
        mBinding.tabGroup.visible()
        // Listeners are removed before the tabs are rebuilt, so rebuilding after a new query does
        // not trigger filtering through an old listener.
        mBinding.tabGroup.clearOnTabSelectedListeners()
        mBinding.tabGroup.removeAllTabs()
        mBinding.tabGroup.addTab(mBinding.tabGroup.newTab().setText("全部"))
        groupNames.forEach { name ->
            mBinding.tabGroup.addTab(mBinding.tabGroup.newTab().setText(name))
        }
        mBinding.tabGroup.addOnTabSelectedListener(object :
            com.google.android.material.tabs.TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: com.google.android.material.tabs.TabLayout.Tab?) {
                val position = tab?.position ?: 0
                if (position == 0) {
                    filterByGroup(null)
                } else {
                    val name = groupNames.getOrNull(position - 1)
                    filterByGroup(name)
                }
            }

            override fun onTabUnselected(tab: com.google.android.material.tabs.TabLayout.Tab?) {}
            override fun onTabReselected(tab: com.google.android.material.tabs.TabLayout.Tab?) {}
        })
    }

    private fun filterByGroup(groupName: String?) {
        currentGroupName = groupName
        // Kotlin's filter yields a new list holding the same CloudVM objects, and the adapter is
        // handed that list.
        val filtered = if (groupName == null) allEquipmentList else allEquipmentList?.filter { it.groupName == groupName }
        renewAdapter.setList(filtered)
        // 分组选择按钮仅在选择特定分组时显示
        if (groupName != null && groupNames.size > 1) {
            mBinding.clGroupActions.visible()
        } else {
            mBinding.clGroupActions.gone()
        }
        refreshTextView()
        refreshGroupTitle()
    }

    private fun refreshGroupTitle() {
        if (currentGroupName == null) {
            return
        }
        // Counts over the whole list for the current group. Example: 2 of the 4 devices in group A
        // are selected, so the title shows (2/4).
        val group = allEquipmentList?.filter { it.groupName == currentGroupName } ?: return
        val selected = group.count { it.isSelected }
        val total = group.size
        mBinding.tvGroupTitle.text = "当前分组: $currentGroupName ($selected/$total)"
    }

}
