/*
 * Fetches a speech-recognition model archive in the background, verifies and unpacks it into app
 * storage, and records readiness in MMKV. ensureReadyInBackground guards with an atomic flag and
 * starts a daemon thread that runs runDownloadWithRetry. That method checks the network once, then
 * calls downloadOnce up to MAX_RETRY times with doubling sleeps between attempts. downloadOnce
 * streams the zip into cacheDir, checks its SHA-256 digest, unpacks it through unzipInto into a
 * stage directory, checks the required files and moves the stage into filesDir. The version marker
 * is written only after downloadOnce returns without throwing, and isReady compares that marker
 * together with the presence of the files.
 */
package cn.elnonia.app.asr

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import cn.elnonia.app.BuildConfig
import cn.elnonia.app.helper.VMOSMMKV
import com.tencent.mars.xlog.Log
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * ASR 模型首次拉起时的 CDN 下载。
 *
 *  - "就绪"语义：MMKV 中的版本标记匹配 [MODEL_VERSION]，且受管目录内 [REQUIRED_FILES] 均存在。
 *  - 下载 → SHA256 完整性校验 → 解压 → 版本标记写入 MMKV，全部成功才标记就绪。
 *  - 失败指数退避重试 3 次，放弃后维持原状（assets 兜底仍可用，下次进 APP 再试）。
 *  - 最终模型目录位于 `context.filesDir` 下；下载与解压的临时文件位于 cacheDir。
 */
object AsrModelManager {

    private const val TAG = "AsrModelManager"

    /** 当前模型版本，就绪后作为版本标记写入 MMKV。 */
    const val MODEL_VERSION = "small-ctc-zh-v1"

    /** 受管模型目录（filesDir 下）。关键文件名见 [REQUIRED_FILES]。 */
    private const val SUBDIR = "asr/small-ctc-zh"

    // 模型 zip 下载地址
    private const val MODEL_ZIP_URL = "https://file.cdn-host.example/asr/small-ctc-zh-v1.zip"
    /** zip 的 SHA256（小写十六进制）。空=跳过完整性校验（上线前必须补齐）。 */
    private const val MODEL_ZIP_SHA256 = "39e0fa609180d97b7565c8446018a88d0b3054ac2363a4de8848c410171c350f"

    /** 就绪后目录内必须存在的关键文件 */
    private val REQUIRED_FILES = listOf("model.int8.onnx", "tokens.txt")

    private const val MAX_RETRY = 3
    private const val CONNECT_TIMEOUT_SEC = 30L
    private const val READ_TIMEOUT_SEC = 60L
    private const val BUFFER = 64 * 1024

    /**
     * Held true while a download thread runs. compareAndSet lets only one caller start a thread,
     * and the thread's finally clears it, so a later call can try again after failure.
     */
    private val downloading = AtomicBoolean(false)

    /** 受管模型目录（filesDir/asr/small-ctc-zh）。仅用于拼装，存在不代表就绪。 */
    fun modelDir(context: Context): String = File(context.filesDir, SUBDIR).absolutePath

    /**
     * 模型是否就绪。
     * 版本标记匹配 + 关键文件齐全，任一不满足 → false。
     */
    fun isReady(context: Context): Boolean {
        // The files alone are not enough: a model directory without a matching marker counts as
        // not ready.
        if (VMOSMMKV.Default.asrModelReadyVersion != MODEL_VERSION) return false
        val dir = File(modelDir(context))
        return REQUIRED_FILES.all { File(dir, it).isFile }
    }

    /**
     * 后台静默下载保底（fire-and-forget，失败只记日志不阻断）。
     * wifiOnly 且当前不是不计费网络时跳过（不耗用户流量），下次进 APP 再试。
     */
    fun ensureReadyInBackground(context: Context, wifiOnly: Boolean = true) {
        // The thread keeps only the application context, not the caller's context, which may be an
        // Activity.
        val app = context.applicationContext
        if (isReady(app)) return
        // Two callers may both pass isReady at the same moment, but only one wins this swap; the
        // other returns at once.
        if (!downloading.compareAndSet(false, true)) return
        thread(isDaemon = true, name = "asr-model-dl") {
            try {
                runDownloadWithRetry(app, wifiOnly)
            } catch (t: Throwable) {
                Log.e(TAG, "模型下载线程异常: ${t.message}", t)
            } finally {
                downloading.set(false)
            }
        }
    }

    // ---------- 下载 → 校验 → 解压 → 标记就绪 ----------

    private fun runDownloadWithRetry(context: Context, wifiOnly: Boolean) {
        // The network is checked once, before the loop, and is not checked again between attempts.
        if (wifiOnly && !isUnmetered(context)) {
            Log.i(TAG, "非 WiFi/有线网络，跳过本次模型下载（下次进 APP 再试）")
            return
        }
        var attempt = 0
        // If every attempt fails, the waits are 2000 ms after the first and 4000 ms after the
        // second, with no wait after the last.
        var backoffMs = 2000L
        while (attempt < MAX_RETRY) {
            attempt++
            val r = runCatching { downloadOnce(context) }
            if (r.isSuccess) {
                // This is the only place the marker is set.
                VMOSMMKV.Default.asrModelReadyVersion = MODEL_VERSION
                Log.i(TAG, "ASR 模型就绪: $MODEL_VERSION -> ${modelDir(context)}")
                return
            }
            Log.w(TAG, "模型下载失败(第 $attempt/$MAX_RETRY 次): ${r.exceptionOrNull()?.message}")
            if (attempt < MAX_RETRY) {
                // An interrupt during the wait ends the retries quietly, and the thread's finally
                // still clears the flag.
                try { Thread.sleep(backoffMs) } catch (e: InterruptedException) { return }
                backoffMs *= 2
            }
        }
        Log.w(TAG, "模型下载放弃，3 次均失败（assets 兜底仍可用）")
    }

    /**
     * 单次完整流程：
     *  1) 流式下载 zip 到 cacheDir/asr_dl/model-<version>.zip
     *  2) 校验 SHA256（常量非空时强制校验，不匹配则删除 zip）
     *  3) 解压到 cacheDir/asr_dl/stage-<version>/（zip-slip 防护）
     *  4) 校验 stage 根目录内关键文件齐全，缺失则删除 stage
     *  5) rename 到 filesDir/asr/small-ctc-zh（失败退化为递归拷贝）
     * 任一步抛异常由上层退避重试。
     */
    private fun downloadOnce(context: Context) {
        // A fresh client is built for each attempt. OkHttp's read timeout bounds each read, not
        // the whole transfer.
        val client = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
            .build()
        val req = Request.Builder().url(BuildConfig.host(MODEL_ZIP_URL)).build()

        val dlDir = File(context.cacheDir, "asr_dl").apply { mkdirs() }
        val zipFile = File(dlDir, "model-$MODEL_VERSION.zip")
        // Removes an archive left by an earlier run, so no stale zip stays behind if this request
        // fails.
        if (zipFile.exists()) zipFile.delete()

        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            val body = resp.body ?: throw IllegalStateException("空响应体")
            FileOutputStream(zipFile).use { out ->
                body.byteStream().copyTo(out, BUFFER)
            }
        }

        if (MODEL_ZIP_SHA256.isNotBlank()) {
            val actual = sha256Of(zipFile)
            // The comparison ignores case. On a mismatch the zip is deleted, so the next attempt
            // downloads it again.
            if (!actual.equals(MODEL_ZIP_SHA256, true)) {
                zipFile.delete()
                throw IllegalStateException(
                    "sha256 不匹配: 期望=$MODEL_ZIP_SHA256 实际=$actual",
                )
            }
        } else {
            Log.w(TAG, "MODEL_ZIP_SHA256 为占位空值，跳过完整性校验（上线前必须补齐）")
        }

        // The stage is wiped first, so files from an earlier partial unpack cannot satisfy the
        // check on required files.
        val stage = File(dlDir, "stage-$MODEL_VERSION").apply {
            deleteRecursively()
            mkdirs()
        }
        unzipInto(zipFile, stage)
        zipFile.delete()

        // 校验 stage 根目录内关键文件齐全
        val missing = REQUIRED_FILES.filter { !File(stage, it).isFile }
        // The required files must sit at the stage root. A zip whose files sit under one top-level
        // folder fails here.
        if (missing.isNotEmpty()) {
            stage.deleteRecursively()
            throw IllegalStateException("解压缺少关键文件: $missing（检查 zip 是否为根目录平铺结构）")
        }

        val target = File(modelDir(context))
        // The old model is removed before the move, so isReady returns false until the move
        // completes.
        target.deleteRecursively()
        target.parentFile?.mkdirs()
        // If the rename returns false, the stage is copied over the target and then removed.
        if (!stage.renameTo(target)) {
            // 跨文件系统 rename 可能失败，退化为递归拷贝
            stage.copyRecursively(target, overwrite = true)
            stage.deleteRecursively()
        }
    }

    /** zip-slip 防护：规范路径必须位于 destDir 之下 */
    private fun unzipInto(zip: File, destDir: File) {
        val canonicalBase = destDir.canonicalPath
        ZipInputStream(zip.inputStream().buffered()).use { zis ->
            var entry: ZipEntry? = zis.nextEntry
            while (entry != null) {
                val out = File(destDir, entry.name)
                val canonical = out.canonicalPath
                // For example, the entry "../x" resolves to asr_dl/x and is rejected. Appending
                // the separator stops a sibling such as "stage-small-ctc-zh-v1x" from passing the
                // prefix test. A path equal to the base itself is allowed.
                if (canonical != canonicalBase &&
                    !canonical.startsWith(canonicalBase + File.separator)
                ) {
                    throw IllegalStateException("非法 zip 路径(zip-slip): ${entry.name}")
                }
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    // copyTo reads only up to the end of the current entry, because ZipInputStream
                    // stops each entry there.
                    FileOutputStream(out).use { fos -> zis.copyTo(fos, BUFFER) }
                }
                zis.closeEntry()
                entry = zis.nextEntry
            }
        }
    }

    private fun sha256Of(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buf = ByteArray(BUFFER)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                digest.update(buf, 0, n)
            }
        }
        val bytes = digest.digest()
        // Each byte is masked to 0–255 and written as two lowercase hex digits, so byte -1 becomes
        // "ff". The 32-byte digest gives 64 characters.
        return bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }

    private fun isUnmetered(context: Context): Boolean {
        // A missing service, network or capability set returns false. The network is then treated
        // as metered, so a wifiOnly download is skipped.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val net = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    }
}
