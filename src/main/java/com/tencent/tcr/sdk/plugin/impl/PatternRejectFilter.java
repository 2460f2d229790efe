/*
 * Rejects strings that contain a '|' and end with 'A', such as "x|yA". Any other string passes.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.tcr.sdk.plugin.utils.ObjectFilter;

import java.util.regex.Pattern;

/**
 * 拒绝匹配模式字符串
 */
public final class PatternRejectFilter implements ObjectFilter {
    @Override
    public final boolean accept(Object object) {
        return !Pattern.matches(".*[|].*A", (String) object);
    }
}
