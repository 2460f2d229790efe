// Stand-in for VolcEngine RTC (com.volcengine:VolcEngineRTC, vendor repository only, native engine).
package com.ss.bytertc.engine;

public class UserInfo {
    public String uid;
    public String extraInfo;

    public static UserInfo create(String uid, String extraInfo) {
        UserInfo info = new UserInfo();
        info.uid = uid;
        info.extraInfo = extraInfo;
        return info;
    }

    public String getUid() {
        return uid;
    }
}
