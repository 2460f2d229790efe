// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide;

/** An inclusive int range. */
public class BoundedRange {
    public final int lower;
    public final int upper;

    public BoundedRange(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public int getLower() {
        return lower;
    }

    public int getUpper() {
        return upper;
    }

    public boolean contains(int value) {
        return value >= lower && value <= upper;
    }

    public int clamp(int value) {
        return Math.max(lower, Math.min(upper, value));
    }
}
