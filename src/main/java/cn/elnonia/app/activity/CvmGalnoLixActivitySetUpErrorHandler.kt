/*
 * Handles a failed set-up flow by storing NO_CLOUD_VM_DATA as the exit reason before finishing the
 * activity.
 */
package cn.elnonia.app.activity

import kotlinx.coroutines.flow.FlowCollector

class CvmGalnoLixActivitySetUpErrorHandler(private val activity: CvmGalnoLixActivity) {

    suspend operator fun invoke(collector: FlowCollector<Unit>, e: Throwable) {
        CvmGalnoLixActivity.EXIT_REASON = "NO_CLOUD_VM_DATA"
        activity.finish()
    }
}
