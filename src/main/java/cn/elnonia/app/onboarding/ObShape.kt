package cn.elnonia.app.onboarding

/** 高亮的形状：仅在以 View 为锚点的步骤中生效。 */
enum class ObShape { CIRCLE, RECT }
