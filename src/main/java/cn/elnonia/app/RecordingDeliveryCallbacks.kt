/*
 * Reports the upload of a recording zip through short toasts and deletes the local zip once the
 * upload completes; on failure the zip stays on disk.
 */
package cn.elnonia.app

import cn.elnonia.app.workshop.recording.RecordingUploader

import com.blankj.utilcode.util.ToastUtils

import java.io.File

/**
 * 未完成录制包上传的 callbacks：toast 进度、完成删 zip、失败提示下次再提醒。
 */

internal class RecordingDeliveryCallbacks(
    private val zipFile: File,
) : RecordingUploader.Callbacks {
    override fun onProgress(uploadId: String, chunkIdx: Int, totalChunks: Int, progress: Float) {
        // The fraction is truncated, so 0.257 becomes 25, and only exact values of 25, 50 or 75
        // show a toast.
        val pct = (progress * 100).toInt()
        if (pct in setOf(25, 50, 75)) ToastUtils.showShort("录制包上传 $pct%")
    }
    override fun onAllChunksDone(uploadId: String, recordingId: Long) {
        ToastUtils.showShort("分片传完，finalize 中... recording_id=$recordingId")
    }
    override fun onCompleted(uploadId: String, recordingId: Long, workflowIdAssigned: Long?) {
        ToastUtils.showShort("录制包上传完成 ✅ recording_id=$recordingId")
        // The zip is deleted only on completion, so a failed upload leaves it in place.
        zipFile.delete()
    }
    override fun onFailed(uploadId: String, reason: String) {
        ToastUtils.showShort("录制包上传失败：$reason\n下次进 APP 会再次提示")
    }
}
