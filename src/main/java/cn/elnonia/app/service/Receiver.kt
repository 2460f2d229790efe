/*
 * Holds the two suspend callbacks for one request. apiServer produces a BaseResponse subtype, and
 * errorHandler receives an HttpApiResult.Failure. Both start null and can be set through the
 * properties or the call-form setters.
 */
package cn.elnonia.app.service

import cn.elnonia.app.service.vo.BaseResponse

class Receiver<T : BaseResponse> {
    /**
     * 网络调用请求
     *
     */
    var apiServer: (suspend () -> T)? = null

    /**
     * 错误处理，统一处理成为一个[HttpApiResult.Failure]，
     * 如果需要针对错误进行不同的处理，请自行定制
     */
    var errorHandler: (suspend (HttpApiResult.Failure) -> Unit)? = null

    // Callers also set the callbacks in call form: apiServer { }, setApiServer { }, setApiServer<X?> { },
    // errorHandler { }, setErrorHandler { }, setErrorHandler<HttpApiResult.Failure> { }.
    fun apiServer(block: suspend () -> T) { apiServer = block }

    /**
     * The JvmName avoids a clash with the property's generated setter, which has the same JVM
     * signature.
     */
    @JvmName("setApiServerBlock")
    fun setApiServer(block: suspend () -> T) { apiServer = block }

    /**
     * Lets a block returning a nullable or narrower type be stored; the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("setApiServerTyped")
    fun <R : T?> setApiServer(block: suspend () -> R) { apiServer = block as suspend () -> T }

    fun errorHandler(block: suspend (HttpApiResult.Failure) -> Unit) { errorHandler = block }

    @JvmName("setErrorHandlerBlock")
    fun setErrorHandler(block: suspend (HttpApiResult.Failure) -> Unit) { errorHandler = block }

    /**
     * The cast to F is erased, so a Failure of another subtype is not rejected when the handler is
     * invoked.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("setErrorHandlerTyped")
    fun <F : HttpApiResult.Failure> setErrorHandler(block: suspend (F) -> Unit) { errorHandler = { block(it as F) } }
}
