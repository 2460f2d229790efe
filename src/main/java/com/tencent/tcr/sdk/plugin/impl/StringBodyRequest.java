/*
 * A RedirectStringRequest whose body is the given string encoded as UTF-8 bytes. requestBody must
 * be non-null, since getBody encodes it on every call.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.tencent.tcr.sdk.plugin.network.RedirectStringRequest;
import com.tencent.tcr.sdk.plugin.utils.CharsetConstants;

/**
 * 发送字符串包体
 */
public final class StringBodyRequest extends RedirectStringRequest {
    public final String requestBody;

    public StringBodyRequest(RequestQueue requestQueue, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String requestBody) {
        super(requestQueue, url, listener, errorListener);
        this.requestBody = requestBody;
    }

    @Override
    public final byte[] getBody() {
        return requestBody.getBytes(CharsetConstants.UTF8);
    }
}
