package cn.elnonia.app.aiassistant

/** AI assistant module configuration: base URLs of the BFF and biz services. */
object AiChatConfig {
    val BFF_BASE_URL: String
        get() = "https://bff.service.example"

    val BIZ_BASE_URL: String
        get() = "https://api.service.example"
}
