/*
 * Wraps the FileDownloader library to download ROM image files keyed by apkKey and rebroadcasts
 * their state on GlobalEventBus. downloadIdMap maps each apkKey to the library's task id.
 * startDownload adds an entry and connected restores a missing one; paused, completed and error
 * remove it. The progress, paused and completed callbacks post only while the key is still in the
 * map, so the map also decides which events reach subscribers.
 */
package cn.elnonia.app.helper

import android.app.Application
import android.util.ArrayMap

import cn.dreamtobe.filedownloader.OkHttp3Connection

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.mars.xlog.Log
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus

import java.io.File

import okhttp3.OkHttpClient

object RomDownloadManager : RomDownloadListener.OnDownloadListener {
    private var TAG = "RomDownloadManager"
    private const val PROGRESS_CALLBACK_MIN_INTERVAL = 1000
    private const val MAX_ALLOW_DOWNLOAD_ROM_TASK_COUNT = 5
    private val downloadIdMap = ArrayMap<String?, Int?>()
    /**
     * 初始化rom下载配置
     */
    fun init(ctx: Application) {
        // Call this before the download methods, which all go through FileDownloader.getImpl(). It
        // caps the library at 5 network threads and routes connections through OkHttp.
        FileDownloader.setupOnApplicationOnCreate(ctx)
            .maxNetworkThreadCount(MAX_ALLOW_DOWNLOAD_ROM_TASK_COUNT)
            .connectionCreator(OkHttp3Connection.Creator(OkHttpClient.Builder()))
    }

    /**
     * 开始下载rom（可监听状态）
     *
     * @param apkKey 当前rom文件对应的key(例如：225-android4.0-PM.img)
     * @param url 下载地址
     * @param outFile 下载地址和文件名称
     * @param listener 下载监听
     */
    fun startDownload(
        apkKey: String,
        url: String,
        outFile: File,
        listener: RomDownloadListener.OnDownloadListener = this
    ) {
        // The wrapper gets the apkKey that each callback below receives; by default the listener
        // is this object, so its overrides post the bus events.
        val innerListener = RomDownloadListener(listener, apkKey)
        // Progress callbacks come at most once per 1000 ms; start returns the task id, which is
        // stored under apkKey and replaces any earlier id for that key.
        val id = FileDownloader.getImpl().create(url)
            .setPath(outFile.absolutePath)
            .setListener(innerListener)
            .setCallbackProgressMinInterval(PROGRESS_CALLBACK_MIN_INTERVAL)
            .start()
        downloadIdMap[apkKey] = id
    }

    /**
     * 暂停下载rom
     *
     * @param apkKey 当前rom文件对应的Id(例如：225-android4.0-PM.img)
     */
    fun pauseDownload(apkKey: String): Boolean {
        // Returns true once the pause is requested; the entry stays until the paused callback
        // removes it.
        if (downloadIdMap.containsKey(apkKey)) {
            val id = downloadIdMap[apkKey]!!
            FileDownloader.getImpl().pause(id)
            return true
        }
        return false
    }

    /**
     * 是否在下载
     *
     * @param key Rom的key
     */
    fun isDownload(key: String): Boolean {
        return downloadIdMap.containsKey(key)
    }

    /**
     * 暂停全部下载rom
     *
     */
    fun pauseAllDownload(state: Int) {
        // Pauses every task in the map; each resulting paused callback posts its event and removes
        // its key.
        downloadIdMap.iterator().forEach {
            FileDownloader.getImpl().pause(it.value!!)
        }
    }

    /**
     * 取消下载rom
     *
     * @param apkKey 当前rom文件对应的Id(例如：225-android4.0-PM.img)
     * @param outFile 下载地址和文件名称
     */
    fun cancelDownload(apkKey: String, outFile: File): Boolean {
        if (downloadIdMap.containsKey(apkKey)) {
            val id = downloadIdMap[apkKey]!!
            // Asks the library to clear the task by id along with the file at outFile's path; the
            // result only tells whether the key was known.
            FileDownloader.getImpl().clear(id, outFile.absolutePath)
            return true
        }
        return false
    }

    /**
     * Posted for every pending task without the map check that progress, paused and completed
     * apply.
     */
    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int, apkKey: String) {
        val eventMessage = EventMessage("DOWNLOAD_PENDING_ACTION").apply {
            putExtra("DOWNLOAD_ROM_ID", apkKey)
        }
        GlobalEventBus.getInstance().publisher.post(eventMessage)
    }

    override fun started(task: BaseDownloadTask?, apkKey: String?) {
        Log.i(TAG, "started -- $apkKey")

    }

    override fun connected(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int, apkKey: String?) {
        Log.i(TAG, "connected -- $apkKey")
        // Registers the task id again when the key is missing, so later progress and completion
        // events for it are posted.
        if (!downloadIdMap.containsKey(apkKey)) {
            Log.i(TAG, "connected task id :${task?.id} apkKey :${apkKey}")
            downloadIdMap[apkKey] = task?.id
        }
    }

    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int, apkKey: String) {
        //如果已经取消下载，则停止后续的进度回调通知
        if (!downloadIdMap.containsKey(apkKey)) {
            return
        }
        // Multiplying as Long avoids overflow: 30,000,000 of 60,000,000 bytes gives 3,000,000,000
        // / 60,000,000 = 50, while the Int product 3,000,000,000 would overflow.
        val percent = if (totalBytes > 0) (soFarBytes.toLong() * 100 / totalBytes).toInt() else 0
        Log.i(TAG, "prgress $percent")
        val eventMessage = EventMessage("DOWNLOAD_PROGRESS_ACTION")
            .apply {
                putExtra("DOWNLOAD_ROM_ID", apkKey)
                putExtra("DOWNLOAD_PROGRESS_KEY", percent)
            }

        GlobalEventBus.getInstance().publisher.post(eventMessage)
    }

    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int, apkKey: String) {
        Log.i(TAG, "paused -- $apkKey")
        //如果已经取消下载，则停止后续的进度回调通知
        if (!downloadIdMap.containsKey(apkKey)) {
            return
        }
        // An unknown total (zero or minus one) reports 0%.
        val percent = if (totalBytes > 0) (soFarBytes.toLong() * 100 / totalBytes).toInt() else 0
        val eventMessage = EventMessage("DOWNLOAD_PAUSE_ACTION")
            .apply {
                putExtra("DOWNLOAD_ROM_ID", apkKey)
                putExtra("DOWNLOAD_PROGRESS_KEY", percent)
            }
        GlobalEventBus.getInstance().publisher.post(eventMessage)
        // Removing the key stops further progress events for this task until connected or
        // startDownload adds it again.
        downloadIdMap.remove(apkKey)
    }

    override fun completed(tas: BaseDownloadTask?, apkKey: String) {
        Log.i(TAG, "completed -- $apkKey")
        //如果已经取消下载，则停止后续的进度回调通知
        if (!downloadIdMap.containsKey(apkKey)) {
            return
        }
        val eventMessage = EventMessage("DOWNLOAD_COMPLETE_ACTION")
            .apply {
                putExtra("DOWNLOAD_ROM_ID", apkKey)
                putExtra("DOWNLOAD_PROGRESS_KEY", 100)
            }
        GlobalEventBus.getInstance().publisher.post(eventMessage)
        downloadIdMap.remove(apkKey)
    }

    override fun error(task: BaseDownloadTask?, e: Throwable?, apkKey: String) {
        Log.i(TAG, "error ${e?.message}")
        e?.printStackTrace()

        val eventMessage = EventMessage("DOWNLOAD_ERROR_ACTION")
            .apply {
                putExtra("DOWNLOAD_ROM_ID", apkKey)
            }
        GlobalEventBus.getInstance().publisher.post(eventMessage)
        // Errors are posted without the map check and drop the key, so a later startDownload
        // stores a new id.
        downloadIdMap.remove(apkKey)
    }

    override fun warn(task: BaseDownloadTask?, apkKey: String) {
        Log.i(TAG, "warn  -- $apkKey")
    }
}
