package cn.elnonia.app.widget.captcha.bean

/** Request for a new slider puzzle. */
data class CaptchaGetOt(
    val captchaType: String = "blockPuzzle",
    val clientUid: String? = null,
    val ts: Long = System.currentTimeMillis(),
)

/** A slider puzzle: the background with its hole and the piece, as base64 PNGs. */
data class CaptchaGetIt(
    val originalImageBase64: String? = null,
    val jigsawImageBase64: String? = null,
    val token: String? = null,
)

/** The answer to a puzzle: pointJson is {"x":…,"y":…} in the background image's pixels. */
data class CaptchaCheckOt(
    val captchaType: String = "blockPuzzle",
    val pointJson: String? = null,
    val token: String? = null,
)

/** Whether the answer was right. */
data class CaptchaCheckIt(
    val result: Boolean = false,
)

/** Body of padAssignToUser: the cloud phones to hand to the user. */
data class PadCodeQuestDto(
    val padCodes: List<String>? = null,
)
