// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.hide;

import com.tencent.tcr.sdk.api.TcrSession;

/** What the touch listeners need of a session. */
public interface SessionBase extends TcrSession {
}
