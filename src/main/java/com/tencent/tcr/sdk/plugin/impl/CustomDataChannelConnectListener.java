/*
 * Turns the reply to a custom data channel's connect request into a callback on the owning
 * CustomDataChannelImpl's observer, always tagged with the owner's port. A reply that fails to
 * parse, a nonzero code and a timeout each report error 102001 with a different message; only a
 * parsed reply with code 0 reports onConnected.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.hide.utils.JsonUtils;
import com.tencent.tcr.sdk.plugin.bean.ConnectResponse;

public final class CustomDataChannelConnectListener implements ConnectListener {
    private static final String TAG = "CustomDataChannelImpl";

    public final CustomDataChannelImpl owner;

    public CustomDataChannelConnectListener(CustomDataChannelImpl dataChannel) {
        this.owner = dataChannel;
    }

    @Override
    public void onResponse(String result, Object aux) {
        ConnectResponse resp = JsonUtils.fromJson(result,
                ConnectResponse.class,
                true);
        if (resp == null) {
            LogUtils.e(TAG, "requestWebRTCToCloudAppConnection() onResponse() fromJson fail.");
            owner.observer.onError(owner.port, 102001, "parse rsp fail");
            return;
        }
        // Any nonzero code counts as failure and is folded into the message, e.g. "rsp.code=5".
        if (resp.code != 0) {
            LogUtils.e(TAG, "requestWebRTCToCloudAppConnection() onResponse() resp.code=" + resp.code);
            owner.observer.onError(owner.port, 102001, "rsp.code=" + resp.code);
            return;
        }

        LogUtils.i(TAG, "requestWebRTCToCloudAppConnection() onResponse() success. mPort=" + owner.port);
        owner.observer.onConnected(owner.port);
    }

    @Override
    public void onTimeout() {
        LogUtils.i(TAG, "connect CustomDataChannel " + owner.port + " timeout!");
        owner.observer.onError(owner.port, 102001, "create CustomDataChannel timeout.");
    }
}
