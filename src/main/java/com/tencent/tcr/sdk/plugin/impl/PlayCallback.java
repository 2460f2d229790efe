/*
 * Finishes a play (access) request. A successful GroupControlResponse stores the group user list
 * and group control id in SdkGlobals, picks the server session and starts the PluginSessionImpl
 * with it. Every failure path reports a play event and calls session.onAccessFailed. reportEvent
 * is the shared event builder: it times each outcome from startTime and tags group mode and the
 * session's playFlag.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.text.TextUtils;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.BaseAsyncCallback;
import com.tencent.tcr.sdk.api.data.InstanceAccessInfo;
import com.tencent.tcr.sdk.hide.SdkGlobals;
import com.tencent.tcr.sdk.plugin.bean.GroupControlResponse;
import com.tencent.tcr.sdk.plugin.manager.EventReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayCallback extends BaseAsyncCallback {
    /**
     * 是否为组播放
     */
    public final boolean isGroup;
    /**
     * 组内实例id
     */
    public final List<String> groupUserIds;
    /**
     * Receives start() on success and onAccessFailed() on every failure path.
     */
    public final PluginSessionImpl session;
    /**
     * 操作开始时间
     */
    public final long startTime;

    public PlayCallback(PluginSessionImpl session, List<String> groupUserIds, boolean isGroup, long startTime) {
        this.session = session;
        this.groupUserIds = groupUserIds;
        this.isGroup = isGroup;
        this.startTime = startTime;
    }

    public final void reportEvent(String code, String msg) {
        Map<String, Object> map = new HashMap<>();
        if (isGroup) {
            map.put("event_code", "server_api_group_play");
        } else {
            map.put("event_code", "server_api_play");
        }
        map.put("event_result_code", code);
        map.put("event_result_msg", msg);
        // consume_time is measured at call time, so an operation started at 1000 ms and reported
        // at 1450 ms records 450.
        map.put("consume_time", System.currentTimeMillis() - startTime);
        map.put("i1", isGroup ? 1 : 0);
        map.put("i2", session.playFlag ? 1 : 0);
        EventReporter.INSTANCE.report(map);
    }

    @Override
    public final void onFailure(int errorCode, String errorMessage) {
        // The message given to the session embeds the original code and text, while the event
        // keeps them as separate fields.
        String errMsg = "access() play onFailure() code=" + errorCode + ", msg=" + errorMessage;
        LogUtils.e("TcrSessionImpl", errMsg);
        reportEvent(String.valueOf(errorCode), errorMessage);
        session.onAccessFailed(errorCode, errMsg);
    }

    @Override
    public final void onSuccess(Object response) {
        // A transport-level success can still carry a non-zero Code; that case is handled in the
        // else branch as access error 104007.
        GroupControlResponse groupControlResponse = (GroupControlResponse) response;
        // 成功
        if (groupControlResponse.Code == 0) {
            // 保存组用户
            synchronized (SdkGlobals.groupUserIds) {
                SdkGlobals.groupUserIds.clear();
                SdkGlobals.groupUserIds.addAll(groupUserIds);
            }
            SdkGlobals.groupControlId = groupControlResponse.GroupControlId;
            LogUtils.i("TcrSessionImpl", "access() play onSuccess() GroupControlId=" + SdkGlobals.groupControlId);

            // 只处理组内第一个用户
            String srvSession = null;
            // In group mode only the first ServerSessions entry is used. A null or empty list
            // leaves srvSession null, which fails the check below.
            if (isGroup) {
                if (groupControlResponse.ServerSessions != null && !groupControlResponse.ServerSessions.isEmpty()) {
                    srvSession = groupControlResponse.ServerSessions.get(0);
                }
            } else {
                srvSession = groupControlResponse.ServerSession;
            }
            // A missing session is reported to events as 109001 but to the session as 104008.
            if (TextUtils.isEmpty(srvSession)) {
                LogUtils.e("TcrSessionImpl", "access() play onSuccess() srvSession empty");
                reportEvent("109001", "play onSuccess() srvSession empty.");
                session.onAccessFailed(104008, "access() play onSuccess() srvSession empty");
                return;
            }
            // 查找反向代理地址
            InstanceAccessInfo instanceAccessInfo = (InstanceAccessInfo) SdkGlobals.accessInfoMap.get(groupUserIds.get(0));
            boolean result;
            if (instanceAccessInfo == null) {
                LogUtils.w("TcrSessionImpl", "access() no accessInfo for reverse proxy.");
                result = session.start(srvSession, null, null, true);
            } else {
                result = session.start(srvSession, instanceAccessInfo.ReverseProxyAddress, instanceAccessInfo.Token, true);
            }
            // When start() returns false, it is reported as event 109002 and as access error
            // 104008.
            if (!result) {
                LogUtils.e("TcrSessionImpl", "access() play onSuccess() start srvSession failed");
                reportEvent("109002", "play onSuccess() start() fail.");
                session.onAccessFailed(104008, "access() play onSuccess() start srvSession failed");
                return;
            }
            reportEvent("0", "success");

        } else {
            String errMsg = "access() play onSuccess() response code=" + groupControlResponse.Code + ", msg=" + groupControlResponse.Message;
            LogUtils.e("TcrSessionImpl", errMsg);
            reportEvent(String.valueOf(groupControlResponse.Code), "play onSuccess() response.Message: " + groupControlResponse.Message);
            session.onAccessFailed(104007, errMsg);
        }
    }
}
