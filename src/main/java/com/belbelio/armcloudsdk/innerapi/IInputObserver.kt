package com.belbelio.armcloudsdk.innerapi

import android.view.MotionEvent

/**
 * 输入事件观察者
 */
interface IInputObserver {

    /**
     * 用户操作事件
     * @param event 输入事件
     * @param viewWidth PlayerView的宽
     * @param viewHeight PlayerView的高
     */
    fun onUserMotionEvent(event: MotionEvent, viewWidth: Int, viewHeight: Int)
}
