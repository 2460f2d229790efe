/*
 * Wraps a list of pad codes; both the list and its entries may be null.
 */
package cn.elnonia.app.service.vo

data class GetAppsReq(
    val padCodeList: List<String?>? = null
)
