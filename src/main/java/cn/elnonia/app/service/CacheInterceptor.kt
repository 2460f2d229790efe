/*
 * Lets online requests pass untouched; offline, it forces OkHttp to answer from its cache when the
 * request carried cache directives.
 */
package cn.elnonia.app.service

import android.text.TextUtils

import com.blankj.utilcode.util.NetworkUtils

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

//离线时强制使用缓存的拦截器
class CacheInterceptor :Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val cacheControl = request.cacheControl.toString()
        //网络连接时
        if (NetworkUtils.isConnected()){
            return chain.proceed(request)
        }

        // Without cache directives, the offline request is forwarded unchanged.
        if(!TextUtils.isEmpty(cacheControl)){
            val newRequest = request.newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE)
                .build()
            val response = chain.proceed(newRequest)
            // The cached response is relabelled with the request's own directives.
            return response.newBuilder()
                .header("Cache-Control", cacheControl)
                .build()
        }else{
            return chain.proceed(request)
        }
    }

}
