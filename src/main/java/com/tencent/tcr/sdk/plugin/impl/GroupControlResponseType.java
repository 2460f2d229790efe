/*
 * A Gson TypeToken subclass whose generic argument carries GroupControlResponse as the target type
 * for parsing.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.google.gson.reflect.TypeToken;
import com.tencent.tcr.sdk.plugin.bean.GroupControlResponse;

/**
 * 用于Gson解析GroupControlResponse的类型
 */
class GroupControlResponseType extends TypeToken<GroupControlResponse> {
    public GroupControlResponseType() {}
}
