/*
 * Gson model of one page of workflow list results, with defaults for absent fields.
 */
package cn.elnonia.app.workshop.workflow

import com.google.gson.annotations.SerializedName

data class WorkflowListResult(
    @SerializedName("items")
    val items: List<WorkflowItem> = emptyList(),
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("page")
    val page: Int = 1,
    @SerializedName("size")
    val size: Int = 20,
) {
    /**
     * This takes the largest of total, count and items.size; for example, total 0, count 35 and 20
     * items gives 35.
     */
    val effectiveTotal: Int
        get() = maxOf(total, count, items.size)
}
