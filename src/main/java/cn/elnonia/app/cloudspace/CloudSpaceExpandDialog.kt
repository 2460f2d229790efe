/*
 * Hosts the expand and renewal pages in a bottom sheet, with a tab strip and a ViewPager2 kept in
 * step. setExpandType and setStorage return the dialog for chaining and must run before the view
 * is set up, because setupView reads mExpandType once to choose the opening page. Selecting a tab
 * moves the pager, and page changes move the tab. The stored storage and the dismiss call are
 * exposed through OnCloudSpace.
 */
package cn.elnonia.app.cloudspace

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import cn.elnonia.app.R
import cn.elnonia.app.adapter.ViewPager2Adapter
import cn.elnonia.app.databinding.DialogCloudSpaceExpandBinding
import cn.elnonia.app.service.vo.StorageResponse

import com.blankj.utilcode.util.StringUtils
import com.flyco.tablayout.listener.OnTabSelectListener
import com.britenia.baseview.BaseBottomSheetDialogFragment

class CloudSpaceExpandDialog : BaseBottomSheetDialogFragment(), OnCloudSpace {
  companion object {
    const val TAG = "CloudSpaceExpandDialog"
  }

  lateinit var mBinding: DialogCloudSpaceExpandBinding

  private var mStorage: StorageResponse? = null

  private var mExpandType = ExpandType.EXPAND

  /**
   * Each index is both a pager position and a tab position, so it must match the order of
   * mFragments and mTitles.
   */
  enum class ExpandType(val index: Int) {
    EXPAND(0), RENEWAL(1)
  }

  private val mFragments by lazy {
    listOf(
        CloudSpaceExpandFragment.newInstance(),
        CloudSpaceRenewalFragment.newInstance(),
    )
  }

  private val mTitles by lazy {
    arrayOf(
        StringUtils.getString(R.string.space_expansion), StringUtils.getString(R.string.space_renewal),
    )
  }

  /**
   * Held as one instance so the same object can be unregistered in onDismiss.
   */
  private val mOnPageChangeCallback by lazy {
    object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        mBinding.tabLayout.currentTab = position
      }
    }
  }

  override fun onGenerateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?,
  ): View {
    mBinding = DialogCloudSpaceExpandBinding.inflate(inflater, container, false)
    return mBinding.root
  }

  fun setExpandType(type: ExpandType): CloudSpaceExpandDialog {
    mExpandType = type
    return this
  }

  fun setStorage(storage: StorageResponse): CloudSpaceExpandDialog {
    mStorage = storage
    return this
  }

  override fun setupView(
      view: View,
      savedInstanceState: Bundle?,
  ) {
    mBinding.run {
      val adapter = ViewPager2Adapter(this@CloudSpaceExpandDialog, mFragments)

      // Swiping is off, so pages change only through the tabs or through setCurrentItem.
      viewPager.isUserInputEnabled = false
      viewPager.adapter = adapter

      tabLayout.setTabData(mTitles)
      tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
        override fun onTabSelect(position: Int) {
          viewPager.currentItem = position
        }

        override fun onTabReselect(position: Int) {}
      })

      viewPager.registerOnPageChangeCallback(mOnPageChangeCallback)

      // Jumps without animation to the page for mExpandType; RENEWAL opens page 1.
      viewPager.setCurrentItem(mExpandType.index, false)
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Removes the callback that setupView registered, so it no longer updates the tab after
    // dismissal.
    mBinding.viewPager.unregisterOnPageChangeCallback(mOnPageChangeCallback)
  }

  override val storage: StorageResponse?
    get() = mStorage

  override fun vmosDismiss() {
    // Allowing state loss lets this dismissal go ahead even after the host's state has been saved.
    dismissAllowingStateLoss()
  }

}
