package cn.elnonia.app.aiassistant

import android.app.Activity
import android.view.MotionEvent
import cn.elnonia.app.helper.VMOSMMKV
import cn.elnonia.app.home.HomeTestKit.host
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.texts
import cn.elnonia.app.home.HomeTestKit.views

/** What the assistant's tests share: an app screen with the AI float ball, its panel opened by a tap. */
internal object AiTestKit {
    /** An app screen joined to the float ball as MainActivity joins it (AiFloatService.syncInApp), the ball tapped. */
    fun openPanel(): Activity {
        val screen = host()
        AiFloatService.syncInApp(screen)
        settle(600)
        val ball = views(screen.window.decorView).first { it.contentDescription == "AI 助手" }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 10f, 10f, 0)) }
        settle(300)
        return screen
    }

    fun shown(screen: Activity, text: String) = texts(screen.window.decorView).any { it.contains(text) }

    /** A device as the app finds it on first start (no AI defaults, no model). */
    fun freshDevice() = VMOSMMKV.default().clear()
}
