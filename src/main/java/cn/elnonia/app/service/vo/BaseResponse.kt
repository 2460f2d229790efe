package cn.elnonia.app.service.vo

/**
 * 接口返回的公共外层：code 为 200 表示成功，msg 为服务端提示，ts 为服务端时间戳（毫秒）。
 */
open class BaseResponse(
    var code: Int = 0,
    var msg: String = "",
    var ts: Long = 0
) {
    fun isOk(): Boolean = code == SUCCESS_CODE

    /** Same as [isOk], for callers that read it as a property. */
    @get:JvmName("getIsOk")
    val isOk: Boolean
        get() = isOk()

    fun isBad(): Boolean = !isOk()

    @get:JvmName("getIsBad")
    val isBad: Boolean
        get() = isBad()

    companion object {
        const val SUCCESS_CODE = 200
    }
}

/**
 * 带 data 的返回结果。
 */
open class BaseResponseV2<T>(val data: T? = null) : BaseResponse() {
    /** The same response, typed by its data as the caller expects it. */
    @Suppress("UNCHECKED_CAST")
    fun <R> cast(): BaseResponseV2<R> = this as BaseResponseV2<R>

    override fun toString(): String = "BaseResponseV2(code=$code, msg=$msg, data=$data)"
}

/**
 * 批量激活码兑换、续费的返回结果，每个激活码一条 [CodeResultBean]。
 */
class BaseResponseV3(val result: List<CodeResultBean>? = null) : BaseResponse()
