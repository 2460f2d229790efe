/*
 * Describes an upload request to armOssHost, which starts empty and must be set before sending.
 * The constructor fixes the file, while the remaining fields are filled in by the caller.
 */
package com.belbelio.armcloudsdk.net.api

import com.galnolix.sdk.http.HttpConfig
import com.galnolix.sdk.http.RequestApi
import com.galnolix.sdk.http.RequestClient
import com.galnolix.sdk.http.RequestServer
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class UpdateImageApi(val file:File):RequestServer, RequestApi, RequestClient {
    var icon: File? = null

    var padCode: String = ""

    var token: String = ""

    var fileName: String = ""

    var uuid: String = ""

    var armOssHost: String = ""

    var targetDirectory:String = ""

    /**
     * Copies the shared HttpConfig client and sets its read, write and connect timeouts to
     * Int.MAX_VALUE ms, about 24.8 days, so slow uploads are not cut off.
     */
    override fun getOkHttpClient(): OkHttpClient {
        return  HttpConfig.getInstance().client
            .newBuilder()
            .readTimeout(Int.MAX_VALUE.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(Int.MAX_VALUE.toLong(), TimeUnit.MILLISECONDS)
            .connectTimeout(Int.MAX_VALUE.toLong(), TimeUnit.MILLISECONDS)
            .build()
    }
    override fun getApi(): String {
        return  "oss/open/object/sdk/upload"
    }

    override fun getHost(): String = armOssHost
}
