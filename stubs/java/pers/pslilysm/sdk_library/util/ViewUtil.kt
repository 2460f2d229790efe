// Stand-in for sdk_library's ViewUtil (pers.pslilysm.sdk_library.util).
package pers.pslilysm.sdk_library.util

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

object ViewUtil {
    /** A click on [view] finishes the activity it is shown in. */
    @JvmStatic
    fun setDoFinishOnClickListener(view: View) {
        view.setOnClickListener {
            var ctx = it.context
            while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
            (ctx as? Activity)?.finish()
        }
    }
}
