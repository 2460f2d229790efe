package cn.elnonia.app.constant

/**
 * Stream quality levels of the control screen, best first; the same index selects a level in
 * both lists, and index 2 is the default.
 */
object CommonConstant {

    /** Resolution, frame-rate and bitrate level ids of one quality for the cloud-phone stream. */
    data class ElfVideoDefinition(val definition: Int, val frameRate: Int, val bitrate: Int)

    val elfProfileList: List<ElfVideoDefinition> = listOf(
        ElfVideoDefinition(4, 4, 5),
        ElfVideoDefinition(3, 4, 4),
        ElfVideoDefinition(2, 3, 3),
        ElfVideoDefinition(1, 2, 1),
    )

    /** Stored stream profile id of each level (VMOSMMKV byteDanceStreamProfileId) and its name. */
    val byteDanceProfileList: List<Pair<Int, String>> = listOf(
        12805 to "蓝光",
        12803 to "超清",
        12801 to "高清",
        12800 to "标清",
    )
}
