/*
 * Shows the unfinished-upload dialog only while MainActivity is neither finishing nor destroyed.
 */
package cn.elnonia.app

import cn.elnonia.app.workshop.recording.UploadJobStore

/**
 * 上传续传扫描命中未完成 job：Activity 仍存活则弹窗。
 */
internal fun MainActivity.showUnfinishedUploadIfAlive(top: UploadJobStore.UploadJob) {
    if (isFinishing || isDestroyed) return
    showUnfinishedUploadDialog(top)
}
