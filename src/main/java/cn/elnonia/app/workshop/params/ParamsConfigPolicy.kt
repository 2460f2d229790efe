package cn.elnonia.app.workshop.params

import cn.elnonia.app.workshop.review.ParamSchema

internal object ParamsConfigPolicy {
    fun requiresUserConfiguration(params: List<ParamSchema>): Boolean {
        // An empty list needs no configuration.
        return params.any { param ->
            param.isPii ||
                !param.autoExtracted ||
                !hasUsableDefault(param.default)
        }
    }

    fun normalizeTextDefault(text: CharSequence?): String? {
        return text?.toString()?.trim()?.ifBlank { null }
    }

    /**
     * Blank strings count as missing; 0 or false still count as usable.
     */
    private fun hasUsableDefault(value: Any?): Boolean = when (value) {
        null -> false
        is String -> value.isNotBlank()
        else -> true
    }
}
