/*
 * Holds a success check read through Gson: its kind, candidate list, optional chosen text and
 * status, plus a disabledLocal flag that carries no serialized name.
 */
package cn.elnonia.app.workshop.review

import com.google.gson.annotations.SerializedName

data class SuccessCriteria(
    @SerializedName("kind") val kind: String = "ocr_appears",
    @SerializedName("candidates") val candidates: List<SuccessCandidate> = emptyList(),
    @SerializedName("selected_text") val selectedText: String? = null,
    @SerializedName("status") val status: String = "draft",
    val disabledLocal: Boolean = false,
)
