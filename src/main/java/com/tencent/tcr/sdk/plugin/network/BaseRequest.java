/*
 * Base class for JSON API calls: a subclass supplies the URL, the request body and the Gson type
 * of the response. send turns these into a SignedJsonRequest posted on a Volley queue. A reply
 * goes through handleResponse, which parses it into the subclass type and calls onSuccess or
 * onFailure; network errors go through logVolleyError, which DownloadRequest and UploadRequest
 * also use. Failures are reported as 100015 for a missing URL or body, 100016 for an unparsable
 * response and 100017 for a Volley error.
 */
package com.tencent.tcr.sdk.plugin.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.BaseAsyncCallback;
import com.tencent.tcr.sdk.hide.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有 API 请求类的基类,封装了请求构建、发送、响应解析和错误处理的通用逻辑
 */
public abstract class BaseRequest {
    private static final String TAG = "BaseRequest";
    public final BaseAsyncCallback callback;
    public final String requestId;

    /**
     * callback must not be null, because setId is called on it before it is stored.
     */
    public BaseRequest(BaseAsyncCallback callback, String requestId) {
        //如果指定了requestID则用该参数，否则随机生成一个
        if (requestId == null) {
            requestId = UUID.randomUUID().toString();
        }
        this.requestId = requestId;
        callback.setId(requestId); // 设置回调ID便于日志追踪
        this.callback = callback;
    }

    public abstract String buildUrl();

    public abstract JSONObject buildRequest() throws JSONException;

    public abstract TypeToken getResponseType();

    public final void handleResponse(JSONObject response) {
        Object response2 = null;
        try {
            // A JsonSyntaxException leaves response2 null, which is reported as failure 100016
            // instead of being thrown.
            response2 = JsonUtils.gson.fromJson(response.toString(), getResponseType().getType());
        } catch (JsonSyntaxException e) {
            LogUtils.e(TAG, "rid=" + requestId + " response JsonSyntaxException=" + e.getMessage() + ". response=" + response);
        }
        if (callback != null) {
            if (response2 == null) {
                callback.onFailure(100016, "解析响应失败");
            } else {
                callback.onSuccess(response2);
            }
        }
    }

    /**
     * SignedJsonRequest sends whatever this returns, so a subclass overrides it to add headers;
     * the default is none.
     */
    public Map<String, String> getHeaders() {
        return Collections.EMPTY_MAP;
    }

    /**
     * Builds one message from the error. With a network response it holds the HTTP status and the
     * body decoded with the charset from the response headers; otherwise it holds the error's
     * message. The rid comes only from a BaseAsyncCallback, and a null callback just logs.
     */
    public static void logVolleyError(VolleyError error, AsyncCallback callback, String tag) {
        String id = null;
        if (callback instanceof BaseAsyncCallback) {
            id = ((BaseAsyncCallback) callback).getId();
        }

        String errorMsg = "Volley " + error.getClass().getSimpleName() + ": ";
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            errorMsg += "HTTP状态码: " + networkResponse.statusCode;
            try {
                errorMsg += ", 响应: " + new String(error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers));
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(tag, id + " 解析网络响应错误: " + e.getMessage());
            }
        } else {
            errorMsg += ", msg=" + error.getMessage();
        }
        LogUtils.e(tag, "rid=" + id + " error=" + errorMsg);

        if (callback != null) {
            callback.onFailure(100017, errorMsg);
        }
    }

    /**
     * The URL and body are built before anything is queued, so either failure reaches the callback
     * synchronously and nothing is sent.
     */
    public final void send(RequestQueue requestQueue) {
        String url = buildUrl();

        if (url == null) {
            LogUtils.e(TAG, "rid=" + this.requestId + " url=" + url);
            if (this.callback != null) {
                this.callback.onFailure(100015, "url is null");
                return;
            }
            return;
        }
        JSONObject requestBody = null;
        try {
            requestBody = buildRequest();
        } catch (JSONException e) {
            LogUtils.e(TAG, "rid=" + this.requestId + " buildRequest ex=" + e.getMessage());
            if (this.callback != null) {
                this.callback.onFailure(100015, "build request fail: " + e.getMessage());
                return;
            }
            return;
        }
        JsonObjectRequest request = new SignedJsonRequest(
                this,
                url,
                requestBody,
                this::handleResponse,
                error -> logVolleyError(error, this.callback, "BaseRequest")
        );
        LogUtils.i(TAG, "rid=" + this.requestId + " url=" + url + " request=" + requestBody + " header=" + this.getHeaders());

        // 2500 ms first timeout and one retry; with a backoff of 2 the retry waits 7500 ms.
        RetryPolicy policy = new DefaultRetryPolicy(2500, 1, 2.0f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }
}
