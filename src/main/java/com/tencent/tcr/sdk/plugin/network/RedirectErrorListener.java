/*
 * Follows HTTP 302 redirects for RedirectStringRequest. On a 302 with a Location header it queues
 * a new RedirectStringRequest to that address with the original listeners; any other error is
 * passed on. Each new request builds its own listener of this type, so a chain of redirects is
 * followed one hop at a time.
 */
package com.tencent.tcr.sdk.plugin.network;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.component.utils.LogUtils;

/**
 * 重定向错误监听器,处理 HTTP 302 重定向响应
 * 从响应头中提取新 URL 并创建新的重定向请求
 */
public final class RedirectErrorListener implements Response.ErrorListener {

    public final RequestQueue queue;
    public final String url;
    public final Response.Listener listener;
    public final Response.ErrorListener errorListener;

    public RedirectErrorListener(RequestQueue queue, String url, Response.Listener listener,
                                 Response.ErrorListener errorListener) {
        this.queue = queue;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        RequestQueue requestQueue = this.queue;
        NetworkResponse networkResponse = volleyError.networkResponse;
        String url = this.url;
        Response.Listener listener = this.listener;
        Response.ErrorListener errorListener = this.errorListener;
        // Header names are compared exactly, so only "Location" with this casing matches. The
        // first match wins, and the original error is then not reported.
        if (networkResponse != null && networkResponse.statusCode == 302 &&
                networkResponse.allHeaders != null) {
            for (Header header : networkResponse.allHeaders) {
                if (header.getName().equals("Location")) {
                    String value = header.getValue();
                    LogUtils.d("RedirectStringRequest",
                            "redirect to:" + value + " old url:" + url + " ");
                    requestQueue.add(new RedirectStringRequest(requestQueue, value, listener, errorListener));
                    return;
                }
            }
        }
        // Any other error, or a 302 without a matching Location header, reaches the caller's error
        // listener unchanged.
        this.errorListener.onErrorResponse(volleyError);
    }
}
