// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.tcr.sdk.api.CustomDataChannel;
import java.nio.ByteBuffer;

/** A data channel to a port of the cloud app; the stand-in session has no peer, so sends go nowhere. */
public final class CustomDataChannelImpl implements CustomDataChannel {
    public final int port;
    public final String label;
    public final CustomDataChannel.Observer observer;
    private volatile boolean open = true;

    public CustomDataChannelImpl(int port, String label, CustomDataChannel.Observer observer) {
        this.port = port;
        this.label = label;
        this.observer = observer;
    }

    @Override
    public boolean send(ByteBuffer data) {
        return open;
    }

    @Override
    public void close() {
        open = false;
    }
}
