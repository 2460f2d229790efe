/*
 * Wraps the companion's workshopEnabled check as a no-argument Boolean function, calling it on
 * each invoke.
 */
package cn.elnonia.app.aiassistant.runtimev2

private class WorkshopEnabledReference(private val receiver: RuntimeTaskOwner.Companion) : () -> Boolean {
    override fun invoke(): Boolean {
        return receiver.workshopEnabled()
    }
}
