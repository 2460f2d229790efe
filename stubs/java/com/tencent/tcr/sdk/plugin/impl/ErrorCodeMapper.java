// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.impl;

import android.util.Pair;

/** Maps the cloud's multi-user result codes to SDK error codes and messages. */
public final class ErrorCodeMapper {
    private ErrorCodeMapper() {
    }

    public static Pair<Integer, String> map(int code) {
        switch (code) {
            case 1001: return new Pair<>(101001, "No permission for this seat operation.");
            case 1002: return new Pair<>(101002, "Only host user can change seats of others.");
            case 1003: return new Pair<>(101003, "The seat is taken.");
            case 1004: return new Pair<>(101004, "No such user, wrong userId.");
            case 1005: return new Pair<>(101005, "No such seat.");
            default: return new Pair<>(100012, "Unknown error.");
        }
    }
}
