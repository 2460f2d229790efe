package cn.elnonia.app.service

/**
 * Result of a [vmosHttpRequest] call: the parsed response on success, or one of the failure kinds
 * with a message that can be shown to the user.
 */
sealed class HttpApiResult<out T> {

    class Success<T>(val data: T, val code: Int, val msg: String?) : HttpApiResult<T>()

    sealed class Failure(val message: String) : HttpApiResult<Nothing>() {
        /** 无网络 */
        class WithoutNetWorkFailure(message: String) : Failure(message)

        /** 网络请求失败（HTTP 错误、超时等） */
        class NetWorkFailure(message: String) : Failure(message)

        /** 服务端返回的业务错误码 */
        class ApiRespFailure(message: String?, val errorCode: Int) : Failure(message.orEmpty())

        /** 解析异常 */
        class JsonParseFailure(message: String, val throwable: Throwable) : Failure(message)

        override fun toString(): String = message
    }
}
