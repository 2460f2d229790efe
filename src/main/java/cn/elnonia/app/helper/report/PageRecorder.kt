package cn.elnonia.app.helper.report

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.blankj.utilcode.util.Utils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The pages (activities) the user has been on, newest last, for reports that name where
 * something happened.
 */
object PageRecorder {
    private const val MAX_PAGES = 50

    /** Pages in the order they came to the front, at most the last 50. */
    val pages: MutableList<String> = CopyOnWriteArrayList()

    /** The page in front now, or null while none is. */
    @Volatile
    var lastPage: String? = null
        private set

    @Volatile
    private var initialized = false

    fun init() {
        if (initialized) return
        initialized = true
        Utils.getApp().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                val page = activity.javaClass.simpleName
                lastPage = page
                pages.add(page)
                while (pages.size > MAX_PAGES) pages.removeAt(0)
            }

            override fun onActivityPaused(activity: Activity) {
                if (lastPage == activity.javaClass.simpleName) lastPage = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
