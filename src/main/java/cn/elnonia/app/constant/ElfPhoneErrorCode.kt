/*
 * Holds the error and warning codes of the cloud phone session with their Chinese messages and
 * optional advice, and turns a raw code into one display string. getReadableMessage looks up the
 * entry whose code matches and joins its message and advice.
 */
package cn.elnonia.app.constant

/**
 * 小精灵错误码
 */
enum class ElfPhoneErrorCode(val code:Int, val msg: String, val advice: String? = null) {

    /**
     * ERROR_START_GENERAL is the only entry with non-blank advice, so 10000 is the only code whose
     * readable message gets an advice suffix.
     */
    ERROR_START_GENERAL(10000, "启动云手机失败", "请检查启动云手机init接口参数"),
    ERROR_START_JOIN_ROOM(10001, "启动云手机失败, 加入房间失败", ""),
    ERROR_SERVICE(10002, "SDK服务端错误", ""),
    ERROR_IDLE_TIMEOUT(10007, "长时间未操作，已自动断开连接，云机内应用仍在运行", ""),

    ERROR_FILE_PATH_EMPTY(10020, "文件路径为空", ""),
    ERROR_FILE_UN_EXIT(10021, "文件不存在", ""),
    ERROR_FILE_UN_FILE(10022, "非文件类型", ""),
    ERROR_FILE_OVERSIZE(10023, "文件过大", ""),
    ERROR_DISCONNECT(10100, "服务端断开连接", ""),

    ERROR_CODE_INVALID_TOKEN(-1000, "进房时使用的Token无效或过期失效。请重新获取Token", ""),

    WARNING_CODE_JOIN_ROOM_FAILED(-2001, "进房失败。初次进房或者由于网络状况不佳断网重连时，由于服务器错误导致进房失败", ""),
    WARNING_CODE_PUBLISH_STREAM_FAILED(-2002, "发布音视频流失败。 当你在所在房间中发布音视频流时，由于服务器错误导致发布失败", ""),
    WARNING_CODE_SUBSCRIBE_STREAM_FAILED404(-2003, "订阅音视频流失败。 当前房间中找不到订阅的音视频流导致订阅失败", ""),
    WARNING_CODE_SUBSCRIBE_STREAM_FAILED5XX(-2004, "订阅音视频流失败。当你订阅所在房间中的音视频流时，由于服务器错误导致订阅失败", ""),

    WARNING_CODE_OLD_ROOM_BEEN_REPLACED(-2016, "已存在相同 roomId 的房间，新创建的房间实例已替换旧房间实例", ""),

    WARNING_CODE_NO_CAMERA_PERMISSION(-5001, "摄像头权限异常，当前应用没有获取摄像头权限", ""),

    WARNING_CODE_INVALID_SAMI_APPKEY_OR_TOKEN(-7002, "音频技术 SDK 鉴权失效。联系技术支持人员", ""),

    WARNING_CODE_GET_ROOM_FAILED(-2000, "获取房间信息失败警告", ""),
    WARNING_CODE_ROOM_ID_ALREADY_EXIST(-2015, "已存在同样roomId的房间", ""),
    WARNING_CODE_NO_MICROPHONE_PERMISSION(-5002, "麦克风权限异常，当前应用没有获取麦克风权限", ""),
    WARNING_CODE_RECODING_DEVICE_START_FAILED(-5003, "音频采集设备启动失败。启动音频采集设备失败，当前设备可能被其他应用占用", ""),
    WARNING_CODE_PLAYOUT_DEVICE_START_FAILED(-5004, "音频播放设备启动失败警告。可能由于系统资源不足，或参数错误", ""),
    WARNING_CODE_NO_RECORDING_DEVICE(-5005, "无可用音频采集设备。启动音频采集设备失败，请插入可用的音频采集设备", ""),
    WARNING_CODE_NO_PLAYOUT_DEVICE(-5006, "无可用音频播放设备。 启动音频播放设备失败，请插入可用的音频播放设备", ""),
    WARNING_CODE_RECORDING_SILENCE(-5007, "当前音频设备没有采集到有效的声音数据，请检查更换音频采集设备", ""),
    ;

    companion object {
        /**
         * A null code or one that matches no entry returns an empty string, never null. Blank
         * advice returns just the message.
         */
        fun getReadableMessage(code: Int?): String {
            val codeInfo = entries.firstOrNull { it.code == code }
            return if (codeInfo?.advice.isNullOrBlank()) {
                codeInfo?.msg ?: ""
            } else {
                // The else branch is reached only when the advice is non-blank, which implies
                // codeInfo is not null. For example, 10000 gives "启动云手机失败, 请检查启动云手机init接口参数".
                codeInfo.msg + ", " + codeInfo.advice
            }
        }
    }
}
