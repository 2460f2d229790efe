package cn.elnonia.app.aiassistant

import cn.elnonia.app.workshop.review.AnchorValidateResult
import cn.elnonia.app.workshop.review.BizApiException
import com.google.gson.JsonObject
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 验证工作流锚点。
 *
 * biz `POST /clawcloud/api/workflows/{id}/anchors/validate`；
 * 入参 `anchor_roi` + `target_rule_id` + 可选 `game_id` / `page_screenshot`。
 *
 * 复用 [AiChatClient.executeBizCall]，结果为 [AnchorValidateResult]。
 *
 * @param clawcloudToken 当前登录用户的 clawcloud token
 * @param gameId         目标游戏 id；null 时不传
 * @param targetRuleId   要验证命中的规则 id
 * @param roi            锚 ROI，原样入 `anchor_roi`
 * @param pageScreenshotBase64 可选截图 base64；null 时不传
 */
@Throws(BizApiException::class)
suspend fun validateAnchorRequest(
    bizBaseUrl: String,
    workflowId: Long,
    clawcloudToken: String,
    gameId: String?,
    targetRuleId: String,
    roi: Map<String, Any?>,
    pageScreenshotBase64: String? = null,
): AnchorValidateResult {
    val url = bizBaseUrl.trimEnd('/') + "/clawcloud/api/workflows/$workflowId/anchors/validate"
    val json = JsonObject().apply {
        if (gameId != null) addProperty("game_id", gameId)
        addProperty("target_rule_id", targetRuleId)
        add("anchor_roi", AiChatClient.gson.toJsonTree(roi))
        if (pageScreenshotBase64 != null) addProperty("page_screenshot", pageScreenshotBase64)
    }.toString()
    val body = json.toRequestBody(AiChatClient.jsonMediaType)
    val request = Request.Builder()
        .url(url)
        .post(body)
        .addHeader("token", clawcloudToken)
        .build()
    return AiChatClient.executeBizCall(request, AnchorValidateResult::class.java)
}
