/*
 * Lets the user edit and save their nickname. On view creation it sets up the title bar, prefills
 * the input with the current nickname and wires the save action. Saving trims the input, rejects
 * empty text with a toast, then sends an update request on the IO dispatcher. On success it
 * refreshes the user info and closes the hosting activity.
 */
package cn.elnonia.app.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.FragmentSetNikeNameBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.UpdateUserInfoReq
import com.blankj.utilcode.util.ToastUtils
import com.galtator.user.UserManager
import com.britenia.baseview.BaseCompatFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SetNikeNameFragment : BaseCompatFragment<FragmentSetNikeNameBinding>() {

    override fun inflateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSetNikeNameBinding {
        return FragmentSetNikeNameBinding.inflate(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.nicknameView.rightText.text = getString(R.string.save)
        mBinding.nicknameView.iconBackIcon.setOnClickListener { requireActivity().finish() }
        mBinding.nicknameView.titleText.text = getString(R.string.modify_nick_name)
        // A missing or blank stored nickname leaves the field empty rather than filling it with
        // whitespace.
        UserManager.getCurrentUserInfo()?.nickName?.takeIf { it.isNotBlank() }?.let { name ->
            mBinding.etNickname.editText?.apply {
                setText(name)
                // Puts the cursor after the prefilled name so typing appends to it.
                setSelection(name.length)
            }
        }
        mBinding.nicknameView.rightText.setOnClickListener { saveNickName() }
    }

    private fun saveNickName() {
        // Trimming means input of only spaces counts as empty and is rejected below.
        val text = mBinding.etNickname.editText?.text?.toString()?.trim().orEmpty()
        if (text.isEmpty()) {
            ToastUtils.showShort("请输入昵称")
            return
        }
        lifecycleScope.launch {
            // runCatching turns any thrown request error into a null response, so exceptions and
            // non-OK replies both reach the failure branch.
            val resp = runCatching {
                withContext(Dispatchers.IO) {
                    ServiceManager.retrofit.updateUserInfo(UpdateUserInfoReq(text))
                }
            }.getOrNull()
            if (resp?.isOk() == true) {
                ToastUtils.showShort("保存成功")
                UserManager.userAction?.updateUserInfo {}
                activity?.finish()
            } else {
                // Shows the server's message when present and non-blank, otherwise a generic
                // failure text, which also covers the exception case.
                ToastUtils.showShort(resp?.msg?.takeIf { it.isNotBlank() } ?: "保存失败")
            }
        }
    }
}
