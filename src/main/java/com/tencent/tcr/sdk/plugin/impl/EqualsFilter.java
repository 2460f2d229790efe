/*
 * Accepts an object when it is a String equal to expected. TextUtils.equals also counts two nulls
 * as equal.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.text.TextUtils;

import com.tencent.tcr.sdk.plugin.utils.ObjectFilter;

/**
 * 匹配字符串文本是否相等
 */
public final class EqualsFilter implements ObjectFilter {
    public final String expected;

    public EqualsFilter(String expected) {
        this.expected = expected;
    }

    @Override
    public final boolean accept(Object object) {
        return TextUtils.equals((String) object, expected);
    }
}
