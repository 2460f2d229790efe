/*
 * Wraps a failed business API call as an IOException that carries the HTTP status, the backend
 * error code and a message, and lets callers classify the failure through predicate methods that
 * match the status or the code against the companion constants.
 */
package cn.elnonia.app.workshop.review

import java.io.IOException

/**
 * 业务接口异常：携带 HTTP 状态码与后端错误码，
 * 调用方可按错误码做分支处理。
 */
class BizApiException(
    /** HTTP 状态码 */
    val httpCode: Int,
    /** 后端 errorCode 字段(如 NAME_TOO_LONG / OPTIMISTIC_LOCK_CONFLICT) */
    val code: String,
    /** HTTP 通用消息(兜底语义) */
    override val message: String,
) : IOException(message) {

    /** 是否属于版本分裂 / 乐观锁冲突(409 或 errorCode=OPTIMISTIC_LOCK_CONFLICT / STALE_VERSION) */
    fun isVersionConflict(): Boolean =
        httpCode == 409 || code == CODE_OPTIMISTIC_LOCK_CONFLICT || code == CODE_STALE_VERSION

    /** 是否属于登录态过期(401 或 errorCode=TOKEN_EXPIRED) */
    fun isTokenExpired(): Boolean =
        httpCode == 401 || code == CODE_TOKEN_EXPIRED

    /** 是否名称超长 */
    fun isNameTooLong(): Boolean =
        httpCode == 400 && message == CODE_NAME_TOO_LONG || code == CODE_NAME_TOO_LONG

    companion object {
        /**
         * isNameTooLong matches this against message only when the status is 400, but against code
         * at any status, so status 500 with code NAME_TOO_LONG still returns true.
         */
        const val CODE_NAME_TOO_LONG = "NAME_TOO_LONG"
        /**
         * Either this or STALE_VERSION makes isVersionConflict true even when the status is not
         * 409.
         */
        const val CODE_OPTIMISTIC_LOCK_CONFLICT = "OPTIMISTIC_LOCK_CONFLICT"
        const val CODE_STALE_VERSION = "STALE_VERSION"
        /**
         * Matching code makes isTokenExpired true at any status, not only 401.
         */
        const val CODE_TOKEN_EXPIRED = "TOKEN_EXPIRED"
        // 未知 / 兜底
        const val CODE_UNKNOWN = "UNKNOWN"
        /**
         * No predicate in this class tests these remaining codes, so branching on them means
         * comparing code directly.
         */
        const val CODE_INVALID_IDX = "INVALID_IDX"
        const val CODE_FORBIDDEN = "FORBIDDEN"
        const val CODE_INVALID_INSERTED_AT_IDX = "INVALID_INSERTED_AT_IDX"
        const val CODE_INVALID_WRAP_IDX_RANGE = "INVALID_WRAP_IDX_RANGE"
        const val CODE_WORKFLOW_NOT_FOUND = "WORKFLOW_NOT_FOUND"
        const val CODE_INVALID_TYPE = "INVALID_TYPE"
        const val CODE_LOOP_PARAM_NAME_REQUIRED = "LOOP_PARAM_NAME_REQUIRED"
        const val CODE_LOOP_PARAM_NAME_NOT_FOUND = "LOOP_PARAM_NAME_NOT_FOUND"
    }
}
