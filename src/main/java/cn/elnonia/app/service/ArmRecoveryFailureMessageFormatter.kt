/*
 * Builds user-facing failure texts, appending an error code in full-width parentheses only when
 * one is known.
 */
package cn.elnonia.app.service

private val BUSINESS_CODE_PREFIX = Regex("""^\s*([1-9]\d{3,5})(?:\s|$)""")
private const val ARM_RECOVERY_FAILURE_MESSAGE = "当前设备异常，请重试或联系客服"

fun armRecoveryFailureMessage(responseCode: Int, message: String?): String {
    // A 4–6 digit response code wins; otherwise a leading 4–6 digit number in the message is used,
    // e.g. code 0 with "10023 busy" gives （10023）.
    val displayedCode = responseCode.takeIf { it in 1000..999_999 }?.toString()
        ?: BUSINESS_CODE_PREFIX.find(message.orEmpty())?.groupValues?.get(1)
    val suffix = displayedCode?.let { "（$it）" }.orEmpty()
    return "$ARM_RECOVERY_FAILURE_MESSAGE$suffix"
}

fun cloudPhoneErrorDialogMessage(prefix: String, friendly: String, code: Int?): String {
    return prefix + friendly + if (code == null) "" else "（错误码 $code）"
}
