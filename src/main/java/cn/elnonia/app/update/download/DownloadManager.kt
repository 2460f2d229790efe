/*
 * Hands file downloads to the system download service and reports each task's status to listeners
 * registered for that task object. startDownloadFile registers the completion receiver on first
 * use, enqueues the request, records the task in running under its download id and notifies.
 * Later, the receiver takes the task out of running, reads the final status back from the download
 * service and notifies again. A task's listener list is dropped once it reaches SUCCESS or FAILED.
 */
package cn.elnonia.app.update.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import androidx.core.content.ContextCompat
import cn.elnonia.app.mine.UpdateDownloadReceiver
import com.blankj.utilcode.util.Utils
import com.tencent.mars.xlog.Log
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import android.app.DownloadManager as SystemDownloadManager

/**
 * 网页发起的文件下载：交给系统下载服务，下到应用外部存储的 Download 目录，
 * 完成后按任务回调状态。APK 会登记给 [UpdateDownloadReceiver]，下完直接拉起安装。
 */
object DownloadManager {
    private const val TAG = "DownloadManager"

    const val STATUS_WAITING = 1
    const val STATUS_DOWNLOADING = 2
    const val STATUS_PAUSED = 3
    const val STATUS_SUCCESS = 4
    const val STATUS_FAILED = 5

    /**
     * DownloadTask does not override equals or hashCode, so listeners are keyed by the object
     * itself, and a second task with the same url does not share them.
     */
    class DownloadTask(val url: String, val fileName: String) {
        /**
         * Stays -1 until enqueue returns an id, including when the enqueue fails.
         */
        var downloadId: Long = -1L
        @Volatile
        var status: Int = STATUS_WAITING
        var outputFile: String? = null

        override fun toString(): String = "DownloadTask(id=$downloadId, status=$status, file=$fileName)"
    }

    interface DownloadListener {
        fun onDownloadStatusChange(task: DownloadTask)
    }

    /**
     * Concurrent maps, because tasks are added by callers and removed from the broadcast receiver.
     */
    private val listeners = ConcurrentHashMap<DownloadTask, CopyOnWriteArrayList<DownloadListener>>()
    private val running = ConcurrentHashMap<Long, DownloadTask>()
    @Volatile
    private var receiverRegistered = false

    private val completeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(SystemDownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            // Broadcasts for ids this object did not start, or has already handled, are ignored;
            // removing the task first means a repeated broadcast for an id notifies only once.
            val task = running.remove(id) ?: return
            // A completion broadcast is also sent for failed downloads, so the status column is
            // read back to decide.
            task.status = if (querySucceeded(context, id)) STATUS_SUCCESS else STATUS_FAILED
            notifyListeners(task)
        }
    }

    fun startDownloadFile(task: DownloadTask) {
        val app = Utils.getApp()
        val dm = app.getSystemService(Context.DOWNLOAD_SERVICE) as SystemDownloadManager
        // Registered before enqueue so the receiver exists before any completion can be broadcast.
        ensureReceiver(app)
        // Building the request or enqueueing can throw, for example on a non-HTTP url or
        // unavailable external storage; any failure marks the task FAILED and notifies without
        // adding it to running.
        val result = runCatching {
            val request = SystemDownloadManager.Request(Uri.parse(task.url))
                .setTitle(task.fileName)
                .setNotificationVisibility(SystemDownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, task.fileName)
            dm.enqueue(request)
        }
        val id = result.getOrElse {
            Log.e(TAG, "startDownloadFile failed: ${it.message}")
            task.status = STATUS_FAILED
            notifyListeners(task)
            return
        }
        task.downloadId = id
        // Same directory and name as the request's destination, so outputFile points at where the
        // system writes the file.
        task.outputFile = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), task.fileName).absolutePath
        task.status = STATUS_DOWNLOADING
        // Only tasks in running are matched by the completion receiver.
        running[id] = task
        if (task.fileName.endsWith(".apk", ignoreCase = true)) {
            // The receiver installs only the download id it was told about.
            app.sendBroadcast(
                Intent(UpdateDownloadReceiver.DOWNLOAD_ACTION_CREATE_TASK)
                    .setClass(app, UpdateDownloadReceiver::class.java)
                    .putExtra(UpdateDownloadReceiver.DOWNLOAD_TASK_ID, id)
            )
        }
        Log.i(TAG, "startDownloadFile: $task")
        notifyListeners(task)
    }

    /** 监听一个任务的状态变化；任务已结束时立即回调一次。 */
    fun addDownloadListener(task: DownloadTask, listener: DownloadListener) {
        listeners.getOrPut(task) { CopyOnWriteArrayList() }.add(listener)
        // A task that has already ended gets no further broadcast, so the new listener is called
        // at once, and notifyListeners then drops the list.
        if (task.status == STATUS_SUCCESS || task.status == STATUS_FAILED) notifyListeners(task)
    }

    private fun notifyListeners(task: DownloadTask) {
        val list = listeners[task] ?: return
        // runCatching stops one throwing listener from keeping the rest from being called.
        list.forEach { runCatching { it.onDownloadStatusChange(task) } }
        if (task.status == STATUS_SUCCESS || task.status == STATUS_FAILED) listeners.remove(task)
    }

    private fun querySucceeded(context: Context, id: Long): Boolean {
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as SystemDownloadManager
        return runCatching {
            // An empty cursor, a missing column or a query error all count as failure.
            dm.query(SystemDownloadManager.Query().setFilterById(id)).use { c ->
                c.moveToFirst() &&
                    c.getInt(c.getColumnIndexOrThrow(SystemDownloadManager.COLUMN_STATUS)) == SystemDownloadManager.STATUS_SUCCESSFUL
            }
        }.getOrDefault(false)
    }

    private fun ensureReceiver(context: Context) {
        // Double-checked: the read without the lock is the fast path, and the second read under
        // the lock stops two threads from registering the receiver twice.
        if (receiverRegistered) return
        synchronized(this) {
            if (receiverRegistered) return
            // The completion broadcast comes from the system download service, so it must be
            // exported.
            ContextCompat.registerReceiver(
                context, completeReceiver,
                IntentFilter(SystemDownloadManager.ACTION_DOWNLOAD_COMPLETE),
                ContextCompat.RECEIVER_EXPORTED,
            )
            receiverRegistered = true
        }
    }
}
