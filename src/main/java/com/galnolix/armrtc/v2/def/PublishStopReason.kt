/*
 * Integer reasons a local device stops publishing its stream, with values 0 to 4.
 */
package com.galnolix.armrtc.v2.def

/**
 * 本地设备停止推流的原因
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PublishStopReason {
    companion object {
        /** 用户主动停止 */
        const val USER_STOP = 0

        /** 流占有者丢失，已改用 [KICKED] */
        @Deprecated(
            "plex 02ed17f4 起改用 KICKED",
            ReplaceWith("KICKED")
        )
        /**
         * ReplaceWith lets the IDE rewrite uses to KICKED. The value 1 itself stays distinct from
         * 4.
         */
        const val OWNER_LOST = 1

        /** 推流发生异常 */
        const val ERROR = 2

        /** 会话结束 */
        const val SESSION_END = 3

        /** 被抢占踢出 */
        const val KICKED = 4
    }
}
