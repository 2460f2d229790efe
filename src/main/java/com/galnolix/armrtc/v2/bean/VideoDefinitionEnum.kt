/*
 * Four quality levels, each pairing a display name with definition, frame rate and bitrate codes.
 * No code increases from DEFINITION_B down to DEFINITION_L.
 */
package com.galnolix.armrtc.v2.bean

enum class VideoDefinitionEnum(
    val definitionName: String,
    val definition: Int,
    val frameRate: Int,
    val bitrate: Int,
) {
    DEFINITION_B("蓝光", 0x0011, 0x4, 0x05), DEFINITION_S("超清", 0x000F, 0x4, 0x04), DEFINITION_H(
        "高清",
        0x000c,
        0x3,
        0x03
    ),
    DEFINITION_L("标清", 0x000b, 0x2, 0x01)
}
