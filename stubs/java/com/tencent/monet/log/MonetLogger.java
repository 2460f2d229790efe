// Stand-in for Tencent Monet (the TCR SDK's native super-resolution engine, not served).
package com.tencent.monet.log;

import android.util.Log;

public final class MonetLogger {
    private MonetLogger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
