package cn.elnonia.app.workshop.workflow

/**
 * 解析 Lua 脚本，抽出 step idx + name + type。
 *
 * 主解析策略：扫描 `-- step N: type "name"` 注释，取得 idx、type 与名字；注释未带名字时取 `ctx.step(N, "name", ...)` 里的名字。
 * 副策略：脚本中没有 step 注释时，直接以 `ctx.step` 调用生成步骤，type 标 unknown。
 *
 * 解析结果按 idx 去重（保留首个）并升序排列。脚本为空返回空列表。
 */
object WorkflowLuaParser {

    // 步骤注释：-- step 0: type "name"
    private val stepCommentRegex = Regex("""(?m)^[ \t]*-- step\s+(\d+):\s+(\S+)(?:\s+"((?:\\.|[^"\\])*)")?\s*$""")

    // ctx.step(0, "name", function() ... end)
    private val ctxStepRegex = Regex(
        """ctx\.step\(\s*(\d+)\s*,\s*"((?:\\.|[^"\\])*)"\s*,"""
    )

    fun parse(luaScript: String): List<WorkflowLuaStep> {
        if (luaScript.isBlank()) return emptyList()

        // ctx.step 调用里的名字，按 idx 记录（同 idx 以后出现的为准）
        val regOrder = LinkedHashMap<Int, String>()
        for (m in ctxStepRegex.findAll(luaScript)) {
            // A step number too large for Int throws NumberFormatException here and in the comment
            // scan.
            val idx = m.groupValues[1].toInt()
            val rawName = unescape(m.groupValues[2])
            // A later ctx.step with the same idx replaces the name, but the entry keeps the
            // position of its first occurrence.
            regOrder[idx] = rawName
        }
        // comment 提供的 type + 名字
        val commentSteps = stepCommentRegex.findAll(luaScript).map {
            val idx = it.groupValues[1].toInt()
            val type = it.groupValues[2]
            // An empty quoted name counts as no name, so the ctx.step name is used instead.
            val rawName = it.groupValues[3].takeIf(String::isNotEmpty)?.let(::unescape)
            idx to (rawName to type)
        }.toList()

        // If any step comment matches, steps that only appear in ctx.step calls are dropped.
        val parsed = commentSteps.map { (idx, info) ->
            val (inlineName, type) = info
            val name = inlineName
                ?: regOrder[idx].orEmpty().ifBlank { "步骤${idx + 1}" }
            WorkflowLuaStep(idx = idx, name = name, type = type)
        }.ifEmpty {
            // 注释缺失时：以 ctx.step 调用生成步骤，type 标 unknown
            regOrder.map { (idx, name) -> WorkflowLuaStep(idx = idx, name = name, type = "unknown") }
        }

        // distinctBy keeps the first entry in comment order, so a duplicate idx keeps its earliest
        // comment, and only then is the list sorted.
        return parsed
            .distinctBy(WorkflowLuaStep::idx)
            .sortedBy(WorkflowLuaStep::idx)
    }

    /** 把脚本里的转义还原（\" / \\ / \n 等），避免生成多余反斜杠 */
    private fun unescape(raw: String): String {
        val sb = StringBuilder(raw.length)
        var i = 0
        while (i < raw.length) {
            val c = raw[i]
            // A trailing lone backslash is copied as is. An unknown escape drops the backslash, so
            // \x gives x.
            if (c == '\\' && i + 1 < raw.length) {
                val n = raw[i + 1]
                val mapped = when (n) {
                    'n' -> '\n'
                    't' -> '\t'
                    'r' -> '\r'
                    '"' -> '"'
                    '\\' -> '\\'
                    else -> n
                }
                sb.append(mapped)
                i += 2
            } else {
                sb.append(c)
                i++
            }
        }
        return sb.toString()
    }
}
