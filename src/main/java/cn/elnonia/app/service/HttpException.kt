package cn.elnonia.app.service

/**
 * 用于HTTP错误的异常
 */
class HttpException(val result: HttpApiResult<*>) : java.lang.RuntimeException()
