/*
 * Lets the user pick the floating ball's transparency from a fixed list. The clicked row's
 * position is saved as VMOSMMKV.Default.floatBallAlphaLevel and set as the adapter's transLevel,
 * and then the whole list is redrawn.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityFloatBallTransferSettingBinding
import cn.elnonia.app.helper.VMOSMMKV
import com.lxj.androidktx.core.click
import com.britenia.baseview.BaseCompatActivity

class FloatBallTransferSettingActivity : BaseCompatActivity<ActivityFloatBallTransferSettingBinding>() {
    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.appbar.titleText.text = getString(R.string.transparency_idel)
        mBinding.appbar.iconBackIcon.click {
           finish()
        }
        // The stored level is passed to the adapter before the list is set, so the saved choice is
        // applied when the screen opens.
        alphaFloatLevel = VMOSMMKV.Default.floatBallAlphaLevel
        historyAdapter.transLevel = alphaFloatLevel
        historyAdapter.setNewInstance(transparencyOptions.toMutableList())
        historyAdapter.setOnItemClickListener { adapter, view, position ->
            VMOSMMKV.Default.floatBallAlphaLevel = position
            historyAdapter.transLevel = position
            historyAdapter.notifyDataSetChanged()
        }
        mBinding.rvTrans.adapter = historyAdapter

    }



    private  val historyAdapter = TransparencyAdapter()

    private val transparencyOptions = listOf(
        "不透明",
        "80%",
        "60%",
        "40%",
        "20%",
    )
    private  var alphaFloatLevel = 0

    companion object {
        private const val TAG = "FloatBallTransferSettingActivity"
        @JvmStatic
        fun startSelf(context: Context) {
            context.startActivity(Intent(context, FloatBallTransferSettingActivity::class.java))
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater) =
        ActivityFloatBallTransferSettingBinding.inflate(LayoutInflater.from(this))
}
