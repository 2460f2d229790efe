// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.api;

/** Input device of a session; the stand-in session offers none. */
public interface Keyboard {
}
