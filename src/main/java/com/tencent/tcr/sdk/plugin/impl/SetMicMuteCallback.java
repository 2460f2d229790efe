/*
 * Reports the outcome of a setMicMute request for userId to the caller's AsyncCallback. The reply
 * is logged and parsed as MicStatusResp, and code 0 gives onSuccess(null). Other outcomes become
 * SDK errors: a parse failure gives 100013 and a timeout gives 100010. A null callback silences
 * them all.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.util.Pair;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.hide.utils.JsonUtils;
import com.tencent.tcr.sdk.plugin.bean.AckMicStatus;
import com.tencent.tcr.sdk.plugin.bean.MicStatusResp;

/**
 * 设置麦克风静音状态回调
 */
public final class SetMicMuteCallback implements ConnectListener {
    /**
     * mute is used only in the log line; the reply alone decides success.
     */
    public final int mute;
    public final String userId;
    public final AsyncCallback callback;

    public SetMicMuteCallback(String userId, int mute, AsyncCallback callback) {
        this.userId = userId;
        this.mute = mute;
        this.callback = callback;
    }

    @Override
    public final void onResponse(String response, Object data) {
        AckMicStatus msg = (AckMicStatus) data;
        // The raw reply is logged before parsing, so it stays visible even when fromJson fails.
        LogUtils.d("TcrSessionImpl", userId + " setMicMute to " + mute + " result:" + response);
        MicStatusResp resp = JsonUtils.fromJson(response, MicStatusResp.class, true);
        if (resp == null) {
            LogUtils.e("TcrSessionImpl", "setMicMute() onResponse() fromJson fail.");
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

        Pair<Integer, String> error;
        // Server codes map to SDK codes by a fixed table: 1002 becomes 101002 and 1004 becomes
        // 101004. Any other non-zero code, such as 1003, becomes 100012 "Unknown error."
        switch (resp.code) {
            case 1002:
                error = new Pair<>(101002, "Only host user can call setMicMute() for others.");
                break;
            case 1004:
                error = new Pair<>(101004, "No such user, wrong userId.");
                break;
            default:
                error = new Pair<>(100012, "Unknown error.");
                break;
        }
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
