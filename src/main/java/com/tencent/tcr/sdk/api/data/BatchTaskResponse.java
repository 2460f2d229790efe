/*
 * Carries the overall result of a batch run over the cloud instances' data channels: a code, a
 * message, and two maps from key to raw JSON, one for the parts that succeeded and one for those
 * that failed. toString lays these out over several indented lines for logging, one block per map.
 */
package com.tencent.tcr.sdk.api.data;

import com.google.gson.JsonElement;

import java.util.Map;

/**
 * 云端实例数据通道整体的执行结果
 */
public class BatchTaskResponse {
    /**
     * 结果码
     */
    public int Code;
    /**
     * 结果消息
     */
    public String Message;
    /**
     * 成功部分的处理结果
     */
    public Map<String, JsonElement> SuccResult;
    /**
     * 失败部分的处理结果
     */
    public Map<String, JsonElement> FailResult;

    @Override
    public String toString() {
        StringBuilder baseBuilder = new StringBuilder()
                .append("BatchTaskResponse{\n")
                .append("  Code=")
                .append(Code)
                .append(",\n")
                .append("  Message='")
                .append(Message)
                .append("',\n")
                .append("  SuccResult={\n");
        // A null map and an empty map print the same single "null" line, so the output cannot tell
        // them apart.
        if (SuccResult == null || SuccResult.isEmpty()) {
            baseBuilder.append("    null\n");
        } else {
            // Entries appear in the map's own iteration order, each as "key: json," with a
            // trailing comma after the last one too. For example, an entry a mapped to 1 gives the
            // line "    a: 1,".
            for (Map.Entry<String, JsonElement> entry : SuccResult.entrySet()) {
                baseBuilder.append("    ")
                        .append(entry.getKey())
                        .append(": ");
                // A key mapped to a null value prints "null" instead of calling toString on null.
                if (entry.getValue() != null) {
                    baseBuilder.append(entry.getValue().toString());
                } else {
                    baseBuilder.append("null");
                }
                baseBuilder.append(",\n");
            }
        }
        baseBuilder.append("  },\n")
                .append("  FailResult={\n");
        // Uses the same layout and the same null-or-empty rule as the success block.
        if (FailResult == null || FailResult.isEmpty()) {
            baseBuilder.append("    null\n");
        } else {
            for (Map.Entry<String, JsonElement> entry : FailResult.entrySet()) {
                baseBuilder.append("    ")
                        .append(entry.getKey())
                        .append(": ");
                if (entry.getValue() != null) {
                    baseBuilder.append(entry.getValue().toString());
                } else {
                    baseBuilder.append("null");
                }
                baseBuilder.append(",\n");
            }
        }
        baseBuilder.append("  }\n")
                .append("}");
        return baseBuilder.toString();
    }
}
