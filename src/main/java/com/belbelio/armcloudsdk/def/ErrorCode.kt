package com.belbelio.armcloudsdk.def

/**
 * SOURCE retention drops this annotation after compilation; it only marks Int values for readers
 * and lint.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ErrorCode {
    companion object {

        const val ERROR_START_GENERAL = 10000

        //The failure of joining the channel will be returned.
        const val ERROR_START_JOIN_ROOM = 10001

        //Failed to call a service.
        const val ERROR_SERVICE = 10002

        //Sockethttp parameter empty(podcode)
        const val ERROR_EMPTY_POD_CODE = 10003

        //Multiple calls to start() and joinRoom()
        const val ERROR_MULTI_START_JOIN_ROOM = 10004

        //Stream disconnection of cloud phone
        const val ERROR_STREAM_DISCONNECTED = 10005

        const val ERROR_IDLE_TIMEOUT = 10007


        //BackendType Plex
        const val ERROR_PLEX_VALIDATION = 42200

        /**
         * Plex codes lie between 40000 and 50000, apart from the 100xx general and file codes, so
         * the groups never collide.
         */
        const val ERROR_PLEX_INVALID_CREDENTIALS = 40100
        const val ERROR_PLEX_TOKEN_EXPIRED = 40101
        const val ERROR_PLEX_INVALID_TOKEN = 40102

        const val ERROR_PLEX_PERMISSION_DENIED = 40300
        const val ERROR_PLEX_INSTANCE_OFFLINE = 40301
        const val ERROR_PLEX_INTERNAL = 50000
        const val ERROR_PLEX_DEVICE_OFFLINE = 40000
        const val ERROR_PLEX_CONFLICT = 40900
        const val ERROR_PLEX_RESOURCE_NOT_FOUND = 40400

        /**
         * File errors continue the general 100xx range at 10020 to 10023.
         */
        const val ERROR_FILE_PATH_EMPTY = 10020
        const val ERROR_FILE_UN_EXIT = 10021
        //is folder
        const val ERROR_FILE_UN_FILE = 10022
        const val ERROR_FILE_OVERSIZE = 10023
    }
}
