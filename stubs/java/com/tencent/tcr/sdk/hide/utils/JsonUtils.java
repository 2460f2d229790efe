// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class JsonUtils {
    public static final Gson gson = new Gson();

    private JsonUtils() {
    }

    /** Null when [json] does not parse and [quiet] is set; else the parse error is thrown. */
    public static <T> T fromJson(String json, Class<T> type, boolean quiet) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            if (quiet) return null;
            throw e;
        }
    }
}
