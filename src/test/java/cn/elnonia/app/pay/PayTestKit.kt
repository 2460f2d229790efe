package cn.elnonia.app.pay

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.elnonia.app.home.HomeTestKit.settle
import cn.elnonia.app.home.HomeTestKit.views
import org.junit.Assert.assertTrue

/** What the buy, pay and mine tests add to HomeTestKit: popups, pages and list rows as a user finds them. */

/** An activity of the app's own task to start screens from, as the app's screens start each other. */
internal fun host(): android.app.Activity = cn.elnonia.app.home.HomeTestKit.host()

/** The shown view of type [T] (a popup) over [activity]'s window, or null. */
internal inline fun <reified T : View> shown(activity: android.app.Activity): T? =
    views(activity.window.decorView).filterIsInstance<T>().firstOrNull()

/** Waits until a view of type [T] shows over [activity] and returns it. */
internal inline fun <reified T : View> awaitShown(activity: android.app.Activity): T {
    var found: T? = null
    assertTrue("${T::class.simpleName} shows", settle { shown<T>(activity).also { found = it } != null })
    return found!!
}

/** The page of type [T] of a paged screen, once its view is made. */
internal inline fun <reified T : Fragment> FragmentActivity.page(): T {
    var found: T? = null
    assertTrue("${T::class.simpleName} shows", settle {
        supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.view != null }.also { found = it } != null
    })
    return found!!
}

/** The row of the list [list] (a direct child) that shows [text]. */
internal fun row(list: android.view.ViewGroup, text: String): View? = (0 until list.childCount).map { list.getChildAt(it) }
    .firstOrNull { child -> views(child).any { (it as? TextView)?.text?.toString() == text } }
