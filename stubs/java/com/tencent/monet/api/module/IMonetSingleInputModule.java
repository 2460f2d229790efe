// Stand-in for Tencent Monet (the TCR SDK's native super-resolution engine, not served).
package com.tencent.monet.api.module;

public interface IMonetSingleInputModule {
}
