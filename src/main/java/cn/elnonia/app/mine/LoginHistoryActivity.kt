/*
 * Shows two device lists on one screen: the devices currently online, in a nested list inside a
 * header of the login-history list, and the offline devices in the outer list. setUp builds the
 * header and attaches both adapters once. onResume then calls loadHistory, which fetches one
 * response and replaces both lists and the stored blacklist. Tapping any row except this device's
 * own opens its detail screen.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityLoginHistoryBinding
import cn.elnonia.app.databinding.CommonEmptyViewBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.OnlineDevice
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.lxj.androidktx.core.click
import com.galtator.utils.gone
import com.galtator.utils.visible
import com.britenia.baseview.BaseCompatActivity
import com.britenia.baseview.LinearSpaceItemDecoration
import kotlinx.coroutines.launch

class LoginHistoryActivity : BaseCompatActivity<ActivityLoginHistoryBinding>() {

    private val TAG = "LoginHistoryActivity"

    companion object {
        @JvmStatic
        fun startSelf(context: Context) {
            context.startActivity(Intent(context, LoginHistoryActivity::class.java))
        }
    }

    var rvCurrentRecyclerView: RecyclerView? = null
    var common_empty_view: ConstraintLayout? = null

    /**
     * Used for the outer offline list; the true flag gives its rows a transparent background. Taps
     * on the row whose deviceId equals this device's id are ignored.
     */
    private val historyAdapter: LoginHistoryAdapter by lazy {
        LoginHistoryAdapter(true).apply {
            setOnItemClickListener { adapter, view, position ->
                val item = data[position]
                if (item.deviceId == DeviceUtils.getUniqueDeviceId()) return@setOnItemClickListener

                LoginDetailActivity.startSelf(context, item)
            }
        }
    }


    /**
     * Feeds the nested online list inside the header with the drawable row background, and turns
     * load-more off so that list never requests further pages.
     */
    private val currentAdapter: LoginHistoryAdapter by lazy {
        LoginHistoryAdapter(false).apply {
            setOnItemClickListener { adapter, view, position ->
                Log.e(TAG, "currentAdapter: ${position}", )
                val item = data[position]
                if (item.deviceId == DeviceUtils.getUniqueDeviceId()) return@setOnItemClickListener
                LoginDetailActivity.startSelf(context, item)
            }
            loadMoreModule.isEnableLoadMore = false
        }
    }

    /**
     * Null until a load succeeds; the title-bar button passes it to the blacklist screen as it
     * stands.
     */
    var blacklistDevices: List<OnlineDevice>? = null

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityLoginHistoryBinding {
        return ActivityLoginHistoryBinding.inflate(LayoutInflater.from(this))


    }

    override fun setUp(savedInstanceState: Bundle?) {

        mBinding.appbar.titleText.text = getString(R.string.login_device_history)
        mBinding.appbar.iconBackIcon.click {
            finish()
        }
        mBinding.appbar.rightText.text = getString(R.string.black_list)
        mBinding.appbar.rightText.click {
            LoginBlackActivity.startSelf(this, blacklistDevices)
        }
        //历史列表添加一个header
        val header =
            LayoutInflater.from(this).inflate(
                R.layout.layout_login_history_header,
                mBinding.rvHistory,
                false
            )
        // The header holds its own list and empty view; they are kept in fields so loadHistory can
        // fill and toggle them later.
        rvCurrentRecyclerView = header.findViewById(R.id.rv_current)
        common_empty_view = header.findViewById(R.id.common_empty_view)

        // currentAdapter shows this view itself when the online list is empty, apart from the
        // header's empty view that tracks the offline list.
        val inflate = CommonEmptyViewBinding.inflate(LayoutInflater.from(this))
        currentAdapter.setEmptyView(inflate.root)
        rvCurrentRecyclerView?.adapter = currentAdapter

        rvCurrentRecyclerView?.addItemDecoration(
            LinearSpaceItemDecoration(
                ConvertUtils.dp2px(
                    8f
                )
            )
        )

        historyAdapter.addHeaderView(header)

        mBinding.rvHistory.adapter = historyAdapter
    }

    /**
     * Reloading here rather than in setUp refreshes both lists whenever the user comes back from
     * the detail or blacklist screens.
     */
    override fun onResume() {
        super.onResume()
        Log.e(TAG, "onResume: ${DeviceUtils.getUniqueDeviceId()}", )
        loadHistory()
    }

    private var currentPage: Int = 1
    private val pageSize: Int = 20

    private fun loadHistory() {
        lifecycleScope.launch {
            val resp = httpCall2 { userLoginLogsNew() }
            Log.e(TAG, "setUp: ${resp.data}", )
            val logsResponse = resp

            if (logsResponse.isOk()) {
                val storageDevices = logsResponse.data?.offlineDevices
                val cachedDevices = logsResponse.data?.onlineDevices
                blacklistDevices = logsResponse.data?.blacklistDevices
                // 更新历史记录
                if (!storageDevices.isNullOrEmpty()) {
                    common_empty_view?.gone()
                    historyAdapter.setNewInstance(storageDevices.toMutableList())
                } else {
                    common_empty_view?.visible()
                    historyAdapter.setNewInstance(mutableListOf())
                }

                // current device first, devices without an id last
                val filteredCurrent = cachedDevices
                    ?.sortedWith(compareBy(
                        { it.deviceId != DeviceUtils.getUniqueDeviceId() },
                        { it.deviceId == null }
                    ))
                    ?.toMutableList() ?: mutableListOf()

                currentAdapter.setNewInstance(filteredCurrent)

            } else {
                // A failed response clears both lists and shows the header's empty view, so rows
                // from an earlier load do not remain.
                common_empty_view?.visible()
                historyAdapter.setNewInstance(mutableListOf())
                currentAdapter.setNewInstance(mutableListOf())
            }
        }
    }
}
