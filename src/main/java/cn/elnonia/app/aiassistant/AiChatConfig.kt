package cn.elnonia.app.aiassistant

import cn.elnonia.app.BuildConfig

/** AI assistant module configuration: base URLs of the BFF and biz services. */
object AiChatConfig {
    val BFF_BASE_URL: String
        get() = BuildConfig.AI_BFF_BASE_URL

    val BIZ_BASE_URL: String
        get() = BuildConfig.AI_BIZ_BASE_URL
}
