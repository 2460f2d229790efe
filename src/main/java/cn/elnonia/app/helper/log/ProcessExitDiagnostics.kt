/*
 * On API 30 and later, reads up to three recent process exit records, logs each one newer than the
 * last stored timestamp, and for crash, native crash, ANR and low-memory exits saves a summary
 * file plus up to 2 MB of trace. It then prunes the directory and stores the newest timestamp so
 * the next run skips records already seen. Any exception is logged by type only and otherwise
 * swallowed.
 */
package cn.elnonia.app.helper.log

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import com.tencent.mars.xlog.Log
import java.io.File

object ProcessExitDiagnostics {
    fun capture(context: Context) {
        // getHistoricalProcessExitReasons needs API 30.
        if (Build.VERSION.SDK_INT < 30) return
        try {
            val prefs = context.getSharedPreferences("process_exit_diagnostics", Context.MODE_PRIVATE)
            // 0 on first run, so every returned record counts as new.
            val lastRecorded = prefs.getLong("recordedAt", 0L)
            val records = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .getHistoricalProcessExitReasons(context.packageName, 0, 3)
            val directory = File(context.filesDir, "process_exit_diagnostics").apply { mkdirs() }
            // Strictly greater, so a record equal to the stored timestamp is not written twice.
            records.filter { record -> record.timestamp > lastRecorded }.forEach { record ->
                val summary = "timestamp=${record.timestamp} pid=${record.pid} process=${record.processName} " +
                    "reason=${record.reason} status=${record.status} importance=${record.importance} " +
                    "pssKb=${record.pss} rssKb=${record.rss} " +
                    "captureVersion=0.3.17 " +
                    "device=${android.os.Build.MODEL} android=${android.os.Build.VERSION.RELEASE}"
                Log.i("ProcessExitDiagnostics", summary)
                if (record.reason in setOf(
                        ApplicationExitInfo.REASON_CRASH,
                        ApplicationExitInfo.REASON_CRASH_NATIVE,
                        ApplicationExitInfo.REASON_ANR,
                        ApplicationExitInfo.REASON_LOW_MEMORY,
                    )
                ) {
                    File(directory, "${record.timestamp}.txt").writeText(summary)
                    // 复制 trace，最多 2MB
                    record.traceInputStream?.use { input ->
                        File(directory, "${record.timestamp}.trace").outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var remaining = 2_097_152
                            while (remaining > 0) {
                                // Reads at most what is left of the budget, so output stops at
                                // exactly 2,097,152 bytes.
                                val count = input.read(buffer, 0, minOf(buffer.size, remaining))
                                // -1 means end of stream; a shorter trace is copied whole.
                                if (count < 0) break
                                output.write(buffer, 0, count)
                                remaining -= count
                            }
                        }
                    }
                }
            }
            // 仅保留文件名最大的 6 个文件
            directory.listFiles()?.sortedByDescending { file -> file.name }
                ?.drop(6)
                ?.forEach(File::delete)
            // Empty records leave the stored mark unchanged.
            records.maxOfOrNull { record -> record.timestamp }
                ?.let { latest -> prefs.edit().putLong("recordedAt", latest).apply() }
        } catch (exception: Exception) {
            Log.w("ProcessExitDiagnostics", "capture failed type=${exception.javaClass.simpleName}")
        }
    }
}
