/*
 * Wraps suspending API calls into HttpApiResult values on the IO dispatcher, turning offline
 * state, non-success codes and thrown exceptions into typed failures with localized messages.
 * vmosHttpRequest lets the caller configure a Receiver, runs its apiServer call through
 * convertApiResp, passes failures to errorHandler and yields the response or null.
 */
package cn.elnonia.app.service

import cn.elnonia.app.R
import cn.elnonia.app.service.vo.BaseResponse

import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.JsonParseException
import com.britenia.ability.utils.AppContext

import java.net.SocketTimeoutException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONException

import retrofit2.HttpException

/**
 * Only code 200 counts as success; any other body code, even another 2xx, becomes ApiRespFailure.
 */
private val successRespCode = setOf(200)

/**
 * @param block ApiServer调用块
 */
suspend fun <T : BaseResponse> convertApiResp(
    block: suspend () -> T
): HttpApiResult<T> {
    return withContext(Dispatchers.IO) {
        try {
            // Connectivity is checked first, so block is not invoked while offline.
            if(!NetworkUtils.isConnected()){
                HttpApiResult.Failure.WithoutNetWorkFailure(AppContext.getContext().getString(R.string.no_network_connected))
            } else{
                val resp = block()
                if (resp.code in successRespCode){
                    HttpApiResult.Success(resp,resp.code,resp.msg)
                }else{
                    HttpApiResult.Failure.ApiRespFailure(resp.msg,resp.code)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions become failures instead of propagating; HTTP status errors and unknown
            // errors share the request_failure text, timeouts get commons_net_err.
            when(e){
                //返回码异常
                is HttpException -> {
                    HttpApiResult.Failure.NetWorkFailure(AppContext.getContext().getString(R.string.request_failure))
                }
                //服务器连接超时
                is SocketTimeoutException -> {
                    HttpApiResult.Failure.NetWorkFailure(AppContext.getContext().getString(R.string.commons_net_err))
                }
                //解析异常
                is JSONException,is JsonParseException -> {
                    HttpApiResult.Failure.JsonParseFailure(AppContext.getContext().getString(R.string.josn_parse_failure),e)
                }
                else -> HttpApiResult.Failure.NetWorkFailure(AppContext.getContext().getString(R.string.request_failure))
            }
        }
    }

}

/**
 * 请求流程处理
 */
suspend inline fun <T : BaseResponse> vmosHttpRequest(
    crossinline block: Receiver<T>.() -> Unit
)= Receiver<T>().run {
    block()
    val result = convertApiResp{
        // If block leaves apiServer unset, the resulting exception is caught in convertApiResp and
        // reported as a request_failure failure.
        apiServer!!.invoke()
    }
    when(result){
        is HttpApiResult.Failure ->{
            errorHandler?.invoke(result)
            null
        }
        is HttpApiResult.Success ->{
            result.data
        }
    }
}
