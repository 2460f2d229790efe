/*
 * Integer error codes grouped by range. The 10000s cover start and room joining, the 10020s cover
 * file checks, and values from 40000 to 50000 carry the ERROR_PLEX_ prefix.
 */
package com.galnolix.armrtc.v2.def

@Retention(AnnotationRetention.SOURCE)
annotation class ErrorCode {
    companion object {
        const val ERROR_START_GENERAL = 10000 //启动异常
        const val ERROR_START_JOIN_ROOM = 10001 //房间加入异常
        const val ERROR_SERVICE = 10002  //未开启服务
        const val ERROR_EMPTY_POD_CODE = 10003 //空pod
        const val ERROR_MULTI_START_JOIN_ROOM = 10004 //多次启动,重复进入房间
        /**
         * Codes 10020 to 10023 report, in order, an empty path, a missing file, a path that is not
         * a file, and an oversized file.
         */
        const val ERROR_FILE_PATH_EMPTY = 10020 //targetPath或sourcePath 为空
        const val ERROR_FILE_UN_EXIT = 10021 //文件不存在
        const val ERROR_FILE_UN_FILE = 10022 //不是文件
        const val ERROR_FILE_OVERSIZE = 10023 //文件超大
        /**
         * Plex codes are grouped in hundreds; for example, 40100 to 40102 cover credential and
         * token failures.
         */
        const val ERROR_PLEX_DEVICE_OFFLINE = 40000  //错误码约定
        const val ERROR_PLEX_INVALID_CREDENTIALS = 40100
        const val ERROR_PLEX_TOKEN_EXPIRED = 40101
        const val ERROR_PLEX_INVALID_TOKEN = 40102
        const val ERROR_PLEX_PERMISSION_DENIED = 40300
        const val ERROR_PLEX_INSTANCE_OFFLINE = 40301
        const val ERROR_PLEX_RESOURCE_NOT_FOUND = 40400
        const val ERROR_PLEX_CONFLICT = 40900
        const val ERROR_PLEX_VALIDATION = 42200
        const val ERROR_PLEX_INTERNAL = 50000


    }
}
