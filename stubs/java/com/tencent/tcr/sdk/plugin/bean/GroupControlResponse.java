// Stand-in for the Tencent Cloud Render SDK (com.tencent.tcr:tcrsdk, not served; its media engine is native).
package com.tencent.tcr.sdk.plugin.bean;

import java.util.List;

public class GroupControlResponse {
    public int Code;
    public String Message;
    public String GroupControlId;
    public String ServerSession;
    public List<String> ServerSessions;
    public String RequestId;
}
