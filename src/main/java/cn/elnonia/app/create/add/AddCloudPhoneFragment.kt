/*
 * Lists the cloud-phone goods and a flash-sale banner in one RecyclerView, and opens the purchase
 * activity for a good when its create button is tapped. Goods come from a flow on the view model
 * and replace the whole list. The sale activity arrives through LiveData and is put in front of
 * the goods already shown. Both loads are started in onViewCreated, after the collector and the
 * observer are attached.
 */
package cn.elnonia.app.create.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnonia.app.create.adapter.CvmAdapter
import cn.elnonia.app.create.adapter.CvmItemData
import cn.elnonia.app.create.cvm.CvmActivity
import cn.elnonia.app.create.ui.CvmItemCloudPhoneView
import cn.elnonia.app.service.vo.CloudGood
import kotlinx.coroutines.launch

/**
 * 新增云机：可购买的云机商品与秒杀活动，点击商品进入该商品的购买页。
 *
 * A CloudGood argument (key "CloudGood") opens the purchase page of that good at once, with its
 * config and package preselected.
 */
class AddCloudPhoneFragment : Fragment() {

    private val viewModel: AddCloudPhoneViewModel by viewModels()

    /**
     * Lazy on the fragment, so the same adapter and its data outlive each view; onCreateView only
     * wraps it in a new RecyclerView.
     */
    private val adapter by lazy {
        CvmAdapter().apply {
            onClickCloudPhoneCallback = object : CvmItemCloudPhoneView.Callback {
                override fun onClickCreate(cloudGood: CloudGood) = openPurchase(cloudGood)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@AddCloudPhoneFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a CloudGood argument the purchase page opens before the lists load; a missing
        // argument, or one of another type, is ignored.
        @Suppress("DEPRECATION")
        (arguments?.getSerializable(KEY_CLOUD_GOOD) as? CloudGood)?.let { openPurchase(it) }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.cloudPhone.collect { adapter.setList(it) }
        }
        viewModel.secKillActivity.observe(viewLifecycleOwner) {
            // The activity banner goes first, above the goods.
            val goods = adapter.data.filterIsInstance<CvmItemData.MarCloudPhone>()
            // Only goods items are kept, so an earlier banner is dropped and a new activity
            // replaces it instead of stacking: [old banner, A, B] becomes [new banner, A, B].
            adapter.setList(listOf(CvmItemData.SecKillItem(it)) + goods)
        }
        viewModel.loadCloudPhones()
        viewModel.fetchSecKill()
    }

    private fun openPurchase(cloudGood: CloudGood) {
        CvmActivity.start(
            requireContext(),
            goodMonthId = cloudGood.goodId,
            goodConfigId = cloudGood.configId,
            goodTimeId = cloudGood.goodTimeId,
            chargeType = cloudGood.chargeType,
        )
    }

    companion object {
        const val KEY_CLOUD_GOOD = "CloudGood"
    }
}
