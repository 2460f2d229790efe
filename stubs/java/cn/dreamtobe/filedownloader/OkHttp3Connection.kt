// Stand-in for filedownloader-okhttp3-connection (cn.dreamtobe.filedownloader): FileDownloader's connection over OkHttp.
package cn.dreamtobe.filedownloader

import com.liulishuo.filedownloader.connection.FileDownloadConnection
import com.liulishuo.filedownloader.util.FileDownloadHelper
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InputStream

/** One request to [url]: headers and method are set first, then [execute] runs it. */
class OkHttp3Connection(url: String, private val client: OkHttpClient) : FileDownloadConnection {
    private val requestBuilder = Request.Builder().url(url)
    private var request: Request? = null
    private var response: Response? = null

    override fun addHeader(name: String, value: String) {
        requestBuilder.addHeader(name, value)
    }

    /** FileDownloader adds the Range header itself. */
    override fun dispatchAddResumeOffset(etag: String?, offset: Long): Boolean = false

    override fun getInputStream(): InputStream =
        response?.body?.byteStream() ?: throw IOException("the request has not been executed")

    override fun getRequestHeaderFields(): Map<String, List<String>> =
        (request ?: requestBuilder.build()).headers.toMultimap()

    override fun getResponseHeaderFields(): Map<String, List<String>>? = response?.headers?.toMultimap()

    override fun getResponseHeaderField(name: String): String? = response?.header(name)

    override fun setRequestMethod(method: String): Boolean {
        requestBuilder.method(method, null)
        return true
    }

    override fun execute() {
        val built = request ?: requestBuilder.build().also { request = it }
        response = client.newCall(built).execute()
    }

    override fun getResponseCode(): Int =
        response?.code ?: throw IllegalStateException("the request has not been executed")

    override fun ending() {
        response?.close()
        response = null
    }

    /** Makes connections sharing one client built from [builder] (a default client when null). */
    class Creator(private val builder: OkHttpClient.Builder?) : FileDownloadHelper.ConnectionCreator {
        private val client: OkHttpClient by lazy { builder?.build() ?: OkHttpClient() }

        override fun create(url: String): FileDownloadConnection = OkHttp3Connection(url, client)
    }
}
