/*
 * Sends one task of taskType to several instances in a single call to the operator's
 * /CAIOperator/BatchTask endpoint and parses the reply as BatchTaskResponse. The keys of params
 * serve as instance ids: params goes into the body whole, and one TokenInfos entry is built per
 * key, each with the same access token. Passing null to the base constructor gives every request a
 * fresh random id.
 */
package com.tencent.tcr.sdk.plugin.network;

import com.google.gson.reflect.TypeToken;
import com.tencent.tcr.sdk.api.data.InstanceAccessInfo;
import com.tencent.tcr.sdk.hide.utils.JsonUtils;
import com.tencent.tcr.sdk.plugin.impl.BatchTaskCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BatchTaskRequest extends BaseRequest {

    public final HashMap params;
    public final String taskType;
    public final InstanceAccessInfo accessInfo;

    public BatchTaskRequest(HashMap hashMap, String str, InstanceAccessInfo accessInfo, BatchTaskCallback batchTaskCallback) {
        super(batchTaskCallback, null);
        this.params = hashMap;
        this.taskType = str;
        this.accessInfo = accessInfo;
    }

    @Override
    public final String buildUrl() {
        return new StringBuilder().append(this.accessInfo.OperatorAddress).append("/CAIOperator/BatchTask").toString();
    }

    @Override
    public final JSONObject buildRequest() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("RequestID", super.requestId);
        jSONObject.put("TaskType", this.taskType);
        // Round-trips params through Gson so its values become JSON. For params {"a": x, "b": y},
        // TokenInfos becomes [{AndroidInstanceId: "a", Token: t}, {AndroidInstanceId: "b", Token:
        // t}], in HashMap order.
        jSONObject.put("Params", new JSONObject(JsonUtils.gson.toJson(this.params)));
        JSONArray jSONArray = new JSONArray();
        Iterator it = this.params.keySet().iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("AndroidInstanceId", str);
            jSONObject2.put("Token", this.accessInfo.Token);
            jSONArray.put(jSONObject2);
        }
        jSONObject.put("TokenInfos", jSONArray);
        return jSONObject;
    }

    @Override
    public final TypeToken getResponseType() {
        return new BatchTaskResponseType();
    }
}
