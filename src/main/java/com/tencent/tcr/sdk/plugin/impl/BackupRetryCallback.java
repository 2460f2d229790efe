/*
 * Wraps a play request so that a failure can be retried once against the instance's WebRTC backup
 * address before the PlayCallback hears of it. If a backup address is present, a failure sends a
 * new PlayRequest through the plugin's shared request queue and reports the first failure as an
 * event. Without one, the error is forwarded as is. A success is cast to GroupControlResponse and
 * handed straight to the PlayCallback.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.text.TextUtils;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.BaseAsyncCallback;
import com.tencent.tcr.sdk.api.data.InstanceAccessInfo;
import com.tencent.tcr.sdk.plugin.bean.GroupControlResponse;
import com.tencent.tcr.sdk.plugin.manager.EventReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackupRetryCallback extends BaseAsyncCallback {
    public final boolean isGroup;
    public final PlayCallback playCallback;
    public final InstanceAccessInfo accessInfo;
    public final String rid;
    public final String sessionTag;
    public final List<String> addresses;

    public BackupRetryCallback(AndroidInstanceImpl androidInstance,
                        PlayCallback playCallback, final InstanceAccessInfo accessInfo,
                        final String rid,
                        final List<String> addresses,
                        final boolean isGroup,
                        final String sessionTag
    ) {
        this.playCallback = playCallback;
        this.accessInfo = accessInfo;
        this.rid = rid;
        this.addresses = addresses;
        this.isGroup = isGroup;
        this.sessionTag = sessionTag;
    }

    @Override
    public final void onFailure(int errorCode, String errorMessage) {
        // An empty or null WebRTCBackupAddress leaves nothing to retry, so the error goes to
        // playCallback unchanged.
        if (!TextUtils.isEmpty(accessInfo.WebRTCBackupAddress)) {
            LogUtils.w("AndroidInstanceImpl", "play() rid=" + rid
                    + " WebRTCAddress failed, retry with WebRTCBackupAddress. error: " + errorMessage);
            // The retry is given playCallback directly, not this wrapper, so a second failure
            // reaches the session without another retry. addresses must hold at least one entry
            // here, or get(0) throws.
            new PlayRequest(playCallback, rid, isGroup, accessInfo, true, sessionTag, addresses.get(0), addresses)
                    .send(TcrSdkPlugin.getInstance().getRequestQueue());
            Map<String, Object> map = new HashMap<>();
            if (isGroup) {
                map.put("event_code", "server_api_group_play");
            } else {
                map.put("event_code", "server_api_play");
            }
            map.put("event_result_code", errorCode);
            map.put("event_result_msg", errorMessage);
            map.put("i1", isGroup ? 1 : 0);
            // i3=1 and s3 record that the failed attempt used the primary WebRTCAddress and that a
            // retry was sent after it.
            map.put("i3", 1);
            map.put("s3", accessInfo.WebRTCAddress);
            EventReporter.INSTANCE.report(map);
        } else {
            LogUtils.e("AndroidInstanceImpl", "play() rid=" + rid + " failed and no backup address available. error: " + errorMessage);
            playCallback.onFailure(errorCode, errorMessage);
        }
    }

    @Override
    public final void onSuccess(Object response) {
        playCallback.onSuccess((GroupControlResponse) response);
    }
}
