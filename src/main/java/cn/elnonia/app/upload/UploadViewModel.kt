package cn.elnonia.app.upload

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Process-wide upload queue. [UploadActivity] adds tasks, the upload manager and [UploadServer]
 * change their status and post the same list again, and the cloud space pages observe it.
 */
object UploadViewModel {
    @JvmField
    val uploadList = MutableLiveData<ArrayList<FileUploadTask>>(ArrayList())

    fun getUploadList(): LiveData<ArrayList<FileUploadTask>> = uploadList

    /** Drops every finished task and notifies observers. */
    fun removeTaskWhenSuccess() {
        val list = uploadList.value ?: return
        if (list.removeAll { it.status == FileUploadTask.STATUS_SUCCESS }) {
            uploadList.postValue(list)
        }
    }

    /** Drops the task with this MD5 (a cancelled upload) and notifies observers. */
    fun removeTask(fileMD5: String) {
        val list = uploadList.value ?: return
        if (list.removeAll { it.fileMD5 == fileMD5 }) {
            uploadList.postValue(list)
        }
    }
}
