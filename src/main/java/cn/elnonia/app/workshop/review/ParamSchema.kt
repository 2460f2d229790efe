package cn.elnonia.app.workshop.review

import com.google.gson.annotations.SerializedName

/**
 * 工坊产品参数 schema。
 *
 * 设计：
 *  - 缺字段用默认值
 */
data class ParamSchema(
    @SerializedName("name") val name: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("required") val required: Boolean = false,
    @SerializedName("label") val label: String? = null,
    @SerializedName("description") val description: String? = null,
    /** 是否为敏感字段 */
    @SerializedName(value = "is_pii", alternate = ["sensitive"]) val isPii: Boolean = false,
    @SerializedName(value = "default", alternate = ["defaultValue"]) val default: Any? = null,
    @SerializedName("min") val min: Number? = null,
    @SerializedName("max") val max: Number? = null,
    @SerializedName("options") val options: List<String>? = null,
    /** 是否自动抽取，默认 true */
    @SerializedName("auto_extracted") val autoExtracted: Boolean = true,
)
