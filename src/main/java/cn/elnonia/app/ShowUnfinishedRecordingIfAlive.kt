/*
 * Shows the unfinished-recording dialog on MainActivity, but skips it when the activity is
 * finishing or destroyed.
 */
package cn.elnonia.app

import cn.elnonia.app.workshop.recording.UnfinishedRecordingScanner

/**
 * 扫描命中未完成录制后：Activity 仍存活则弹窗。
 */
internal fun MainActivity.showUnfinishedRecordingIfAlive(top: UnfinishedRecordingScanner.Unfinished) {
    if (isFinishing || isDestroyed) return
    showUnfinishedRecordingDialog(top)
}
