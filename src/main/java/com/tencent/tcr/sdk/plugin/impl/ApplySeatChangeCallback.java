/*
 * Turns the server's reply to a seat-change application into an AsyncCallback result. The JSON
 * reply is parsed into a SeatChangeResp: code 0 becomes onSuccess(null), and other codes go
 * through ErrorCodeMapper. A parse failure or onTimeout becomes a fixed error. Every path checks
 * the callback for null, so a caller may pass none.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.util.Pair;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.hide.utils.JsonUtils;
import com.tencent.tcr.sdk.plugin.bean.ApplySeatChangeAck;
import com.tencent.tcr.sdk.plugin.bean.SeatChangeResp;

/**
 * 申请换位回调
 */
public final class ApplySeatChangeCallback implements ConnectListener {
    public final AsyncCallback callback;

    public ApplySeatChangeCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String response, Object data) {
        ApplySeatChangeAck ack = (ApplySeatChangeAck) data;
        // A null result means the JSON could not be parsed, and it is reported as 100013 instead
        // of being read further.
        SeatChangeResp resp = JsonUtils.fromJson(response, SeatChangeResp.class, true);
        if (resp == null) {
            LogUtils.e("TcrSessionImpl", "applyChangeSeat() onResponse() fromJson fail.");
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
