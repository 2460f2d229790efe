/*
 * Process-wide atomic counter that starts at 10000, shared by every caller.
 */
package com.tencent.tcr.sdk.plugin.utils;

import java.util.concurrent.atomic.AtomicLong;

public abstract class IdCounter {

    public static final AtomicLong counter = new AtomicLong(10000);

}
