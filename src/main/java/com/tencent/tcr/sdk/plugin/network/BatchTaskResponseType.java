package com.tencent.tcr.sdk.plugin.network;

import com.google.gson.reflect.TypeToken;
import com.tencent.tcr.sdk.api.data.BatchTaskResponse;

/**
 * 批量任务响应类型
 */
class BatchTaskResponseType extends TypeToken<BatchTaskResponse> {
    /**
     * This must stay a concrete subclass so Gson can read BatchTaskResponse at runtime.
     */
    public BatchTaskResponseType() {
        // 使用 BatchTaskResponse 作为泛型类型，用于 Gson 解析 API 返回的 JSON
        super();
    }
}
