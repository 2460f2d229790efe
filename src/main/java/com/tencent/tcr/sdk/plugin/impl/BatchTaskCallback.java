/*
 * Collects the result of one sub-request of a batch into a shared BatchTaskResponse. Each
 * sub-request has its own instance but shares response, remaining and tasks with the others. Each
 * completion, success or failure, bumps the shared counter. The completion that brings it to
 * tasks.size() delivers the merged response through callback.onSuccess.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.google.gson.JsonObject;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.BaseAsyncCallback;
import com.tencent.tcr.sdk.api.data.BatchTaskResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 批处理回调
 */
public final class BatchTaskCallback extends BaseAsyncCallback {
    public final HashMap<String, ?> requestsById;
    public final ArrayList<?> tasks;
    public final AtomicInteger remaining;
    public final BatchTaskResponse response;
    public final AsyncCallback callback;

    public BatchTaskCallback(BatchTaskResponse response, AtomicInteger remaining, ArrayList<?> tasks, AsyncCallback callback, HashMap<String, ?> requestsById) {
        this.response = response;
        this.remaining = remaining;
        this.tasks = tasks;
        this.callback = callback;
        this.requestsById = requestsById;
    }

    @Override
    public final void onFailure(int errorCode, String errorMsg) {
        // 当整个请求失败时，所有实例都记为失败
        response.Code = errorCode;
        response.Message = errorMsg;
        // When a whole sub-request fails, every instance id in requestsById is marked failed with
        // the same code and message. The response-level Code and Message are overwritten as well.
        for (String instanceId : requestsById.keySet()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("Code", errorCode);
            obj.addProperty("Msg", errorMsg);
            response.FailResult.put(instanceId, obj);
        }
        // remaining counts completions upward. With three tasks, the third incrementAndGet returns
        // 3 and fires the callback, even if this part failed.
        if (remaining.incrementAndGet() == tasks.size()) {
            callback.onSuccess(response);
        }
    }

    @Override
    public final void onSuccess(Object data) {
        BatchTaskResponse batchResponse = (BatchTaskResponse) data;
        if (batchResponse.SuccResult != null) {
            response.SuccResult.putAll(batchResponse.SuccResult);
        }
        if (batchResponse.FailResult != null) {
            response.FailResult.putAll(batchResponse.FailResult);
        }
        if (remaining.incrementAndGet() == tasks.size()) {
            callback.onSuccess(response);
        }
    }
}
