/*
 * Each emitted reconnect signal rebuilds the activity's render view for cloudVM, passing true as
 * the extra argument.
 */
package cn.elnonia.app.activity

import kotlinx.coroutines.flow.FlowCollector

/**重新连接回调*/
class CvmGalnoLixActivityReconnectCollector(private val activity: CvmGalnoLixActivity) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        activity.initRenderView(activity.cloudVM, true)
    }
}
