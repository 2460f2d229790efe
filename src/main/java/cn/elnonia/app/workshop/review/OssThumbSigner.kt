/*
 * Turns stored object URLs into fetchable links. parse splits a URL's remainder into bucket and
 * object key, and presign either builds a public, path-encoded URL for keys under recordings/ or
 * asks a lazily created OSS client for a signed URL that expires. ensureClient builds that client
 * once under a lock, using an endpoint fetched from the backend and a credential provider that
 * requests STS tokens when the SDK asks. Failed endpoint or token lookups and signing errors log
 * and yield null. selfTest runs presign and then a blocking HTTP GET to report the status code.
 */
package cn.elnonia.app.workshop.review

import android.net.Uri

import cn.elnonia.app.BuildConfig
import cn.elnonia.app.service.ServiceManager

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.tencent.mars.xlog.Log
import com.galtator.MainApplication

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * OSS 缩略图预签名 —— 用 `getCloudFileStsToken` 的 STS 凭据，对 OSS 私有对象生成短期签名 URL。
 *
 * 设计：
 *  - 持有 OSSClient 单例，首次使用时在锁内创建
 *  - 签名失败返回 null
 */
object OssThumbSigner {
    private const val TAG = "OssThumbSigner"
    private const val RECORDINGS_PREFIX = "recordings/"

    /** 预签名 URL 有效期（秒），30 分钟 */
    private const val PRESIGN_TTL_SEC = 1800L

    /**
     * Volatile so that ensureClient's unlocked read sees a client published by another thread
     * inside the synchronized block.
     */
    @Volatile
    private var oss: OSS? = null

    private fun parse(url: String): ParsedOss? {
        if (!url.startsWith("")) return null
        val rest = url.removePrefix("")
        val slash = rest.indexOf('/')
        // slash <= 0 rejects a missing slash (-1) and an empty bucket; slash >= length-1 rejects
        // an empty key, e.g. "bkt/".
        if (slash <= 0 || slash >= rest.length - 1) return null
        return ParsedOss(rest.substring(0, slash), rest.substring(slash + 1))
    }

    /** 取对象 key；无法解析时返回原 url，空白返回 null */
    fun objectKeyOf(url: String?): String? {
        if (url.isNullOrBlank()) return null
        // A non-blank URL that fails to parse is returned unchanged as its own key.
        return parse(url)?.objectKey ?: url
    }

    /** 预签名 GET URL（30 分钟有效期）；非 oss url 直接原样返回 */
    fun presign(url: String?): String? {
        if (url.isNullOrBlank()) return null
        if (!url.startsWith("")) return url

        // A parse failure yields null, not the input URL.
        val p = parse(url) ?: run {
            Log.w(TAG, "presign: 非法 oss url")
            return null
        }
        // recordings/ 下的对象走公开文件域名，不签名
        if (p.objectKey.startsWith(RECORDINGS_PREFIX)) {
            // Each segment is encoded separately so '/' separators survive while reserved
            // characters are escaped, e.g. "recordings/my clip.mp4" becomes
            // "recordings/my%20clip.mp4".
            val encodedPath: String = p.objectKey
                .split('/')
                .joinToString("/") { segment -> Uri.encode(segment) }

            // trimEnd prevents a doubled slash when the base host ends with '/'.
            return BuildConfig.host("https://files.vendor.example").trimEnd('/') + "/" + encodedPath
        }

        val client = ensureClient() ?: return null
        return runCatching { client.presignConstrainedObjectURL(p.bucket, p.objectKey, PRESIGN_TTL_SEC) }
            .onFailure { Log.w(TAG, "presign failed key=${p.objectKey}: ${it.message}") }
            .getOrNull()
    }

    private fun ensureClient(): OSS? {
        val existing = oss
        if (existing != null) return existing
        synchronized(this) {
            // Rechecked under the lock so two threads that both saw null create only one client.
            oss?.let { return it }
            // runBlocking holds the calling thread until the backend replies; any exception
            // becomes null.
            val endpoint = runCatching { runBlocking { ServiceManager.retrofit.getOssInfo().data?.endpoint } }
                .getOrNull()
            // oss stays null here, so the next call tries to fetch the endpoint again.
            if (endpoint.isNullOrBlank()) {
                Log.e(TAG, "ensureClient: getOssInfo endpoint 为空")
                return null
            }
            val provider = object : OSSFederationCredentialProvider() {
                override fun getFederationToken(): OSSFederationToken? {
                    val r = runCatching { runBlocking { ServiceManager.retrofit.getCloudFileStsToken() } }.getOrNull()
                    // All three of ak, sk and token must be non-empty; otherwise null is handed
                    // back to the SDK.
                    if (r == null || r.ak.isNullOrEmpty() || r.sk.isNullOrEmpty() || r.token.isNullOrEmpty()) {
                        Log.e(TAG, "getFederationToken: STS 无效 statusCode=${r?.statusCode}")
                        return null
                    }
                    return OSSFederationToken(r.ak, r.sk, r.token, r.expiration)
                }
            }
            val config = ClientConfiguration().apply {
                // Milliseconds, so 15 seconds.
                connectionTimeout = 15 * 1000
                socketTimeout = 15 * 1000
                maxConcurrentRequest = 10
                maxErrorRetry = 2
            }
            val endpointWithScheme = if (endpoint.startsWith("http")) endpoint else "https://$endpoint"
            oss = OSSClient(MainApplication.getApplication(), endpointWithScheme, provider, config)
            Log.i(TAG, "ensureClient: OSS 客户端就绪 endpoint=$endpointWithScheme")
            return oss
        }
    }

    /** 自测：验证签名 URL 可直接被 HTTP GET 拉到。返回人类可读报告。 */
    fun selfTest(sampleOssUrl: String): String {
        val signed = presign(sampleOssUrl) ?: return "签名失败（凭据/endpoint 未就绪，见日志）"
        return runCatching {
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            // use closes the response; only the status code is read. A thrown exception turns into
            // its message text.
            client.newCall(Request.Builder().url(signed).get().build()).execute().use { resp ->
                "HTTP ${resp.code} · key=${objectKeyOf(sampleOssUrl)}"
            }
        }.getOrElse { "${it.message}" }
    }
    private data class ParsedOss(val bucket: String, val objectKey: String)
}
