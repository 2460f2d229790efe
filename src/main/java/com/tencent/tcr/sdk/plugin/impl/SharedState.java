/*
 * Holds one static SdpState shared by every class that reads SharedState.state.
 */
package com.tencent.tcr.sdk.plugin.impl;

/**
 * 存储SDP协商状态
 */
public abstract class SharedState {
    public static final SdpState state = new SdpState();
}
