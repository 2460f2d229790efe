/*
 * Refreshes the custom service URL and writes the result into a caller-supplied reference, which
 * the caller can read once run returns.
 */
package cn.elnonia.app.helper

import kotlin.jvm.internal.Ref

internal class VmosHelperCustomServiceUrlTask(private val customUrl: Ref.ObjectRef<String>) {

    suspend fun run() {
        customUrl.element = VmosHelper.refreshCustomServiceUrl()
    }
}
