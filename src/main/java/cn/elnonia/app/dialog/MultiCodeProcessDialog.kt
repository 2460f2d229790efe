/*
 * Centered popup showing a count and a progress bar; updateProcess touches binding set in
 * onCreate, so it can only run after the popup is created.
 */
package cn.elnonia.app.dialog

import android.annotation.SuppressLint
import android.content.Context
import cn.elnonia.app.R
import cn.elnonia.app.databinding.MultiCodeProcessDialogBinding
import com.lxj.xpopup.core.CenterPopupView

// 多码加载进度弹窗
@SuppressLint("ViewConstructor")
class MultiCodeProcessDialog(context: Context) : CenterPopupView(context) {
    private lateinit var binding: MultiCodeProcessDialogBinding
    override fun getImplLayoutId(): Int {
        return R.layout.multi_code_process_dialog
    }

    override fun onCreate() {
        super.onCreate()
        binding = MultiCodeProcessDialogBinding.bind(popupImplView)
        initView()
    }

    private fun initView() {

    }

    fun updateProcess(process: Int, total: Int) {
        binding.tvProgressText.text = "${process}/${total}"
        // Float division keeps the fraction: process 3 of total 8 gives 37.5, truncated to 37.
        val text = (process.toFloat() / total * 100).toInt()
        binding.progressBar.progress = text
    }

}
