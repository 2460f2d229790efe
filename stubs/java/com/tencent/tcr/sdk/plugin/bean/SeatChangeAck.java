// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.bean;

/** The request a multi-user reply answers. */
public class SeatChangeAck {
    public String user_id;
    public int seat_index;
    public String role;
}
