// Stand-in for Tencent Monet (the TCR SDK's native super-resolution engine, not served).
package com.tencent.monet.module;

/** Marks the package that holds the Monet modules (none without the native engine). */
public class MonetModuleInner {
}
