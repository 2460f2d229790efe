/*
 * String POST request whose errors go through RedirectErrorListener, so a 302 reply is repeated at
 * the new address with the same listeners.
 */
package com.tencent.tcr.sdk.plugin.network;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * 支持重定向的 字符串请求类,自动跟随 302 重定向
 * 使用 RedirectErrorListener 处理重定向响应
 */
public class RedirectStringRequest extends StringRequest {

    public RedirectStringRequest(RequestQueue queue, String url,
                                 Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        super(Method.POST, url, listener,
                new RedirectErrorListener(queue, url, listener, errorListener));
        // Caching is off, so every call, including each redirect hop, goes to the network.
        this.setShouldCache(false);
    }

}
