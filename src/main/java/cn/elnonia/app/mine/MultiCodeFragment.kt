/*
 * A screen that takes activation codes one per line, lets the user pick an activation group from
 * an attached popup list, and redeems the codes in batches. setUp wires the group label and
 * button, starts the group fetch and fills in codes passed through arguments. The activate button
 * resolves the group id once, then runs queryExchangeActiveCodeList: it sends chunks on the IO
 * dispatcher, reports progress to the process dialog on the main thread, and finally passes the
 * per-code results and the last error to a result or error dialog. The group id, name and list are
 * shared by the fetch, the popup and the id resolver.
 */
package cn.elnonia.app.mine

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentMultiCodeBinding
import cn.elnonia.app.dialog.MultiCodeProcessDialog
import cn.elnonia.app.dialog.showMultiCodeResultDialog
import cn.elnonia.app.helper.VmosHelper
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponseV3
import cn.elnonia.app.service.vo.CodeResultBean
import cn.elnonia.app.service.vo.ExchangeActiveCodeListRequest
import cn.elnonia.app.service.vo.ValidEquipmentStat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.util.XPopupUtils
import com.tencent.mars.xlog.Log as XLog
import com.galtator.MainApplication
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.BasePromptDialog
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MultiCodeFragment : BaseCompatFragment<FragmentMultiCodeBinding>() {
    
    /**
     * Created again on each activation tap; progress updates go to it and completion dismisses it.
     */
    var multiCodeProcessDialog: MultiCodeProcessDialog?=null
    /**
     * 0L is both the initial value and the id preferred by fetchActivationGroups when the stored
     * id is not in the list.
     */
    private var selectedActivationGroupId: Long = 0L
    /**
     * Filled by fetchActivationGroups; while it is empty, the selector shows a toast and fetches
     * again instead of opening.
     */
    private var activationGroupList: List<ValidEquipmentStat> = emptyList()
    private var selectedActivationGroupName: String = ""

    override fun inflateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentMultiCodeBinding {
        return FragmentMultiCodeBinding.inflate(inflater, container, false)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        super.setUp(savedInstanceState)
        
        // The label shows the default name until the asynchronous group fetch returns and may
        // replace it.
        selectedActivationGroupName = getString(R.string.default_group_name)
        mBinding.tvGroupName.setText(selectedActivationGroupName)
        mBinding.llGroupSelect.click {
            showActivationGroupDialog()
        }
        fetchActivationGroups()
        // Codes given to newInstance are placed in the input, one per line; a null or empty list
        // leaves the input untouched.
        arguments?.getStringArrayList(ACTIVATION_CODES)?.let { codes ->
            if (codes.isNotEmpty()) {
                mBinding.queryCodeMulti.setText(codes.joinToString("\n"))
            }
        }
        mBinding.activeNowMulti.click(1000) {
            if(TextUtils.isEmpty(mBinding.queryCodeMulti.text)) {
                ToastUtils.showShort("请输入激活码")
            } else {
                // Example: "A\r\n\nB " is trimmed to "A\r\n\nB", becomes "A\n\nB" once carriage
                // returns are removed, splits into ["A", "", "B"], and the blank filter leaves
                // ["A", "B"].
                val deviceCodeList = mBinding.queryCodeMulti.text.trim().toString().replace("\r","").split("\n").filter { it.isNotBlank() }
                multiCodeProcessDialog = MultiCodeProcessDialog(requireContext())
                // The dialog cannot be closed by an outside touch or by back, so it stays up until
                // the completion callback dismisses it.
                XPopup.Builder(context).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(multiCodeProcessDialog).show()
                // The group id is read once on the main thread before launching, so changing the
                // selection during the run does not affect the batches already being sent.
                val activeGroupId = getSelectedActivationGroupId()
                lifecycleScope.launch {
                    queryExchangeActiveCodeList(deviceCodeList, activeGroupId, { process ->
                        Log.e("PayManager", "setUp: $process")
                        multiCodeProcessDialog?.updateProcess(process, deviceCodeList.size)
                    }, { list, errorMsg ->
                        mBinding.tvFail.setVisibility(View.GONE)
                        multiCodeProcessDialog?.dismiss()
                        // The list is empty when no results were collected, for example when the
                        // input held only whitespace and no chunk was sent; the collected error
                        // text is then shown instead.
                        if (list.isEmpty()) {
                            BasePromptDialog(requireContext(), false).setPromptIcon(R.drawable.img_prompt_error)
                                .setMessage(errorMsg).showDialog()
                        } else {
                            showMultiCodeResultDialog(requireContext(), list)
                        }
                    })
                }
            }
        }
    }
    
    suspend fun queryExchangeActiveCodeList(
        codelist: List<String>,
        activationGroupId: Long,
        onProgress: (Int) -> Unit,
        onComplete: (List<CodeResultBean>, String?) -> Unit
    ) {
        // Holds the most recent failure text across all chunks; the value left after the last
        // failing chunk is what onComplete receives.
        var errorMsg: String? = ""
        val allResults = mutableListOf<CodeResultBean>()
        withContext(Dispatchers.IO) {
            // A missing config or a count of 0 falls back to 10. Example: 25 codes with a size of
            // 10 give chunks of 10, 10 and 5.
            val batchSize = VmosHelper.getCommonConfig()?.batchActivationOneCount?.takeIf { it != 0 } ?: 10
            val chunks = codelist.chunked(batchSize)
            var processedCount = 0
            for (chunk in chunks) {
                // A null response, like a response that is not ok, goes to the failure branch
                // below.
                val response: BaseResponseV3? = vmosHttpRequest {
                    setApiServer {
                        ServiceManager.retrofit.exchangeActiveCodeList(
                            ExchangeActiveCodeListRequest(
                                chunk, activationGroupId, activationGroupId,
                                MainApplication.channelName
                            )
                        )
                    }
                    // Stores the failure message so the failure branch can attach it to each code
                    // of this chunk when no response object exists.
                    setErrorHandler { failure ->
                        XLog.e("PayManager", "处理分块失败: $failure")
                        errorMsg = failure.message
                    }
                }
                // Progress counts codes whether or not the chunk succeeded; with 25 codes in
                // chunks of 10 it reports 10, 20, then 25.
                processedCount += chunk.size
                // The callback touches views, so it is switched to the main dispatcher from the IO
                // loop.
                withContext(Dispatchers.Main) { onProgress(processedCount) }

                // A successful response contributes the server's own result entries; a null result
                // adds no entries for that chunk's codes.
                if (response?.isOk() == true) {
                    response.result?.let { results ->
                        Log.e(
                            "PayManager",
                            "queryExchangeActiveCodeList: size = ${results.size}  completedChunks = $processedCount"
                        )
                        allResults.addAll(results)
                    }
                } else {
                    // The server message of this chunk is used when there is a response;
                    // otherwise the error handler has already stored this chunk's failure.
                    if (response != null) errorMsg = response.msg
                    // Mark every code of the failed chunk with this chunk's error
                    allResults.addAll(
                        chunk.map { code ->
                            CodeResultBean(code, code, errorMsg, 0, errorMsg, code)
                        }
                    )
                }


                // The 300 ms pause follows every chunk, the last one included, before results are
                // delivered.
                delay(300)
            }
        }
        // Runs on the main thread after every chunk has been processed, with successes and
        // failed-chunk entries together.
        withContext(Dispatchers.Main) { onComplete(allResults, errorMsg) }
    }

    /**
     * 拉取激活分组列表，优先保留当前选中分组，否则选中 groupId=0 分组或第一个分组。
     */
    private fun fetchActivationGroups() {
        lifecycleScope.launch {
            val response = httpCall2(false) {
                getValidEquipmentStats()
            }
            // Null data is treated as an empty list, and groups with a negative id are dropped
            // before selection.
            val list = response.data.orEmpty()
                .filter { it.groupId >= 0L }
            // With no usable groups, the selection goes back to id 0 with the default name.
            if (list.isEmpty()) {
                activationGroupList = emptyList()
                selectedActivationGroupId = 0L
                selectedActivationGroupName = getString(R.string.default_group_name)
                mBinding.tvGroupName.setText(selectedActivationGroupName)
                return@launch
            }
            activationGroupList = list
            // Example: if the stored id is 5 and the list holds ids 0 and 7, id 0 is chosen; if
            // the list holds only 7 and 9, the first entry, 7, is chosen.
            val preferred = activationGroupList.firstOrNull { it.groupId == selectedActivationGroupId }
                ?: activationGroupList.firstOrNull { it.groupId == 0L }
                ?: activationGroupList.first()
            selectedActivationGroupId = preferred.groupId
            selectedActivationGroupName = preferred.groupName ?: getString(R.string.default_group_name)
            mBinding.tvGroupName.setText(selectedActivationGroupName)
        }
    }

    private fun showActivationGroupDialog() {
        // No popup opens on this tap; the user has to tap again after the new fetch finishes.
        if (activationGroupList.isEmpty()) {
            ToastUtils.showShort(R.string.please_retry)
            fetchActivationGroups()
            return
        }

        val items = activationGroupList.map { group ->
            group.groupName ?: getString(R.string.default_group_name)
        }.toTypedArray()
        // Becomes -1 when the stored id is not in the list, and then no row is highlighted.
        val checkedIndex = activationGroupList.indexOfFirst { it.groupId == selectedActivationGroupId }

        val popupView = XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .isDestroyOnDismiss(true)
            .atView(mBinding.llGroupSelect)
            .maxHeight(XPopupUtils.dp2px(requireContext(), 320f))
            .borderRadius(XPopupUtils.dp2px(requireContext(), 12f))
            .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
            .asAttachList(
                items,
                null,
                { index, _ ->
                    activationGroupList.getOrNull(index)?.let {
                        // Choosing a row updates only local state and the label; the id is sent
                        // only on the next activation.
                        selectedActivationGroupId = it.groupId
                        selectedActivationGroupName = it.groupName ?: getString(R.string.default_group_name)
                        mBinding.tvGroupName.setText(selectedActivationGroupName)
                    }
                },
                0,
                R.layout.item_activation_group_attach,
                Gravity.START or Gravity.CENTER_VERTICAL
            )
        popupView.show()
        // Called right after show; the styling itself is posted so that it runs after the list
        // rows exist.
        applyAttachListSelectionBackground(popupView, checkedIndex)
    }

    private fun getSelectedActivationGroupId(): Long {
        // The stored id is used when it is in the list. Otherwise the group is resolved from the
        // label text: the first group whose name, or the default name, equals it wins. If nothing
        // matches, the stored id is kept.
        if (activationGroupList.any { it.groupId == selectedActivationGroupId }) return selectedActivationGroupId
        val selectedText = mBinding.tvGroupName.text?.toString()?.trim().orEmpty()
        activationGroupList.firstOrNull {
            (it.groupName ?: getString(R.string.default_group_name)) == selectedText
        }?.let {
            selectedActivationGroupId = it.groupId
            selectedActivationGroupName = it.groupName ?: getString(R.string.default_group_name)
        }
        return selectedActivationGroupId
    }

    private fun applyAttachListSelectionBackground(popupView: BasePopupView, selectedIndex: Int) {
        // Returns without styling if the popup has no list view under the library's id.
        val recyclerView = popupView.findViewById<RecyclerView>(com.lxj.xpopup.R.id.recyclerView) ?: return
        recyclerView.post {
            replaceAttachListDividersWithThin(recyclerView)
            // Dividers are replaced even when no row matches the selection.
            if (selectedIndex < 0) return@post
            for (i in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(i)
                val lp = child.layoutParams
                // Rows are forced to full width so that the selected background spans the whole
                // popup.
                if (lp != null && lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    child.layoutParams = lp
                }
                child.setBackgroundResource(
                    if (recyclerView.getChildAdapterPosition(child) == selectedIndex) {
                        R.drawable.bg_group_attach_item_selected
                    } else {
                        android.R.color.transparent
                    }
                )
            }
        }
    }

    private fun replaceAttachListDividersWithThin(recyclerView: RecyclerView) {
        // Removes every existing decoration, the library's default dividers included, so that only
        // the thin divider below is drawn.
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
        // Roughly a third of a dp, at least one pixel: density 3.0 gives 0.99, which rounds to 1;
        // density 4.0 gives 1.32, which also rounds to 1.
        val thickPx = recyclerView.resources.displayMetrics.density.times(0.33f).roundToInt().coerceAtLeast(1)
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(ContextCompat.getColor(recyclerView.context, R.color.change_config_card_stroke))
            // For a vertical divider decoration the drawable's height sets the line thickness; the
            // width of 1 is stretched across the row.
            setSize(1, thickPx)
        }
        val divider = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(drawable)
        }
        recyclerView.addItemDecoration(divider)
    }

    /**
     * Starts the main activity from the top activity with 0, posts the purchase-success event,
     * then finishes the host activity.
     */
    private fun goBack() {
        lifecycleScope.launch {
            val activity = ActivityUtils.getTopActivity()
            MainActivity.startMainActivityActivity(activity, 0)
            GlobalEventBus.getInstance().publisher.post(
                EventMessage(
                    "BUY_CLOUD_VM_SUCCESS"
                )
            )
            requireActivity().finish()
        }
    }

    companion object {
        const val ACTIVATION_CODES = "activation_codes"

        /**
         * A null list is stored as null, so setUp skips the prefill.
         */
        fun newInstance(activationCodes: ArrayList<String>? = null) = MultiCodeFragment().apply {
            arguments = Bundle().apply {
                putStringArrayList(ACTIVATION_CODES, activationCodes)
            }
        }
    }
}
