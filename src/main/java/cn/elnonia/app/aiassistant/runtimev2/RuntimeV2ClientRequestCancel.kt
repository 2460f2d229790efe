/*
 * Cancels the wrapped OkHttp call whenever invoked, ignoring the cause passed in.
 */
package cn.elnonia.app.aiassistant.runtimev2

import okhttp3.Call

internal class RuntimeV2ClientRequestCancel(private val call: Call) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) = call.cancel()
}
