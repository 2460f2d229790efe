/*
 * Turns saved preference values into preview settings, falling back to a default when a stored
 * value is missing or not in the allowed set.
 */
package cn.elnonia.app.home.preview

internal object PreviewQuality {
  enum class Preset(val label: String) {
    OFF("关闭实时预览"),
    ON("开启实时预览")
  }

  /**
   * Each label repeats the scale and fullQuality numbers.
   */
  enum class ImageQuality(val scale: Int, val fullQuality: Int, val label: String) {
    ECO(144, 50, "省流（144 / 50）"),
    STANDARD(288, 60, "标准（288 / 60）"),
    HD(432, 80, "高清（432 / 80）")
  }

  const val QUALITY_KEY = "screenshot_quality"
  const val ROTATION_KEY = "screenshot_rotation"
  const val INTERVAL_KEY = "refresh_interval_ms"
  const val DEFAULT_INTERVAL_MS = 5000L
  val rotations = listOf(0, 90, 180, 270)
  val intervals = listOf(1000L, 2000L, 3000L, 5000L, 10000L)

  fun resolveRotation(saved: Int): Int {
    // A saved 45 is not in rotations and becomes 0.
    return saved.takeIf { it in rotations } ?: 0
  }

  fun resolveQuality(saved: String?): ImageQuality {
    // A null or unknown name gives ECO.
    return ImageQuality.entries.firstOrNull { it.name == saved } ?: ImageQuality.ECO
  }

  fun resolveInterval(saved: Long): Long {
    return saved.takeIf { it in intervals } ?: DEFAULT_INTERVAL_MS
  }

  /**
   * Any ImageQuality name counts as ON; null or any other value falls back to previouslyEnabled.
   */
  fun resolve(saved: String?, previouslyEnabled: Boolean): Preset = when (saved) {
    Preset.OFF.name -> Preset.OFF
    Preset.ON.name, ImageQuality.ECO.name, ImageQuality.STANDARD.name, ImageQuality.HD.name ->
      Preset.ON
    else -> if (previouslyEnabled) Preset.ON else Preset.OFF
  }
}
