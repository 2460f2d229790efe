/*
 * Resolves the UTF-8 Charset once, when the class loads, for shared use.
 */
package com.tencent.tcr.sdk.plugin.utils;

import java.nio.charset.Charset;

public abstract class CharsetConstants {

    public static final Charset UTF8;

    static {
        UTF8 = Charset.forName("UTF-8");
    }

}
