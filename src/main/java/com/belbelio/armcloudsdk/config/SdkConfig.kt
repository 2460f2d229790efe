/*
 * Keeps process-wide SDK settings in nested singleton objects under one internal class: fixed
 * request and video codes, mutable runtime switches, tables of picture sizes, frame rates and
 * bitrates, session state and server endpoints. The var fields are shared mutable state that any
 * code in the module may read or overwrite, and nothing here synchronises access. Server.host and
 * Upload.MAX_FILE_SIZE both take their values from Endpoints.
 */
package com.belbelio.armcloudsdk.config

import com.belbelio.armcloudsdk.bean.LocationInfo
import com.belbelio.armcloudsdk.bean.VideoDefinitionEnum
import com.belbelio.armcloudsdk.dto.DefinitionDto
import com.belbelio.armcloudsdk.dto.VideoStreamProfileDto

/**
 * All state lives in nested objects, reached through the class name, such as
 * SdkConfig.Options.micEnabled, without creating an instance.
 */
internal class SdkConfig {
    /**
     * The codes are not declared in numeric order, and the value 139 also appears twice in
     * Video.Codes, so a raw Int does not show which constant it came from.
     */
    object RequestCodes {
        const val CODE_100: Int = 100
        const val CODE_101: Int = 101
        const val CODE_103: Int = 103
        const val CODE_128: Int = 128
        const val CODE_131: Int = 131
        const val CODE_113: Int = 113
        const val CODE_114: Int = 114
        const val CODE_115: Int = 115
        const val CODE_132: Int = 132
        const val CODE_116: Int = 116
        const val CODE_117: Int = 117
        const val CODE_118: Int = 118
        const val CODE_133: Int = 133
        const val CODE_119: Int = 119
        const val CODE_120: Int = 120
        const val CODE_121: Int = 121
        const val CODE_137: Int = 137
        const val CODE_138: Int = 138
        const val CODE_104: Int = 104
        const val CODE_122: Int = 122
        const val CODE_105: Int = 105
        const val CODE_106: Int = 106
        const val CODE_123: Int = 123
        const val CODE_124: Int = 124
        const val CODE_125: Int = 125
        const val CODE_107: Int = 107
        const val CODE_129: Int = 129
        const val CODE_130: Int = 130
        const val CODE_108: Int = 108
        const val CODE_109: Int = 109
        const val CODE_134: Int = 134
        const val CODE_139: Int = 139
        const val CODE_126: Int = 126
        const val CODE_110: Int = 110
        const val CODE_127: Int = 127
        const val CODE_102: Int = 102
        const val CODE_111: Int = 111
        const val CODE_135: Int = 135
        const val CODE_136: Int = 136
        const val CODE_112: Int = 112
    }

    object Options {
        var micEnabled: Boolean = false
        var videoEnabled: Boolean = true
        var audioEnabled: Boolean = true
        var touchEnabled: Boolean = true
        var soundEnabled: Boolean = false
        var loggingEnabled: Boolean = false
        var autoRotate: Boolean = false
        var debugMode: Boolean = false
        /**
         * 5 * 60 = 300. MessageControl.init copies this into its countdown length, so a change
         * takes effect only at the next init.
         */
        var recycleTime: Int = 5 * 60
        var networkReady: Boolean = false
        /**
         * This is the four-character text "null", not a null reference, so a null check never
         * matches the default.
         */
        var lastMessage: String = "null"
        var location: LocationInfo? = null
        var retryCount = 0
        /**
         * Built once, when Options is first accessed, from the definition, frame rate and bitrate
         * of the DEFINITION_H entry.
         */
        var streamProfile: VideoStreamProfileDto = VideoStreamProfileDto(
            VideoDefinitionEnum.DEFINITION_H.definition,
            VideoDefinitionEnum.DEFINITION_H.frameRate,
            VideoDefinitionEnum.DEFINITION_H.bitrate
        )
        var profileIndex = 1
    }


    object Video {

        object Codes {
            const val CODE_158: Int = 158
            const val CODE_139: Int = 139
            const val CODE_58: Int = 58
            const val CODE_59: Int = 59
            /**
             * This has the same value 139 as CODE_139, so a when over these codes cannot tell the
             * two names apart.
             */
            const val CODE_139_ALT: Int = 139
            const val CODE_172: Int = 172
        }

        /**
         * 60 * 12 = 720. VIDEO_WIDTH is 16 * 80 = 1280 and VALUE_800 is 10 * 80 = 800.
         */
        const val VIDEO_HEIGHT: Int = 60 * 12
        const val VIDEO_WIDTH: Int = 16 * 80
        const val FRAME_RATE: Int = 60
        const val NOT_SET: Int = -1
        const val VALUE_800: Int = 10 * 80

        var resolutionIndex = 0
        var bitrateIndex = 2

        var syncMode = "both"

        val resolutions = listOf(
            DefinitionDto(7, "144/256"),
            DefinitionDto(8, "216/384"),
            DefinitionDto(9, "288/512"),
            DefinitionDto(10, "360/640"),
            DefinitionDto(11, "480/848"),
            DefinitionDto(12, "540/960"),
            DefinitionDto(13, "600/1024"),
            DefinitionDto(14, "480/1280"),
            DefinitionDto(15, "720/1280"),
            DefinitionDto(16, "720/1920"),
            DefinitionDto(17, "1080/1920"),
            DefinitionDto(18, "1440/1920"),
            DefinitionDto(19, "1600/2560"),
            DefinitionDto(20, "1080/2880"),
            DefinitionDto(21, "*/*"),
        )

        /**
         * Ids run from 1 to 15 in list order, but the labels are not sorted: "60" has id 4 while
         * "1" has id 5.
         */
        val frameRates = listOf(
            DefinitionDto(1, "20"),
            DefinitionDto(2, "25"),
            DefinitionDto(3, "30"),
            DefinitionDto(4, "60"),
            DefinitionDto(5, "1"),
            DefinitionDto(6, "5"),
            DefinitionDto(7, "10"),
            DefinitionDto(8, "15"),
            DefinitionDto(9, "2"),
            DefinitionDto(10, "3"),
            DefinitionDto(11, "4"),
            DefinitionDto(12, "6"),
            DefinitionDto(13, "7"),
            DefinitionDto(14, "8"),
            DefinitionDto(15, "9"),
        )

        /**
         * The labels are text and rise with the id only up to id 12. Ids 13 to 15 hold the
         * smallest values, 200, 400 and 600.
         */
        val bitrates = listOf(
            DefinitionDto(1, "1000"),
            DefinitionDto(2, "1500"),
            DefinitionDto(3, "2000"),
            DefinitionDto(4, "2500"),
            DefinitionDto(5, "3000"),
            DefinitionDto(6, "3500"),
            DefinitionDto(7, "4000"),
            DefinitionDto(8, "5000"),
            DefinitionDto(9, "6000"),
            DefinitionDto(10, "8000"),
            DefinitionDto(11, "10000"),
            DefinitionDto(12, "12000"),
            DefinitionDto(13, "200"),
            DefinitionDto(14, "400"),
            DefinitionDto(15, "600"),
        )
    }

    /** Host of the open API; GalnoLixEngine.setBaseUrl sets it. */
    object Server {
        /**
         * Evaluated once, when Server is first accessed, from the value of Endpoints.baseUrl at
         * that moment. Changing baseUrl later leaves host as it was until host is assigned again.
         */
        var host: String = cn.elnonia.app.BuildConfig.host(Endpoints.baseUrl)
    }

    /** State of the running phone session. */
    object Session {
        var locationEnabled: Boolean = false
        /**
         * Kept apart from Options.location, so writing one does not update the other.
         */
        var locationInfo: LocationInfo? = null
        /** 0 = this phone's own location is sent, 1 = the app sends locations itself. */
        var locationMode: Int = 0
        /** User id that control messages go to; blank sends them to the whole room. */
        var messageChannel: String = ""
    }

    object Message {
        /** User id that message-channel messages go to; blank sends them to the whole room. */
        var target: String = ""
    }

    object Paths {
        const val iconDir: String = "/sdk_icons/"
    }

    /**
     * MAX_FILE_SIZE has a getter, so each read returns the current Endpoints.threshold and follows
     * any runtime change to it.
     */
    object Upload {
        /** Largest file (bytes) that may be uploaded. */
        val MAX_FILE_SIZE: Double get() = Endpoints.threshold
    }

    object Features {
        var enableClipboard: Boolean = true
    }

    /**
     * Every field is a var and can be replaced at runtime. A new baseUrl reaches Server.host only
     * if it is set before Server is first accessed.
     */
    object Endpoints {
        var baseUrl: String = "https://api.cloud-service.example/"
        var serverIp: String = "203.0.113.10"
        var backupIp: String = "203.0.113.11"
        /**
         * Read through Upload.MAX_FILE_SIZE as a byte limit, and kept as a Double.
         */
        var threshold: Double = 3.758096384E10
        var apiPath: String = "/example-tenant"
    }

}
