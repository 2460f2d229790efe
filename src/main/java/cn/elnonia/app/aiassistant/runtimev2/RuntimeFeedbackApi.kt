/*
 * Suspending calls that read a run's feedback state and submit task feedback, which returns a
 * receipt.
 */
package cn.elnonia.app.aiassistant.runtimev2

interface RuntimeFeedbackApi {
    suspend fun getFeedback(session: String, run: String): RuntimeFeedbackState
    suspend fun setFeedback(
        session: String,
        run: String,
        task: String,
        request: RuntimeFeedbackRequest,
    ): RuntimeFeedbackReceipt
}
