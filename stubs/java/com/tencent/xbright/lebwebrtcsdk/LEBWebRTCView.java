// Stand-in for the Tencent LEB WebRTC player SDK (com.tencent.xbright.lebwebrtcsdk, vendor AAR, native WebRTC).
package com.tencent.xbright.lebwebrtcsdk;

import android.os.Handler;

public interface LEBWebRTCView {
    void initilize(LEBWebRTCParameters parameters, LEBWebRTCEvents eventObserver);

    void initilize(LEBWebRTCParameters parameters, LEBWebRTCEvents eventObserver, Handler eventHandler);

    void startPlay();

    void pausePlay();

    void stopPlay();

    void mutePlay(boolean mute);

    void setVolume(double volume);

    void setStreamUrl(String streamUrl);

    void setRemoteSDP(String sessionDescription);

    void setScaleType(int type);

    void takeSnapshot(SnapshotListener listener, float scaleInPercent);

    void release();
}
