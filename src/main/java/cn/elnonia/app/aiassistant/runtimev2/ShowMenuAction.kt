/*
 * Wraps panel.showMenu as a no-argument function object for use as a callback.
 */
package cn.elnonia.app.aiassistant.runtimev2

private class ShowMenuAction(private val panel: RuntimeFloatPanel) : () -> Unit {
    override fun invoke() {
        panel.showMenu()
    }
}
