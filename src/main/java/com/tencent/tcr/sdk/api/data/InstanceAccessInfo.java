/*
 * Holds one instance's access data as public fields: a token, the zone, the access addresses, and
 * the instances' details kept as a single JSON object rather than a list. toString lists them in a
 * fixed order and hands the builder, the reverse-proxy address and an empty suffix to
 * ApiUrls.concat for the last field.
 */
package com.tencent.tcr.sdk.api.data;

import com.google.gson.JsonObject;
import com.tencent.tcr.sdk.api.ApiUrls;

/**
 * @hide
 */
public class InstanceAccessInfo {
    /**
     * 鉴权参数
     */
    public static final String HEADER_PARAM = "Crtr-Proxy-Instance-Info";
    /**
     * 云端下发的token
     */
    public String Token;
    /**
     * 可用区
     */
    public String Zone;
    /**
     * 运营商接入点地址
     */
    public String OperatorAddress;
    /**
     * P2P接入点地址
     */
    public String WebRTCAddress;
    /**
     * P2P接入点备用地址
     */
    public String WebRTCBackupAddress;
    /**
     * WEB_SOCKET接入点地址
     */
    public String WebSocketAddress;
    /**
     * 安全WEB_SOCKET接入点地址
     */
    public String WebSocketSecureAddress;
    /**
     * 多个实例详细信息
     */
    public JsonObject InstancesInfo;
    /**
     * 反向代理接入点
     */
    public String ReverseProxyAddress;

    @Override
    public String toString() {
        // In the output, the backup WebRTC address is labelled WebRTCAddressBackup rather than by
        // its field name, so log searches need that label.
        return ApiUrls.concat(new StringBuilder("InstanceAccessInfo{" +
                "Token='" + Token + '\'' +
                ", Zone='" + Zone + '\'' +
                ", OperatorAddress='" + OperatorAddress + '\'' +
                ", WebSocketAddress='" + WebSocketAddress + '\'' +
                ", WebSocketSecureAddress='" + WebSocketSecureAddress + '\'' +
                ", WebRTCAddress='" + WebRTCAddress + '\'' +
                ", WebRTCAddressBackup='" + WebRTCBackupAddress + '\'' +
                ", InstancesInfo=" + InstancesInfo +
                ", ReverseProxyAddress='"), ReverseProxyAddress, "");
    }
}
