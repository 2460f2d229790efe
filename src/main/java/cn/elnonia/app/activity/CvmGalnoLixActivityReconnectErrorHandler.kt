/*
 * Handles a failed reconnect flow by finishing the activity, without recording an exit reason.
 */
package cn.elnonia.app.activity

import kotlinx.coroutines.flow.FlowCollector

class CvmGalnoLixActivityReconnectErrorHandler(private val activity: CvmGalnoLixActivity) {

    suspend operator fun invoke(collector: FlowCollector<Unit>, e: Throwable) {
        activity.finish()
    }
}
