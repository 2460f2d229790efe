/*
 * Holds the access-point data for cloud instances as plain public fields. The outer object keeps a
 * list of AccessInfoItem entries, and each entry carries one zone's addresses, per-instance
 * details in InstancesInfoItem, and older fields typed with InstanceInfo and AcceleratorAddress.
 * Nothing here checks or fills the fields. Each toString only renders what is set, and nested
 * lists print through their elements' own toString. If the data is mapped with Gson, whose
 * JsonObject is used here, the capitalised field names are the JSON keys, so renaming a field
 * changes what is read or written.
 */
package com.tencent.tcr.sdk.api.data;

import com.google.gson.JsonObject;
import com.tencent.tcr.sdk.api.ApiUrls;

import java.util.List;

/**
 * @hide
 */
public class AccessInfo {
    /**
     * 云端实例接入点信息列表
     */
    public List<AccessInfoItem> AccessInfo;

    /**
     * One access entry; any field may be null or zero when the source leaves it unset, and
     * toString prints such values as null or 0 rather than skipping them.
     */
    public static class AccessInfoItem {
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
         * 边缘代理接入点地址
         */
        public String EdgeProxyAddress;
        /**
         * 多个实例详细信息
         */
        public List<InstancesInfoItem> InstancesInfo;
        /**
         * 反向代理接入点地址
         */
        public String ReverseProxyAddress;
        /**
         * 云游戏服务分配的AppId
         */
        @Deprecated
        public int AppId;
        /**
         * 连接到{@link #OperatorAddress}过程中服务端分配的ID标识
         */
        @Deprecated
        public String SecretId;
        /**
         * 请求{@link #OperatorAddress}接入点时间戳
         */
        @Deprecated
        public long Timestamp;
        /**
         * 云端实例列表
         */
        @Deprecated
        public List<InstanceInfo> Instances;
        /**
         * 云端使用的加速器列表信息
         */
        @Deprecated
        public List<AcceleratorAddress> AcceleratorAddressList;
        /**
         * Instance IDs for this entry; toString prints this field first even though it is declared
         * last.
         */
        public List<String> InstanceIds;

        @Override
        public String toString() {
            // Prints all fifteen fields and quotes the string ones. Lists go through
            // List.toString, so a null list shows as null and a filled one as "[...]" built from
            // each element's toString.
            return "AccessInfoItem{" +
                    "InstanceIds=" + InstanceIds +
                    ", Zone='" + Zone +
                    "', OperatorAddress='" + OperatorAddress +
                    "', WebRTCAddress='" + WebRTCAddress +
                    "', WebRTCBackupAddress='" + WebRTCBackupAddress +
                    "', WebSocketAddress='" + WebSocketAddress +
                    "', WebSocketSecureAddress='" + WebSocketSecureAddress +
                    "', EdgeProxyAddress='" + EdgeProxyAddress +
                    "', InstancesInfo=" + InstancesInfo +
                    ", ReverseProxyAddress='" + ReverseProxyAddress +
                    "', AppId=" + AppId +
                    ", SecretId='" + SecretId + '\'' +
                    ", Timestamp=" + Timestamp +
                    ", Instances=" + Instances +
                    ", AcceleratorAddressList=" + AcceleratorAddressList +
                    '}';
        }
    }

    /**
     * 云端加速器地址
     */
    public static class AcceleratorAddress {
        /**
         * WebRTC地址
         */
        public String WebRTCProxyAddress;

        /**
         * The only constructor takes the address, so the class has no no-argument constructor.
         */
        public AcceleratorAddress(String webRTCProxyAddress) {
            WebRTCProxyAddress = webRTCProxyAddress;
        }

        @Override
        public String toString() {
            return "AcceleratorAddress{" +
                    "WebRTCProxyAddress=" + WebRTCProxyAddress +
                    '}';
        }
    }

    /**
     * 实例信息
     */
    public static class InstanceInfo {
        public String Id;
        public String IP;
        public String Sign;

        @Override
        public String toString() {
            return ApiUrls.concat(new StringBuilder("InstanceInfo{" +
                    "Id='" + Id +
                    "" + IP +
                    "', Sign='"), Sign, "");
        }
    }

    public static class InstancesInfoItem {
        public String InstanceId;
        /**
         * Free-form per-instance JSON, which toString prints as the JsonObject's JSON text.
         */
        public JsonObject Data;

        @Override
        public String toString() {
            return "InstancesInfoItem{" +
                    "InstanceId='" + InstanceId + '\'' +
                    ", Data=" + Data +
                    '}';
        }
    }

    @Override
    public String toString() {
        // No separator is added, so a one-item list prints as "AccessInfo[AccessInfoItem{...}]"
        // and a null list as "AccessInfonull".
        return "AccessInfo" + AccessInfo;
    }
}
