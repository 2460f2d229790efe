/*
 * Shows a grant history list through GrantHistoryAdapter, with a back button that finishes the
 * screen. The list is filled once in setUp from entries built locally. The shared empty layout is
 * registered for when the list has no items.
 */
package cn.elnonia.app.mine.granttransfer.grant

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityGrantHistoryBinding
import com.lxj.androidktx.core.click
import com.galtator.bean.cvm.CloudVM
import com.britenia.baseview.BaseCompatActivity
import kotlin.jvm.JvmStatic

class GrantHistoryActivity : BaseCompatActivity<ActivityGrantHistoryBinding>() {

    private lateinit var historyAdapter: GrantHistoryAdapter

    companion object {
        @JvmStatic
        fun startSelf(context: Context) {
            val intent = Intent(context, GrantHistoryActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityGrantHistoryBinding {
        return ActivityGrantHistoryBinding.inflate(inflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.ivBack.click {
            finish()
        }
        mBinding.tvTitle.text = getString(R.string.grant_history)

        historyAdapter = GrantHistoryAdapter(R.layout.item_grant_device_history)
        // The empty view is registered before any data arrives, so an empty list shows
        // common_empty_view instead of a blank RecyclerView.
        historyAdapter.setEmptyView(R.layout.common_empty_view)
        mBinding.rvHistory.adapter = historyAdapter

        // Placeholder entries
        val devices = mutableListOf<CloudVM>().apply {
            // Builds five CloudVM entries with equipmentId 0 through 4. Each padName starts with
            // the same index, so the rows read differently.
            repeat(5) {
                val device = CloudVM()
                device.padName = "$it 云机阿萨v阿斯顿阿斯顿"
                device.equipmentId = it
                add(device)
            }
        }
        historyAdapter.setList(devices)
    }
}
