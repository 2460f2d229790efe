/*
 * Holds a mutable, untyped list of candidate objects, created empty with room for five.
 */
package com.tencent.tcr.sdk.plugin.utils;

import java.util.ArrayList;

public final class CandidateBuffer {

    public final ArrayList candidates;

    public CandidateBuffer() {
        this.candidates = new ArrayList(5);
    }

}
