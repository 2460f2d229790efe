/*
 * Reports a resumed upload job through toasts at milestone progress and deletes the zip at the
 * job's zipPath once the upload completes.
 */
package cn.elnonia.app

import cn.elnonia.app.workshop.recording.RecordingUploader
import cn.elnonia.app.workshop.recording.UploadJobStore

import com.blankj.utilcode.util.ToastUtils

import java.io.File

internal class ResumeUploadCallbacks(
    private val job: UploadJobStore.UploadJob,
) : RecordingUploader.Callbacks {
    override fun onProgress(uploadId: String, chunkIdx: Int, totalChunks: Int, progress: Float) {
        // Progress 0.75 gives 75 and shows a toast, while 0.749 gives 74 and shows nothing.
        val pct = (progress * 100).toInt()
        if (pct in setOf(25, 50, 75)) ToastUtils.showShort("续传 $pct%")
    }
    override fun onAllChunksDone(uploadId: String, recordingId: Long) {
        ToastUtils.showShort("分片传完，finalize 中... recording_id=$recordingId")
    }
    override fun onCompleted(uploadId: String, recordingId: Long, workflowIdAssigned: Long?) {
        ToastUtils.showShort("续传完成 ✅ recording_id=$recordingId")
        // The file is built from the stored path; on failure this line never runs, so the zip
        // stays on disk.
        File(job.zipPath).delete()
    }
    override fun onFailed(uploadId: String, reason: String) {
        ToastUtils.showShort("续传失败：$reason\n下次进 APP 会再次提示")
    }
}
