// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide;

import java.util.Observable;

/** Tells observers that the render viewport changed. */
public class ViewportObservable extends Observable {
    public void notifyViewportChanged(Object viewport) {
        setChanged();
        notifyObservers(viewport);
    }
}
