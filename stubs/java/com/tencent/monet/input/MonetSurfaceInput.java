// Stand-in for Tencent Monet (the TCR SDK's native super-resolution engine, not served).
package com.tencent.monet.input;

import com.tencent.monet.api.MonetContext;
import com.tencent.monet.api.inputstream.IMonetSurfaceInputStream;

public class MonetSurfaceInput implements IMonetSurfaceInputStream {
    public MonetSurfaceInput(MonetContext context) {
    }
}
