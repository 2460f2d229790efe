package com.galnolix.armrtc.v2.innerapi

/**
 * content is non-null even when isSuccess is false, so read the flag rather than testing content.
 */
interface IExecuteAdbCommandCallback {

    /**
     * 执行结果回调
     * @param isSuccess 标识成功与否
     * @param content 返回内容
     */
    fun onExecuteAdbCommandResult(isSuccess: Boolean, content: String)

}
