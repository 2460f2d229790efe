/*
 * A drawer layout that closes the open start drawer on a mostly horizontal leftward swipe.
 * onInterceptTouchEvent records the down point, and once a move passes the slop to the left, it
 * claims the gesture and sets closing. onTouchEvent then consumes every event until up or cancel
 * clears the flag.
 */
package cn.elnonia.app.home

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import kotlin.math.abs

class SwipeCloseDrawerLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : DrawerLayout(context, attrs, defStyleAttr) {

    private var downX = 0f
    private var downY = 0f
    private var closing = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isDrawerOpen(GravityCompat.START)) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.x
                    downY = ev.y
                    closing = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = ev.x - downX
                    val dy = ev.y - downY
                    // Needs a leftward move beyond the touch slop, with horizontal distance over
                    // 1.5 times the vertical. For example, with a slop of 16, dx=-30 and dy=15
                    // pass because 30 exceeds 22.5. The closing check keeps this from firing twice
                    // in one gesture.
                    if (!closing && dx < -touchSlop && abs(dx) > abs(dy) * 1.5f) {
                        // 向左横滑：接管触摸并关闭抽屉
                        closing = true
                        closeDrawer(GravityCompat.START)
                        return true
                    }
                }
            }
        }
        // When the drawer is closed, or no swipe has been claimed, interception is left to
        // DrawerLayout.
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (closing) {
            // 已在关闭过程中，吞掉后续事件直到抬起或取消
            if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                closing = false
            }
            return true
        }
        return super.onTouchEvent(ev)
    }
}
