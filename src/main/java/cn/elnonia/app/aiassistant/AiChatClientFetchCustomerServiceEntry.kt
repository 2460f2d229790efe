/*
 * Fetches the customer-service entry with a GET to the biz service and returns it parsed as
 * CustomerServiceEntry; the token header is optional.
 */
package cn.elnonia.app.aiassistant

import cn.elnonia.app.customerservice.CustomerServiceEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

suspend fun AiChatClient.fetchCustomerServiceEntryRequest(bizBaseUrl: String, token: String?): CustomerServiceEntry =
    withContext(Dispatchers.IO) {
        // addPathSegments splits the path on slashes, appending four segments after the base URL's
        // own path.
        val url = bizBaseUrl.trimEnd(*charArrayOf()).toHttpUrl().newBuilder()
            .addPathSegments("clawcloud/api/customerService/getEntryUrl")
            .build()
        val builder = Request.Builder().url(url).get()
        // A null or blank token sends the request with no token header at all.
        if (!token.isNullOrBlank()) {
            builder.addHeader("token", token)
        }
        executeBizCall(builder.build(), CustomerServiceEntry::class.java)
    }
