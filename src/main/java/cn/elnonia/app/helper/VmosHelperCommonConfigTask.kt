/*
 * Runs one refresh step by calling VmosHelper.refreshCommonConfig and suspending until it
 * finishes.
 */
package cn.elnonia.app.helper

internal class VmosHelperCommonConfigTask {

    suspend fun run() {
        VmosHelper.refreshCommonConfig()
    }
}
