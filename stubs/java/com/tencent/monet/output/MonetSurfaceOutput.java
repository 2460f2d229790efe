// Stand-in for Tencent Monet (the TCR SDK's native super-resolution engine, not served).
package com.tencent.monet.output;

import com.tencent.monet.api.MonetContext;
import com.tencent.monet.api.outputstream.IMonetSurfaceOutputStream;

/** Without the native engine no output surface can be made, so it is never ready. */
public class MonetSurfaceOutput implements IMonetSurfaceOutputStream {
    public MonetSurfaceOutput(MonetContext context) {
    }

    public boolean isReady() {
        return false;
    }
}
