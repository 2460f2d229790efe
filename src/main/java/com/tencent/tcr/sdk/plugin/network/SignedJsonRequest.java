/*
 * JSON POST request that takes its headers from the BaseRequest that created it, so each API class
 * sets headers through a single override.
 */
package com.tencent.tcr.sdk.plugin.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public final class SignedJsonRequest extends JsonObjectRequest {
    public final BaseRequest baseRequest;
    public SignedJsonRequest(
            BaseRequest baseRequest,
            String url,
            JSONObject requestBody,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, requestBody, listener, errorListener);
        this.baseRequest = baseRequest;
    }

    /**
     * Replaces Volley's default empty headers with BaseRequest.getHeaders(), the same map that
     * send logs.
     */
    @Override
    public final Map<String, String> getHeaders() {
        return this.baseRequest.getHeaders();
    }
}
