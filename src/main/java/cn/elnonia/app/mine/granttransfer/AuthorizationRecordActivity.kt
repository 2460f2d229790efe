/*
 * Shows authorization or transfer records in two pages, picked by the business type that startSelf
 * puts in the intent. setUp reads that type once to choose the title and tab labels. It then
 * builds a ViewPager2 whose adapter creates one AuthorizationRecordFragment per position and
 * stores it in fragments. Tab taps and page changes both end in updateTabUi, so the highlighted
 * tab follows the shown page. The search bar hands a keyword to toSearch, which passes it through
 * notifyFragmentSearch to every page the activity can find.
 */
package cn.elnonia.app.mine.granttransfer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityAuthorizationRecordBinding
import cn.elnonia.app.mine.granttransfer.record.AuthorizationRecordFragment
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.tencent.mars.xlog.Log
import com.britenia.baseview.BaseCompatActivity

class AuthorizationRecordActivity : BaseCompatActivity<ActivityAuthorizationRecordBinding>() {

    companion object {
        const val BUSINESS_TYPE_AUTHORIZE = 0 // 授权
        const val BUSINESS_TYPE_TRANSFER = 1 // 转让

        private const val KEY_BUSINESS_TYPE = "business_type"

        const val TYPE_AUTHORIZED = 0  // 这是我授权给其他人的设备记录

        const val TYPE_AUTHORIZED_TO_ME = 1 // 这是其他人授权全部设备给我的记录

        @JvmStatic
        fun startSelf(context: Context, businessType: Int = BUSINESS_TYPE_AUTHORIZE) {
            val intent = Intent(context, AuthorizationRecordActivity::class.java)
            intent.putExtra(KEY_BUSINESS_TYPE, businessType)
            context.startActivity(intent)
        }
    }

    /**
     * This is set once in setUp from the intent and read later by the adapter each time it creates
     * a page.
     */
    private var businessType = BUSINESS_TYPE_AUTHORIZE

    /**
     * One slot per page. The size must equal getItemCount. A slot stays null until the adapter
     * creates that page or it is found among the pages restored from saved state.
     */
    private val fragments = arrayOfNulls<AuthorizationRecordFragment>(2)

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityAuthorizationRecordBinding {
        return ActivityAuthorizationRecordBinding.inflate(inflater)
    }

    override fun setUp(savedInstanceState: Bundle?) {
        // When the extra is absent, the screen falls back to the authorize type.
        businessType = intent.getIntExtra(KEY_BUSINESS_TYPE, BUSINESS_TYPE_AUTHORIZE)
        // 标题文案
        mBinding.tvTitle.text = if (businessType == BUSINESS_TYPE_AUTHORIZE) {
            getString(R.string.authorization_record)
        } else {
            getString(R.string.transfer_record)
        }

        // 返回
        mBinding.ivBack.click {
            finish()
        }

        // 搜索
        var searchShow = false
        mBinding.ivSearch.click {
            searchShow = !searchShow
            if (searchShow) {
                mBinding.clSearch.visible()
                mBinding.edSearch.requestFocus()
            } else {
                mBinding.clSearch.gone()
            }
        }

        // 清空搜索
        mBinding.ivSearchClear.click{
            // Clearing and then searching sends an empty keyword, so every page gets "" rather
            // than keeping its last filter.
            mBinding.edSearch.text?.clear()
            toSearch()
        }

        // 监听文字输入
        mBinding.edSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button is shown only while the field holds at least one character and
                // is hidden again once it is emptied.
                mBinding.ivSearchClear.visibility = if (s != null && s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Returning true consumes the keyboard's search action. Any other action returns false and
        // gets the editor's default handling.
        mBinding.edSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                toSearch()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        mBinding.tvSearch.click {
            toSearch()
        }

        // 初始化 tab
        val firstTabTitle: String
        val secondTabTitle: String
        if (businessType == BUSINESS_TYPE_AUTHORIZE) {
            firstTabTitle = StringUtils.getString(R.string.authorized)
            secondTabTitle = StringUtils.getString(R.string.authorized_to_me)
        } else {
            firstTabTitle = StringUtils.getString(R.string.transferred)
            secondTabTitle = StringUtils.getString(R.string.transferred_to_me)
        }
        mBinding.tvTabFirst.text = firstTabTitle
        mBinding.tvTabSecond.text = secondTabTitle

        // 初始化 viewpager
        mBinding.tvTabFirst.click {
            mBinding.viewPager.setCurrentItem(0, true)
        }
        mBinding.tvTabSecond.click {
            mBinding.viewPager.setCurrentItem(1, true)
        }
        mBinding.viewPager.adapter = object : FragmentStateAdapter(this@AuthorizationRecordActivity) {
            override fun getItemCount(): Int {
                return 2
            }

            override fun createFragment(position: Int): AuthorizationRecordFragment {
                // Pages 0 and 1 pass their position, which equals TYPE_AUTHORIZED and
                // TYPE_AUTHORIZED_TO_ME respectively.
                val fragment = AuthorizationRecordFragment.newInstance(businessType, position)
                // The page is stored here so that notifyFragmentSearch can reach it without a
                // lookup.
                fragments[position] = fragment
                return fragment
            }
        }
        // With both pages kept alive, a search reaches the page that is off screen as well as the
        // visible one.
        mBinding.viewPager.offscreenPageLimit = 2
        mBinding.viewPager.isUserInputEnabled = true

        // viewpager页面变化监听，用于改变当前页的UI
        mBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateTabUi(position)
            }
        })

        // This paints the page 0 highlight directly, so the tabs are styled before any page change
        // is reported.
        updateTabUi(0)
    }

    /**
     * Each tab's colour and background come from comparing its own index with position. For
     * example, position 1 makes the second tab selected and the first unselected.
     */
    private fun updateTabUi(position: Int) {
        val textColorSelected = ContextCompat.getColor(this, R.color.cloud_space_segment_text_selected)
        val textColorUnSelected = ContextCompat.getColor(this, R.color.cloud_space_segment_text_unselected)
        val bgSelected = R.drawable.bg_grant_transfer_tab_selected
        val bgUnselected = R.drawable.bg_grant_transfer_tab_unselected
        mBinding.tvTabFirst.setTextColor(if (position == 0) textColorSelected else textColorUnSelected)
        mBinding.tvTabSecond.setTextColor(if (position == 1) textColorSelected else textColorUnSelected)
        mBinding.tvTabFirst.setBackgroundResource(if (position == 0) bgSelected else bgUnselected)
        mBinding.tvTabSecond.setBackgroundResource(if (position == 1) bgSelected else bgUnselected)
    }

    private fun toSearch() {
        KeyboardUtils.hideSoftInput(mBinding.edSearch)
        // A null editor text becomes an empty string, so pages never receive null.
        val text: String = mBinding.edSearch.text?.toString() ?: ""
        notifyFragmentSearch(text)
    }

    private fun notifyFragmentSearch(keyword: String) {
        Log.i("AuthorizationRecordActivity", "notifyFragmentSearch keyword:${keyword}")
        // Pages restored from saved state are not created through createFragment, so their slots
        // stay null. They are looked up under the "f" plus item id tags that FragmentStateAdapter
        // assigns, and with default ids that is "f0" and "f1".
        for (i in fragments.indices) {
            if (fragments[i] == null) {
                fragments[i] = supportFragmentManager.findFragmentByTag("f$i") as? AuthorizationRecordFragment
            }
        }
        // If one page's onSearch throws, the exception is only logged, and the pages after it in
        // the array are not notified.
        try {
            this@AuthorizationRecordActivity.fragments.forEach { fragment ->
                fragment?.onSearch(keyword)
            }
        } catch (e: Throwable) {
            Log.i("AuthorizationRecordActivity", "error msg: ${e.message}")
        }
    }
}
