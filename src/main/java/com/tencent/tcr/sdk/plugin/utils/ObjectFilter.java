/*
 * Callback that decides, by returning true or false, whether a candidate object is accepted.
 */
package com.tencent.tcr.sdk.plugin.utils;

public interface ObjectFilter {
    boolean accept(Object candidate);
}
