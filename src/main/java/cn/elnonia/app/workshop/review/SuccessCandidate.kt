/*
 * Pairs candidate text with its confidence, each defaulting when absent from JSON.
 */
package cn.elnonia.app.workshop.review

import com.google.gson.annotations.SerializedName

data class SuccessCandidate(
    @SerializedName("text")       val text: String = "",
    @SerializedName("confidence") val confidence: Double = 0.0
)
