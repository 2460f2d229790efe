package cn.elnonia.app.aiassistant

import com.google.gson.annotations.SerializedName

/** intent-parse 返回：命中的工作流候选与给用户的话术。 */
data class IntentParseResult(
    @SerializedName("matched", alternate = ["workflows", "candidates"]) val matched: List<MatchedWorkflow>? = null,
    @SerializedName("reply_to_user", alternate = ["replyToUser"]) val replyToUser: String? = null,
)
