/*
 * Shows the user's invitation profit records in a list. setUp wires the back button and title,
 * builds a ProfitAdapter with a 40dp header and an empty view, attaches it to the RecyclerView,
 * then calls fetchProfit. fetchProfit runs on lifecycleScope, shows a loading indicator, requests
 * the records, and then either replaces the adapter's list or toasts the error message.
 */
package cn.elnonia.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope

import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityInviteProfitDetailBinding
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.InvitationProfitDetailsResponse

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.britenia.baseview.BaseCompatActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InviteProfitDetailActivity : BaseCompatActivity<ActivityInviteProfitDetailBinding>() {

    /**
     * Assigned in setUp before fetchProfit runs, because fetchProfit reads it when the response
     * arrives.
     */
    lateinit var profitAdapter: ProfitAdapter

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityInviteProfitDetailBinding {
        return ActivityInviteProfitDetailBinding.inflate(layoutInflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.titleBar.iconBackIcon.setOnClickListener {
            finish()
        }
        mBinding.titleBar.titleText.text = getString(R.string.profit_detail)

        profitAdapter = ProfitAdapter()

        // Keeps the header visible while the empty view is shown, so the column titles stay on
        // screen even with no records.
        profitAdapter.headerWithEmptyEnable = true
        val header = LayoutInflater.from(this).inflate(R.layout.item_invite_profit_header, null)
        // The header is inflated without a parent, so it is wrapped in a FrameLayout to give it an
        // explicit 40dp height, converted to pixels.
        val frameLayout = FrameLayout(this)
        frameLayout.addView(header, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            SizeUtils.dp2px(40F)))
        profitAdapter.setHeaderView(frameLayout)
        val emptyView = LayoutInflater.from(this).inflate(R.layout.common_empty_view, null)
        profitAdapter.setEmptyView(emptyView)
        mBinding.rvProfit.adapter = profitAdapter

        fetchProfit()
    }

    private fun fetchProfit(showLoading: Boolean = true) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (showLoading) showCommonLoading()
            // Loads all records in a single page
            val response = vmosHttpRequest<InvitationProfitDetailsResponse> {
                setApiServer {
                    ServiceManager.retrofit.getInvitationDetails(1, Int.MAX_VALUE)
                }
                setErrorHandler {
                    dismissLoading()
                    ToastUtils.showShort(it.message)
                }
            } ?: return@launch
            dismissLoading()
            // Null records become an empty list, which makes the adapter show the empty view under
            // the header.
            profitAdapter.setList(response.data.records?.toMutableList() ?: mutableListOf())
        }
    }

    companion object {
        fun startSelf(context: Context) {
            context.startActivity(Intent(context, InviteProfitDetailActivity::class.java))
        }
    }
}
