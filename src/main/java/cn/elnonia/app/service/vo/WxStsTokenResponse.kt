/*
 * Gson maps temporary-credential JSON onto this class, with SerializedName linking the capitalised
 * keys to short property names. Because every field is nullable, absent keys stay null.
 */
package cn.elnonia.app.service.vo

import com.google.gson.annotations.SerializedName

data class WxStsTokenResponse (
    @SerializedName("AccessKeyId")
    val ak: String? = null,
    @SerializedName("AccessKeySecret")
    val sk: String? = null,
    @SerializedName("SecurityToken")
    val token: String? = null,
    @SerializedName("Expiration")
    val expiration: String? = null,
    @SerializedName("StatusCode")
    val statusCode: String? = null,
    @SerializedName("Prefix")
    val prefix: String? = null,
    @SerializedName("ErrorMessage")
    val errorMessage: String? = null,
)
