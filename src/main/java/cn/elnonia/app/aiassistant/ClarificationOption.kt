package cn.elnonia.app.aiassistant

/** 澄清选项：label 展示给用户，value 为选中后回发给 AI 的文本。 */
data class ClarificationOption(
    val label: String,
    val value: String,
)
