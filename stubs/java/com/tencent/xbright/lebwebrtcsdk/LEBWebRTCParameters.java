// Stand-in for the Tencent LEB WebRTC player SDK (com.tencent.xbright.lebwebrtcsdk, vendor AAR, native WebRTC).
package com.tencent.xbright.lebwebrtcsdk;

public class LEBWebRTCParameters {
    private String streamUrl;
    private double defaultVolume = 1.0;
    private int connectionTimeOutInMs = 5000;

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public double getDefaultVolume() {
        return defaultVolume;
    }

    public void setDefaultVolume(double volume) {
        defaultVolume = volume;
    }

    public int getConnectionTimeOutInMs() {
        return connectionTimeOutInMs;
    }

    public void setConnectionTimeOutInMs(int ms) {
        connectionTimeOutInMs = ms;
    }
}
