/*
 * Holds what a task-run request returned: a batch ID, task IDs under one of three JSON shapes, and
 * any skipped instances.
 */
package cn.elnonia.app.aiassistant

import com.google.gson.annotations.SerializedName

/**
 * resolvedTaskIds takes the first non-null source, so an empty task_ids list still wins and gives
 * []; with both lists absent and id 7 it gives [7].
 */
data class RunTaskResult(
    @SerializedName("batch_id") val batchId: Long = 0,
    @SerializedName("task_ids") val taskIds: List<Long>? = null,
    @SerializedName("taskIds") val _taskIdsCamel: List<Long>? = null,
    @SerializedName("id") val _id: Long? = null,
    /** 被跳过的实例 */
    @SerializedName("skipped") val skipped: List<SkippedInstanceVo>? = null
) {
    /**
     * 兼容多种字段格式，统一返回 taskIds 列表。
     * 依次取 task_ids / taskIds / id 三种格式。
     */
    val resolvedTaskIds: List<Long>
        get() = taskIds
            ?: _taskIdsCamel
            ?: listOfNotNull(_id)
}
