package cn.elnonia.app.service

import cn.elnonia.app.service.vo.BaseResponse

/**
 * Both callbacks start null and are set by the caller after construction.
 */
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
}
