/*
 * Handles three broadcasts for an app update download. It records the ID of a newly created
 * download task, opens the package installer when that tracked download completes, and opens the
 * system downloads list when a download notification is clicked. downloadId is static state shared
 * across receiver instances, so the CREATE_TASK broadcast must arrive before the completion
 * broadcast for the install to start.
 */
package cn.elnonia.app.mine

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.britenia.ability.utils.ActivityUtils

class UpdateDownloadReceiver : BroadcastReceiver() {

    companion object {

        const val DOWNLOAD_ACTION_CREATE_TASK = "vmos.download.action.CREATE_TASK"

        const val DOWNLOAD_TASK_ID = "vmos.download.action.TASK_ID"

        /**
         * A value of -1 means no task has been recorded.
         */
        var downloadId: Long = -1
    }

    override fun onReceive(context: Context, intent: Intent) {
        intent.let {
            when (it.action) {
                DOWNLOAD_ACTION_CREATE_TASK -> {
                    // A missing extra stores -1, which leaves nothing tracked.
                    val id = it.getLongExtra(DOWNLOAD_TASK_ID, -1)
                    downloadId = id
                }
                DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    // The default of -2 differs from the unset -1, so a completion without an ID
                    // never matches when no task was recorded.
                    val completeDownloadId = it.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2)
                    // Only react to the download this receiver was told to track
                    if (completeDownloadId != downloadId) return
                    // If the download manager gives no URI for the file, nothing is launched.
                    val fileUri = downloadManager.getUriForDownloadedFile(completeDownloadId) ?: return
                    val installIntent = Intent(Intent.ACTION_VIEW)
                    // The read grant lets the installer open the content URI. NEW_TASK is needed
                    // because a receiver context has no activity task.
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive")
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ActivityUtils.safeStartActivity(context, installIntent)
                }
                DownloadManager.ACTION_NOTIFICATION_CLICKED -> {
                    val myIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                    ActivityUtils.safeStartActivity(context, myIntent)
                }
            }
        }

    }
}
