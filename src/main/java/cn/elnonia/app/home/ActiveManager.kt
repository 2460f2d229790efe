/*
 * Answers yes/no questions from a cloud VM's own fields or a cluster id alone, with no request or
 * stored state involved.
 */
package cn.elnonia.app.home

import com.galtator.bean.cvm.CloudVM

/**
 * 云机当前的备份/恢复任务。taskType 4 为备份、3 为恢复；taskStatus 0 等待、1 执行中。
 */
object ActiveManager {
    /**
     * Type and status must both match; a null or other status gives false.
     */
    private fun hasRunningTask(cloudVM: CloudVM, taskType: Int): Boolean =
        cloudVM.taskType == taskType && (cloudVM.taskStatus == 0 || cloudVM.taskStatus == 1)

    fun isBackuping(cloudVM: CloudVM): Boolean = hasRunningTask(cloudVM, 4)

    fun isRestore(cloudVM: CloudVM): Boolean = hasRunningTask(cloudVM, 3)
}

/**
 * 是否支持谷歌服务：按云机所在集群判断，集群 id 带 gms 标记的支持。
 */
object GmsUtils {
    /**
     * Matching ignores case, so "GMS" counts too; a null id gives false.
     */
    fun isSupportGms(clusterId: String?): Boolean = clusterId?.contains("gms", ignoreCase = true) == true
}
