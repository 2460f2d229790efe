/*
 * Maps a snake_case JSON object with a workflow's old and new version numbers and change type onto
 * properties through Gson.
 */
package cn.elnonia.app.workshop.review

import com.google.gson.annotations.SerializedName

data class AddStepResult(
    @SerializedName("workflow_id") val workflowId: Long,
    @SerializedName("old_version") val oldVersion: Int,
    @SerializedName("new_version") val newVersion: Int,
    @SerializedName("change_type") val changeType: String,
)
