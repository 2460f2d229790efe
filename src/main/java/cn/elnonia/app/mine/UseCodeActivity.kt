/*
 * Hosts a three-page activation-code screen (single code, batch activate, batch renew) in a
 * ViewPager2 whose pages change only through the three tab views. Callers use
 * startUseCodeActivity, which packs an optional renew list, tab name and code list into the
 * Intent. On first launch setUp reads those extras, and on reuse onNewIntent does the same through
 * handleIntent; both then call initFragment, which rebuilds the pages from them. The fields
 * cvmList, tab and activationCodes hold the latest extras. pageChangeCallback holds the one
 * registered page listener, so a rebuild replaces it rather than adding a second.
 */
package cn.elnonia.app.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import cn.elnonia.app.R
import cn.elnonia.app.adapter.ViewPager2Adapter
import cn.elnonia.app.create.adapter.CvmItemData
import cn.elnonia.app.databinding.ActivityUseCodeBinding
import cn.elnonia.app.helper.report.REvent
import cn.elnonia.app.helper.report.Reporter
import com.britenia.baseview.BaseCompatActivity
import java.util.ArrayList

class UseCodeActivity : BaseCompatActivity<ActivityUseCodeBinding>() {

    private var cvmList: ArrayList<CvmItemData.Renew>? = null
    private var tab: String? = null
    private var activationCodes: ArrayList<String>? = null
    private var fragmentLazyStateAdapter: ViewPager2Adapter? = null
    /**
     * Kept so the next initFragment call can unregister the old listener; without it, each new
     * Intent would add another callback that also updates the tabs.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Page order here gives the indexes 0, 1 and 2 that the tab click handlers, updateTabUi and
     * report all rely on.
     */
    private val mFragments: MutableList<Fragment> = ArrayList()

    companion object {
        const val TAG: String = "UseCodeActivity"

        const val CVM_LIST: String = "cvm_list"
        const val TAB: String = "tab"

        const val ACTIVATION_CODES: String = "activation_codes"

        // Expected values of the tab extra; a null tab is treated as TAB_SINGLE when codes are
        // handed out.
        const val TAB_SINGLE = "single"

        const val TAB_MULTI = "multi"

        // Lists are copied into ArrayList because the Intent extras need a serializable list and
        // an ArrayList of strings; a null argument leaves that extra null.
        fun startUseCodeActivity(
            context: Context,
            cvmList: List<CvmItemData.Renew>? = null,
            tab: String? = null,
            activationCodes: List<String>? = null,
        ) {
            val intent = Intent(context, UseCodeActivity::class.java)
            intent.putExtra(CVM_LIST, cvmList?.let { ArrayList(it) })
            intent.putExtra(TAB, tab)
            intent.putStringArrayListExtra(
                ACTIVATION_CODES, activationCodes?.let { ArrayList(it) }
            )
            // 复用栈中已有实例
            intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            context.startActivity(intent)
        }
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, a running instance gets the new extras here instead of being
     * recreated, so its pages must be rebuilt from them.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * A null intent changes nothing. Otherwise all three fields are replaced, so an extra missing
     * from the new Intent becomes null rather than keeping its old value.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            cvmList =
                intent.getSerializableExtra(CVM_LIST) as ArrayList<CvmItemData.Renew>?
            tab = intent.getStringExtra(TAB)
            activationCodes = intent.getStringArrayListExtra(ACTIVATION_CODES)
            initFragment()
        }
    }

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityUseCodeBinding {
        return ActivityUseCodeBinding.inflate(LayoutInflater.from(this))
    }

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.codeTitle.titleText.setText(getString(R.string.activation_code_screen_title))
        mBinding.codeTitle.iconBackIcon.setOnClickListener {
            finish()
        }
        // Same extra reading as handleIntent, done here for the Intent that created the activity.
        cvmList = intent.getSerializableExtra(CVM_LIST) as ArrayList<CvmItemData.Renew>?
        tab = intent.getStringExtra(TAB)
        activationCodes = intent.getStringArrayListExtra(ACTIVATION_CODES)
        initFragment()
    }

    /**
     * Codes go to one page only. With tab "multi" and codes [A, B], page 0 gets null and page 1
     * gets [A, B]. With tab null and codes [A, B], the tab counts as single, so page 0 gets A and
     * page 1 gets null.
     */
    private fun initFragment() {
        val requestedTab = tab ?: TAB_SINGLE
        val singleCode = if (requestedTab == TAB_SINGLE) activationCodes?.firstOrNull() else null
        val multiActivationCodes = if (requestedTab == TAB_MULTI) activationCodes else null

        mFragments.clear()
        mFragments.add(SingleCodeFragment.newInstance(singleCode))
        mFragments.add(MultiCodeFragment.newInstance(multiActivationCodes))
        mFragments.add(MultiCodeRenewFragment.newInstance(cvmList))

        fragmentLazyStateAdapter = ViewPager2Adapter(this, mFragments)
        mBinding.viewPager.adapter = fragmentLazyStateAdapter
        // Swiping is off, so the tab clicks are the only way to change page.
        mBinding.viewPager.isUserInputEnabled = false
        // A limit equal to the page count keeps all three pages alive next to the current one, so
        // switching tabs does not recreate them.
        mBinding.viewPager.offscreenPageLimit = mFragments.size

        mBinding.tvTabSingleCode.setOnClickListener { selectTab(0) }
        mBinding.tvTabBatchActivate.setOnClickListener { selectTab(1) }
        mBinding.tvTabBatchRenew.setOnClickListener { selectTab(2) }

        pageChangeCallback?.let { mBinding.viewPager.unregisterOnPageChangeCallback(it) }
        mBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateTabUi(position)
            }
        }.also { pageChangeCallback = it })

        // A non-empty renew list takes priority over the tab. Tab "multi" with one renew item
        // opens page 2, while tab null or "single" with no renew items opens page 0.
        val initialTabPosition = when {
            cvmList?.isNotEmpty() == true -> 2
            tab == TAB_MULTI -> 1
            else -> 0
        }
        // Tab colours are set here directly, so they match the starting page even when no
        // page-selected event follows.
        updateTabUi(initialTabPosition)
        if (initialTabPosition != 0) {
            mBinding.viewPager.setCurrentItem(initialTabPosition, false)
            fragmentLazyStateAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Steps run in order: report the click, close the keyboard left open by a page's input field,
     * then jump without animation. Tab colours update through the registered page callback.
     */
    private fun selectTab(position: Int) {
        report(position)
        hideKeyboard(this)
        mBinding.viewPager.setCurrentItem(position, false)
        fragmentLazyStateAdapter?.notifyDataSetChanged()
    }

    /**
     * Any position outside 0 to 2 leaves all three tabs shown as unselected.
     */
    private fun updateTabUi(position: Int) {
        val selectedColor = ContextCompat.getColor(this, R.color.cloud_space_segment_text_selected)
        val unselectedColor = ContextCompat.getColor(this, R.color.cloud_space_segment_text_unselected)
        val selectedBg = R.drawable.bg_grant_transfer_tab_selected
        val unselectedBg = R.drawable.bg_grant_transfer_tab_unselected

        mBinding.tvTabSingleCode.setTextColor(if (position == 0) selectedColor else unselectedColor)
        mBinding.tvTabBatchActivate.setTextColor(if (position == 1) selectedColor else unselectedColor)
        mBinding.tvTabBatchRenew.setTextColor(if (position == 2) selectedColor else unselectedColor)
        mBinding.tvTabSingleCode.setBackgroundResource(if (position == 0) selectedBg else unselectedBg)
        mBinding.tvTabBatchActivate.setBackgroundResource(if (position == 1) selectedBg else unselectedBg)
        mBinding.tvTabBatchRenew.setBackgroundResource(if (position == 2) selectedBg else unselectedBg)
    }

    /**
     * Each tab sends its own label to the same event; positions other than 0 to 2 send nothing.
     */
    private fun report(position: Int) {
        when (position) {
            0 -> {
                Reporter.fire(REvent.ON_CLICK_USER_CODE_PAGE(TAB_SINGLE))
            }

            1 -> {
                Reporter.fire(REvent.ON_CLICK_USER_CODE_PAGE("multi_code"))
            }

            2 -> {
                Reporter.fire(REvent.ON_CLICK_USER_CODE_PAGE("multi_renew"))
            }
        }
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to pass.
     */
    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity.currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
