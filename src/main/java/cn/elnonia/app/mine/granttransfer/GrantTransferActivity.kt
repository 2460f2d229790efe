/*
 * Hosts a two-page screen for granting and transferring devices. setUp wires the back button and
 * the two tabs, then builds a ViewPager2 whose adapter makes a DeviceGrantFragment at position 0
 * and a DeviceTransferFragment for any other position. A page callback calls updateTabUi so that
 * the tab styling follows the page being shown. Swiping is turned off, so pages change only when a
 * tab is tapped.
 */
package cn.elnonia.app.mine.granttransfer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityGrantTransferBinding
import cn.elnonia.app.mine.granttransfer.grant.DeviceGrantFragment
import cn.elnonia.app.mine.granttransfer.transfer.DeviceTransferFragment
import com.britenia.baseview.BaseCompatActivity

class GrantTransferActivity : BaseCompatActivity<ActivityGrantTransferBinding>() {

    companion object {
        @JvmStatic
        fun startSelf(context: Context) {
            context.startActivity(Intent(context, GrantTransferActivity::class.java))
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityGrantTransferBinding {
        return ActivityGrantTransferBinding.inflate(layoutInflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.ivBack.setOnClickListener { finish() }

        // The second argument to setCurrentItem animates the scroll, and the page callback below
        // then restyles the tabs.
        mBinding.tvTabGrant.setOnClickListener { mBinding.viewPager.setCurrentItem(0, true) }
        mBinding.tvTabTransfer.setOnClickListener { mBinding.viewPager.setCurrentItem(1, true) }
        mBinding.viewPager.adapter = object : FragmentStateAdapter(this@GrantTransferActivity) {
            override fun getItemCount(): Int = 2
            override fun createFragment(position: Int): Fragment {
                return if (position == 0) {
                    DeviceGrantFragment.newInstance()
                } else {
                    DeviceTransferFragment.newInstance()
                }
            }
        }
        // Both pages stay created, so switching tabs keeps each page's state instead of rebuilding
        // it.
        mBinding.viewPager.offscreenPageLimit = 2
        // With user input disabled, the tab taps above are the only way to change pages.
        mBinding.viewPager.isUserInputEnabled = false

        // viewpager页面变化监听，用于改变当前页的UI
        mBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateTabUi(position)
            }
        })

        // This styles the grant tab as selected at start, before the callback reports any page
        // change.
        updateTabUi(0)
    }

    /**
     * Each tab is coloured by comparing its index with position, so position 0 highlights the
     * grant tab and position 1 highlights the transfer tab.
     */
    private fun updateTabUi(position: Int) {
        val textColorSelected = ContextCompat.getColor(this, R.color.cloud_space_segment_text_selected)
        val textColorUnSelected = ContextCompat.getColor(this, R.color.cloud_space_segment_text_unselected)
        val bgSelected = R.drawable.bg_grant_transfer_tab_selected
        val bgUnselected = R.drawable.bg_grant_transfer_tab_unselected
        mBinding.tvTabGrant.setTextColor(if (position == 0) textColorSelected else textColorUnSelected)
        mBinding.tvTabTransfer.setTextColor(if (position == 1) textColorSelected else textColorUnSelected)
        mBinding.tvTabGrant.setBackgroundResource(if (position == 0) bgSelected else bgUnselected)
        mBinding.tvTabTransfer.setBackgroundResource(if (position == 1) bgSelected else bgUnselected)
    }
}
