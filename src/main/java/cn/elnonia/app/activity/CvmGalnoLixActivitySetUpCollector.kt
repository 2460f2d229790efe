/*
 * Each set-up signal builds the activity's render view for cloudVM, leaving out the true argument
 * that the reconnect collector passes.
 */
package cn.elnonia.app.activity

import kotlinx.coroutines.flow.FlowCollector

class CvmGalnoLixActivitySetUpCollector(private val activity: CvmGalnoLixActivity) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        activity.initRenderView(activity.cloudVM)
    }
}
