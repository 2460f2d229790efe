// Stand-in for Tencent Monet (the TCR SDK's native super-resolution engine, not served).
package com.tencent.monet.processor;

import com.tencent.monet.api.IMonetProcessor;

public class MonetProcessorImpl implements IMonetProcessor {
    @Override
    public void release() {
    }
}
