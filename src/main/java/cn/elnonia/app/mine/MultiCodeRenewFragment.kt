/*
 * Lets the user pick several devices to renew, enter one activation code per line for them, and
 * send all the codes in a single request. The device selection lives in cvmList. It is filled from
 * the fragment arguments during setUp or from the picker activity's result, and each change is
 * followed by initData, which redraws either the list or the empty state. Submitting checks that
 * the number of codes matches the number of devices, then calls renewActiveCode in lifecycleScope.
 * A non-empty result list opens a result dialog, an OK response with an empty result list returns
 * to the main screen, and any other response shows an error prompt.
 */
package cn.elnonia.app.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.MainActivity
import cn.elnonia.app.R
import cn.elnonia.app.create.adapter.CvmItemData
import cn.elnonia.app.databinding.FragmentMultiRenewBinding
import cn.elnonia.app.dialog.showMultiCodeResultDialog
import cn.elnonia.app.home.RenewDeviceActivity
import cn.elnonia.app.home.RenewParameters
import cn.elnonia.app.mine.adapter.RenewPodsAdapter
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponseV3
import cn.elnonia.app.service.vo.CodeResultBean
import cn.elnonia.app.service.vo.RenewActiveCodeRequest
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.tencent.mars.xlog.Log
import com.galtator.MainApplication
import com.galtator.utils.finish
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatFragment
import com.britenia.baseview.BasePromptDialog
import kotlinx.coroutines.launch

class MultiCodeRenewFragment : BaseCompatFragment<FragmentMultiRenewBinding>() {

    /**
     * Current selection, where null or empty means no device is chosen. The submit handler and the
     * picker launch both read it.
     */
    private var cvmList: List<CvmItemData.Renew>? = null
    private lateinit var renewAdapter: RenewPodsAdapter
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is started. A cancelled pick, or one that returns a missing or empty list,
     * keeps the previous selection.
     */
    private val pickRenewDevicesLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            return@registerForActivityResult
        }
        val list =
            result.data?.getSerializableExtra("result_selected_cvm_list") as? ArrayList<CvmItemData.Renew>
        if (!list.isNullOrEmpty()) {
            cvmList = list
            initData()
        }
    }

    companion object {
        /**
         * Arguments are attached only for a non-empty list, so an empty list behaves exactly like
         * null and setUp finds no arguments. The list is copied into an ArrayList so that it can
         * be stored with putSerializable.
         */
        fun newInstance(cvmList: List<CvmItemData.Renew>? = null): MultiCodeRenewFragment {
            return MultiCodeRenewFragment().apply {
                val args = Bundle()
                if (!cvmList.isNullOrEmpty()) {
                    args.putSerializable("cvm_list", ArrayList(cvmList))
                    arguments = args
                }
            }
        }
    }

    override fun inflateViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentMultiRenewBinding {
        return FragmentMultiRenewBinding.inflate(inflater, container, false)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        super.setUp(savedInstanceState)
        arguments?.let { bundle ->
            cvmList = bundle.getSerializable("cvm_list") as? List<CvmItemData.Renew>
        }
        initData()
        initEvent()
    }

    /**
     * Called at setup, after a pick and after a result dialog. Each call builds a new adapter, but
     * the adapter is attached to the RecyclerView only when there are devices. For example, three
     * devices show renew_num filled with "3".
     */
    private fun initData() {
        renewAdapter = RenewPodsAdapter(requireActivity())
        if (!cvmList.isNullOrEmpty()) {
            mBinding.rvCvm.visibility = View.VISIBLE
            mBinding.tvEmpty.visibility = View.GONE
            mBinding.tvChooseNum.text = getString(R.string.renew_num, cvmList?.size.toString())
            mBinding.tvChooseNum.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.change_config_section_title)
            )
            mBinding.rvCvm.adapter = renewAdapter
            renewAdapter.setList(cvmList)
        } else {
            mBinding.rvCvm.visibility = View.GONE
            mBinding.tvEmpty.visibility = View.VISIBLE
            mBinding.tvChooseNum.text = getString(R.string.no_cvm)
            mBinding.tvChooseNum.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.change_config_hint_secondary)
            )
        }
    }

    private fun initEvent() {
        mBinding.activeNowMulti.click {
            if (cvmList.isNullOrEmpty()) {
                ToastUtils.showShort("请选择设备")
                return@click
            }
            // Input made only of whitespace counts as empty.
            if (TextUtils.isEmpty(mBinding.queryCodeMulti.text.trim().toString())) {
                ToastUtils.showShort("请输入激活码")
                return@click
            }
            // One activation code per line, matched to the selected devices by count
            val activationCodes =
                mBinding.queryCodeMulti.text.trim().toString().replace("\r", "").split("\n")
            // Removing "\r" lets Windows line endings split cleanly, so "A\r\nB" becomes ["A",
            // "B"]. Blank lines in the middle still count as entries.
            val equipmentPadList: MutableList<Int> = ArrayList()
            for (renew in cvmList!!) {
                equipmentPadList.add(renew.equipmentId)
            }
            // For example, two devices with the input "A\n\nB" give three entries, so the request
            // is refused.
            if (activationCodes.size != equipmentPadList.size) {
                ToastUtils.showShort("激活码数量与设备不一致")
                return@click
            }
            // Codes keep their line order and ids keep their selection order, and both lists are
            // sent unchanged.
            val bean = RenewActiveCodeRequest()
            bean.activeCodeList = activationCodes
            bean.equipmentPadList = equipmentPadList
            bean.appChannel = MainApplication.channelName
            // The request runs in the fragment's lifecycle scope, so it is cancelled if the
            // fragment's lifecycle ends first.
            lifecycleScope.launch {
                val resultInfo: BaseResponseV3? =
                    vmosHttpRequest<BaseResponseV3> {
                        setApiServer { ServiceManager.retrofit.renewActiveCode(bean) }
                        setErrorHandler { e ->
                            Log.e("PayManager", e.toString())
                            ToastUtils.showShort(e.message)
                        }
                    }
                // A null or not-OK response goes to the error prompt, which shows resultInfo?.msg.
                if (resultInfo != null && resultInfo.isOk) {
                    val result: List<CodeResultBean>? = resultInfo.result
                    if (result != null && result.size != 0) {
                        // Joins the returned codes one per line, including a trailing newline, and
                        // writes them back into the input field.
                        var activationCode = ""
                        for (item in result) {
                            activationCode += item.activationCode + "\n"
                            val equipmentId = item.equipmentId
                            val result1 = cvmList!!.filter { renew -> equipmentId != null && renew.equipmentId == equipmentId.toInt() }
                        }
                        mBinding.queryCodeMulti.setText(activationCode)
                        showMultiCodeResultDialog(requireContext(), result)
                        // Redraws with the unchanged selection, so the user can edit the codes and
                        // submit again.
                        initData()
                    } else {
                        // An OK response with an empty or null result list is treated as full
                        // success.
                        ToastUtils.showLong(getString(R.string.text_active_success))
                        mBinding.tvFail.visibility = View.GONE
                        goBack()
                    }
                } else {
                    mBinding.tvFail.visibility = View.GONE
                    BasePromptDialog(requireContext(), false).setPromptIcon(R.drawable.img_prompt_error)
                        .setMessage(resultInfo?.msg).showDialog()
                }
            }

        }
        mBinding.tvChooseNum.click {
            // Opens the picker with the current selection. The chosen devices come back through
            // pickRenewDevicesLauncher.
            pickRenewDevicesLauncher.launch(
                RenewDeviceActivity.createIntent(
                    requireContext(),
                    RenewParameters(null, null, null, null, null),
                    cvmList,
                    true
                )
            )
        }
    }

    private fun goBack() {
        // Opens MainActivity from the current top activity and posts BUY_CLOUD_VM_SUCCESS on the
        // global event bus before calling finish().
        lifecycleScope.launch {
            val activity = ActivityUtils.getTopActivity()
            MainActivity.startMainActivityActivity(activity, 0)
            GlobalEventBus.getInstance().publisher.post(EventMessage("BUY_CLOUD_VM_SUCCESS"))
            finish()
        }
    }


}
