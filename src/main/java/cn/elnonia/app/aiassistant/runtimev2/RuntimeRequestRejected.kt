package cn.elnonia.app.aiassistant.runtimev2

import java.io.IOException

/** A rejected runtime request; the message is chosen from the HTTP status. */
class RuntimeRequestRejected(val status: Int) : IOException(
    when (status) {
        /**
         * Statuses not listed here, 5xx included, get the unconfirmed-result message.
         */
        400, 422 -> "请求未通过校验"
        401 -> "登录已失效，请重新登录"
        403 -> "当前账号没有操作权限"
        404 -> "当前任务或会话不可用"
        409 -> "状态尚未满足操作条件，请刷新原任务"
        else -> "请求结果尚未确认，请查询或终止原任务"
    }
)
