/*
 * Used as a FlowCollector extension: re-emits every value of the presenter's search flow for the
 * editable's current text.
 */
package cn.elnonia.app.home

import android.text.Editable
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class SearchFlowTransform(private val activity: RenewDeviceActivity) {
    suspend fun FlowCollector<Any?>.search(editable: Editable) {
        emitAll(activity.mCvmPresenter.searchFlow(editable.toString()))
    }
}
