// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine.type;

public class NetworkQualityStats {
    public String uid;
    public double fractionLost;
    public int rtt;
    public int totalBandwidth;
    public int txQuality;
    public int rxQuality;
}
