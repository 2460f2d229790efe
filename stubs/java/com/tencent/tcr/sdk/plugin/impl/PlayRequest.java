// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.impl;

import com.google.gson.reflect.TypeToken;
import com.tencent.tcr.sdk.api.BaseAsyncCallback;
import com.tencent.tcr.sdk.api.data.InstanceAccessInfo;
import com.tencent.tcr.sdk.plugin.network.BaseRequest;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Asks the cloud for the server session of one instance or a control group. */
public final class PlayRequest extends BaseRequest {
    public final boolean isGroup;
    public final InstanceAccessInfo accessInfo;
    public final boolean isBackup;
    public final String sessionTag;
    public final String address;
    public final List<String> addresses;

    public PlayRequest(BaseAsyncCallback callback, String rid, boolean isGroup, InstanceAccessInfo accessInfo, boolean isBackup,
            String sessionTag, String address, List<String> addresses) {
        super(callback, rid);
        this.isGroup = isGroup;
        this.accessInfo = accessInfo;
        this.isBackup = isBackup;
        this.sessionTag = sessionTag;
        this.address = address;
        this.addresses = addresses;
    }

    @Override
    public String buildUrl() {
        String base = isBackup ? accessInfo.WebRTCBackupAddress : accessInfo.WebRTCAddress;
        return base == null ? null : base + "/CAIGroupControl/Play";
    }

    @Override
    public JSONObject buildRequest() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("RequestID", requestId);
        json.put("Token", accessInfo.Token);
        json.put("SessionTag", sessionTag);
        json.put("GroupControl", isGroup);
        json.put("Address", address);
        json.put("Addresses", new JSONArray(addresses));
        return json;
    }

    @Override
    public TypeToken getResponseType() {
        return new GroupControlResponseType();
    }
}
