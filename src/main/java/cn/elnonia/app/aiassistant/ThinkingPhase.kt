package cn.elnonia.app.aiassistant

/** 思考阶段序列：理解 → 执行 → 回传。 */
enum class ThinkingPhase { UNDERSTANDING, EXECUTING, RETURNING }
