/*
 * A pull-to-refresh header for SmartRefreshLayout that shows a label and a rotating icon.
 * onStateChanged switches the label among three strings as the refresh state changes. An endless
 * linear rotation starts when the state becomes RefreshReleased and ends when it returns to None.
 */
package com.galtator.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator

import cn.elnonia.app.R
import cn.elnonia.app.databinding.LayoutRefreshLoadingBinding

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.britenia.ability.utils.ResUtil

class RefreshHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SimpleComponent(context, attrs, 0), com.scwang.smart.refresh.layout.api.RefreshHeader {
    private val mBinding: LayoutRefreshLoadingBinding = LayoutRefreshLoadingBinding.inflate(
        LayoutInflater.from(context), this, true
    )
    private val mPullToRefreshText = ResUtil.getString(R.string.commons_pull_to_refresh)
    private val mReleaseToRefreshText = ResUtil.getString(R.string.commons_release_to_refresh)
    private val mPageRefreshingText = ResUtil.getString(R.string.commons_page_refreshing)
    /**
     * Rotates the icon one full turn per cycle, from 0 to 360 degrees.
     */
    private val mRotateAnimator = ObjectAnimator.ofFloat(mBinding.ivPullRefresh, "rotation", 0f, 360f)

    init {
        mBinding.tvPullRefresh.text = mPullToRefreshText
        mRotateAnimator.duration = 500L
        mRotateAnimator.interpolator = LinearInterpolator()
        // With infinite repeats the animation never stops by itself; only the None branch ends it.
        mRotateAnimator.repeatCount = ValueAnimator.INFINITE
        mRotateAnimator.repeatMode = ValueAnimator.RESTART
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState
    ) {
        when (newState) {
            RefreshState.None -> {
                // end() jumps to the final 360 degrees, which looks the same as the starting 0, so
                // the icon rests upright.
                mRotateAnimator.end()
                mBinding.tvPullRefresh.text = mPullToRefreshText
            }

            RefreshState.PullDownToRefresh -> {
                mBinding.tvPullRefresh.text = mPullToRefreshText
            }

            RefreshState.ReleaseToRefresh -> {
                mBinding.tvPullRefresh.text = mReleaseToRefreshText
            }

            // Both states share the refreshing label, but only RefreshReleased starts the
            // rotation; entering Refreshing does not restart it.
            RefreshState.Refreshing, RefreshState.RefreshReleased -> {
                mBinding.tvPullRefresh.text = mPageRefreshingText
                if (newState == RefreshState.RefreshReleased) {
                    mRotateAnimator.start()
                }
            }

            else -> {}
        }
    }

    companion object {
        private const val REFRESH_ANIMATION_DURATION = 500
    }
}
