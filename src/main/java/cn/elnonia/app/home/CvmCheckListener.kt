/*
 * Passes each checkbox change in a string list to the renew activity.
 */
package cn.elnonia.app.home

import android.view.View
import cn.elnonia.app.helper.adapter.SimpleOnCheckListener

class CvmCheckListener(private val activity: RenewDeviceActivity) :
    SimpleOnCheckListener<String> {
    override fun onChecked(
        position: Int,
        value: String?,
        v: View?,
        isChecked: Boolean
    ) {
        // Position, value and checked state are ignored; any change calls updateRenewBtn.
        activity.updateRenewBtn()
    }
}
