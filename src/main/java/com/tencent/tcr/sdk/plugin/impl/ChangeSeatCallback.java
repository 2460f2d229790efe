/*
 * Maps the server's reply to a seat change onto the caller's AsyncCallback. The reply text is
 * parsed as SeatChangeResp: code 0 reports onSuccess(null), and any other code is translated by
 * ErrorCodeMapper into an SDK code and message. A parse failure gives 100013 and a timeout gives
 * 100010. A null callback makes every outcome silent.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.util.Pair;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.hide.utils.JsonUtils;
import com.tencent.tcr.sdk.plugin.bean.SeatChangeAck;
import com.tencent.tcr.sdk.plugin.bean.SeatChangeResp;

/**
 * 换位回调
 */
public final class ChangeSeatCallback implements ConnectListener {

    public final AsyncCallback callback;

    public ChangeSeatCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String response, Object data) {
        SeatChangeAck ack = (SeatChangeAck) data;
        SeatChangeResp resp = JsonUtils.fromJson(response, SeatChangeResp.class, true);
        if (resp == null) {
            LogUtils.e("TcrSessionImpl", "changeSeat() onResponse() fromJson fail.");
            if (callback != null) {
                callback.onFailure(100013, "rsp parse error");
            }
            return;
        }

        if (resp.code == 0) {
            // 成功
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        // ErrorCodeMapper supplies both the SDK error code and its message, so server codes are
        // never passed to the caller raw.
        Pair<Integer, String> error = ErrorCodeMapper.map(resp.code);
        int errorCode = error.first;
        String errorMsg = error.second;
        if (callback != null) {
            callback.onFailure(errorCode, errorMsg);
        }
    }

    @Override
    public final void onTimeout() {
        if (callback != null) {
            callback.onFailure(100010, "timeout");
        }
    }
}
