/*
 * Builds the client session JSON for a session description. It starts with fixed SDK fields, then
 * copies optional settings from the session config only when they are present. It adds a device
 * block holding the board platform, and finally the description's type and SDP text.
 * escapeNewlines is a separate helper that turns line breaks into two-character escape sequences.
 */
package com.tencent.tcr.sdk.plugin.utils;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.component.utils.PropertyUtils;
import com.tencent.tcr.sdk.api.TcrSessionConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sylevan.SessionDescription;

public abstract class SessionJsonBuilder {

    /**
     * Each LF becomes backslash-n, then each CR becomes backslash-r, so a CR LF pair becomes
     * backslash-r backslash-n; text without breaks comes back unchanged.
     */
    public static String escapeNewlines(String text) {
        String gateway = text;
        if (text.contains("\n")) {
            gateway = text.replace("\n", "\\n");
        }
        if (gateway.contains("\r")) {
            gateway = gateway.replace("\r", "\\r");
        }
        return gateway;
    }

    public static String buildSessionJson(SessionDescription description, TcrSessionConfig tcrConfig) {
        final String sdp = description.description;
        JSONObject jsonObject = new JSONObject();
        // Looked up before the try, so a failure here escapes unwrapped by the catch below.
        final String boardPlatform = PropertyUtils.getQuickly("ro.board.platform", Build.BOARD);
        try {
            jsonObject.put("sdkType", "Android");
            jsonObject.put("sdkVersion", "3.34.21");
            // Null or empty userId, sessionMode and desktop resolution are omitted rather than
            // sent blank.
            if (!TextUtils.isEmpty(tcrConfig.userId)) {
                jsonObject.put("userId", tcrConfig.userId);
            }
            if (!TextUtils.isEmpty(tcrConfig.sessionMode)) {
                jsonObject.put("sessionMode", tcrConfig.sessionMode);
            }
            if (tcrConfig.streamProfile != null) {
                JSONObject streamProfile = new JSONObject();
                streamProfile.put("video_width", tcrConfig.streamProfile.video_width);
                streamProfile.put("video_height", tcrConfig.streamProfile.video_height);
                streamProfile.put("fps", tcrConfig.streamProfile.fps);
                streamProfile.put("min_bitrate", tcrConfig.streamProfile.min_bitrate);
                streamProfile.put("max_bitrate", tcrConfig.streamProfile.max_bitrate);
                streamProfile.put("unit", tcrConfig.streamProfile.unit);
                jsonObject.put("streamProfile", streamProfile);
            }
            if (!TextUtils.isEmpty(tcrConfig.remoteDesktopResolution)) {
                jsonObject.put("desktopResolution", tcrConfig.remoteDesktopResolution);
            }
            // Null codec entries are skipped, and if none remain the key is omitted, so an empty
            // or all-null list sends nothing.
            if (tcrConfig.preferredCodecList != null) {
                JSONArray preferredCodecList = new JSONArray();
                for (TcrSessionConfig.VideoCodecType codecType : tcrConfig.preferredCodecList) {
                    if (codecType != null) {
                        preferredCodecList.put(codecType.toString());
                    }
                }
                if (preferredCodecList.length() > 0) {
                    jsonObject.put("preferredCodecList", preferredCodecList);
                }
            }
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("client_cpu", boardPlatform);
            jsonObject.put("deviceInfo", deviceInfo);

            jsonObject.put("type", description.type);
            // The SDP is put raw; JSONObject escapes its line breaks when serialising.
            jsonObject.put("sdp", sdp);
        } catch (Exception e) {
            // JSON errors are rethrown unchecked, keeping only the message.
            throw new RuntimeException("getClientSession failed:" + e.getMessage());
        }
        return jsonObject.toString();
    }

}
